package dormerix.track;

import static org.junit.Assert.*;
import org.junit.Test;
import dormerix.TestDevice;

public class SmokeTest {
    @Test
    public void starts() throws Exception {
        TestDevice.init();
        dormerix.system.GameCanvas canvas = new dormerix.system.GameCanvas();
        dormerix.system.Application.canvas = canvas;
        System.out.println("W " + dormerix.system.GameCanvas.screenWidth + " H " + dormerix.system.GameCanvas.screenHeight + " touch " + dormerix.app.Game.touchScreen);
        dormerix.gfx.Painter.setGraphics(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
        RaceScreen rs = new RaceScreen();
        assertEquals(1, rs.startup());
        for (int i = 0; i < 4; i++) assertEquals(1, rs.loadResource("/level1.trk"));
        rs.initControls();
        rs.render();
        CareerData.addBonusScore(7);
        CareerData.save();
        CareerData.load();
        assertEquals(7, CareerData.getScore());
    }
}
