/**
 * Combines a per-object record (a uid, three renderables and size fields) with static client
 * helpers: a bit test, and a per-frame projectile pass that drops stale projectiles and aims live
 * ones at tracked NPCs or players before queuing them. The other helpers close the update
 * connection, start a jingle and null the shared texts. offlineAlias and colorText2 refer to the
 * same objects as offlineText and tradeText.
 */
public class Preloader {
   public int uid;
   /**
    * Eight entries, covering each multiple of 256 from 0 to 1792 exactly once, in a fixed unsorted
    * order.
    */
   public static int[] directionTable = new int[]{768, 1024, 1280, 512, 1536, 256, 0, 1792};
   public static GameString colorText;
   public static GameString offlineText;
   public Renderable entityA;
   public Renderable entityB;
   public static long timestamp = 0L;
   public static int updateCount;
   public static GameString hiddenText;
   public static GameString scrollText = ActionHandler.createEncodedText("scrollen:", -108);
   public static int projectileUpdateCount;
   public static GameString tradeText;
   public int height;
   public static int bitTestCount;
   public int widthUnits;
   public static int privilegeLevel;
   public static int resetCount;
   public static GameString colorText2;
   public static GameString offlineAlias;
   public int heightUnits;
   public static int noSelection;
   public static GameString retryText;
   public Renderable entityC;
   public int lastDelta;

   static {
      colorText = ActionHandler.createEncodedText(" )2> <col=ffffff>", -111);
      offlineText = ActionHandler.createEncodedText("Login server offline)3", -85);
      tradeText = ActionHandler.createEncodedText("wishes to trade with you)3", -115);
      hiddenText = ActionHandler.createEncodedText("Hidden)2", -95);
      offlineAlias = offlineText;
      retryText = ActionHandler.createEncodedText("sind fehlgeschlagen)3 Bitte warten Sie 5 Minuten)1", -93);
      noSelection = -1;
      privilegeLevel = 0;
      colorText2 = tradeText;
   }

   /**
    * Any check other than 22 returns true without testing or counting. Otherwise bit - -1 is bit +
    * 1 and binds before the shift, so value 4 with bit 1 shifts by 2 and gives true, while bit 2
    * gives false.
    */
   public static boolean isBitSet(byte check, int value, int bit) {
      if(check != 22) {
         return true;
      } else {
         ++bitTestCount;
         return ~(value >> bit - -1 & 1) == -1?false:true;
      }
   }

   public static void updateProjectiles(byte check) {
      ++projectileUpdateCount;
      // A check above -25 clears scrollText before the walk over every projectile.
      if(check > -25) {
         scrollText = null;
      }

      for(Projectile projectile = (Projectile)SceneData.projectiles.first(-1); projectile != null; projectile = (Projectile)SceneData.projectiles.next(1)) {
         // A projectile is kept only while its plane equals ClientState.plane and gameCycle has
         // not passed maxCycle; otherwise it is unlinked.
         if(~projectile.plane == ~ClientState.plane && FrameCounter.gameCycle <= projectile.maxCycle) {
            // It moves and draws only once gameCycle reaches minCycle.
            if(~projectile.minCycle >= ~FrameCounter.gameCycle) {
               Npc npc;
               // ~targetIndex < -1 means targetIndex > 0, which names NPC slot targetIndex - 1 (5
               // reads npcs[4]). The NPC is followed only when both world coordinates lie in 0 to
               // 13311, aiming endHeight below the tile height there.
               if(~projectile.targetIndex < -1) {
                  npc = CacheableNode.npcs[-1 + projectile.targetIndex];
                  if(npc != null && npc.worldX >= 0 && ~npc.worldX > -13313 && npc.worldY >= 0 && ~npc.worldY > -13313) {
                     projectile.moveTo(npc.worldY, ArchiveCleaner.getTileHeight(128, npc.worldY, projectile.plane, npc.worldX) + -projectile.endHeight, npc.worldX, FrameCounter.gameCycle, (byte)103);
                  }
               }

               if(projectile.targetIndex < 0) {
                  // A negative targetIndex maps to -targetIndex - 1, so -1 gives 0. The slot equal
                  // to AccountInfo.localPlayerIndex reads the fallback object, and a zero index retargets nothing.
                  int index = -projectile.targetIndex - 1;
                  Player target;
                  if(~index != ~AccountInfo.localPlayerIndex) {
                     target = TileInfo.players[index];
                  } else {
                     target = TimerTask.localPlayer;
                  }

                  if(target != null && ~target.worldX <= -1 && target.worldX < 13312 && target.worldY >= 0 && target.worldY < 13312) {
                     projectile.moveTo(target.worldY, ArchiveCleaner.getTileHeight(128, target.worldY, projectile.plane, target.worldX) - projectile.endHeight, target.worldX, FrameCounter.gameCycle, (byte)121);
                  }
               }

               // Each active projectile is turned for the ticks since the last draw, then queued
               // at its position truncated to ints, with its yaw.
               projectile.updateRotation(client.ticksSinceDraw, -13439);
               Connection.sceneMap.queueMoveFast(ClientState.plane, (int)projectile.posX, (int)projectile.posY, (int)projectile.posZ, 60, projectile, projectile.yaw, -1, false);
            }
         } else {
            projectile.unlink(13);
         }
      }

   }

   /**
    * With mode 0, counts the call and closes client.updateConnection when one exists; the field
    * itself is left set.
    */
   public static void closeUpdateConnection(int mode) {
      if(mode != 0) {
         closeUpdateConnection(98);
      }

      ++resetCount;
      if(client.updateConnection != null) {
         client.updateConnection.close(5073);
      }

   }

   public static void playJingle(int volume, int check, int soundId) {
      ++updateCount;
      // Plays only when TileCache.musicVolume is nonzero and soundId is not -1; ImageRenderer.jinglePlaying is set
      // only after a play.
      if(TileCache.musicVolume != 0 && ~soundId != 0) {
         Loc.playSong(soundId, 0, false, Player.store11, false, TileCache.musicVolume);
         ImageRenderer.jinglePlaying = true;
      }

      // Any check other than -22466 clears retryText, whether or not a jingle played.
      if(check != -22466) {
         retryText = null;
      }

   }

   /**
    * colorText2 and offlineAlias share objects with tradeText and offlineText, so all four are
    * cleared together; code 44 or less also sets noSelection to -5.
    */
   public static void clearMessageStrings(byte code) {
      tradeText = null;
      hiddenText = null;
      scrollText = null;
      directionTable = null;
      retryText = null;
      if(code <= 44) {
         noSelection = -5;
      }

      colorText2 = null;
      offlineAlias = null;
      offlineText = null;
      colorText = null;
   }
}
