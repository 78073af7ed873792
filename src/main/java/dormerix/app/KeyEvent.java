package dormerix.app;

/**
 * A key press or release: the game action for the arrow and select keys, the raw code for the
 * others.
 */
public final class KeyEvent {
    /**
     * A game action only for negative raw codes that map to one; otherwise the raw code.
     */
    public final int keyCode;
    public final boolean pressed;

    public KeyEvent(int keyCode, boolean pressed) {
        this.keyCode = keyCode;
        this.pressed = pressed;
    }
}
