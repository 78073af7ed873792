/*
 * Two-component 20.12 fixed-point vector (4096 is 1.0) that can be scaled to unit length in place
 * or turned into a heading angle.
 */
package dormerix.track;

public final class FixedVector2 {
    public long x;
    public long y = 0L;

    public FixedVector2() { x = 0; }

    public final long normalize() {
        long sq = x * x / 4096L;
        long sqy = y * y / 4096L;
        // Squared lengths of one raw unit or less count as zero: the vector is left unchanged and
        // 0 is returned.
        if (sq + sqy > 1L) {
            long l = MathTables.sqrt(sq + sqy);
            x <<= 12; x /= l;
            y <<= 12; y /= l;
            return l;
        }
        return 0L;
    }

    // returns -12288000 for a zero-length vector; 1474560 is 360 degrees in 20.12 fixed point
    public static long heading(FixedVector2 v) {
        if (v.x == 0L && v.y == 0L) return -12288000L;
        long sq = (v.x * v.x + v.y * v.y) / 4096L;
        if (sq <= 1L) return -12288000L;
        long l = MathTables.sqrt(sq);
        // dot is y divided by the length, the cosine of the angle measured from +y.
        long dot = v.y * 4096L / l;
        long angle = MathTables.arcCos(dot);
        if (angle < 0L) angle += 1474560L;
        if (v.x < 0L) angle = 1474560L - angle;
        return angle;
    }
}
