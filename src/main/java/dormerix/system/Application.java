package dormerix.system;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import dormerix.track.CareerData;
import dormerix.track.RaceScreen;

/**
 * The MIDlet: makes the game canvas once, shows it and starts its frame loop; saves the career
 * when the phone pauses or closes it, and shuts the race screen down on close.
 */
public final class Application extends MIDlet {
    public static javax.microedition.lcdui.game.GameCanvas canvas = null;

    protected void startApp() {
        // startApp runs again after each pause; only the first call makes the canvas and starts
        // its thread, so there is one frame loop.
        if (canvas == null) {
            GameCanvas gameCanvas = new GameCanvas();
            canvas = gameCanvas;
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(gameCanvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        CareerData.save();
    }

    protected void destroyApp(boolean unconditional) {
        CareerData.save();
        // The race screen is set only after loading finishes, so it may still be null here.
        RaceScreen screen = canvas == null ? null : ((GameCanvas) canvas).screen;
        if (screen != null) screen.shutdown();
    }
}
