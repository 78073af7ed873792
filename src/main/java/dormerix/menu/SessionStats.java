/*
 * Two static counters, races and points, both starting at zero.
 */
package dormerix.menu;

public final class SessionStats {
    public static int races = 0;
    public static int points = 0;
}
