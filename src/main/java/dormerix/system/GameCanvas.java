/*
 * Sets up a full-screen canvas and stores its size, default font and touch support in static
 * fields. run(), on its own thread, loads the level in four steps with a progress line, then loops
 * forever: it updates the race only while no menu is open, draws the race, any menu and the debug
 * overlay, counts frames per second, and sleeps to keep about 33 ms per frame. Key and pointer
 * callbacks go to target(), so with no menu open they are dropped until loading has set screen.
 */
package dormerix.system;

import dormerix.app.ErrorReporter;
import dormerix.app.KeyEvent;
import dormerix.app.PointerEvent;
import dormerix.gfx.Painter;
import dormerix.screen.Screen;
import dormerix.track.DebugCheats;
import dormerix.track.RaceScreen;
import dormerix.ui.MenuManager;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and frame loop: starts and loads the race screen, then updates and draws it
 * once a frame, and hands key and pointer events to the open menu or the screen.
 */
public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    public static final String LEVEL = "/level1.trk";
    public static int screenWidth;
    public static int screenHeight;
    public static int fps;
    public RaceScreen screen;

    public GameCanvas() {
        super(false);
        // Full-screen mode is set first so the width and height read next cover the whole display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        dormerix.app.Game.font = javax.microedition.lcdui.Font.getDefaultFont();
        dormerix.app.Game.touchScreen = hasPointerEvents();
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public final void flushScreen() {
        flushGraphics();
    }

    /**
     * Keeps the static size in step when the display is resized or rotated.
     */
    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public void run() {
        Painter.setGraphics(getGraphics());
        RaceScreen race = new RaceScreen();
        race.startup();
        // Each of the four steps calls loadResource with the same level, and a 0 result ends the
        // thread. An error is shown only if none has been reported yet.
        for (int step = 0; step < 4; step++) {
            if (race.loadResource(LEVEL) == 0) {
                if (ErrorReporter.text == null) {
                    ErrorReporter.show(1, "Level " + LEVEL + " not found");
                }
                return;
            }
            Painter.fillColorRect(0, 0, 0, screenWidth, screenHeight);
            Painter.setColor(0xFFFFFF);
            Painter.drawString("Loading " + (step + 1) + "/4", 0, 0, Graphics.TOP | Graphics.LEFT);
            Painter.flushScreen();
        }
        race.initControls();
        screen = race;
        long last = getTime();
        long second = last;
        int frames = 0;
        while (true) {
            long now = getTime();
            // While a menu is open, the race is frozen and only redrawn.
            if (MenuManager.getCurrent() == null) {
                screen.update(now - last);
            }
            // last advances even when paused, so closing a menu does not feed the whole pause into
            // the next update as one long frame.
            last = now;
            screen.render();
            if (MenuManager.getCurrent() != null) {
                MenuManager.getCurrent().render();
            }
            DebugCheats.drawDebugOverlay();
            Painter.flushScreen();
            frames++;
            // fps holds the number of frames counted in the last full second or more.
            if (now - second >= 1000L) {
                fps = frames;
                frames = 0;
                second = now;
            }
            // Aims for 33 ms per frame, about 30 fps. A frame that ran long still sleeps 1 ms. For
            // example, 20 ms of work leaves 13 ms of sleep.
            long wait = 33L - (getTime() - now);
            try {
                Thread.sleep(wait > 1L ? wait : 1L);
            } catch (InterruptedException e) {
                // Interrupting the thread ends the frame loop.
                return;
            }
        }
    }

    /** The open menu gets the event, or else the race screen once it is running. */
    private Screen target() {
        return MenuManager.getCurrent() != null ? MenuManager.getCurrent() : screen;
    }

    /** Arrow and select keys become their game action; any other key keeps its raw code. */
    private int keyCodeOf(int raw) {
        // Only negative raw codes are mapped. If getGameAction gives 0, or the code is positive,
        // the raw code is passed on unchanged.
        int action = raw < 0 ? getGameAction(raw) : 0;
        return action != 0 ? action : raw;
    }

    protected void keyPressed(int keyCode) {
        // Debug keys see every press, even when no target exists yet.
        DebugCheats.handleDebugKey(keyCode);
        if (target() != null) target().onKeyEvent(new KeyEvent(keyCodeOf(keyCode), true));
    }

    protected void keyReleased(int keyCode) {
        if (target() != null) target().onKeyEvent(new KeyEvent(keyCodeOf(keyCode), false));
    }

    protected void pointerPressed(int x, int y) {
        if (target() != null) target().onPointerEvent(new PointerEvent(1, x, y));
    }

    protected void pointerReleased(int x, int y) {
        if (target() != null) target().onPointerEvent(new PointerEvent(0, x, y));
    }
}
