package dormerix.track;

final class Intersections {
    /**
     * Whether p, a point on the line through a and b, lies on the segment between them.
     */
    static boolean intersects(long ax, long az, long bx, long bz, long px, long pz) {
        // A box check is enough because p is already on the line.
        return px >= Math.min(ax, bx) && px <= Math.max(ax, bx)
            && pz >= Math.min(az, bz) && pz <= Math.max(az, bz);
    }
}
