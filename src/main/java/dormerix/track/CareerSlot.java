package dormerix.track;

/**
 * One event slot of the career, saved field for field by CareerData.
 */
final class CareerSlot {
    public long startMillis;
    public long endMillis;
    public int kind;
    public int value1, value2, value3, value4;
    /**
     * Not set by the constructor; it starts as four zeros.
     */
    public int[] values = new int[4];

    /**
     * The four values go into value1 to value4, not into values.
     */
    CareerSlot(long startMillis, long endMillis, int kind, int value1, int value2, int value3, int value4) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.kind = kind;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }
}
