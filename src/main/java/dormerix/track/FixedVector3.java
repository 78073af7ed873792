/*
 * Three-component 20.12 fixed-point vector; normalize divides each component by the length and
 * returns that length, or returns 0 and changes nothing when the squared length is at most one raw
 * unit.
 */
package dormerix.track;

public final class FixedVector3 {
    public long x;
    public long y;
    public long z = 0L;

    public FixedVector3() { y = 0; x = 0; }

    public final long normalize() {
        long qx = x * x / 4096L;
        long qy = y * y / 4096L;
        long qz = z * z / 4096L;
        if (qx + qy + qz > 1L) {
            long l = MathTables.sqrt(qx + qy + qz);
            x <<= 12; x /= l;
            y <<= 12; y /= l;
            z <<= 12; z /= l;
            return l;
        }
        return 0L;
    }
}
