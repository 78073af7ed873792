/*
 * Holds career and session state as static fields that the rest of the game reads and writes
 * directly, plus a load/save pair that persists it in the "UserCareer" record. The reset methods
 * differ in reach. resetEvent clears scores and slots, and resetCareer also clears achievements,
 * best times and wins. clearSession clears counters and flags instead, and startNewGame covers all
 * of these plus unlocks, attempts and SessionStats. load calls resetCareer first and then reads
 * the fields in the same order save writes them, so the two methods must change together.
 */
package dormerix.track;

import dormerix.menu.ProfileState;
import dormerix.menu.SessionStats;
import dormerix.menu.SettingsTable;
import dormerix.system.RecordStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CareerData {
   /**
    * Index 0 starts true and nothing here writes it: clearSession, startNewGame, load and save all
    * loop from index 1.
    */
   public static boolean[] flags = new boolean[]{true, false, false, false};
   public static int stage = 0;
   public static int tier = 0;
   public static int[] scores;
   public static boolean[] achievements;
   public static int[] bestTimes;
   private static int[] counters;
   private static boolean[] unlocks;
   private static CareerSlot[] slots;
   private static int[] levels;
   private static int[] bonuses;
   private static String playerName;
   private static String playerId;
   public static int activeSlot;
   public static int wins;
   private static int bonus;
   private static int score;
   private static int attempts;

   static {
      scores = new int[6];
      achievements = new boolean[9];
      bestTimes = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
         Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
      counters = new int[4];
      // Ten entries; indexes 0 and 1 start true, which is also what startNewGame restores.
      unlocks = new boolean[]{true, true, false, false, false, false, false, false, false, false};
      slots = new CareerSlot[6];
      // Maps indexes 0 to 14 to a level, with three consecutive indexes per level; for example,
      // index 7 gives 3.
      levels = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
      bonuses = new int[9];
      // A negative value means no active slot, since hasActiveSlot tests for >= 0.
      activeSlot = -1;
      wins = 0;
      bonus = 0;
      attempts = 0;
   }

   /**
    * Returns the rank of scores[0] among the distinct score values: 0 if it equals the highest, 1
    * the second, 2 the third, and 3 otherwise, so tied values share a rank.
    */
   public static int getLeaderIndex() {
      int first = scores[0];
      // second and third start at scores[0], so a value replaces them only if it is larger than
      // scores[0]. For {5, 9, 9, 3, 0, 0}, first is 9, nothing above 5 except 9 exists, so second
      // stays 5 and the method returns 1.
      int second = scores[0];
      int third = scores[0];

      int i;
      for(i = 0; i < scores.length; ++i) {
         if(first < scores[i]) {
            first = scores[i];
         }
      }

      for(i = 0; i < scores.length; ++i) {
         if(second < scores[i] && scores[i] != first) {
            second = scores[i];
         }
      }

      for(i = 0; i < scores.length; ++i) {
         if(third < scores[i] && scores[i] != first && scores[i] != second) {
            third = scores[i];
         }
      }

      // For {2, 8, 6, 4, 0, 0} the top three are 8, 6 and 4, and none of them equals 2, so the
      // result is 3.
      return first == scores[0]?0:(second == scores[0]?1:(third == scores[0]?2:3));
   }

   public static int getBonus(int index) {
      return bonuses[index];
   }

   public static void unlockAll() {
      for(int i = 0; i < unlocks.length; ++i) {
         unlocks[i] = true;
      }

   }

   /**
    * An index outside 0 to 14 throws; the catch prints the stack trace and returns 0.
    */
   public static int getLevel(int carIndex) {
      try {
         return levels[carIndex];
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * Only ever sets entries to true, never clears them. Tier 0 and unknown tiers open indexes 0 to
    * 2, tier 1 opens 0 to 3 and tier 2 opens 0 to 4.
    */
   public static void unlockByTier() {
      switch(tier) {
      case 0:
         unlocks[2] = true;
         unlocks[1] = true;
         unlocks[0] = true;
         break;
      case 1:
         unlocks[3] = true;
         unlocks[2] = true;
         unlocks[1] = true;
         unlocks[0] = true;
         break;
      case 2:
         unlocks[4] = true;
         unlocks[3] = true;
         unlocks[2] = true;
         unlocks[1] = true;
         unlocks[0] = true;
         break;
      default:
         unlocks[2] = true;
         unlocks[1] = true;
         unlocks[0] = true;
      }

   }

   public static void resetCareer() {
      score = 0;
      bonus = 0;
      if(hasActiveSlot()) {
         activeSlot = -1;
      }

      int i;
      // activeSlot is negative by this point either way, so this block always runs.
      if(!hasActiveSlot()) {
         for(i = 0; i < 9; ++i) {
            achievements[i] = false;
         }

         // Of the nine achievements, only index 0 is left set.
         achievements[0] = true;

         for(i = 1; i < achievements.length; ++i) {
            achievements[i] = false;
         }

         for(i = 0; i < bestTimes.length; ++i) {
            bestTimes[i] = Integer.MAX_VALUE;
         }

         wins = 0;
         playerName = "";
         playerId = "";
         // The slots are replaced by new objects rather than cleared; every reset method repeats
         // the same six constructor calls.
         slots[0] = new CareerSlot(2048L, 2048L, 0, 0, 1, 2, 3);
         slots[1] = new CareerSlot(2060L, 2060L, 1, 0, 1, 2, 3);
         slots[2] = new CareerSlot(2072L, 2072L, 0, 0, 1, 2, 3);
         slots[3] = new CareerSlot(2084L, 2084L, 0, 0, 1, 2, 3);
         slots[4] = new CareerSlot(2096L, 2096L, 1, 0, 1, 2, 3);
         slots[5] = new CareerSlot(2108L, 2108L, 0, 0, 1, 2, 3);
      }

      for(i = 0; i < 6; ++i) {
         scores[i] = 0;
      }

   }

   /**
    * Narrower than resetCareer: it keeps achievements, best times, wins and playerName, and clears
    * only playerId, the slots and the scores.
    */
   public static void resetEvent() {
      System.out.println("NextEventReset()");
      score = 0;
      bonus = 0;
      if(hasActiveSlot()) {
         activeSlot = -1;
      }

      if(!hasActiveSlot()) {
         playerId = "";
         slots[0] = new CareerSlot(2048L, 2048L, 0, 0, 1, 2, 3);
         slots[1] = new CareerSlot(2060L, 2060L, 1, 0, 1, 2, 3);
         slots[2] = new CareerSlot(2072L, 2072L, 0, 0, 1, 2, 3);
         slots[3] = new CareerSlot(2084L, 2084L, 0, 0, 1, 2, 3);
         slots[4] = new CareerSlot(2096L, 2096L, 1, 0, 1, 2, 3);
         slots[5] = new CareerSlot(2108L, 2108L, 0, 0, 1, 2, 3);
      }

      for(int i = 0; i < 6; ++i) {
         scores[i] = 0;
      }

   }

   /**
    * Leaves achievements, unlocks, best times, wins, attempts, tier and stage untouched.
    */
   public static void clearSession() {
      score = 0;
      bonus = 0;
      activeSlot = -1;
      counters[0] = 0;
      counters[1] = 0;
      counters[2] = 0;
      counters[3] = 0;
      playerName = "";
      playerId = "";
      slots[0] = new CareerSlot(2048L, 2048L, 0, 0, 1, 2, 3);
      slots[1] = new CareerSlot(2060L, 2060L, 1, 0, 1, 2, 3);
      slots[2] = new CareerSlot(2072L, 2072L, 0, 0, 1, 2, 3);
      slots[3] = new CareerSlot(2084L, 2084L, 0, 0, 1, 2, 3);
      slots[4] = new CareerSlot(2096L, 2096L, 1, 0, 1, 2, 3);
      slots[5] = new CareerSlot(2108L, 2108L, 0, 0, 1, 2, 3);

      int i;
      for(i = 0; i < 6; ++i) {
         scores[i] = 0;
      }

      for(i = 1; i < flags.length; ++i) {
         flags[i] = false;
      }

   }

   /**
    * The widest reset; it leaves tier and stage as they are and sets unlocks back to just indexes
    * 0 and 1.
    */
   public static void startNewGame() {
      score = 0;
      bonus = 0;
      activeSlot = -1;
      SessionStats.races = 0;
      SessionStats.points = 0;
      attempts = 0;

      int i;
      for(i = 0; i < 9; ++i) {
         achievements[i] = false;
      }

      achievements[0] = true;
      counters[0] = 0;
      counters[1] = 0;
      counters[2] = 0;
      counters[3] = 0;
      unlocks[0] = true;
      unlocks[1] = true;
      unlocks[2] = false;
      unlocks[3] = false;

      for(i = 4; i < unlocks.length; ++i) {
         unlocks[i] = false;
      }

      for(i = 0; i < bestTimes.length; ++i) {
         bestTimes[i] = Integer.MAX_VALUE;
      }

      wins = 0;
      playerName = "";
      playerId = "";
      slots[0] = new CareerSlot(2048L, 2048L, 0, 0, 1, 2, 3);
      slots[1] = new CareerSlot(2060L, 2060L, 1, 0, 1, 2, 3);
      slots[2] = new CareerSlot(2072L, 2072L, 0, 0, 1, 2, 3);
      slots[3] = new CareerSlot(2084L, 2084L, 0, 0, 1, 2, 3);
      slots[4] = new CareerSlot(2096L, 2096L, 1, 0, 1, 2, 3);
      slots[5] = new CareerSlot(2108L, 2108L, 0, 0, 1, 2, 3);

      for(i = 0; i < 6; ++i) {
         scores[i] = 0;
      }

      for(i = 1; i < flags.length; ++i) {
         flags[i] = false;
      }

   }

   public static void load() {
      // Defaults are set first, so a missing record or an empty stream leaves the freshly reset
      // state.
      resetCareer();
      RecordStorage storage;
      if((storage = RecordStorage.openForRead("UserCareer")) == null) {
         return;
      }

      try {
         DataInputStream in;
         // An empty stream skips every read, but the storage is still closed.
         if((in = storage.getInputStream()) != null && in.available() > 0) {
            int i;
            // Each read must mirror the write order in save; adding, removing or reordering a
            // field on one side misaligns everything read after it.
            for(i = 0; i < SettingsTable.entries.length; ++i) {
               SettingsTable.values[i] = in.readInt();
            }

            for(i = 1; i < flags.length; ++i) {
               flags[i] = in.readBoolean();
            }

            tier = in.readInt();
            stage = in.readInt();
            activeSlot = in.readInt();
            score = in.readInt();
            bonus = in.readInt();

            for(i = 0; i < achievements.length; ++i) {
               achievements[i] = in.readBoolean();
            }

            for(i = 0; i < unlocks.length; ++i) {
               unlocks[i] = in.readBoolean();
            }

            for(i = 0; i < bestTimes.length; ++i) {
               bestTimes[i] = in.readInt();
            }

            wins = in.readInt();
            ProfileState.progress = in.readInt();
            playerName = in.readUTF();
            playerId = in.readUTF();

            // Only the first three slots are stored; slots 3 to 5 keep the values resetCareer gave
            // them.
            for(i = 0; i < 3; ++i) {
               CareerSlot slot = slots[i];
               slot.startMillis = in.readLong();
               slot.endMillis = in.readLong();
               slot.kind = in.readInt();
               slot.value1 = in.readInt();
               slot.value2 = in.readInt();
               slot.value3 = in.readInt();
               slot.value4 = in.readInt();

               // Each slot's values array must hold at least four entries.
               for(int j = 0; j < 4; ++j) {
                  slot.values[j] = in.readInt();
               }
            }

            for(i = 0; i < scores.length; ++i) {
               scores[i] = in.readInt();
            }

            attempts = in.readInt();
            SessionStats.races = in.readInt();
            SessionStats.points = in.readInt();
         }

         storage.close();
      } catch (Exception e) {
         System.out.println("============================================================================================================================Career not loaded");
         resetCareer();
      }

   }

   /**
    * Writes nothing if the storage cannot be opened; an IOException is swallowed.
    */
   public static void save() {
      RecordStorage storage;
      if((storage = RecordStorage.openForWrite("UserCareer")) == null) {
         return;
      }

      try {
         DataOutputStream os = storage.getOutputStream();

         int i;
         for(i = 0; i < SettingsTable.values.length; ++i) {
            os.writeInt(SettingsTable.values[i]);
         }

         for(i = 1; i < flags.length; ++i) {
            os.writeBoolean(flags[i]);
         }

         os.writeInt(tier);
         os.writeInt(stage);
         os.writeInt(activeSlot);
         os.writeInt(score);
         os.writeInt(bonus);

         for(i = 0; i < achievements.length; ++i) {
            os.writeBoolean(achievements[i]);
         }

         for(i = 0; i < unlocks.length; ++i) {
            os.writeBoolean(unlocks[i]);
         }

         for(i = 0; i < bestTimes.length; ++i) {
            os.writeInt(bestTimes[i]);
         }

         os.writeInt(wins);
         os.writeInt(ProfileState.progress);
         os.writeUTF(playerName);
         os.writeUTF(playerId);

         for(i = 0; i < 3; ++i) {
            CareerSlot slot = slots[i];
            os.writeLong(slot.startMillis);
            os.writeLong(slot.endMillis);
            os.writeInt(slot.kind);
            os.writeInt(slot.value1);
            os.writeInt(slot.value2);
            os.writeInt(slot.value3);
            os.writeInt(slot.value4);

            for(int j = 0; j < 4; ++j) {
               os.writeInt(slot.values[j]);
            }
         }

         for(i = 0; i < scores.length; ++i) {
            os.writeInt(scores[i]);
         }

         os.writeInt(attempts);
         os.writeInt(SessionStats.races);
         os.writeInt(SessionStats.points);
         storage.close();
      } catch (IOException e) {
         ;
      }
   }

   public static int getActiveSlot() {
      return activeSlot;
   }

   /**
    * carIndex must be within 0 to 9; unlike getLevel, there is no range check here.
    */
   public static void unlock(int carIndex) {
      unlocks[carIndex] = true;
   }

   public static boolean isUnlocked(int carIndex) {
      return unlocks[carIndex];
   }

   public static boolean hasActiveSlot() {
      return activeSlot >= 0;
   }

   public static int getScore() {
      return score;
   }

   /**
    * Adds to score, the value getScore returns, not to bonus.
    */
   public static void addBonusScore(int points) {
      score += points;
   }

   public static int getAttempts() {
      return attempts;
   }

   public static void incrementAttempts() {
      ++attempts;
   }
}
