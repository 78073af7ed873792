package dormerix.menu;

/**
 * The player's settings, saved with the career: one value for each entry.
 */
public final class SettingsTable {
    public static String[] entries = {"sound", "vibration", "difficulty"};
    /**
     * values[i] belongs to entries[i]; sizing it from entries keeps both the same length.
     */
    public static int[] values = new int[entries.length];
}
