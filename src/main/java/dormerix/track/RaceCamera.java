package dormerix.track;

/**
 * Perspective of the race view: a point at depth d (20.12 units) is drawn focalLength / d times its
 * size, so scaleAt gives 1.0 at a depth of one unit.
 */
public final class RaceCamera {
    /** The farthest depth drawn, 900 units. */
    public static final long FAR_DEPTH = 3686400L;
    /** In pixels, 20.12: half the screen width, a 90 degree view. */
    public long focalLength = (long)(dormerix.app.Game.screenWidth / 2) << 12;

    public final long scaleAt(long depth) {
        // 16777216 is 4096 * 4096, so depth 4096 gives 4096; depth 0 or less gives 4096.0 instead
        // of dividing by zero.
        return depth <= 0L ? 16777216L : 16777216L / depth;
    }

    /** Pixels that a length in 20.12 units spans at the given depth. */
    final int project(long length, long depth) {
        // length / 4096 drops the fraction of a unit; focalLength 240 px, 400 units at depth 100
        // give 983040 * 400 * 40 / 16777216 = 937 pixels.
        return (int)(focalLength * (length / 4096L) * scaleAt(depth) / 16777216L);
    }
}
