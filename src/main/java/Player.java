/*
 * Holds a player's decoded look and builds the model drawn for them each frame, alongside static
 * helpers for error reporting, hint arrows, cache resets and static cleanup. decodeAppearance must
 * run first: it fills the appearance, the animation ids, the name and team from a buffer, and
 * getModel returns null until then. getModel then combines that appearance with the current
 * sequences, an optional spot animation and a timed overlay model into one model. The static
 * strings and arrays are shared state that unload clears in two tiers.
 */
import java.io.DataInputStream;
import java.net.URL;

public class Player extends Actor {

   public int overlayEndCycle = 0;
   public boolean suppressEffects = false;
   public Model overlayModel;
   public int headIcon;
   public int headModel;
   public ScrollBar appearance;// appearance object
   public int overlayX;
   public int overlayZ;
   public int groundHeight;
   public int overlayHeight;
   public int overlayMaxTileX;
   public int team;
   public int animationIndex;
   public int skullIcon;
   public int overlayStartCycle;
   public int overlayMinTileY;
   public int overlayMinTileX;
   public int overlayMaxTileY;
   public GameString playerName;

   public static GameString cyanColorTag;
   public static GameString loadingTitleScreenLabel;
   public static int hintArrowHeight;
   public static int hintDrawCount;
   public static IndexEntry[] indexEntries;
   public static int songId;
   public static GameString acceptTrade;
   public static boolean spareFlag = false;
   public static int[] tempValues;
   public static TextRenderer textRenderer;
   public static int checkCount;
   public static GameString acceptTradeLabel;
   public static int decodeCount;
   public static int[] skillExperience;
   public static int resetCount;
   public static int spareValue;
   public static int errorReportCount;
   public static SoundStream soundStream;
   public static GameString loadingTitleScreen;
   public static int backgroundColor;
   public static GameString homepageUrl;
   public static boolean hintFlag;
   public static int modelRequests;

   static {
      // acceptTradeLabel and loadingTitleScreenLabel are assigned from these same objects below,
      // so they stay non-null after unload(level < 57) nulls only acceptTrade.
      acceptTrade = ActionHandler.createEncodedText("Accept trade", -118);
      skillExperience = new int[25];
      cyanColorTag = ActionHandler.createEncodedText("<col=00ffff>", -123);
      hintArrowHeight = 0;
      backgroundColor = 2301979;
      acceptTradeLabel = acceptTrade;
      homepageUrl = ActionHandler.createEncodedText("http:)4)4www)3game)3example", -83);
      loadingTitleScreen = ActionHandler.createEncodedText("Loading title screen )2 ", -90);
      loadingTitleScreenLabel = loadingTitleScreen;
   }

   /**
    * skullIcon and headIcon stay -1 until decodeAppearance reads real values; overlayEndCycle 0
    * means any existing overlay is already expired.
    */
   public Player() {
      this.overlayEndCycle = 0;
      this.headModel = 0;
      this.team = 0;
      this.skullIcon = -1;
      this.animationIndex = 0;
      this.headIcon = -1;
      this.overlayStartCycle = 0;
   }

   /**
    * Any level clears the four strings and the renderer; a level of 57 or more also clears the
    * index entries, the sound stream, the arrays and the remaining labels.
    */
   public static void unload(int level) {
      cyanColorTag = null;
      textRenderer = null;
      homepageUrl = null;
      acceptTrade = null;
      if(level >= 57) {
         indexEntries = null;
         soundStream = null;
         skillExperience = null;
         loadingTitleScreen = null;
         loadingTitleScreenLabel = null;
         tempValues = null;
         acceptTradeLabel = null;
      }
   }

   /**
    * Builds the text as the throwable's report, then " | ", then the message; with both null the
    * report is empty. Any exception raised while reporting is swallowed, so the count still rises
    * when sending fails.
    */
   public static void reportError(String message, Throwable throwable, int check) {
      ++errorReportCount;
      try {
         String report = "";
         if(throwable != null) {
            report = LoginCache.buildErrorReport(-31606, throwable);
         }

         if(message != null) {
            if(throwable != null) {
               report = report + " | ";
            }

            report = report + message;
         }

         System.out.println("Error: " + report);
         // '&' and '#' would end or cut the query parameter in the URL below, so they become '_',
         // ':' becomes '.' and '@' becomes '_'.
         String encoded = report.replace(':', '.').replace('@', '_').replace('&', '_').replace('#', '_');
         if(RequestHolder.serverRequests.applet != null) {
            if(check > -54) {
               reportError(null, null, -114);
            }

            LinkedNode request = RequestHolder.serverRequests.openUrl(2699, new URL(RequestHolder.serverRequests.applet.getCodeBase(), "clienterror.ws?c=" + ClientInfo.clientCode + "&u=" + SessionNode.usernameHash + "&v1=" + Platform.javaVendor + "&v2=" + Platform.javaVersion + "&e=" + encoded));
            // Polls every millisecond until the request leaves state 0; only state 1 carries a
            // stream, which is read for one byte and closed.
            while(request.flags == 0) {
               BitmapPool.sleep(-92, 1L);
            }

            if(request.flags == 1) {
               DataInputStream stream = (DataInputStream)request.payload;
               stream.read();
               stream.close();
            }
         }
      } catch (Exception ignored) {
         // error reporting is best effort
      }
   }

   /**
    * Flushes the sequence cache on every call; a nonzero argument also drops the index entries.
    */
   public static void resetSequenceCache(int check) {
      Sequence.cache.flush(false);
      if(check != 0) {
         indexEntries = null;
      }

      ++resetCount;
   }

   public static void drawHintArrow(byte check) {
      if(check != -103) {
         hintFlag = true;
      }

      ++hintDrawCount;
      // Tile coordinates become local units by subtracting the region base and shifting by 7,
      // which is 128 per tile. For example, tile 3205 with base 3200 gives 5 << 7 = 640, plus the
      // offset. The stored height is doubled before projection.
      if(FrameTimer.hintArrowType == 2) {
         SceneProjector.project((GraphicDefinition.hintArrowTileX - ModelBuilder.regionBaseX << 7) + ViewConfig.hintArrowOffsetX, hintArrowHeight * 2, (LayoutMetrics.hintArrowTileY - ChatRoom.regionBaseY << 7) + ClientState.hintArrowOffsetY, -27213);
         // blink the icon every ten cycles
         if(ProjectedEntity.projectedX >= 0 && FrameCounter.gameCycle % 20 < 10) {
            // Drawn 12 to the left of and 28 above the projected point, and skipped when the
            // projected x is negative.
            HintIcons.sprites[0].draw(ProjectedEntity.projectedX - 12, ScreenState.projectedY - 28);
         }
      }
   }

   @Override
   public Model getModel(int verifyCode) {
      // Only 64 builds a model. With 64, verifyCode ^ 0x8fe is 2238, the same constant passed for
      // the movement sequence below.
      if(verifyCode != 64) {
         return null;
      } else {
         ++modelRequests;
         if(this.appearance == null) {
            return null;
         } else {
            // The primary sequence applies only while an animation is set and its delay has
            // reached 0.
            Sequence primarySequence = this.animationId != -1 && this.animationDelay == 0?SequenceLoader.getSequence(verifyCode ^ 0x8fe, this.animationId):null;
            // The movement sequence is skipped when it is the stand animation and a primary
            // sequence is present, so that sequence is not applied twice.
            Sequence graphicSequence = this.movementAnimationId != -1 && !this.suppressEffects && (this.movementAnimationId != this.standAnimationId || primarySequence == null)?SequenceLoader.getSequence(2238, this.movementAnimationId):null;
            Model model = this.appearance.buildModel(graphicSequence, this.animationFrame, primarySequence, this.runAnim, -412250936);
            if(model == null) {
               return null;
            } else {
               // Bounds are computed before the extra parts are merged, so modelHeight reflects
               // the base appearance only.
               model.computeBounds();
               this.modelHeight = model.modelHeight;
               if(!this.suppressEffects && this.spotAnimationId != -1 && this.spotAnimationFrame != -1) {
                  Model attachedModel = GameLogic.loadGraphic(this.spotAnimationId, 32).getTransformedModel(this.spotAnimationFrame, 16664);
                  if(attachedModel != null) {
                     // Raises the attached spot animation by pauseTime, since negative y moves it
                     // upward here, before both parts are merged.
                     attachedModel.translate(0, -this.pauseTime, 0);
                     Model[] parts = new Model[]{model, attachedModel};
                     model = new Model(parts, 2);
                  }
               }

               if(!this.suppressEffects && this.overlayModel != null) {
                  // Once the end tick has passed, the overlay is dropped for good. It is only
                  // merged while gameCycle is in [overlayStartCycle, overlayEndCycle).
                  if(this.overlayEndCycle <= FrameCounter.gameCycle) {
                     this.overlayModel = null;
                  }

                  if(FrameCounter.gameCycle >= this.overlayStartCycle && FrameCounter.gameCycle < this.overlayEndCycle) {
                     Model overlay = this.overlayModel;
                     Model[] overlayParts = new Model[]{model, overlay};
                     // Moves the overlay into player-relative space, using overlayX - worldX,
                     // groundHeight - overlayHeight and overlayZ - worldY.
                     overlay.translate(-this.worldX + this.overlayX, -this.overlayHeight + this.groundHeight, -this.worldY + this.overlayZ);
                     // turn the overlay to the facing angle, merge, then turn it back
                     if(this.rotation == 512) {
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                     } else if(this.rotation == 1024) {
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                     } else if(this.rotation == 1536) {
                        overlay.rotateRight90();
                     }

                     model = new Model(overlayParts, 2);
                     if(this.rotation == 512) {
                        overlay.rotateRight90();
                     } else if(this.rotation == 1024) {
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                     } else if(this.rotation == 1536) {
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                        overlay.rotateRight90();
                     }

                     // Undoes the earlier translation so the stored overlay is back in its own
                     // coordinates for the next frame.
                     overlay.translate(this.worldX - this.overlayX, this.overlayHeight - this.groundHeight, this.worldY - this.overlayZ);
                  }
               }

               model.hitFirstOnly = true;
               return model;
            }
         }
      }
   }

   public void decodeAppearance(boolean flag, Buffer buffer) {
      ++decodeCount;
      // Each call rereads the block from offset 0, and the field order below is fixed by that
      // layout.
      buffer.position = 0;
      int bodyType = buffer.readUByte((byte)-50);
      this.skullIcon = buffer.readByte(-119);
      int[] equipment = new int[12];
      int transformId = -1;
      this.headIcon = buffer.readByte(-128);
      this.team = 0;

      for(int slot = 0; slot < 12; ++slot) {
         int highByte = buffer.readUByte((byte)-50);
         // A zero first byte is an empty slot taking one byte. Otherwise a second byte follows,
         // forming a 16-bit value.
         if(highByte == 0) {
            equipment[slot] = 0;
         } else {
            // Java masks an int shift count to its low five bits, so 486117128 shifts by 8. For
            // example, bytes 0x12, 0x34 give 0x1234.
            equipment[slot] = buffer.readUByte((byte)-50) + (highByte << 486117128);
            // A value of 65535 in slot 0 is followed by a transform id. The loop stops there, so
            // slots 1 to 11 keep their initial 0.
            if(slot == 0 && equipment[0] == 65535) {
               transformId = buffer.readUnsignedShort(-4853);
               break;
            }

            // Values of 512 and above are object definitions offset by 512. The last slot with a
            // nonzero tint sets team.
            if(equipment[slot] >= 512) {
               int tint = TileCache.loadItemDefinition(!flag, equipment[slot] - 512).minimapLevel;
               if(tint != 0) {
                  this.team = tint;
               }
            }
         }
      }

      int[] colors = new int[5];

      for(int index = 0; index < 5; ++index) {
         int color = buffer.readUByte((byte)-50);
         // A color index outside the palette row for its position is clamped to 0, so
         // appearance.update never gets an out-of-range index.
         if(color < 0 || MusicPlayer.appearanceColors[index].length <= color) {
            color = 0;
         }

         colors[index] = color;
      }

      this.standAnimationId = buffer.readUnsignedShort(-4853);
      // 0xffff in any animation field is mapped to -1, the value getModel and the sequence checks
      // treat as no animation.
      if(this.standAnimationId == 0xffff) {
         this.standAnimationId = -1;
      }

      this.turnLeftOnSpotAnimationId = buffer.readUnsignedShort(-4853);
      if(flag) {
         unload(55);
      }

      this.turnLeftOnSpotAnimationId = this.turnLeftOnSpotAnimationId == 0xffff?-1:this.turnLeftOnSpotAnimationId;
      this.turnRightOnSpotAnimationId = this.turnLeftOnSpotAnimationId;
      this.walkAnimationId = buffer.readUnsignedShort(-4853);
      this.walkAnimationId = this.walkAnimationId == 0xffff?-1:this.walkAnimationId;
      this.turnAroundAnimationId = buffer.readUnsignedShort(-4853);
      this.turnAroundAnimationId = this.turnAroundAnimationId == 0xffff?-1:this.turnAroundAnimationId;
      this.turnRightAnimationId = buffer.readUnsignedShort(-4853);
      this.turnRightAnimationId = this.turnRightAnimationId == 0xffff?-1:this.turnRightAnimationId;
      this.turnLeftAnimationId = buffer.readUnsignedShort(-4853);
      this.turnLeftAnimationId = this.turnLeftAnimationId == 0xffff?-1:this.turnLeftAnimationId;
      this.runAnimationId = buffer.readUnsignedShort(-4853);
      this.runAnimationId = this.runAnimationId == 0xffff?-1:this.runAnimationId;
      // The name arrives as a base-37 packed long and is converted and then formatted.
      this.playerName = LabelTable.base37ToName((byte)-54, buffer.readLong((byte)-109)).formatName(-98);
      this.animationIndex = buffer.readUByte((byte)-50);
      this.headModel = buffer.readUnsignedShort(-4853);
      // An existing appearance object is reused and updated in place rather than replaced.
      if(this.appearance == null) {
         this.appearance = new ScrollBar();
      }

      this.appearance.update(transformId, colors, bodyType == 1, 7, equipment);
      // Only the local player's appearance is published as the shared default.
      if(this == TimerTask.localPlayer) {
         AppearanceDefaults.defaultAppearance = this.appearance;
      }
   }

   @Override
   public boolean isMoving(int i) {
      ++checkCount;
      if(i != 18) {
         this.overlayX = -87;
      }

      return this.appearance != null;
   }


   public static CachedArchive store11;
   public static boolean cachesLoaded;
   public static FontTable[] fontTables;
   public static MidiSong pendingSong;
   public static boolean pendingLogin;
   public static boolean sidebarDirty;
}
