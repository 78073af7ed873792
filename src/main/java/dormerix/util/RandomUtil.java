package dormerix.util;

import java.util.Random;

/**
 * The game's one random generator.
 */
public final class RandomUtil {
    private static Random random = new Random();

    public static void init() {
        // Replaces the generator with an unseeded one. A later setSeed makes the sequence
        // repeatable.
        random = new Random();
    }

    public static void setSeed(int seed) {
        random.setSeed(seed);
    }

    /** Never negative. */
    public static int next() {
        // The unsigned shift drops the sign bit, giving 0 to Integer.MAX_VALUE; for example -1
        // becomes 2147483647.
        return random.nextInt() >>> 1;
    }

    /** Any int, negative ones included. */
    public static int nextInt() {
        return random.nextInt();
    }

    /** 0 to n - 1. */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
