/*
 * Holds a table of Frame objects for one archive group, each built from a manifest file and
 * sharing Skeleton objects that are loaded once per key, plus static client routines that share
 * state through many static fields. processGameTick runs every tick: it reads up to 100 packets,
 * then queues mouse-sample, click, camera, focus and idle packets into Network.outBuffer and
 * flushes it at the end only when frame exceeds 17. The camera and map noise values that
 * processGameTick steps are read by drawMinimap as angle and zoom offsets. logout runs on a
 * disconnect request, on idle ticks beyond 750 or on a failed flush. The remaining methods load
 * cached definitions, fonts and archive handlers, or null the static texts.
 */
import java.io.IOException;

public class GameLogic extends CacheableNode {
	/**
	 * Indexed by file id from the index archive rather than by list position, so a slot whose id
	 * is not listed stays null.
	 */
	public Frame[] components;
	public static IndexedSprite[] spriteArray2;
	/**
	 * Starts with 250 empty slots; this class never fills them and only ever replaces the whole
	 * array with null.
	 */
	public static byte[][] cacheBuffers = new byte[250][];
	public static int unusedInt;
	public static int lastLoadId;
	public static GameString anText;
	public static IndexedSprite cachedSprite;
	public static GameString chatMode;
	public static IndexedSprite[] spriteArray;
	public static int logoutCount;
	public static GameString waitText = ActionHandler.createEncodedText("Bitte warten Sie)3)3)3", -102);
	public static GameString friendsText;
	public static int componentCount;
	public static GameString nullText;
	public static int progressCount;
	public static Connection connection;
	/**
	 * Zero means no press is being tracked; processGameTick puts it back to 0 once the held button
	 * is released.
	 */
	public static int clickState = 0;
	public static GameString loginText;
	public static int visibilityCheckCount;
	public static int tickCount;
	public static GameString currentTitle;
	public static int shadeCount;
	public static int handlerCount;
	public static String sessionName;
	public static GameString publicChatText;
	public static GameString invalidLoginText;
	public static int drawCount;
	public static int selectedId = -1;
	public static GameString sweText;
	public static int widgetLookupCount;

	static {
		nullText = ActionHandler.createEncodedText("null", -118);
		friendsText = ActionHandler.createEncodedText("Freunde", -104);
		invalidLoginText = ActionHandler.createEncodedText("Ung-Ultiges Anmelde)2Paket)3", -115);
		sweText = ActionHandler.createEncodedText("swe", -107);
		loginText = ActionHandler.createEncodedText("Login", -103);
		// currentTitle and chatMode refer to the same objects as loginText and publicChatText, so
		// releaseResources has to null each name separately.
		currentTitle = loginText;
		publicChatText = ActionHandler.createEncodedText("Public chat", -91);
		chatMode = publicChatText;
		anText = ActionHandler.createEncodedText("An", -87);
	}

	public static int getLoadPercent(int partA, int partB, byte pad) {
		// Java masks an int shift distance to its low five bits, so this shifts by 16 before the
		// sum is widened to long. For example, partA 5 and partB 2 give the key 5 + 131072 =
		// 131077.
		long cacheKey = partA + (partB << 599901776);
		progressCount++;
		int crap = -4 % ((-75 - pad) / 46);
		if (CacheFile.currentRequest != null && CacheFile.currentRequest.key == cacheKey) {
			// The result is 1 plus the fraction of the payload (less its padding) read so far,
			// scaled to 99. For example, a payload of 1100 with padding 100 and position 500 gives
			// 500 * 99 / 1000 = 49, which returns 50. A matching request at position 0 reports 1,
			// so 0 means no matching request.
			return 1 + (SubTable.responseBuffer.position * 99 / (SubTable.responseBuffer.payload.length - CacheFile.currentRequest.padding));
		}
		return 0;
	}

	/**
	 * Returns false for any crap other than 32. Otherwise it reads the hidden flag of the frame
	 * stored under id i, which throws if that slot was never filled.
	 */
	public boolean isEntryHidden(int crap, int i) {
		if (crap != 32) {
			return false;
		}
		visibilityCheckCount++;
		return components[i].hidden;
	}

	/**
	 * Scales the low 7 bits of i by shadeFactor/128, clamps the result to 2..126 and keeps bits 7
	 * to 15 of i. Bits above 15 are dropped.
	 */
	public static int getShadedColor(int i, int shadeFactor, boolean crap) {
		shadeCount++;
		if (crap) {
			cacheBuffers = null;
		}
		if (i == -1) {
			// -1 is treated as a sentinel and comes back as a fixed value with no shading.
			return 12345678;
		}
		// For example, i = 1000 with shadeFactor 96: 1000 & 127 = 104, 104 * 96 / 128 = 78, 1000 &
		// 65408 = 896, so the result is 974.
		shadeFactor = (i & 127) * shadeFactor / 128;
		if (shadeFactor < 2) {
			shadeFactor = 2;
		} else if (shadeFactor > 126) {
			shadeFactor = 126;
		}
		return (i & 65408) + shadeFactor;
	}

	/**
	 * Draws in layers, each over the last: the warped map, its border, map icons, ground items,
	 * NPCs, players, the blinking hint arrow, the destination flag and a 3 by 3 white square. It
	 * then applies the corner mask or the compass and repaints. Modes 2 and 5 skip the map and
	 * only black out the area.
	 */
	public static void drawMinimap(boolean crap) {
		drawCount++;
		Npc.prepareMinimap((byte) 61);
		ConfigState.refreshState(84);
		if (MinimapSettings.mode == 2 || MinimapSettings.mode == 5) {
			int[] buffer = FrameTimer.mapBackSprite.pixels;
			int[] minimapBase = Rasterizer2D.pixels;
			int len = buffer.length;
			// The ~ comparisons invert both sides: ~i > ~len is i < len, and ~buffer[i] == -1 is
			// buffer[i] == 0.
			for (int i = 0; ~i > ~len; i++) {
				if (~buffer[i] == -1) {
					minimapBase[i] = 0;
				}
			}
			// Of the two modes that reach here, only mode 2 is below 3, so mode 5 gets no compass.
			if (MinimapSettings.mode < 3) {
				ItemCache.compassSprite.drawWarped(0, 0, 33, 33, 25, 25, ModelPool.cameraAngle, 256, SceneData.startOffsets, NameTable.spanLengths);
			}
			ImageFactory.repaintCanvas(127);
			return;
		}
		// Addition binds before &, so the sum wraps into 0..2047. For example, offset 30 plus
		// angle 2040 is 2070, which wraps to 22.
		int angle = 2047 & ViewState.mapAngleOffset + ModelPool.cameraAngle;
		int x = 48 + (TimerTask.localPlayer.worldX / 32);
		int y = -(TimerTask.localPlayer.worldY / 32) + 464;
		// The zoom is 256 plus the offset that processGameTick nudges every 500 or so ticks.
		ClientGlobals.tileBuffer.drawWarped(25, 5, 146, 151, x, y, angle, 256 + ArchiveCleaner.mapZoomOffset, LookupTable.spanStarts, BitMath2.offsetTable);
		// the map edge over the map's area, under the marks
		ModelBuilder.backgroundSprite.draw(25, 5);
		// Only a call with false clears cachedSprite.
		if (crap != true) {
			cachedSprite = null;
		}
		for (int i = 0; ~IconCounter.iconCount < ~i; i++) {
			// Offsets are relative to the local player. The square index is scaled by 4 and moved
			// by 2, and the player's position is divided by 32.
			x = (4 * SoundMixer.mapIconX[i]) - (-2 + (TimerTask.localPlayer.worldX / 32));
			y = (4 * IntLookupTable.mapIconY[i]) + 2 + (-(TimerTask.localPlayer.worldY / 32));
			Npc.drawOnMinimap(x, IntLookupTable.mapIconSprites[i], y, (byte) 65);
		}
		// Scans the 104 by 104 grid of the current plane; j is the horizontal index and i the
		// vertical one.
		for (int i = 0; i < 104; i++) {
			for (int j = 0; j < 104; j++) {
				if (SceneData.groundItems[ClientState.plane][j][i] != null) {
					x = -(TimerTask.localPlayer.worldX / 32) + (2 + j * 4);
					y = (2 - (TimerTask.localPlayer.worldY / 32)) + (4 * i);
					Npc.drawOnMinimap(x, PacketBuffer.mapDots[0], y, (byte) 78);
				}
			}
		}
		for (int i = 0; ~NpcList.localCount < ~i; i++) {
			Npc entity = CacheableNode.npcs[Npc.npcIndices[i]];
			if (entity != null && entity.isMoving(18)) {
				NpcDefinition box = entity.definition;
				// A definition with transformIds is swapped for its transformed form, and a null
				// result is skipped by the next check.
				if (box != null && box.transformIds != null) {
					box = box.transform(-127);
				}
				if (box != null && box.minimapVisible && box.active) {
					y = -(TimerTask.localPlayer.worldY / 32) + (entity.worldY / 32);
					Npc.drawOnMinimap((-(TimerTask.localPlayer.worldX / 32)) + (entity.worldX / 32), PacketBuffer.mapDots[1], y, (byte) 100);
				}
			}
		}
		for (int i = 0; ~i > ~Actor.playerCount; i++) {
			Player entity = TileInfo.players[MusicPlayer.localPlayerIndices[i]];
			if (entity != null && entity.isMoving(18)) {
				x = ((entity.worldX / 32) - (TimerTask.localPlayer.worldX / 32));
				y = ((entity.worldY / 32) - (TimerTask.localPlayer.worldY / 32));
				// Friend wins over teammate, and teammate over any other player, which picks
				// mapDots 3, 4 or 2.
				int isFriend = 0;
				long nameHash = entity.playerName.toText((byte) 69);
				for (int j = 0; ~j > ~FileRequest.friendCount; j++) {
					// A name counts as a friend only when its world entry is nonzero.
					if (~ArchiveCleaner.friendHashes[j] == ~nameHash && ModelBuilder.friendWorlds[j] != 0) {
						isFriend = 1;
						break;
					}
				}
				int isTeammate = 0;
				// A team of 0 on either player means no team, so two players without a team are
				// not counted as teammates.
				if (~TimerTask.localPlayer.team != -1 && ~entity.team != -1 && TimerTask.localPlayer.team == entity.team) {
					isTeammate = 1;
				}
				if (isFriend != 0) {
					Npc.drawOnMinimap(x, PacketBuffer.mapDots[3], y, (byte) 99);
				} else if (isTeammate != 0) {
					Npc.drawOnMinimap(x, PacketBuffer.mapDots[4], y, (byte) 120);
				} else {
					Npc.drawOnMinimap(x, PacketBuffer.mapDots[2], y, (byte) -85);
				}
			}
		}
		if (~FrameTimer.hintArrowType != -1) {
			// The hint arrow shows for 10 of every 20 values of gameCycle, so it blinks.
			if (FrameCounter.gameCycle % 20 < 10) {
				// Type 1 points at an NPC; the index must lie in 0..npcs.length-1 before the array
				// is read.
				if (FrameTimer.hintArrowType == 1 && ~HintState.hintArrowNpcIndex <= -1 && ~CacheableNode.npcs.length < ~HintState.hintArrowNpcIndex) {
					Npc entity = CacheableNode.npcs[HintState.hintArrowNpcIndex];
					if (entity != null) {
						x = ((entity.worldX / 32) - (TimerTask.localPlayer.worldX / 32));
						y = ((entity.worldY / 32) - (TimerTask.localPlayer.worldY / 32));
						InputState.drawHintArrow(InputState.mapMarkers[1], (byte) 70, y, x);
					}
				}
				// Type 2 points at a map square. Here x holds the vertical offset and y the
				// horizontal one, and the call swaps its last two arguments to match the other
				// calls.
				if (~FrameTimer.hintArrowType == -3) {
					x = 2 + ((LayoutMetrics.hintArrowTileY - ChatRoom.regionBaseY) * 4) + (-(TimerTask.localPlayer.worldY / 32));
					y = (4 * (GraphicDefinition.hintArrowTileX - ModelBuilder.regionBaseX)) - (-2 - -(TimerTask.localPlayer.worldX / 32));
					InputState.drawHintArrow(InputState.mapMarkers[1], (byte) 108, x, y);
				}
				if (FrameTimer.hintArrowType == 10 && GameCanvas.hintPlayerIndex >= 0 && ~TileInfo.players.length < ~GameCanvas.hintPlayerIndex) {
					Player entity = TileInfo.players[GameCanvas.hintPlayerIndex];
					if (entity != null) {
						x = -(TimerTask.localPlayer.worldX / 32) + (entity.worldX / 32);
						y = -(TimerTask.localPlayer.worldY / 32) + (entity.worldY / 32);
						InputState.drawHintArrow(InputState.mapMarkers[1], (byte) 97, y, x);
					}
				}
			}
		}
		// A destinationY of 0 means no destination flag is drawn.
		if (FogSettings.destinationY != 0) {
			x = -(TimerTask.localPlayer.worldX / 32)
				+ (2 + (GameState.destinationX * 4));
			y = -(TimerTask.localPlayer.worldY / 32) + (4 * FogSettings.destinationY - -2);
			Npc.drawOnMinimap(x, InputState.mapMarkers[0], y, (byte) -110);
		}
		Rasterizer2D.fillRect(97, 78, 3, 3, 16777215);
		// ~mode <= -4 is mode >= 3. Those modes clear every pixel in the 34 by 34 corner where the
		// back sprite's pixel is 0; lower modes draw the compass instead.
		if (~MinimapSettings.mode <= -4) {
			int[] buffer = FrameTimer.mapBackSprite.pixels;
			int[] minimapBase = Rasterizer2D.pixels;
			for (int i = 0; ~i >= -34; i++) {
				// The back sprite's width serves as the row stride for both buffers.
				int rowOffset = FrameTimer.mapBackSprite.width * i;
				for (int j = 0; ~j > -35; j++) {
					if (~buffer[rowOffset + j] == -1) {
						minimapBase[rowOffset + j] = 0;
					}
				}
			}
		} else {
			ItemCache.compassSprite.drawWarped(0, 0, 33, 33, 25, 25, ModelPool.cameraAngle, 256, SceneData.startOffsets, NameTable.spanLengths);
		}
		ImageFactory.repaintCanvas(126);
	}

	/**
	 * Does nothing else on the tick a disconnect is requested. Otherwise it reads packets and, in
	 * states 30 and 35, sends input packets and runs the world, the interface and the noise
	 * updates. logout can end the tick early.
	 */
	public static void processGameTick(int frame) {
		// The system update timer counts down to 1, not to 0.
		if (~SoundMixer.systemUpdateTimer < -2) {
			SoundMixer.systemUpdateTimer--;
		}
		tickCount++;
		// Counts down to 0 and is read by logout to choose between resetting the game and keeping
		// the connection for reconnecting.
		if (TileInfo.idleLogoutTimer > 0) {
			TileInfo.idleLogoutTimer--;
		}
		if (InputQueue.disconnectRequested) {
			InputQueue.disconnectRequested = false;
			logout((byte) -2);
		} else {
			// At most 100 packets are handled per tick; processPacket returning false stops the
			// loop early.
			for (int i = 0; i < 100; i++) {
				if (!BitmapPool.processPacket(44)) {
					break;
				}
			}
			if (~GameState.gameState == -31 || GameState.gameState == 35) {
				// In state 30 a pending input reset clears the click and held button, drains the
				// queue until pollQueue reports nothing, and releases every key.
				if (Widget.inputReset && GameState.gameState == 30) {
					FontTable.clickButton = 0;
					ToolTip.heldButton = 0;
					while (MillisTimer.pollQueue(1)) {
						/* empty */
					}
					for (int i = 0; i < LinkedQueue2.keysDown.length; i++) {
						LinkedQueue2.keysDown[i] = false;
					}
				}
				client.processReflectionChecks(107, Network.outBuffer, -20923);
				// The sample arrays and count are read and compacted only while holding
				// recorder.lock.
				synchronized (MouseTracker.recorder.lock) {
					// Without memberFlag the samples are thrown away. With it, a batch is sent on
					// any click or once 40 samples are waiting.
					if (!Archive.memberFlag) {
						MouseTracker.recorder.sampleCount = 0;
					} else if (FontTable.clickButton != 0 || MouseTracker.recorder.sampleCount >= 40) {
						Network.outBuffer.writeOpcode((byte) -14, 181);
						TimerTask.mousePacketCount++;
						// A placeholder byte; writeSizeByte later fills it with the number of
						// bytes written after start.
						Network.outBuffer.writeByte(0, (byte) -76);
						int start = Network.outBuffer.position;
						int processed = 0;
						// Stops when the samples run out or 240 bytes have been written. The check
						// comes before each sample, so a last 4-byte sample can bring the total to
						// 243.
						for (int index = 0; ~index > ~MouseTracker.recorder.sampleCount && ~(-start + Network.outBuffer.position) > -241; index++) {
							processed++;
							int x = MouseTracker.recorder.mouseXs[index];
							if (x < 0) {
								x = 0;
							} else if (~x < -765) {
								x = 764;
							}
							int y = MouseTracker.recorder.mouseYs[index];
							if (~y > -1) {
								y = 0;
							} else if (~y < -503) {
								y = 502;
							}
							// Coordinates are clamped to 0..764 and 0..502 and packed as x + y *
							// 765. For example, (100, 2) packs to 1630, and the largest value
							// 384794 fits in 19 bits.
							int packed = x + (y * 765);
							// A raw sample of (-1, -1) is sent as 524287, the all-ones 19-bit
							// value, and is tracked as position (-1, -1).
							if (MouseTracker.recorder.mouseYs[index] == -1 && ~MouseTracker.recorder.mouseXs[index] == 0) {
								y = -1;
								x = -1;
								packed = 524287;
							}
							// A repeat of the last position writes nothing and only counts up,
							// capped at 2047 so it fits 11 bits.
							if (~SampleNode.lastSampleX == ~x && TaskQueue.lastSampleY == y) {
								if (Entity.pathCount < 2047) {
									Entity.pathCount++;
								}
							} else {
								int dy = y - TaskQueue.lastSampleY;
								TaskQueue.lastSampleY = y;
								int dx = x - SampleNode.lastSampleX;
								SampleNode.lastSampleX = x;
								// ~dy <= 31 is dy >= -32, so both deltas must lie in -32..31 for
								// the 2-byte form.
								if (Entity.pathCount < 8 && dx >= -32 && dx <= 31 && ~dy <= 31 && dy <= 31) {
									dy += 32;
									dx += 32;
									// The shift distances mask to 12 and 6. For example, pathCount
									// 3, dx 5 and dy -4 become 3 << 12 + 37 << 6 + 28 = 14684,
									// which stays below 32768.
									Network.outBuffer.writeShort((Entity.pathCount << 1225031980) + (dy - (-(dx << 81853798))), -73);
									Entity.pathCount = 0;
								} else if (Entity.pathCount < 8) {
									// Adds bit 23 (8388608), with pathCount in bits 19 to 21 and
									// the packed position in the low 19 bits.
									Network.outBuffer.writeMedium(1870, 8388608 + ((Entity.pathCount << 709002771) + packed));
									Entity.pathCount = 0;
								} else {
									// The shift masks to 19. Subtracting 1073741824 sets the top
									// two bits, which sets this form apart from the short and
									// medium forms.
									Network.outBuffer.writeInt(true, (Entity.pathCount << -1269398157) + (packed - 1073741824));
									Entity.pathCount = 0;
								}
							}
						}
						Network.outBuffer.writeSizeByte(-1, -start + Network.outBuffer.position);
						// Samples not sent are moved to the front. For example, of 50 samples with
						// 45 processed, entries 45..49 move to 0..4.
						if (MouseTracker.recorder.sampleCount <= processed) {
							MouseTracker.recorder.sampleCount = 0;
						} else {
							MouseTracker.recorder.sampleCount -= processed;
							for (int j = 0; MouseTracker.recorder.sampleCount > j; j++) {
								MouseTracker.recorder.mouseXs[j] = MouseTracker.recorder.mouseXs[j + processed];
								MouseTracker.recorder.mouseYs[j] = MouseTracker.recorder.mouseYs[j + processed];
							}
						}
					}
				}
				if (~FontTable.clickButton != -1) {
					ServerLink.pendingCount++;
					// The time since the previous click, divided by 50 and capped at 4095 so it
					// fits 12 bits.
					long elapsed = (TextureLoader.clickTime - Node.lastClickTime) / 50L;
					Node.lastClickTime = TextureLoader.clickTime;
					if (elapsed > 4095L) {
						elapsed = 4095L;
					}
					int x = OutBuffer.clickX;
					int y = MembersFlag.clickY;
					if (y < 0) {
						y = 0;
					} else if (~y < -503) {
						y = 502;
					}
					int rightClick = 0;
					if (~x > -1) {
						x = 0;
					} else if (x > 764) {
						x = 764;
					}
					int packed = x + (y * 765);
					if (FontTable.clickButton == 2) {
						rightClick = 1;
					}
					Network.outBuffer.writeOpcode((byte) -14, 160);
					// The shifts mask to 19 and 20. For example, a right click at (10, 1) with
					// elapsed 20 gives 775 + 524288 + 20971520 = 21496583.
					Network.outBuffer.writeInt(true, packed + (rightClick << 542135699) + ((int) elapsed << -1143289228));
				}
				// Any of keys 96 to 99 marks the camera as moved.
				if (LinkedQueue2.keysDown[96] || LinkedQueue2.keysDown[97] || LinkedQueue2.keysDown[98] || LinkedQueue2.keysDown[99]) {
					GameString.cameraMoved = true;
				}
				if (~client.cameraPacketDelay < -1) {
					client.cameraPacketDelay--;
				}
				// cameraPacketDelay counts down and is reset to 20 on send, so camera packets go out at
				// most once per 20 ticks.
				if (GameString.cameraMoved && ~client.cameraPacketDelay >= -1) {
					GameString.cameraMoved = false;
					ModelBuilder.cameraPacketCount++;
					client.cameraPacketDelay = 20;
					Network.outBuffer.writeOpcode((byte) -14, 204);
					Network.outBuffer.writeShortValue(GameString.cameraPitch, -4695);
					Network.outBuffer.writeShort(ModelPool.cameraAngle, -64);
				}
				// focusSent holds the last value sent, so each gain or loss of focus sends opcode
				// 76 once, with 1 or 0.
				if (ModelBuilder.hasFocus && !DrawQueue.focusSent) {
					DrawQueue.focusSent = true;
					Network.outBuffer.writeOpcode((byte) -14, 76);
					InputQueue.focusPacketCount++;
					Network.outBuffer.writeByte(1, (byte) -63);
				}
				if (!ModelBuilder.hasFocus && DrawQueue.focusSent) {
					DrawQueue.focusSent = false;
					InputQueue.focusPacketCount++;
					Network.outBuffer.writeOpcode((byte) -14, 76);
					Network.outBuffer.writeByte(0, (byte) -79);
				}
				ErrorCounter.updateSelection((byte) 118);
				if (~GameState.gameState == -31 || ~GameState.gameState == -36) {
					SoundMixer.processSounds(false);
					ChatLog.processPendingSpawns(-100);
					SessionData.idleTicks++;
					// idleTicks goes up once per tick here; past 750 logout runs and the rest of
					// the tick is skipped.
					if (~SessionData.idleTicks < -751) {
						logout((byte) -2);
					} else {
						AnimatedObject.updatePlayers(105);
						ChatLog.updateNpcs(true);
						Actor.tickOverheads((byte) -89);
						// clickCrossTime rises by 20 per tick from the 0 set after a route, so
						// actionType clears on the 20th tick, when the time reaches 400.
						if (~BitMath2.actionType != -1) {
							IntLookupTable.clickCrossTime += 20;
							if (~IntLookupTable.clickCrossTime <= -401) {
								BitMath2.actionType = 0;
							}
						}
						// After 15 ticks the chat or tab area is marked for redraw for target
						// types 3 and 2. Setting redrawTimer to 10 after a click shortens this to
						// 5 ticks.
						if (~CursorTarget.targetType != -1) {
							ArchiveCleaner.redrawTimer++;
							if (ArchiveCleaner.redrawTimer >= 15) {
								if (~CursorTarget.targetType == -4) {
									ClientState.chatDirty = true;
								}
								if (CursorTarget.targetType == 2) {
									LoginCache.tabDirty = true;
								}
								CursorTarget.targetType = 0;
							}
						}
						client.ticksSinceDraw++;
						if (clickState != 0) {
							FrameTimer.readyFlag++;
							// The press counts as a drag once the mouse is more than 5 pixels from
							// the drag origin on either axis.
							if (~(ArgParser.mouseX - -5) > ~ArgParser.dragOriginX || ~(ArgParser.mouseX - 5) < ~ArgParser.dragOriginX || ~CacheNode.dragStartY < ~(MouseState.mouseY + 5) || MouseState.mouseY - 5 > CacheNode.dragStartY) {
								PacketBuffer.dragging = true;
							}
							// A held button of 0 means the press has ended, so the release is
							// handled now.
							if (~ToolTip.heldButton == -1) {
								// the press was on a side tab's container (2) or the chat area's (3)
								if (~clickState == -3) {
									LoginCache.tabDirty = true;
								}
								if (clickState == 3) {
									ClientState.chatDirty = true;
								}
								clickState = 0;
								// A drag is acted on only after at least 5 ticks of press, and
								// only when it ends over the widget it started on, at a different
								// slot.
								if (PacketBuffer.dragging && ~FrameTimer.readyFlag <= -6) {
									AnimatedObject.hoveredWidgetId = -1;
									InterfaceModel.findHoveredWidget(-117);
									if (~Widget.dragWidgetId == ~AnimatedObject.hoveredWidgetId && ScrollBar.dragFromSlot != GameString.dragToSlot) {
										Widget box = ChatRoom.getWidget(102, Widget.dragWidgetId);
										FrameBase.swapPacketCount++;
										boolean away = false;
										if (ServerLink.displayMode == 1 && box.contentType == 206) {
											away = true;
										}
										if (~box.itemIds[GameString.dragToSlot] >= -1) {
											away = false;
										}
										// When the widget settings have the option, the item moves
										// into the target slot and the source slot is cleared to
										// id -1 and amount 0.
										if (ToolTip.hasOption(CachedArchive.getWidgetSettings(box, -59), -94)) {
											int from = ScrollBar.dragFromSlot;
											int to = GameString.dragToSlot;
											box.itemIds[to] = box.itemIds[from];
											box.itemAmounts[to] = box.itemAmounts[from];
											box.itemIds[from] = -1;
											box.itemAmounts[from] = 0;
										} else if (away) {
											int from = ScrollBar.dragFromSlot;
											int to = GameString.dragToSlot;
											// Insert mode moves the item one slot at a time. For
											// example, from 2 to 5 swaps 3 with 2, then 4 with 3,
											// then 5 with 4, so slots 3..5 shift back by one.
											while (from != to) {
												if (~from < ~to) {
													box.swapItems(false, from - 1, from);
													from--;
												} else if (~to < ~from) {
													box.swapItems(false, from + 1, from);
													from++;
												}
											}
										} else {
											box.swapItems(false, GameString.dragToSlot, ScrollBar.dragFromSlot);
										}
										// The packet is sent for all three kinds of move, with the
										// insert flag as a byte.
										Network.outBuffer.writeOpcode((byte) -14, 172);
										Network.outBuffer.writeKeyed(-1084673848, ScrollBar.dragFromSlot);
										Network.outBuffer.writeIntAlt(Widget.dragWidgetId, (byte) 112);
										Network.outBuffer.writeByte(away ? 1 : 0, (byte) -45);
										Network.outBuffer.writeShortValue(GameString.dragToSlot, -4695);
									}
								} else if (ActionHandler.labelCount != 1 && !TileInfo.isSpecialType(MenuState.optionCount - 1, 8192) || MenuState.optionCount <= 2) {
									if (MenuState.optionCount > 0) {
										ActionHandler.dispatchMenuAction(-1 - (-MenuState.optionCount), -57);
									}
								} else {
									FrameCounter.layoutMenu(true);
								}
								FontTable.clickButton = 0;
								ArchiveCleaner.redrawTimer = 10;
							}
						}
						// The same interfaces are queued twice, first with 34 and then with ~34 =
						// -35. A fullscreen interface takes the place of the main, side and chat
						// choices.
						int y = 34;
						if (~ConfigOptions.fullscreenInterfaceId != 0) {
							TaskQueue.queueDraw((byte) -109, 503, y, 3, ConfigOptions.fullscreenInterfaceId, 765, 0, 0);
							if (OverlayState.sideOverlayId != -1) {
								TaskQueue.queueDraw((byte) -109, 503, y, 3, OverlayState.sideOverlayId, 765, 0, 0);
							}
						} else {
							// Each area takes its first id that is not -1: main or else screen
							// overlay, side interface or else the current tab's interface, chat or
							// else dialog.
							if (~BitMath2.mainInterfaceId != 0) {
								TaskQueue.queueDraw((byte) -109, 338, y, 0, BitMath2.mainInterfaceId, 516, 4, 4);
							} else if (~LinkedQueue.screenOverlayId != 0) {
								TaskQueue.queueDraw((byte) -109, 338, y, 0, LinkedQueue.screenOverlayId, 516, 4, 4);
							}
							if (TileCache.sideInterfaceId != -1) {
								TaskQueue.queueDraw((byte) -109, 466, y, 1, TileCache.sideInterfaceId, 743, 205, 553);
							} else if (~Packet.tabInterfaces[LoginCache.selectedTab] != 0) {
								TaskQueue.queueDraw((byte) -109, 466, y, 1, Packet.tabInterfaces[LoginCache.selectedTab], 743, 205, 553);
							}
							if (TileCache.chatInterfaceId == -1) {
								if (~BitMath2.dialogInterfaceId != 0) {
									TaskQueue.queueDraw((byte) -109, 453, y, 2, BitMath2.dialogInterfaceId, 496, 357, 17);
								}
							} else {
								TaskQueue.queueDraw((byte) -109, 453, y, 2, TileCache.chatInterfaceId, 496, 357, 17);
							}
						}
						if (ConfigOptions.fullscreenInterfaceId == -1) {
							if (~BitMath2.mainInterfaceId != 0) {
								TaskQueue.queueDraw((byte) -109, 338, ~y, 0, BitMath2.mainInterfaceId, 516, 4, 4);
							} else if (LinkedQueue.screenOverlayId != -1) {
								TaskQueue.queueDraw((byte) -109, 338, ~y, 0, LinkedQueue.screenOverlayId, 516, 4, 4);
							}
							if (TileCache.sideInterfaceId != -1) {
								TaskQueue.queueDraw((byte) -109, 466, ~y, 1, TileCache.sideInterfaceId, 743, 205, 553);
							} else if (~Packet.tabInterfaces[LoginCache.selectedTab] != 0) {
								TaskQueue.queueDraw((byte) -109, 466, ~y, 1, Packet.tabInterfaces[LoginCache.selectedTab], 743, 205, 553);
							}
							if (~TileCache.chatInterfaceId != 0) {
								TaskQueue.queueDraw((byte) -109, 453, ~y, 2, TileCache.chatInterfaceId, 496, 357, 17);
							} else if (~BitMath2.dialogInterfaceId != 0) {
								TaskQueue.queueDraw((byte) -109, 453, ~y, 2, BitMath2.dialogInterfaceId, 496, 357, 17);
							}
						} else {
							TaskQueue.queueDraw((byte) -109, 503, ~y, 3, ConfigOptions.fullscreenInterfaceId, 765, 0, 0);
							if (OverlayState.sideOverlayId != -1) {
								TaskQueue.queueDraw((byte) -109, 503, ~y, 3, OverlayState.sideOverlayId, 765, 0, 0);
							}
						}
						ModelPool.updateHover((byte) -128);
						// A walkDestY other than -1 is a pending walk request. It routes from the
						// player's first path square and is cleared whether or not a route is
						// found.
						if (Layer.walkDestY != -1) {
							int[] ortho = TimerTask.localPlayer.tileX;
							int[] obliq = TimerTask.localPlayer.tileY;
							int i = Layer.walkDestY;
							boolean bool = ActionQueue.findRoute(true, -1, 0, 0, 0, 0, Layer.walkDestX, ortho[0], 0, 0, obliq[0], i);
							Layer.walkDestY = -1;
							// A route that is found records the click position and starts the
							// 20-tick click-cross timer.
							if (bool) {
								IntLookupTable.clickCrossTime = 0;
								ArgParser.selectedX = OutBuffer.clickX;
								GameCanvas.lastY = MembersFlag.clickY;
								BitMath2.actionType = 1;
							}
						}
						// A left click while pendingText is set discards that text and redraws
						// chat.
						if (FontTable.clickButton == 1 && BitmapPool.pendingText != null) {
							FontTable.clickButton = 0;
							BitmapPool.pendingText = null;
							ClientState.chatDirty = true;
						}
						ChannelMixStream.handleClickInput((byte) 71);
						if (ConfigOptions.fullscreenInterfaceId == -1) {
							ChatRoom.processChatInput(-124);
							InputState.processTabInput(-72);
							ClickTracker.handleChatModeButtons((byte) 108);
						}
						if ((~LinkedQueue2.chatTooltipComponent == 0) && ~MouseTracker.sideTooltipComponent == 0 && (MusicPlayer.viewTooltipComponent == -1)) {
							// Rises toward ActionHandler.tooltipDelay while any of the three ids is set and falls
							// otherwise. The redraw is raised only on reaching it.
							if (~OverlayState.tooltipHoverTime < -1) {
								OverlayState.tooltipHoverTime--;
							}
						} else if (ActionHandler.tooltipDelay > OverlayState.tooltipHoverTime) {
							OverlayState.tooltipHoverTime++;
							if (~ActionHandler.tooltipDelay == ~OverlayState.tooltipHoverTime) {
								if (MouseTracker.sideTooltipComponent != -1) {
									LoginCache.tabDirty = true;
								}
								if (~LinkedQueue2.chatTooltipComponent != 0) {
									ClientState.chatDirty = true;
								}
							}
						}
						if (~ToolTip.heldButton == -2 || FontTable.clickButton == 1) {
							TileInfo.sceneIndex++;
						}
						LinkedQueue2.updateInput((byte) -82);
						if (CameraState.cameraLocked) {
							ColorDefinition.updateCamera((byte) 110);
						}
						// Advances counters 0 to 4, five in all.
						for (int i = 0; ~i > -6; i++) {
							FontTable.counters[i]++;
						}
						AnimatedObject.processMenuInput((byte) -1);
						int keyIdle = LinkedQueue.getKeyIdleTime(1);
						int mouseIdle = ArchiveCleaner.getMouseIdleTime(127);
						// Both key and mouse must be idle for more than 4500. idleLogoutTimer = 250
						// then makes logout reset the game instead of changing state.
						if (~keyIdle < -4501 && mouseIdle > 4500) {
							TileInfo.idleLogoutTimer = 250;
							ConfigState.setBaseIndex(4000, (byte) 113);
							Network.outBuffer.writeOpcode((byte) -14, 47);
							DrawQueue.unusedIndex++;
						}
						CameraNoise.noiseTimer++;
						FrameTimer.loadStage++;
						WorldState.cameraNoiseTimer++;
						// Every 501 ticks the timer resets and a random value 0..7 picks the axes
						// to step. For example, 5 steps Y (bit 4) and Z (bit 1) but not X (bit 2).
						if (~WorldState.cameraNoiseTimer < -501) {
							WorldState.cameraNoiseTimer = 0;
							int random = (int) (8.0 * Math.random());
							if (~(2 & random) == -3) {
								BitMath2.noiseX += FontTable.noiseStepX;
							}
							if ((random & 4) == 4) {
								CameraNoise.noiseY += NoiseSteps.noiseStepY;
							}
							if (~(1 & random) == -2) {
								AnimatedObject.noiseZ += NpcDefinition.noiseStepZ;
							}
						}
						// The bounds reverse each step's direction: X turns around below -55 and
						// above 55, Z below -50 and above 50, and Y below -40 and above 40.
						if (~BitMath2.noiseX > 54) {
							FontTable.noiseStepX = 2;
						}
						if (~AnimatedObject.noiseZ > 49) {
							NpcDefinition.noiseStepZ = 2;
						}
						if (CameraNoise.noiseY < -40) {
							NoiseSteps.noiseStepY = 1;
						}
						if (~BitMath2.noiseX < -56) {
							FontTable.noiseStepX = -2;
						}
						if (CameraNoise.noiseY > 40) {
							NoiseSteps.noiseStepY = -1;
						}
						if (~AnimatedObject.noiseZ < -51) {
							NpcDefinition.noiseStepZ = -2;
						}
						// The map angle and zoom offsets used by drawMinimap wander the same way,
						// with the angle turning around outside -60..60 and the zoom below -20 and
						// above 10.
						if (CameraNoise.noiseTimer > 500) {
							CameraNoise.noiseTimer = 0;
							int bits = (int) (8.0 * Math.random());
							if ((1 & bits) == 1) {
								ViewState.mapAngleOffset += DragState.angleStep;
							}
							if ((2 & bits) == 2) {
								ArchiveCleaner.mapZoomOffset += NoiseSteps.zoomStep;
							}
						}
						if (~ViewState.mapAngleOffset > 59) {
							DragState.angleStep = 2;
						}
						if (~ArchiveCleaner.mapZoomOffset > 19) {
							NoiseSteps.zoomStep = 1;
						}
						if (~ViewState.mapAngleOffset < -61) {
							DragState.angleStep = -2;
						}
						if (ArchiveCleaner.mapZoomOffset > 10) {
							NoiseSteps.zoomStep = -1;
						}
						// loadStage goes up every tick and is reset by a flush, so opcode 10 is
						// queued only after more than 50 ticks without one. When frame is 17 or
						// less, nothing is flushed.
						if (frame > 17) {
							if (~FrameTimer.loadStage < -51) {
								Network.outBuffer.writeOpcode((byte) -14, 10);
								FrameBase.idlePacketCount++;
							}
							try {
								// Only a non-empty buffer is written, and its position goes back
								// to 0 so the next tick's packets start fresh.
								if (NetworkState.connection != null && ~Network.outBuffer.position < -1) {
									NetworkState.connection.writeBuffered(true, Network.outBuffer.position, 0, Network.outBuffer.payload);
									FrameTimer.loadStage = 0;
									Network.outBuffer.position = 0;
								}
							} catch (IOException x) {
								logout((byte) -2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * With crap other than -2, loadFont is called with fileC 61, so it only advances
	 * componentCount and returns null.
	 */
	public static void logout(byte crap) {
		if (crap != -2) {
			loadFont(9, 61, 61, null);
		}
		logoutCount++;
		// After the idle packet set idleLogoutTimer, the game state is reset. Otherwise the state
		// changes to 40 and the connection moves to staleConnection.
		if (TileInfo.idleLogoutTimer > 0) {
			FogSettings.resetGameState(true);
		} else {
			// the reconnect's handshake starts from its first stage, with its one retry, as the
			// title's login does
			LoginScreen.stage = 0;
			RetryNode.pendingCount = 0;
			NodeTable.setGameState((byte) -114, 40);
			// The old connection is kept in staleConnection and not closed here.
			GameApplet.staleConnection = NetworkState.connection;
			NetworkState.connection = null;
		}
	}

	/**
	 * Returns the cached definition for cacheKey, or reads, parses and caches a new one. Missing
	 * data still yields a default definition, and that definition is cached, so later lookups do
	 * not read the archive again.
	 */
	public static GraphicDefinition loadGraphic(int cacheKey, int crap) {
		widgetLookupCount++;
		GraphicDefinition widget = (GraphicDefinition) DefinitionCache.widgets.getEntry(false, cacheKey);
		if (widget != null) {
			return widget;
		}
		byte[] data = Node.widgetArchive.getFile(5, 13, cacheKey);
		widget = new GraphicDefinition();
		// Any crap other than 32 clears the static connection field.
		if (crap != 32) {
			connection = null;
		}
		widget.cacheKey = cacheKey;
		if (data != null) {
			widget.readOpcodes(new Buffer(data), true);
		}
		DefinitionCache.widgets.putEntry(0, widget, cacheKey);
		return widget;
	}

	public static void releaseResources(byte crap) {
		loginText = null;
		sweText = null;
		anText = null;
		invalidLoginText = null;
		currentTitle = null;
		connection = null;
		publicChatText = null;
		nullText = null;
		chatMode = null;
		cachedSprite = null;
		waitText = null;
		spriteArray2 = null;
		// Only a crap above 50 also drops the buffers, sprites, friends text and session name.
		if (crap > 50) {
			cacheBuffers = null;
			GameLogic.spriteArray = null;
			friendsText = null;
			sessionName = null;
		}
	}

	/**
	 * Fills components by file id for one group. Frames whose manifests share a key share one
	 * Skeleton, found by a linear search of a local queue that holds each loaded key once.
	 */
	public GameLogic(Archive index, Archive data, int group, boolean packed) {
		try {
			LinkedQueue cache = new LinkedQueue();
			components = new Frame[index.getFileCount((byte) 74, group)];
			int[] ids = index.getFileIds((byte) 103, group);
			for (int n = 0; ~ids.length < ~n; n++) {
				byte[] manifest = index.getFile(5, group, ids[n]);
				Skeleton cfg = null;
				// Shifts mask to 8, and << binds before & and |, so the first two manifest bytes
				// form an unsigned big-endian 16-bit key. For example, bytes 1 and 2 give 258.
				int key = manifest[0] << 320815976 & 65280 | manifest[1] & 255;
				for (Skeleton c = (Skeleton) cache.first(-1); c != null; c = (Skeleton) cache.next(1)) {
					if (c.id == key) {
						cfg = c;
						break;
					}
				}
				if (cfg == null) {
					byte[] configBuf;
					// packed only swaps the first two arguments used to read the skeleton's file.
					if (!packed) {
						configBuf = data.getFile(0, key, false);
					} else {
						configBuf = data.getFile(key, 0, false);
					}
					cfg = new Skeleton(key, configBuf);
					cache.addLast(cfg, 7);
				}
				components[ids[n]] = new Frame(manifest, cfg);
			}
		} catch (RuntimeException e) {
			// Any runtime failure is rethrown wrapped, with the arguments listed and each archive
			// shown only as present or null.
			throw GameString.wrapException(e, "id.<init>(" + (index != null ? "{...}" : "null") + ',' + (data != null ? "{...}" : "null") + ',' + group + ',' + packed + ')');
		}
	}

	/**
	 * Returns null unless fileC is 1 and loadSprite succeeds; createFont is reached only after
	 * that success.
	 */
	public static Font loadFont(int fileA, int fileB, int fileC, Archive fileD) {
		componentCount++;
		if (fileC != 1) {
			return null;
		}
		if(!ChatLog.loadSprite(fileB, (byte) 0, fileA, fileD)) {
			return null;
		}
		return ChatRoom.createFont(103);
	}

	public static boolean setHandlers(MidiSynthesizer handler, Archive archiveA, int a, Archive archiveB, Archive archiveC) {
		try {
			// Any a other than 4 returns true without storing anything, so every call that doesn't
			// throw returns true.
			if (a != 4) {
				return true;
			}
			BitmapPool.archive = archiveC;
			handlerCount++;
			SpriteLoader.soundEffectArchive = archiveB;
			GameApplet.audioMixer = handler;
			SessionData.archive = archiveA;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception, new StringBuilder().append("id.G(").append(handler != null ? "{...}" : "null").append(',').append(archiveA != null ? "{...}" : "null").append(',').append(a).append(',').append(
			archiveB != null ? "{...}" : "null").append(',').append(archiveC != null ? "{...}" : "null").append(')').toString());
		}
	}

}
