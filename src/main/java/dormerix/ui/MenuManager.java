package dormerix.ui;

import dormerix.screen.Screen;

/**
 * Holds the menu drawn over the current screen; while one is open the race stops.
 */
public final class MenuManager {
    /**
     * Static, so at most one menu is open in the whole game; null means none.
     */
    private static Screen current = null;

    /** Opens the menu, or closes the open one when given null. */
    public static void show(Screen menu) {
        current = menu;
    }

    public static Screen getCurrent() {
        return current;
    }
}
