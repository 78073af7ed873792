/*
 * Keeps a damage count for each of four car parts and loads damage sprites through SpriteCache on
 * construction. addDamage caps each part, getTotalDamage sums the four parts and resetDamage
 * zeroes them.
 */
package dormerix.track;

import dormerix.gfx.SpriteCache;

public final class CarDamage {
   private int[] partDamage = new int[4];

   public CarDamage() {
      // The returned sprites are not stored; these calls only go through the cache.
      SpriteCache.getSprite("/damage/car_body.png");
      SpriteCache.getSprite("/damage/car_bump_mid.png");
      SpriteCache.getSprite("/damage/car_bump_red.png");
      SpriteCache.getSprite("/damage/car_f_l_mid.png");
      SpriteCache.getSprite("/damage/car_f_l_red.png");
      SpriteCache.getSprite("/damage/car_f_r_mid.png");
      SpriteCache.getSprite("/damage/car_f_r_red.png");
      SpriteCache.getSprite("/damage/car_r_mid.png");
      SpriteCache.getSprite("/damage/car_r_red.png");
   }

   public final void addDamage(int partIndex) {
      // Only a part at 20 or below is incremented, so each part tops out at 21 and the total at
      // 84.
      if(this.partDamage[partIndex] <= 20) {
         ++this.partDamage[partIndex];
      }
   }

   public final int getTotalDamage() {
      return this.partDamage[0] + this.partDamage[1] + this.partDamage[2] + this.partDamage[3];
   }

   public final void resetDamage() {
      for(int i = 0; i < this.partDamage.length; ++i) {
         this.partDamage[i] = 0;
      }

   }
}
