package dormerix.menu;

import dormerix.app.Game;
import dormerix.app.KeyEvent;
import dormerix.app.PointerEvent;
import dormerix.gfx.Painter;
import dormerix.screen.Screen;
import dormerix.ui.MenuManager;

/**
 * Drawn over the stopped race; a key or a tap closes it and the race goes on.
 */
public final class PauseMenu extends Screen {
    public void render() {
        int h = Game.font.getHeight() * 2;
        Painter.fillColorRect(0x000000, 0, (Game.screenHeight - h) / 2, Game.screenWidth, h);
        Painter.setColor(0xFFFFFF);
        // Anchor 0x41 is BASELINE | HCENTER, so the title sits just above the middle line.
        Painter.drawString("PAUSED", Game.screenWidth / 2, Game.screenHeight / 2, 0x41);
        // Anchor 0x11 is TOP | HCENTER, so the hint sits just below the middle line.
        Painter.drawString("any key to go on", Game.screenWidth / 2, Game.screenHeight / 2, 0x11);
    }

    public void onKeyEvent(KeyEvent ev) {
        // Closing on release means the race never sees the other half of the key stroke.
        if (!ev.pressed) MenuManager.show(null);
    }

    public void onPointerEvent(PointerEvent ev) {
        // Type 0 is a release, so the tap's press and release both stay with this menu.
        if (ev.type == 0) MenuManager.show(null);
    }
}
