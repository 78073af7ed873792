package dormerix.screen;

import dormerix.app.KeyEvent;
import dormerix.app.PointerEvent;

/**
 * A screen or menu that the frame loop draws and hands key and pointer events to.
 */
public abstract class Screen {
    /** Set while the pause icon or key is held down. */
    public static boolean pauseHeld = false;

    /**
     * Called every frame; an open menu renders after the race, so it is drawn on top.
     */
    public abstract void render();

    public abstract void onKeyEvent(KeyEvent ev);

    public abstract void onPointerEvent(PointerEvent ev);
}
