/*
 * Animates a rain overlay. init loads drop and splash sprites and scatters drops at random screen
 * positions. update moves the drops down, and in modes other than 2 also left, wrapping at the
 * screen edges; it also spawns, ages and removes splash records. render draws either small white
 * squares (mode 2) or drop sprites plus splash sprites. Mode 0 disables both update and render.
 * init must run before update or render, because the drop arrays start null.
 */
package dormerix.track;

import dormerix.system.GameCanvas;
import dormerix.util.RandomUtil;
import dormerix.gfx.Painter;
import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class RainEffect {
   private int dropCount;
   private int activeDrops;
   private int[] dropX = null;
   private int[] dropY = null;
   private int[] dropSpeed = null;
   private int spawnTimer;
   int mode = 1;
   private Sprite[] dropImages = null;
   private Sprite[] splashImages = null;
   private Vector splashes = new Vector();
   private long lastSplashTime = 0L;
   private long nextSplashTime = 0L;

   /**
    * The arguments are not used; drop positions come from the GameCanvas screen
    * size at the time of the call.
    */
   public final void init(int width, int height) {
      if(this.dropImages == null) {
         this.dropImages = new Sprite[3];
      }

      this.dropImages[0] = SpriteCache.loadSpriteCached("/gameplay/rain_drop_1.png");
      this.dropImages[1] = SpriteCache.loadSpriteCached("/gameplay/rain_drop_2.png");
      this.dropImages[2] = SpriteCache.loadSpriteCached("/gameplay/rain_drop_3.png");
      if(this.splashImages == null) {
         this.splashImages = new Sprite[3];
      }

      this.splashImages[0] = SpriteCache.loadSpriteCached("/gameplay/scr_rain_1.png");
      this.splashImages[1] = SpriteCache.loadSpriteCached("/gameplay/scr_rain_2.png");
      this.splashImages[2] = SpriteCache.loadSpriteCached("/gameplay/scr_rain_3.png");
      // The arrays take the larger of the two counts (180 here), so mode 2, which uses the first
      // 90, and the other modes, which use all 180, both stay in bounds.
      this.dropCount = 180;
      this.activeDrops = 90;
      int size = this.dropCount;
      if(this.activeDrops > this.dropCount) {
         size = this.activeDrops;
      }

      this.dropX = new int[size];
      this.dropY = new int[size];
      this.dropSpeed = new int[size];

      for(int i = 0; i < size; ++i) {
         // Positions are remainders of the screen size, so a zero width or height would throw.
         this.dropX[i] = Math.abs(RandomUtil.nextInt()) % GameCanvas.screenWidth;
         this.dropY[i] = Math.abs(RandomUtil.nextInt()) % GameCanvas.screenHeight;
         this.dropSpeed[i] = Math.abs(RandomUtil.nextInt(5)) + 1;
      }

      this.spawnTimer = 0;
   }

   public final void update(long delta) {
      if(this.mode != 0) {
         int windStep = -1;

         if(this.mode == 2) {
            // Integer division truncates -1 / 2 to 0, so in mode 2 drops fall straight down at 4
            // pixels per speed unit each update.
            int dx = windStep / 2;

            for(int i = 0; i < this.activeDrops; ++i) {
               this.dropX[i] += dx * this.dropSpeed[i];
               if(this.dropX[i] < 0) {
                  this.dropX[i] += GameCanvas.screenWidth;
               }

               this.dropY[i] += 4 * this.dropSpeed[i];
               if(this.dropY[i] > GameCanvas.screenHeight) {
                  this.dropY[i] -= GameCanvas.screenHeight;
               }
            }
         } else {
            // -1 << 1 is -2, so a speed-3 drop moves 6 pixels left and 72 down per update.
            int dx = windStep << 1;

            for(int i = 0; i < this.dropCount; ++i) {
               this.dropX[i] += dx * this.dropSpeed[i];
               if(this.dropX[i] < 0) {
                  this.dropX[i] += GameCanvas.screenWidth;
               }

               this.dropY[i] += 24 * this.dropSpeed[i];
               if(this.dropY[i] > GameCanvas.screenHeight) {
                  this.dropY[i] -= GameCanvas.screenHeight;
               }
            }
         }

         // delta is divided by 4096 before being subtracted. When the timer runs out it is
         // reloaded with 3000 plus a remainder of 1000, and the other random draws here are
         // discarded.
         this.spawnTimer = (int)(this.spawnTimer - delta / 4096L);
         if(this.spawnTimer <= 0) {
            Math.abs(RandomUtil.nextInt());
            Math.abs(RandomUtil.nextInt());
            this.spawnTimer = 3000 + Math.abs(RandomUtil.nextInt()) % 1000;
            Math.abs(RandomUtil.nextInt());
         }

         // At most one splash is added per update, in any non-zero mode, starting at stage 0 or 1;
         // the next one is due 400 to 799 getTime units later.
         if(GameCanvas.getTime() > this.nextSplashTime) {
            RainDrop splash = new RainDrop();
            splash.x = Math.abs(RandomUtil.nextInt() % GameCanvas.screenWidth);
            // vertical position is kept in 12-bit fixed point
            splash.y = Math.abs(RandomUtil.nextInt() % GameCanvas.screenHeight) << 12;
            splash.stage = Math.abs(RandomUtil.nextInt() % 2);
            splash.age = 0L;
            this.splashes.addElement(splash);
            this.lastSplashTime = GameCanvas.getTime();
            this.nextSplashTime = this.lastSplashTime + 400 + Math.abs(RandomUtil.nextInt() % 400);
         }

         for(int i = this.splashes.size() - 1; i >= 0; --i) {
            RainDrop splash = (RainDrop)this.splashes.elementAt(i);
            // With frameTime 4096, elapsed is 1000, and a stage 0 splash moves 4096 * 1000 * 6 /
            // 1000 = 24576 fixed-point units, which is 6 pixels; stages 1 and 2 move 12 and 20.
            long elapsed = 1000L * GameplayState.instance.frameTime / 4096L;
            if(splash.stage == 0) {
               splash.y += 4096L * elapsed * 6L / 1000L;
            } else if(splash.stage == 1) {
               splash.y += 4096L * elapsed * 12L / 1000L;
            }

            if(splash.stage == 2) {
               splash.y += 4096L * elapsed * 20L / 1000L;
            }

            splash.age += elapsed;
            // A splash advances a stage once its age passes 300 and is removed after stage 2.
            if(splash.age > 300L) {
               ++splash.stage;
               splash.age = 0L;
            }

            if(splash.stage > 2) {
               this.splashes.removeElementAt(i);
            }
         }

      }
   }

   public final void render() {
      if(this.mode != 0) {
         // Only every other drop is drawn: 45 squares in mode 2 and 90 sprites otherwise.
         int step = 2;

         int i;
         if(this.mode == 2) {
            Painter.setColor(16777215);

            for(i = 0; i < this.activeDrops; i += step) {
               Painter.fillRect(this.dropX[i], this.dropY[i], 2, 2);
            }
         } else {
            if(this.dropImages[0] != null) {
               for(i = 0; i < this.dropCount; i += step) {
                  // A new random frame is chosen for each drop on every render.
                  int frame = RandomUtil.nextInt(3);
                  Painter.drawSprite(this.dropImages[frame], this.dropX[i], this.dropY[i], Graphics.TOP | Graphics.LEFT);
               }
            }

            if(this.splashImages[0] != null) {
               for(int index = this.splashes.size() - 1; index >= 0; --index) {
                  RainDrop splash = (RainDrop)this.splashes.elementAt(index);
                  if(splash.stage <= 2) {
                     // y is divided back out of 12-bit fixed point, and the sprite is anchored at
                     // its bottom-left corner.
                     Painter.drawSprite(this.splashImages[splash.stage], splash.x, (int)splash.y / 4096, Graphics.BOTTOM | Graphics.LEFT);
                  }
               }
            }

         }
      }
   }
}
