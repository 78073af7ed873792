package dormerix.menu;

/**
 * Static only, so one value is shared by every screen.
 */
public final class ProfileState {
    /** The player's progress, saved with the career. */
    public static int progress = 0;
}
