package dormerix.app;

import dormerix.gfx.Painter;
import dormerix.system.Application;
import javax.microedition.lcdui.Graphics;

/**
 * Tells the player why the game stopped: prints the error and draws it on the screen.
 */
public final class ErrorReporter {
    public static String text = null;

    public static void show(int code, String message) {
        // Kept in text so the frame loop can tell an error was already shown and not overwrite it.
        text = "Error " + code + ": " + message;
        System.out.println(text);
        // Before the canvas exists there is nothing to draw on, so the message is only printed.
        if (Application.canvas == null) return;
        Painter.fillColorRect(0, 0, 0, Game.screenWidth, Game.screenHeight);
        Painter.setColor(0xFF4040);
        Painter.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        Painter.flushScreen();
    }
}
