package dormerix.track;

/**
 * Fixed-point maths in 20.12 (4096 = 1.0): square root, arc cosine in degrees times 4096 and
 * sine/cosine tables of 360 whole degrees.
 */
public final class MathTables {
    public static final int[] sinTable = new int[360];
    public static final int[] cosTable = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            double r = Math.toRadians(i);
            // Adding 0.5 and flooring rounds to the nearest; sin 30 degrees gives 2048.
            sinTable[i] = (int)Math.floor(Math.sin(r) * 4096.0 + 0.5);
            cosTable[i] = (int)Math.floor(Math.cos(r) * 4096.0 + 0.5);
        }
    }

    /**
     * Square root in 20.12: the integer root of v * 4096, so sqrt(4096) is 4096.
     */
    public static long sqrt(long v) {
        if (v <= 0L) return 0L;
        // v must stay below 2^51 so this product does not overflow.
        long n = v * 4096L;
        // The double root can be one off for large n; the two loops make r the exact floor root.
        long r = (long)Math.sqrt((double)n);
        while (r * r > n) r--;
        while ((r + 1L) * (r + 1L) <= n) r++;
        return r;
    }

    /**
     * Arc cosine of a 20.12 value in degrees times 4096: arcCos(4096) is 0, arcCos(0) 368640 and
     * arcCos(-4096) 737280. Whole degrees come from the cosine table, the fraction is linear.
     */
    public static long arcCos(long dot) {
        if (dot >= 4096L) return 0L;
        if (dot <= -4096L) return 737280L;
        // The search keeps cosine(lo) >= dot > cosine(hi); dot 2048 ends with lo 60 and gives 60 *
        // 4096 = 245760.
        int lo = 0;
        int hi = 180;
        // cosTable falls from 4096 at 0 degrees to -4096 at 180
        while (hi - lo > 1) {
            int mid = (lo + hi) / 2;
            if (cosine(mid) >= dot) lo = mid; else hi = mid;
        }
        long span = cosine(lo) - cosine(hi);
        // Linear between the two whole degrees; a zero span skips the division.
        long frac = span == 0L ? 0L : 4096L * (cosine(lo) - dot) / span;
        return lo * 4096L + frac;
    }

    private static long cosine(int degrees) {
        return degrees == 180 ? -4096L : cosTable[degrees];
    }

    public static long abs(long v) {
        return v < 0L ? -v : v;
    }
}
