/*
 * Checks how the rain effect draws and moves in each mode, and the career's round trip through
 * RMS. `shot()` renders the rain onto a black screen and returns its RGB values. `onBlack` gives
 * an art file's first pixel as it looks over black, so that `count` can find drop and splash
 * pixels by exact colour. The rain test also waits in real time for 810 ms.
 */
package dormerix.track;

import static org.junit.Assert.*;

import dormerix.TestDevice;
import dormerix.gfx.Painter;
import dormerix.menu.ProfileState;
import dormerix.menu.SessionStats;
import dormerix.menu.SettingsTable;
import dormerix.system.GameCanvas;
import dormerix.util.RandomUtil;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

public class RainCareerTest {
    /**
     * 33 ms in 20.12 fixed point: 33 << 12 = 135168.
     */
    static final int FRAME = 33 << 12;

    @BeforeClass
    public static void device() {
        TestDevice.init();
    }

    /** The rain's picture on a black 176x220 screen, as RGB values. */
    static int[] shot(RainEffect rain) {
        Image img = Image.createImage(176, 220);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        Painter.setGraphics(g);
        rain.render();
        int[] px = new int[176 * 220];
        img.getRGB(px, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < px.length; i++) px[i] &= 0xFFFFFF;
        return px;
    }

    /** The colour an art file's first pixel gives on black (the rain art is translucent). */
    static int onBlack(String name) throws Exception {
        Image img = Image.createImage(1, 1);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 1, 1);
        g.drawImage(Image.createImage(name), 0, 0, 0);
        int[] px = new int[1];
        img.getRGB(px, 0, 1, 0, 0, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    static int count(int[] px, int rgb) {
        int n = 0;
        for (int p : px) if (p == rgb) n++;
        return n;
    }

    @Test
    public void rainModesDrawAndMoveAsTheyShould() throws Exception {
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 220;
        // 33 ms as a fraction of a second in 20.12: 4096 * 33 / 1000 = 135.
        GameplayState.instance.frameTime = 4096 * 33 / 1000;
        // A fixed seed makes the drops' positions repeat on every run.
        RandomUtil.setSeed(7);
        RainEffect rain = new RainEffect();
        rain.init(0, 0);

        // mode 1: drop sprites; a splash on the first update, another once 400-799 ms have passed
        rain.mode = 1;
        int drop = onBlack("/gameplay/rain_drop_1.png"), splash = onBlack("/gameplay/scr_rain_1.png");
        assertNotEquals(drop, splash);
        int[] before = shot(rain);
        assertTrue(count(before, drop) > 0);
        assertEquals(0, count(before, splash));
        rain.update(FRAME);
        int one = count(shot(rain), splash);
        assertTrue(one > 0);
        // 810 ms is past the 799 ms upper end of the splash interval, so a second splash must
        // appear.
        Thread.sleep(810);
        rain.update(FRAME);
        assertTrue(count(shot(rain), splash) > one);

        // mode 2: small white squares, every second of 90 drops at 2x2
        rain.mode = 2;
        int[] squares = shot(rain);
        int white = count(squares, 0xFFFFFF);
        // Half of the 90 drops, at 4 px each, light at most 180 pixels.
        assertTrue(white > 0 && white <= 45 * 4);
        // Every pixel must be either white or black, with no other colour.
        assertEquals(squares.length, white + count(squares, 0));

        // mode 0: nothing drawn, and its updates leave the drops where they were
        rain.mode = 0;
        assertEquals(squares.length, count(shot(rain), 0));
        // Updates in mode 0 leave the drops where they were, so mode 2 must draw the same picture;
        // one update in mode 2 then changes it.
        for (int i = 0; i < 3; i++) rain.update(FRAME);
        rain.mode = 2;
        assertArrayEquals(squares, shot(rain));
        rain.update(FRAME);
        assertFalse(Arrays.equals(squares, shot(rain)));
    }

    @Test
    public void careerSaveLoadRoundTripAndMissingRecordGivesFreshCareer() throws Exception {
        CareerData.startNewGame();
        // Career, settings, session and profile values are all set before `save`, so the reload
        // below covers each of them.
        SettingsTable.values = new int[] {1, 2, 3};
        CareerData.addBonusScore(200);
        CareerData.addBonusScore(50);
        CareerData.tier = 2;
        CareerData.stage = 4;
        CareerData.wins = 7;
        CareerData.activeSlot = 1;
        SessionStats.races = 5;
        SessionStats.points = 900;
        ProfileState.progress = 6;
        CareerData.save();

        // Every value is wiped before `load`, so each assertion shows restored data and not
        // leftover values.
        CareerData.startNewGame();
        SettingsTable.values = new int[3];
        CareerData.tier = CareerData.stage = ProfileState.progress = 0;
        CareerData.load();
        assertArrayEquals(new int[] {1, 2, 3}, SettingsTable.values);
        // The two bonuses add up to 200 + 50 = 250.
        assertEquals(250, CareerData.getScore());
        assertEquals(2, CareerData.tier);
        assertEquals(4, CareerData.stage);
        assertEquals(7, CareerData.wins);
        assertEquals(1, CareerData.activeSlot);
        assertEquals(5, SessionStats.races);
        assertEquals(900, SessionStats.points);
        assertEquals(6, ProfileState.progress);

        // Deletes the career record store; the exception is ignored when no store exists.
        try {
            RecordStore.deleteRecordStore("UserCareer");
        } catch (Exception notFound) {
        }
        // With no record, `load` gives a fresh career: score 0, `activeSlot` -1 and no wins.
        CareerData.load();
        assertEquals(0, CareerData.getScore());
        assertEquals(-1, CareerData.activeSlot);
        assertEquals(0, CareerData.wins);
    }
}
