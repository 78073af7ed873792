package dormerix.track;

/**
 * A rain splash on the screen: x in pixels, y in 20.12, its stage and the time spent in it.
 */
final class RainDrop {
    public int x;
    /**
     * y in 20.12 lets a drop move less than a pixel a frame.
     */
    public long y;
    public int stage;
    public long age;
}
