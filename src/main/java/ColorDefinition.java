/*
 * Decodes a colour definition from an opcode stream and converts its packed RGB into lightness,
 * saturation, chroma and hue fields. It also holds static client helpers: a handler for zone-local
 * scene packets, camera easing toward a target, and a bit-length function. readOpcodes reads byte
 * opcodes until a 0 and passes each to readColorEntry, which fills colorValue; applyColorValue
 * then hands colorValue to rgbToHsl. updateSceneObject reads the payload for IncomingPacket.opcode
 * from GameString.inBuffer and finds each tile from a packed byte plus the zone bases. It then
 * writes into shared scene tables such as SceneData.groundItems and SceneData.projectiles.
 * updateCamera moves shared camera position and angle statics by a fraction of the remaining gap
 * on each call.
 */
import java.util.zip.CRC32;

public class ColorDefinition extends CacheableNode {
   public static int cameraUpdateCount;
   public static int entryReadCount;
   public static int log2Calls;
   public static int lastSetting;
   public static volatile boolean enabled = true;
   public static int sceneUpdateCount;
   public static GameString hitmarksName = ActionHandler.createEncodedText("hitmarks", -111);

   /**
    * Packed 24-bit RGB read by opcode 1. rgbToHsl reads bits 16-23 as red, bits 8-15 as blue and
    * bits 0-7 as green, following its local names.
    */
   public int colorValue;
   public static int spareCounter;

   static {
      // Runs once when the class is initialised, before any method here can run.
      ShadeColors.defaultColor = 3353893;
      sceneUpdateCount = 0;
   }

   /**
    * Set by rgbToHsl to 256 times the HSL saturation, clamped to 0..255.
    */
   public int chroma;
   /**
    * Set by rgbToHsl to 256 times the HSL lightness, clamped to 0..255.
    */
   public int lightness;
   /**
    * Set by rgbToHsl to the hue fraction times the saturation field. It therefore scales with
    * saturation, and it can be negative when red is the largest channel.
    */
   public int hue;
   /**
    * Set by rgbToHsl to 512 times the saturation times either the lightness (at or below 0.5) or 1
    * minus the lightness (above 0.5). It never drops below 1.
    */
   public int saturation;
   public static int rgbConvertCount;
   public static int hslApplyCount;
   public static int spriteLoadCount = 0;
   public static GameString amsText = ActionHandler.createEncodedText("ams", -125);
   public static int contextSetCount = 0;
   public static int opcodeReadCount;
   public static GameString yellowMarkerText = ActionHandler.createEncodedText("<col=ffff00>*V", -102);

   // Opcode 1 (passed in negated form) carries the packed RGB colour.
   public void readColorEntry(int i, int negatedOpcode, Buffer buffer, int dummy) {
      if(~i == negatedOpcode) {
         this.colorValue = buffer.readMedium(true);
      }

      // Counts every opcode passed in, including ones that read nothing here.
      entryReadCount++;
   }

   public static GameString loadSprite(int i, boolean bool, int verify) {
      // Any other verify value returns null before the counter changes.
      if(verify != -19178) {
         return null;
      }

      spriteLoadCount++;
      return TileInfo.intToBuffer(i, 10, bool, 0);
   }

   public void readOpcodes(Buffer buffer, int dummy, int verify) {
      opcodeReadCount++;
      if(verify != -3288) {
         this.hue = -3;
      }

      // Reads unsigned opcodes until a 0 terminator. Only opcode 1 consumes payload (a three-byte
      // medium). Any other opcode is read as a bare byte, and the loop goes straight on to the
      // next byte.
      do {
         int i = buffer.readUByte((byte)-50);
         if(~i == -1) {
            break;
         }

         this.readColorEntry(i, -2, buffer, dummy);
      } while(true);
   }

   // Handles the scene update packets selected by the current incoming opcode.
   public static void updateSceneObject(int i) {
      sceneUpdateCount++;
      // Opcode 180 describes a projectile. The low 3 bits of the first byte are added to zoneBaseY
      // to give SceneX. Java uses only the low five bits of a shift count, so the shift here is by
      // 4, and bits 4-6 are added to zoneBaseX to give SceneY. For byte 0x35, SceneX is zoneBaseY
      // + 5 and SceneY is zoneBaseX + 3.
      if(~IncomingPacket.opcode == -181) {
         int value = GameString.inBuffer.readUByte((byte)-50);
         int SceneX = ConnectAttempts.zoneBaseY + (7 & value);
         int SceneY = (7 & value >> -2048845692) + ResourceCache.zoneBaseX;
         // The end tile is the start tile plus two signed byte offsets.
         int Z = GameString.inBuffer.readByteA(i ^ 0xffffff88) + SceneY;
         int X = SceneX + GameString.inBuffer.readByteA(i - 135);
         int ReturnA = GameString.inBuffer.readShortLE(-6);
         int ReturnB = GameString.inBuffer.readUnsignedShort(-4853);
         // Both height offsets arrive in units of 4 and are scaled back up here.
         int ReturnC = 4 * GameString.inBuffer.readUByte((byte)-50);
         int ReturnD = 4 * GameString.inBuffer.readUByte((byte)-50);
         int ReturnE = GameString.inBuffer.readUnsignedShort(-4853);
         int ReturnF = GameString.inBuffer.readUnsignedShort(i - 4860);
         int ReturnG = GameString.inBuffer.readUByte((byte)-50);
         int ReturnH = GameString.inBuffer.readUByte((byte)-50);
         // The start and end tiles must both lie in the 104-tile scene (0..103). A ReturnB of
         // 65535 creates no projectile.
         if(SceneY >= 0 && ~SceneX <= -1 && SceneY < 104 && ~SceneX > -105) {
            if(Z >= 0 && ~X <= -1 && ~Z > -105 && ~X > -105 && ~ReturnB != -65536) {
               // Scene units are 128 per tile, and adding 64 puts each point at the tile centre,
               // so tile 3 maps to 448.
               int SceneXEnd = Z * 128 + 64;
               int SceneYStart = 128 * SceneY + 64;
               int SceneXStart = 128 * SceneX + 64;
               // The start height is the ground height at the start point minus ReturnC. ReturnE
               // and ReturnF become absolute cycles by adding the current game cycle.
               Projectile obj = new Projectile(ReturnB, ClientState.plane, SceneYStart, SceneXStart, -ReturnC + ArchiveCleaner.getTileHeight(128, SceneXStart, ClientState.plane, SceneYStart), FrameCounter.gameCycle + ReturnE, FrameCounter.gameCycle + ReturnF, ReturnG, ReturnH, ReturnA, ReturnD);
               int SceneXEndPos = 128 * X + 64;
               // Aims the projectile at the centre of the end tile, at ground height minus
               // ReturnD, arriving at cycle gameCycle + ReturnE.
               obj.moveTo(SceneXEndPos, -ReturnD + ArchiveCleaner.getTileHeight(128, SceneXEndPos, ClientState.plane, SceneXEnd), SceneXEnd, ReturnE + FrameCounter.gameCycle, (byte)104);
               SceneData.projectiles.addLast(obj, 7);
            }
         }
      } else if(~IncomingPacket.opcode == -114) {
         // Opcode 113 adds a ground item. The position byte comes after the amount and id. It uses
         // the same split as above: the low 3 bits go to x, and bits 4-6 go to z (the shift count
         // again reduces to 4).
         int amount = GameString.inBuffer.readUShortLEAdd((byte)67);
         int itemId = GameString.inBuffer.readUShortAdd(false);
         int val = GameString.inBuffer.readUByteAdd((byte)121);
         int x = ConnectAttempts.zoneBaseY - -(7 & val);
         int z = (7 & val >> -1303543964) + ResourceCache.zoneBaseX;
         if(z >= 0 && ~x <= -1 && ~z > -105 && x < 104) {
            GroundItem tmp = new GroundItem();
            tmp.itemId = itemId;
            tmp.amount = amount;
            // A tile's pile is created on its first item, and later items are appended, so the
            // pile keeps arrival order.
            if(SceneData.groundItems[ClientState.plane][z][x] == null) {
               SceneData.groundItems[ClientState.plane][z][x] = new LinkedQueue();
            }

            SceneData.groundItems[ClientState.plane][z][x].addLast(tmp, 7);
            // Refreshes the tile's displayed pile after the change.
            ImageRenderer.updateGroundItemPile(x, z, i ^ 0xffffffe9);
         }
      } else if(~IncomingPacket.opcode == -224) {
         // Opcode 223 changes the amount of an item already on the ground.
         int val = GameString.inBuffer.readUByte((byte)-50);
         int x = ConnectAttempts.zoneBaseY + (7 & val);
         int z = (val >> -703265564 & 7) + ResourceCache.zoneBaseX;
         int itemId = GameString.inBuffer.readUnsignedShort(-4853);
         int oldAmount = GameString.inBuffer.readUnsignedShort(-4853);
         int newAmount = GameString.inBuffer.readUnsignedShort(-4853);
         if(~z <= -1 && x >= 0 && ~z > -105 && x < 104) {
            LinkedQueue queue = SceneData.groundItems[ClientState.plane][z][x];
            if(queue != null) {
               GroundItem tmp = (GroundItem)queue.first(-1);

               do {
                  if(tmp == null) {
                     break;
                  }

                  // Changes only the first item whose id equals the low 15 bits of itemId and
                  // whose amount equals oldAmount. If nothing matches, the queue is unchanged, but
                  // the pile is still refreshed.
                  if(~tmp.itemId == ~(itemId & 32767) && ~oldAmount == ~tmp.amount) {
                     tmp.amount = newAmount;
                     break;
                  }

                  tmp = (GroundItem)queue.next(1);
               } while(true);

               ImageRenderer.updateGroundItemPile(x, z, -56);
            }
         }
      } else if(~IncomingPacket.opcode == -244) {
         // Opcode 243 removes a ground item.
         int val = GameString.inBuffer.readUByteSub(1630016912);
         int z = ResourceCache.zoneBaseX - -(7 & val >> 794637060);
         int x = ConnectAttempts.zoneBaseY + (7 & val);
         int itemId = GameString.inBuffer.readUnsignedShort(i ^ 0xffffed0c);
         if(z >= 0 && ~x <= -1 && z < 104 && ~x > -105) {
            LinkedQueue queue = SceneData.groundItems[ClientState.plane][z][x];
            if(queue != null) {
               GroundItem tmp = (GroundItem)queue.first(-1);

               do {
                  if(tmp == null) {
                     break;
                  }

                  // Unlinks only the first item matching the low 15 bits of itemId, so duplicates
                  // on the tile need one packet each.
                  if(~(itemId & 32767) == ~tmp.itemId) {
                     tmp.unlink(30);
                     break;
                  }

                  tmp = (GroundItem)queue.next(i - 6);
               } while(true);

               // A tile left empty goes back to null, which matches the creation-on-first-item in
               // opcodes 113 and 202.
               if(queue.first(i - 8) == null) {
                  SceneData.groundItems[ClientState.plane][z][x] = null;
               }

               ImageRenderer.updateGroundItemPile(x, z, -45);
            }
         }
      } else {
         // Opcode 20 attaches a timed object model to a player. This test is not chained to the
         // tests below, so the opcode is checked again against 122 and the rest afterwards.
         if(~IncomingPacket.opcode == -21) {
            int id = GameString.inBuffer.readUShortLEAdd((byte)67);
            byte maxY = GameString.inBuffer.readByteA(-114);
            int playerIndex = GameString.inBuffer.readUShortLEAdd((byte)67);
            byte maxX = GameString.inBuffer.readByteA(-123);
            byte minX = GameString.inBuffer.readByteS((byte)28);
            int packedPos = GameString.inBuffer.readUByteC(-15432);
            // Masking with 0x77 and then shifting by 4 (the low five bits of the count) keeps bits
            // 4-6. That is the same offset as (packedPos >> 4) & 7.
            int segX = ResourceCache.zoneBaseX - -((packedPos & 0x77) >> -1714709436);
            int segZ = ConnectAttempts.zoneBaseY + (7 & packedPos);
            int flag = GameString.inBuffer.readUnsignedShort(-4853);
            int objectId = GameString.inBuffer.readUShortLE(-128);
            byte minY = GameString.inBuffer.readByteC((byte)85);
            int rotFlip = GameString.inBuffer.readUByteC(-15432);
            // rotFlip holds the rotation in its low 2 bits and the object type above them; the
            // type shift count reduces to 2.
            int rot = 3 & rotFlip;
            Player entry;
            // An index equal to AccountInfo.localPlayerIndex selects the local player rather than the
            // players array.
            if(playerIndex != AccountInfo.localPlayerIndex) {
               entry = TileInfo.players[playerIndex];
            } else {
               entry = TimerTask.localPlayer;
            }

            int objectType = rotFlip >> -15644862;
            int layer = ObjectLayers.layerForType[objectType];
            // If the player is missing, the whole step is skipped, including the region upsert.
            // The packet bytes have already been consumed either way.
            if(entry != null) {
               LocDefinition pile = ActionHandler.getCachedDefinition(objectId, -119);
               // segX + 1 and segZ + 1 index the height table directly to get the tile's four
               // corner heights.
               int topNorm = OverlayDefinition.heights[ClientState.plane][segX + 1][segZ];
               int topRight = OverlayDefinition.heights[ClientState.plane][segX + 1][segZ + 1];
               int center = OverlayDefinition.heights[ClientState.plane][segX][segZ];
               int right = OverlayDefinition.heights[ClientState.plane][segX][1 + segZ];
               Model model = pile.getModel(right, objectType, center, rot, topNorm, i - 98, topRight);
               // With no model, nothing is applied, and the player keeps whatever overlay it
               // already had.
               if(model != null) {
                  // Passes id + 1 and flag + 1 to RegionEntry.upsertEntry. The same two values set
                  // the player's overlay start and end cycles below.
                  RegionEntry.upsertEntry(segZ, 0, 1 + id, layer, ClientState.plane, segX, -1, 125, 0, 1 + flag);
                  entry.overlayModel = model;
                  entry.overlayStartCycle = FrameCounter.gameCycle + id;
                  entry.overlayEndCycle = FrameCounter.gameCycle + flag;
                  int sizeY = pile.size;
                  int sizeZ = pile.sizeY;
                  // Rotations 1 and 3 turn the object a quarter turn, so its two footprint sizes
                  // swap.
                  if(rot == 1 || ~rot == -4) {
                     sizeY = pile.sizeY;
                     sizeZ = pile.size;
                  }

                  // The overlay centre is the tile corner plus half the footprint. A footprint of
                  // 2 at tile 10 gives 10 * 128 + 128 = 1408.
                  entry.overlayX = segX * 128 + 64 * sizeY;
                  entry.overlayZ = 128 * segZ + sizeZ * 64;
                  // The bounds can arrive in either order. Swapping makes min no greater than max
                  // before they are offset by the tile.
                  if(maxX < minX) {
                     byte swap = minX;
                     minX = maxX;
                     maxX = swap;
                  }

                  // Uses the overlay centre computed just above, so it must come after the size
                  // assignments.
                  entry.overlayHeight = ArchiveCleaner.getTileHeight(i ^ 0x87, entry.overlayZ, ClientState.plane, entry.overlayX);
                  if(minY > maxY) {
                     byte swap = minY;
                     minY = maxY;
                     maxY = swap;
                  }

                  // Stores the covered tile rectangle as absolute tile numbers.
                  entry.overlayMaxTileY = maxY + segZ;
                  entry.overlayMinTileY = minY + segZ;
                  entry.overlayMaxTileX = maxX + segX;
                  entry.overlayMinTileX = segX - -minX;
               }
            }
         }

         if(~IncomingPacket.opcode == -123) {
            // Opcode 122 places a spot animation at a tile centre. Masking with 0x79 and then
            // shifting by 4 keeps bits 4-6, the same offset as (value >> 4) & 7.
            int value = GameString.inBuffer.readUByte((byte)-50);
            int x = ConnectAttempts.zoneBaseY - -(7 & value);
            int z = ResourceCache.zoneBaseX + ((0x79 & value) >> -954952764);
            int graphicId = GameString.inBuffer.readUnsignedShort(-4853);
            int heightOffset = GameString.inBuffer.readUByte((byte)-50);
            int delay = GameString.inBuffer.readUnsignedShort(-4853);
            if(~z <= -1 && ~x <= -1 && ~z > -105 && ~x > -105) {
               int sceneX = 64 + 128 * x;
               int sceneZ = 64 + z * 128;
               // The height is the ground height at the tile centre minus heightOffset. The delay
               // is passed together with the current game cycle.
               final SpotAnim sn = new SpotAnim(graphicId, ClientState.plane, sceneZ, sceneX, -heightOffset + ArchiveCleaner.getTileHeight(128, sceneX, ClientState.plane, sceneZ), delay, FrameCounter.gameCycle);
               ChatInput.effectQueue.addLast(sn, 7);
            }
         } else if(IncomingPacket.opcode == 27) {
            // Opcode 27 replaces the model of an existing scene object with an animated one. The
            // type is packed >> 2 (the shift count reduces to 2), and the rotation is the low 2
            // bits.
            int modelId = GameString.inBuffer.readUnsignedShort(-4853);
            int packed = GameString.inBuffer.readUByteSub(1630016912);
            int objectType = packed >> -556410270;
            int layer = ObjectLayers.layerForType[objectType];
            int rotation = 3 & packed;
            int position = GameString.inBuffer.readUByteSub(1630016912);
            int x = ConnectAttempts.zoneBaseY + (7 & position);
            int z = ResourceCache.zoneBaseX + ((position & 0x7f) >> 125978276);
            // The bound is 103 rather than 104 because the corner heights read tile + 1 in both
            // directions.
            if(z >= 0 && ~x <= -1 && z < 103 && x < 103) {
               int height00 = OverlayDefinition.heights[ClientState.plane][z][x];
               int height11 = OverlayDefinition.heights[ClientState.plane][1 + z][x + 1];
               int height10 = OverlayDefinition.heights[ClientState.plane][1 + z][x];
               int height01 = OverlayDefinition.heights[ClientState.plane][z][x + 1];
               // Layer 0 holds walls. wallId is the masked hash shifted by 14, since the count's
               // low five bits give 14.
               if(~layer == -1) {
                  Layer scene = Connection.sceneMap;
                  FormatUtil wall = scene.getWallObject(ClientState.plane, z, x);
                  if(wall != null) {
                     int wallId = (0x1fffd8a1 & wall.hash) >> 1537104430;
                     // Type 2 has two wall halves. The primary model gets rotation + 4, and the
                     // secondary gets (rotation + 1) & 3, because + binds before &; for rotation 3
                     // that is 0.
                     if(objectType != 2) {
                        // Each AnimatedObject receives the model it replaces as its last argument.
                        wall.primaryModel = new AnimatedObject(wallId, objectType, rotation, height00, height10, height11, height01, modelId, false, wall.primaryModel);
                     } else {
                        wall.primaryModel = new AnimatedObject(wallId, 2, rotation + 4, height00, height10, height11, height01, modelId, false, wall.primaryModel);
                        wall.secondaryModel = new AnimatedObject(wallId, 2, 3 & 1 + rotation, height00, height10, height11, height01, modelId, false, wall.secondaryModel);
                     }
                  }
               }

               if(layer == 1) {
                  ArgParser decoration = Connection.sceneMap.getWallDecoration(ClientState.plane, z, x);
                  if(decoration != null) {
                     // For layer 1 wall decorations, the id is the low 15 bits of hash >> 14. The
                     // model is always built as type 4 with rotation 0, whatever the packet sent.
                     decoration.model = new AnimatedObject(0x7fff & decoration.hash >> 207784974, 4, 0, height00, height10, height11, height01, modelId, false, decoration.model);
                  }
               }

               if(~layer == -3) {
                  // For layer 2 interactive objects, type 11 is built as type 10.
                  if(objectType == 11) {
                     objectType = 10;
                  }

                  ModelPool interactive = Connection.sceneMap.getInteractiveObject(ClientState.plane, z, x);
                  if(interactive != null) {
                     interactive.model = new AnimatedObject(0x7fff & interactive.uid >> 1755335598, objectType, rotation, height00, height10, height11, height01, modelId, false, interactive.model);
                  }
               }

               if(~layer == -4) {
                  ChatRoom groundDecoration = Connection.sceneMap.getGroundDecoration(ClientState.plane, z, x);
                  if(groundDecoration != null) {
                     // Layer 3 ground decorations are always built as type 22 with the packet's
                     // rotation.
                     groundDecoration.model = new AnimatedObject(0x7fff & groundDecoration.hash >> 1824223790, 22, rotation, height00, height10, height11, height01, modelId, false, groundDecoration.model);
                  }
               }
            }
         } else if(~IncomingPacket.opcode == -203) {
            // Opcode 202 adds a ground item dropped by another player. An owner index equal to the
            // local player index is skipped.
            int value = GameString.inBuffer.readUByte((byte)-50);
            int z = (value >> 114512452 & 7) + ResourceCache.zoneBaseX;
            int x = ConnectAttempts.zoneBaseY + (7 & value);
            int itemId = GameString.inBuffer.readUShortLE(i ^ 0xffffff87);
            int ownerIndex = GameString.inBuffer.readUShortLE(-128);
            int amount = GameString.inBuffer.readUnsignedShort(-4853);
            if(z >= 0 && ~x <= -1 && ~z > -105 && x < 104 && ~AccountInfo.localPlayerIndex != ~ownerIndex) {
               GroundItem item = new GroundItem();
               item.itemId = itemId;
               item.amount = amount;
               if(SceneData.groundItems[ClientState.plane][z][x] == null) {
                  SceneData.groundItems[ClientState.plane][z][x] = new LinkedQueue();
               }

               SceneData.groundItems[ClientState.plane][z][x].addLast(item, 7);
               ImageRenderer.updateGroundItemPile(x, z, -64);
            }
         } else if(~IncomingPacket.opcode == -125) {
            // Opcode 124 hands objectId, type, layer and rotation for the tile to
            // RegionEntry.upsertEntry.
            int objectId = GameString.inBuffer.readUShortLE(-128);
            int position = GameString.inBuffer.readUByteAdd((byte)71);
            int z = ResourceCache.zoneBaseX + ((position & 0x79) >> -868205276);
            int x = ConnectAttempts.zoneBaseY - -(7 & position);
            int packed = GameString.inBuffer.readUByteSub(i + 1630016905);
            int objectType = packed >> -37857822;
            int layer = ObjectLayers.layerForType[objectType];
            int rotation = 3 & packed;
            if(~z <= -1 && x >= 0 && ~z > -105 && x < 104) {
               RegionEntry.upsertEntry(x, rotation, 0, layer, ClientState.plane, z, objectId, 85, objectType, -1);
            }
         } else if(~IncomingPacket.opcode == -23) {
            // Opcode 22 uses the same position and packed type/rotation layout as opcode 124. It
            // passes -1 where opcode 124 passes the object id.
            int position = GameString.inBuffer.readUByteAdd((byte)56);
            int x = (7 & position) + ConnectAttempts.zoneBaseY;
            int z = (7 & position >> 7592228) + ResourceCache.zoneBaseX;
            int packed = GameString.inBuffer.readUByteSub(1630016912);
            int rotation = packed & 3;
            int objectType = packed >> 1190431490;
            int layer = ObjectLayers.layerForType[objectType];
            if(z >= 0 && ~x <= -1 && ~z > -105 && ~x > -105) {
               RegionEntry.upsertEntry(x, rotation, 0, layer, ClientState.plane, z, -1, 108, objectType, -1);
            }
         } else {
            if(IncomingPacket.opcode == 255) {
               // Opcode 255 plays a sound from a tile.
               int value = GameString.inBuffer.readUByte((byte)-50);
               int z = ResourceCache.zoneBaseX + (7 & value >> 1015654948);
               int x = (value & 7) + ConnectAttempts.zoneBaseY;
               int soundId = GameString.inBuffer.readUnsignedShort(-4853);
               int flag = GameString.inBuffer.readUByte((byte)-50);
               // flag packs the loop count in bits 0-2 and the range in bits 4-7. For example,
               // 0x53 gives 3 loops and range 5.
               int loops = flag & 7;
               int range = (flag & 0xf0) >> 1626842724;
               int delay = GameString.inBuffer.readUByte((byte)-50);
               if(~z <= -1 && x >= 0 && ~z > -105 && x < 104) {
                  // The audible square reaches range + 1 tiles in each direction from the source
                  // tile.
                  int radius = 1 + range;
                  // Queue the sound only when the local player stands within range and fewer than 50 are queued.
                  if(TimerTask.localPlayer.tileX[0] >= z - radius && ~(z + radius) <= ~TimerTask.localPlayer.tileX[0] && x - radius <= TimerTask.localPlayer.tileY[0] && radius + x >= TimerTask.localPlayer.tileY[0] && ~AmbientSound.globalVolume != -1 && loops > 0 && ~Node.soundEffectCount > -51) {
                     StringNode.soundEffectIds[Node.soundEffectCount] = soundId;
                     Node.soundEffectLoops[Node.soundEffectCount] = loops;
                     DelayNode.soundEffectDelays[Node.soundEffectCount] = delay;
                     Buffer.soundEffects[Node.soundEffectCount] = null;
                     // Packs the source as x << 8, plus z << 16, plus range (the shift counts
                     // reduce to 8 and 16). x 10, z 20 and range 3 give 1313283.
                     ClientState.soundEffectLocations[Node.soundEffectCount] = (x << 952122728) + (z << 788970512) - -range;
                     // soundEffectCount is both the next free slot and the count. The < 50 test above caps
                     // it at 50.
                     Node.soundEffectCount++;
                  }
               }
            }

            if(i != 7) {
               amsText = null;
            }
         }
      }

   }

   public static void setContext(Archive archive, boolean contextFlag, int tempCounter, int spareCounterValue, int check, int setupValue, int contextValue) {
      // Copies the archive and settings into shared statics, then sets musicState to 1 once all of
      // them are in place.
      LoginCache.archive = archive;
      RegionBuilder.pendingMusicVolume = tempCounter;
      Player.songId = spareCounterValue;
      AudioSettings.savedVolume = setupValue;
      Connection.contextFlag = contextFlag;
      GroundItem.songFile = contextValue;
      if(check != -256) {
         spareCounter = 78;
      }

      TileInfo.musicState = 1;
      contextSetCount++;
   }

   public ColorDefinition() {
      this.colorValue = 0;
   }

   public static void clearStatics(int i) {
      // Sets the shared references to null; anything that reads these fields afterwards gets null.
      ChecksumState.crc = null;
      amsText = null;
      hitmarksName = null;
      yellowMarkerText = null;
      if(i != -1714709436) {
         ShadeColors.defaultColor = 40;
      }
   }

   public void rgbToHsl(boolean updateCam, int rgb) {
      rgbConvertCount++;
      // Each channel is divided by 256, so 255 becomes 0.996 rather than 1.
      double red = (rgb >> 601474672 & 255) / 256.0D;
      double green = (rgb & 255) / 256.0D;
      // (rgb & 0xff16) >> 8 keeps only bits 8-15, because the masked low bits are shifted out; the
      // count -535664440 reduces to 8.
      double blue = (double)((rgb & 0xff16) >> -535664440) / 256.0D;
      double min = red;
      double max = red;
      double hf = 0.0D;
      double saturation = 0.0D;
      double x = 0.0D;
      double hueOffset = 0.0D;
      if(blue < min) {
         min = blue;
      }

      if(blue > max) {
         max = blue;
      }

      if(max < green) {
         max = green;
      }

      if(min > green) {
         min = green;
      }

      x = (max + min) / 2.0D;
      this.lightness = (int)(x * 256.0D);
      // Grey input (min equal to max) leaves both the saturation and hf at 0.
      if(min != max) {
         if(x < 0.5D) {
            saturation = (max - min) / (max + min);
         }

         if(x >= 0.5D) {
            saturation = (max - min) / (2.0D - max - min);
         }

         // Ties are resolved red first, then blue, then green, because of the else-if order.
         if(max == red) {
            hf = (blue - green) / (max - min);
         } else if(blue == max) {
            hf = 2.0D + (green - red) / (max - min);
         } else if(green == max) {
            hf = 4.0D + (red - blue) / (max - min);
         }
      }

      // For pure red, 0xFF0000, lightness 0.498046875 and saturation 1 give 512 * 0.498046875 =
      // 255.
      if(!(x > 0.5D)) {
         this.saturation = (int)(512.0D * (saturation * x));
      } else {
         this.saturation = (int)(512.0D * (saturation * (1.0D - x)));
      }

      // The floor of 1 also covers grey input, whose computed value is 0.
      if(this.saturation < 1) {
         this.saturation = 1;
      }

      hueOffset = hf / 6.0D;
      // Keeps lightness within 0..255.
      if(this.lightness < 0) {
         this.lightness = 0;
      } else if(~this.lightness < -256) {
         this.lightness = 255;
      }

      // For pure red, saturation 1 gives 256, which is clamped to 255.
      this.chroma = (int)(256.0D * saturation);
      if(~this.chroma > -1) {
         this.chroma = 0;
      } else if(~this.chroma < -256) {
         this.chroma = 255;
      }

      // The optional camera step runs before hue is assigned.
      if(updateCam) {
         updateCamera((byte)4);
      }

      // The hue is hf / 6 scaled by the saturation field, not a 0..255 angle. Pure red has hf 0,
      // so its hue is 0.
      this.hue = (int)(hueOffset * (double)this.saturation);
   }

   public static void updateCamera(byte b) {
      cameraUpdateCount++;
      // First eases the camera position toward the centre of its target tile, then turns the
      // camera toward the look-at tile. Following the field names, cameraY pairs with the tile Y
      // and cameraX with the tile X.
      int targetCamX = 128 * RenderSettings.cameraTileY + 64;
      int targetCamZ = 128 * ModelBuilder.cameraTileX + 64;
      // The target height is the ground height at the target minus cameraHeight.
      int targetCamY = -CameraConfig.cameraHeight + ArchiveCleaner.getTileHeight(128, targetCamX, ClientState.plane, targetCamZ);
      int dx;
      int dx2;
      int horiz;
      int rotY;
      if(~ConfigOptions.cameraY > ~targetCamX) {
         // For example, with cameraMoveSpeed at 100, base speed 5 and 1000 units left, the step is 105.
         ConfigOptions.cameraY += ErrorCounter.cameraMoveSpeed * (-ConfigOptions.cameraY + targetCamX) / 1000 + FormatUtil.cameraBaseSpeed;
         // The clamp stops an overshoot when the step is larger than the distance left.
         if(~ConfigOptions.cameraY < ~targetCamX) {
            ConfigOptions.cameraY = targetCamX;
         }
      }

      if(targetCamZ > BitMath.cameraX) {
         BitMath.cameraX += FormatUtil.cameraBaseSpeed - -((-BitMath.cameraX + targetCamZ) * ErrorCounter.cameraMoveSpeed / 1000);
         if(~BitMath.cameraX < ~targetCamZ) {
            BitMath.cameraX = targetCamZ;
         }
      }

      // This decreasing case mirrors the increasing one, so only one of each pair moves the camera
      // in a given call.
      if(~targetCamX > ~ConfigOptions.cameraY) {
         ConfigOptions.cameraY -= FormatUtil.cameraBaseSpeed - -(ErrorCounter.cameraMoveSpeed * (ConfigOptions.cameraY + -targetCamX) / 1000);
         if(~ConfigOptions.cameraY > ~targetCamX) {
            ConfigOptions.cameraY = targetCamX;
         }
      }

      if(~targetCamY < ~LoginCache.cameraZ) {
         LoginCache.cameraZ += (targetCamY + -LoginCache.cameraZ) * ErrorCounter.cameraMoveSpeed / 1000 + FormatUtil.cameraBaseSpeed;
         if(~targetCamY > ~LoginCache.cameraZ) {
            LoginCache.cameraZ = targetCamY;
         }
      }

      if(targetCamZ < BitMath.cameraX) {
         BitMath.cameraX -= FormatUtil.cameraBaseSpeed - -(ErrorCounter.cameraMoveSpeed * (BitMath.cameraX + -targetCamZ) / 1000);
         if(BitMath.cameraX < targetCamZ) {
            BitMath.cameraX = targetCamZ;
         }
      }

      if(LoginCache.cameraZ > targetCamY) {
         LoginCache.cameraZ -= FormatUtil.cameraBaseSpeed - -((-targetCamY + LoginCache.cameraZ) * ErrorCounter.cameraMoveSpeed / 1000);
         if(~targetCamY < ~LoginCache.cameraZ) {
            LoginCache.cameraZ = targetCamY;
         }
      }

      targetCamX = 128 * RequestTracker.lookTileY + 64;
      targetCamZ = 128 * InterfaceLoader.lookTileX + 64;
      targetCamY = ArchiveCleaner.getTileHeight(128, targetCamX, ClientState.plane, targetCamZ) + -Npc.lookHeight;
      // dx2 and dz are the horizontal deltas to the look-at point. Their combined length, together
      // with dy, gives the pitch.
      dx2 = -ConfigOptions.cameraY + targetCamX;
      int dy = targetCamY - LoginCache.cameraZ;
      int dz = targetCamZ - BitMath.cameraX;
      horiz = (int)Math.sqrt((double)(dz * dz + dx2 * dx2));
      // 325.949 is 2048 / (2 * pi), which converts radians into 2048 units per turn. The result is
      // masked to 0..2047 and then held within 128..383.
      rotY = 2047 & (int)(Math.atan2((double)dy, (double)horiz) * 325.949D);
      if(~rotY > -129) {
         rotY = 128;
      }

      if(~rotY < -384) {
         rotY = 383;
      }

      // Yaw uses the negated factor, so its angles run the opposite way from atan2.
      int rotX = 2047 & (int)(Math.atan2((double)dz, (double)dx2) * -325.949D);
      if(rotY > GameString.cameraPitch) {
         // Pitch eases by a fixed rotate speed plus cameraSpeed thousandths of the gap, clamped at
         // the target.
         GameString.cameraPitch += ModelBuilder.cameraRotateSpeed + GroundItem.cameraSpeed * (-GameString.cameraPitch + rotY) / 1000;
         if(GameString.cameraPitch > rotY) {
            GameString.cameraPitch = rotY;
         }
      }

      // Wraps the yaw gap into -1024..1024 so the camera turns the short way. A gap of 1500
      // becomes -548.
      dx = rotX - Npc.cameraYaw;
      if(~dx < -1025) {
         dx -= 2048;
      }

      if(dx < -1024) {
         dx += 2048;
      }

      if(~dx < -1) {
         Npc.cameraYaw += GroundItem.cameraSpeed * dx / 1000 + ModelBuilder.cameraRotateSpeed;
         // The mask keeps yaw within 0..2047 after each step.
         Npc.cameraYaw &= 2047;
      }

      if(~dx > -1) {
         Npc.cameraYaw -= GroundItem.cameraSpeed * -dx / 1000 + ModelBuilder.cameraRotateSpeed;
         Npc.cameraYaw &= 2047;
      }

      if(rotY < GameString.cameraPitch) {
         GameString.cameraPitch -= (ModelBuilder.cameraRotateSpeed - -(GroundItem.cameraSpeed * (-rotY + GameString.cameraPitch) / 1000));
         if(~GameString.cameraPitch > ~rotY) {
            GameString.cameraPitch = rotY;
         }
      }

      // Recomputes the gap after the step and wraps it the same way.
      int remaining = rotX - Npc.cameraYaw;
      if(b != 110) {
         loadSprite(-44, false, -110);
      }

      if(remaining > 1024) {
         remaining -= 2048;
      }

      if(remaining < -1024) {
         remaining += 2048;
      }

      // Snap to the target yaw once the turn has overshot it.
      if(remaining < 0 && ~dx < -1 || ~remaining < -1 && dx < 0) {
         Npc.cameraYaw = rotX;
      }

   }

   /**
    * Returns the bit length of val read as unsigned: 0 for 0, 3 for 5, and 32 for any negative
    * value. An i of 66 or less returns -88 without computing anything.
    */
   public static int floorLog2(int i, int val) {
      log2Calls++;
      if(i <= 66) {
         return -88;
      } else {
         int shift = 0;
         // The val < 0 test catches the sign bit, and the unsigned shifts then treat negatives as
         // large values.
         if(val < 0 || ~val <= -65537) {
            val >>>= 16;
            shift += 16;
         }

         if(val >= 256) {
            val >>>= 8;
            shift += 8;
         }

         if(~val <= -17) {
            val >>>= 4;
            shift += 4;
         }

         if(val >= 4) {
            val >>>= 2;
            shift += 2;
         }

         if(~val <= -2) {
            val >>>= 1;
            ++shift;
         }

         // After the halvings, val is 0 or 1, which counts the last bit. For 5, the >= 4 step sets
         // shift to 2 and leaves val at 1, giving 3.
         return shift + val;
      }
   }

   public void applyColorValue(int encodingMode) {
      hslApplyCount++;
      // Converts the stored colour into the HSL fields without moving the camera.
      this.rgbToHsl(false, this.colorValue);
      int oops = -75 / ((encodingMode - 37) / 52);
   }
}
