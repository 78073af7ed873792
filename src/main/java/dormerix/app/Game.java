package dormerix.app;

import javax.microedition.lcdui.Font;

import dormerix.system.GameCanvas;
import dormerix.track.RaceEngine;

/**
 * The game's shared settings. It extends the canvas so that Game.screenWidth, screenHeight and
 * getTime() are the canvas's own values and clock; it is never made itself.
 */
public abstract class Game extends GameCanvas {
    public static Font font;
    public static boolean touchScreen = false;
    /** The left soft key, which the race uses for nothing else. */
    public static int pauseKey = -6;
    /**
     * Only layout 4 keeps the steering buttons; call updateControlLayout after changing this.
     */
    public static int controlLayout = 0;
    public static SoundPlayer soundPlayer = new SoundPlayer();

    /** Layout 4, the race's, keeps the on-screen steering buttons; the others hide them. */
    public static void updateControlLayout() {
        RaceEngine.steeringMode = controlLayout == 4 ? 0 : 1;
    }
}
