package dormerix.app;

/**
 * A touch: type 1 press, 0 release, at x, y on the screen.
 */
public final class PointerEvent {
    /**
     * GameCanvas makes only 1 and 0; drags are not passed on.
     */
    public final int type;
    public final int x;
    public final int y;

    public PointerEvent(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
