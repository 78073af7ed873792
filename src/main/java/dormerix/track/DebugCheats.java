/*
 * Handles debug keypad input and draws a debug overlay. Digit keys assemble a three-digit code,
 * '*' clears it and '#' acts on it, mostly by toggling one of the static flags and sometimes by
 * changing career state or unlocks. drawDebugOverlay shows screen size and frame rate, a memory
 * bar, or both, depending on the flags toggled by codes 999 and 777.
 */
package dormerix.track;

import dormerix.system.GameCanvas;
import dormerix.gfx.Painter;
import javax.microedition.lcdui.Canvas;

public final class DebugCheats {
   /**
    * Holds the code built so far; digitCount says how many digits it has.
    */
   private static int cheatCode;
   private static int digitCount = 0;
   private static boolean flag123 = false;
   private static boolean flag444 = true;
   private static boolean showScreenInfo = false;
   private static boolean showMemoryBar = false;
   private static boolean flag100 = true;
   private static boolean flag101 = true;
   private static boolean flag102 = true;
   private static boolean flag103 = false;
   private static boolean flag104 = true;
   private static boolean flag666 = false;
   private static boolean flag555 = false;
   private static boolean flag222 = false;
   private static boolean flag111 = true;
   private static boolean flag765 = true;

   public static void handleDebugKey(int key) {
      switch(key) {
      // The code is kept after use, so '#' can toggle it again.
      case Canvas.KEY_POUND:
         // A code with no case does nothing. 300 adds 5000 score on every '#' press, 789 and 790
         // set activeSlot to 5 and 8, and 888 calls TouchFlags.unlockAll.
         switch(cheatCode) {
         case 100:
            flag100 = !flag100;
            return;
         case 101:
            flag101 = !flag101;
            return;
         case 102:
            flag102 = !flag102;
            return;
         case 103:
            flag103 = !flag103;
            return;
         case 104:
            flag104 = !flag104;
            return;
         case 111:
            flag111 = !flag111;
            return;
         case 123:
            flag123 = !flag123;
            return;
         case 222:
            flag222 = !flag222;
            return;
         case 300:
            CareerData.addBonusScore(5000);
            return;
         case 444:
            flag444 = !flag444;
            return;
         case 555:
            flag555 = !flag555;
            return;
         case 666:
            flag666 = !flag666;
            return;
         case 765:
            flag765 = !flag765;
            return;
         case 777:
            showMemoryBar = !showMemoryBar;
            return;
         case 789:
            CareerData.activeSlot = 5;
            return;
         case 790:
            CareerData.activeSlot = 8;
            return;
         case 888:
            TouchFlags.unlockAll();
            return;
         case 999:
            showScreenInfo = !showScreenInfo;
            return;
         default:
            return;
         }
      // Clears the code so the next digit starts a fresh one.
      case Canvas.KEY_STAR:
         cheatCode = 0;
         digitCount = 0;
         return;
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9:
         // digit keys build a three-digit cheat code
         key -= Canvas.KEY_NUM0;
         // A fourth digit discards the finished code and begins a new one, so '*' is not needed
         // between codes.
         if(digitCount == 3) {
            cheatCode = 0;
            digitCount = 0;
         }

         // Digits fill the hundreds, tens and ones in turn: pressing 7, 8, 9 gives 700 + 80 + 9 =
         // 789.
         if(digitCount == 0) {
            cheatCode += key * 100;
         }

         if(digitCount == 1) {
            cheatCode += key * 10;
         }

         if(digitCount == 2) {
            cheatCode += key;
         }

         ++digitCount;
         return;
      default:
      }
   }

   public static void drawDebugOverlay() {
      if(showScreenInfo) {
         Painter.setColor(16740464);
         Painter.drawString("W: " + GameCanvas.screenWidth, 0, 110, 0);
         Painter.drawString("H: " + GameCanvas.screenHeight, 0, 125, 0);
         Painter.drawString("F: " + GameCanvas.fps, 0, 140, 0);
      }

      if(showMemoryBar) {
         // Both values are truncated to whole kilobytes before the ratio is taken.
         long freeKb = Runtime.getRuntime().freeMemory() / 1024L;
         long totalKb = Runtime.getRuntime().totalMemory() / 1024L;
         // With 512 KB free of 2048 KB the used ratio is 0.75, so on a 240-pixel-wide screen the
         // bar is 180 pixels long.
         float usedRatio = 1.0F - (float)freeKb / (float)totalKb;
         int barWidth = (int)(usedRatio * (float)GameCanvas.screenWidth);
         Painter.setColor(4255808);
         // A full-width strip is painted first, then the used part is painted over it from the
         // left.
         Painter.fillRect(0, 0, GameCanvas.screenWidth, 8);
         Painter.setColor(16728128);
         Painter.fillRect(0, 0, barWidth, 8);
         Painter.drawString("totalMem: " + totalKb, 0, 16, 0);
      }

   }
}
