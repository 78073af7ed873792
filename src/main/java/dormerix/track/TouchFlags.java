/*
 * Sets all nine local flags and every CareerData achievement except index 0, then calls
 * CareerData.unlockAll.
 */
package dormerix.track;

public final class TouchFlags {
    private static boolean[] flags = new boolean[9];

    public static void unlockAll() {
        for (int i = 0; i < 9; i++) flags[i] = true;
        for (int i = 1; i < CareerData.achievements.length; i++) CareerData.achievements[i] = true;
        CareerData.unlockAll();
    }
}
