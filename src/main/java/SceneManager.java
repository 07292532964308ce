/**
 * Builds scene menu options, animates a flame effect in shared static buffers, reads a
 * zero-terminated opcode stream into configType, and holds static notices, counters and archive
 * references. updateFlames treats BitmapPool.flameBuffer as 256 columns of 128 entries, each at
 * index column * 128 + row. It scrolls that buffer, seeds the columns the scroll exposes, and on
 * one path scatters sparks and box-blurs through ResourceCache.blurBuffer. addSceneMenuOptions
 * decodes each key in Model.hitFaces and adds MenuState options for the entity type it names.
 * clearCachedData and initKeyCodeMap call each other, but the chain stops after one round because
 * the inner call passes false.
 */
public class SceneManager extends CacheableNode {

	/**
	 * Advances the flame by mode rows: mode sets both the scroll distance and the fade step. delta
	 * must be 18588 for the wave, spark and blur stage to run.
	 */
	public static void updateFlames(int mode, int delta) {
		updateCount++;
		int gridSize = 256;
		LinkedQueue.flameOffset += mode * 128;
		// ~a < ~b means a > b. Once the offset passes the noise table's length, it drops back by
		// that length, and a new noise table is built from one of the twelve flame sprites, picked
		// at random from indices 0 to 11.
		if (~LinkedQueue.flameOffset < ~MenuState.flameNoise.length) {
			LinkedQueue.flameOffset -= MenuState.flameNoise.length;
			int randomIndex = (int) (Math.random() * 12.0);
			SpriteLoader.createFlameNoise(SpriteStore.flameSprites[randomIndex], (byte) -107);
		}
		// shift the buffer up by the elapsed rows, fading it with the noise table
		int rowOffset = mode * 128;
		int writeIndex = 0;
		// For mode 1 the loop moves 128 * 255 = 32640 entries, each read from 128 places further
		// on, so every column shifts one step toward index 0.
		int endIndex = 128 * (-mode + gridSize);
		for (int i = 0; ~i > ~endIndex; i++) {
			// The noise index is masked with length - 1, which keeps it in range when the table
			// length is a power of two. The amount subtracted grows with mode, and any result
			// below zero is clamped to 0.
			int heightSample = BitmapPool.flameBuffer[i + rowOffset]
					- (MenuState.flameNoise[-1 + MenuState.flameNoise.length & i
							+ LinkedQueue.flameOffset] * mode) / 6;
			if (heightSample < 0) {
				heightSample = 0;
			}
			BitmapPool.flameBuffer[writeIndex++] = heightSample;
		}
		// seed the freshly exposed bottom rows at random
		for (int col = gridSize - mode; ~col > ~gridSize; col++) {
			int baseIndex = col * 128;
			for (int row = 0; ~row > -129; row++) {
				// ~r > -51 means r < 50, roughly an even chance. Only rows 11 to 118 can be lit;
				// every other entry in these columns is set to 0.
				if (~((int) (Math.random() * 100.0)) > -51 && row > 10 && ~row > -119) {
					BitmapPool.flameBuffer[baseIndex + row] = 255;
				} else {
					BitmapPool.flameBuffer[baseIndex + row] = 0;
				}
			}
		}
		// ~fadeLevel < -1 means fadeLevel > 0. Both fade counters count down by 4 per row of mode.
		if (~FadeState.fadeLevel < -1) {
			FadeState.fadeLevel -= 4 * mode;
		}
		if (FrameTimer.fadeAmount > 0) {
			FrameTimer.fadeAmount -= 4 * mode;
		}
		// A new fade can start only when both counters are exactly 0. 2000 / mode is integer
		// division, so for mode 1 chance runs from 0 to 1999. A chance of 1 starts fadeLevel and a
		// chance of 0 starts fadeAmount, each 1 in 2000, and never both in one call.
		if (~FrameTimer.fadeAmount == -1 && ~FadeState.fadeLevel == -1) {
			int chance = (int) (2000 / mode * Math.random());
			if (chance == 1) {
				FadeState.fadeLevel = 1024;
			}
			if (~chance == -1) {
				FrameTimer.fadeAmount = 1024;
			}
		}
		if (delta == 18588) {
			for (int index = 0; index < gridSize + -mode; index++) {
				// index + mode stays below 256 because index < 256 - mode, so the read never runs
				// past the table.
				GameString.waveOffsets[index] = GameString.waveOffsets[index - -mode];
			}
			for (int index = gridSize + -mode; ~index > ~gridSize; index++) {
				// Each new offset sums three sines with amplitudes 16, 14 and 12, so it lies
				// between -42 and 42. waveTick advances once per new entry, which keeps the wave
				// continuous across calls.
				GameString.waveOffsets[index] = (int) (16.0 * Math.sin(ClientException.waveTick / 14.0)
						+ 14.0 * Math.sin(ClientException.waveTick / 15.0)
						+ 12.0 * Math.sin(ClientException.waveTick / 16.0));
				ClientException.waveTick++;
			}
			// sparkTicks keeps growing while the blur radius is 0 and is cleared only after sparks
			// are scattered. Calls that skip the blur therefore add their sparks on a later call.
			TileInfo.sparkTicks += mode;
			// Radius is (mode + low bit of gameCycle) / 2. For mode 1 that gives 0 or 1, so
			// blurring happens only on some calls.
			int smoothRadius = (mode - -(FrameCounter.gameCycle & 1)) / 2;
			if (~smoothRadius < -1) {
				// Scatters 100 sparks for each accumulated tick, so for example 2 ticks place 200
				// sparks.
				for (int sample = 0; ~sample > ~(100 * TileInfo.sparkTicks); sample++) {
					int sampleX = ((int) (Math.random() * 128.0) - -128);
					int sampleY = (int) (Math.random() * 124.0) + 2;
					// Java uses only the low five bits of a shift count, so -1267880729 shifts by
					// 7. The index is therefore sampleY + sampleX * 128, with sampleX in 128 to
					// 255 and sampleY in 2 to 125.
					BitmapPool.flameBuffer[sampleY - -(sampleX << -1267880729)] = 192;
				}
				TileInfo.sparkTicks = 0;
				// horizontal box blur into the scratch buffer
				for (int column = 0; ~column > ~gridSize; column++) {
					int rowBase = column * 128;
					int acc = 0;
					// Keeps a running sum along each 128-entry column: the entry at k + r is added
					// while it is below 128, and the one at k - r - 1 is dropped once it is at
					// least 0. Output starts at k = 0. The sum is always divided by the full
					// window 2r + 1, so entries within r of either end come out dimmer. With r = 1
					// the first output is (b[0] + b[1]) / 3.
					for (int k = -smoothRadius; k < 128; k++) {
						if (~(smoothRadius + k) > -129) {
							acc += BitmapPool.flameBuffer[smoothRadius + rowBase + k];
						}
						if (~(k - 1 - smoothRadius) <= -1) {
							acc -= BitmapPool.flameBuffer[k + rowBase - (1 + smoothRadius)];
						}
						if (~k <= -1) {
							ResourceCache.blurBuffer[k + rowBase] = acc / (1 + 2 * smoothRadius);
						}
					}
				}
				// vertical box blur back into the buffer
				for (int column = 0; column < 128; column++) {
					int total = 0;
					// Uses the same running sum across the 256 columns with a stride of 128,
					// reading blurBuffer and writing back into flameBuffer.
					for (int i = -smoothRadius; i < gridSize; i++) {
						int index = i * 128;
						if (gridSize > i - -smoothRadius) {
							total += ResourceCache.blurBuffer[128 * smoothRadius + index + column];
						}
						if (i + -smoothRadius - 1 >= 0) {
							total -= ResourceCache.blurBuffer[-(128 * (1 + smoothRadius)) + index + column];
						}
						if (~i <= -1) {
							BitmapPool.flameBuffer[index + column] = total / (2 * smoothRadius + 1);
						}
					}
				}
			}
		}
	}

	public static int opcodeCount;

	public static int setCount2;

	public static int updateCount;

	public static int renderCount;

	public static int loopCounter = 0;

	public static int endCount;

	public static int keyMapInitCount;

	public static GameString duelRequestNotice;

	/**
	 * Any check other than -66 clears duelRequestNotice. Only opcode 2 (~opcode == -3) reads
	 * anything, an unsigned short stored in configType. Every other opcode consumes no bytes here.
	 */
	public void readOpcodeValue(Buffer buffer, byte check, int opcode) {
		opcodeCount++;
		if (check != -66) {
			duelRequestNotice = null;
		}
		if (~opcode == -3) {
			configType = buffer.readUnsignedShort(check ^ 0x12b5);
		}
	}

	/**
	 * Adds a walk option first when no item or spell is selected. It then adds options for each
	 * hit key in Model.hitFaces, up to Model.hitCount. force true also clears cachedEntries.
	 */
	public static void addSceneMenuOptions(boolean force) {
		if (force) {
			cachedEntries = null;
		}
		renderCount++;
		int lastPacked = -1;
		if (MenuBuffer.itemSelected == 0 && !ItemCache.spellSelected) {
			MenuState.addMenuOption(ArgParser.mouseX, 21, 0, 77, MouseState.mouseY,
					WalkText.walkTarget, TileCache.walkHereLabel);
			ToolTip.walkOptionCount++;
		}
		// ~hitCount < ~index means index < hitCount.
		for (int index = 0; ~Model.hitCount < ~index; index++) {
			// key layout: x in the low bits, then y, then the entity type and index
			int packed = Model.hitFaces[index];
			int localX = packed & 0x7f;
			// Java uses only the low five bits of a shift count, so these shifts are 7, 29 and 14.
			int localY = (0x3fd5 & packed) >> 100197767;
			int type = (packed >> -1316928643) & 3;
			int objectIndex = (packed & 0x1ffff23d) >> 1760173262;
			// Only a key equal to the one just before it is skipped. The same key appearing again
			// after a different one is handled a second time.
			if (~packed != ~lastPacked) {
				lastPacked = packed;
				// Type 2 is handled as a loc, type 1 as an npc, type 0 as a player and type 3 as
				// ground items, so each key falls into exactly one branch.
				if (type == 2
						&& Connection.sceneMap.getObjectConfig(ClientState.plane, localX, localY, packed) >= 0) {
					LocDefinition locDef = ActionHandler.getCachedDefinition(objectIndex, -122);
					if (locDef.childIds != null) {
						locDef = locDef.getMorphed(false);
					}
					// When morphing yields null, the loc gets no options at all.
					if (locDef != null) {
						if (MenuBuffer.itemSelected == 1) {
							GameString.useItemOnLocCount++;
							MenuState.addMenuOption(localX, 24, packed, 76, localY,
									TileMap.concat(new GameString[] {
											GameCanvas.menuText,
											Npc.locUseSeparator,
											locDef.description },
											(byte) 119),
									ToolTip.useOption);
						} else if (ItemCache.spellSelected) {
							// Spell options apply to locs only when bit 4 of spellTargetMask is set.
							if (~(ItemDefinition.spellTargetMask & 4) == -5) {
								MenuState.addMenuOption(localX, 31, packed, 40, localY,
										TileMap.concat(new GameString[] {
												GameApplet.activeLabel,
												Npc.locUseSeparator,
												locDef.description },
												(byte) -71),
										WidgetNode.menuLabel);
								TickNode.unusedTick++;
							}
						} else {
							TileCache.selectedOption++;
							GameString[] options = locDef.actions;
							if (MouseState.optionFilterEnabled) {
								options = MenuUtil.transformOptions(options, (byte) -19);
							}
							if (options != null) {
								// Slots are visited from 4 down to 0, with codes 17, 43, 1, 52 and
								// 1002 for slots 0 to 4. A non-null options array must have at
								// least five entries.
								for (int opt = 4; opt >= 0; opt--) {
									if (options[opt] != null) {
										FrameCounter.lastTick++;
										int action = 0;
										if (opt == 0) {
											action = 17;
										}
										if (~opt == -2) {
											action = 43;
										}
										if (opt == 2) {
											action = 1;
										}
										if (opt == 3) {
											action = 52;
										}
										if (opt == 4) {
											action = 1002;
										}
										MenuState.addMenuOption(localX, action, packed, 105, localY,
												TileMap.concat(new GameString[] {
														Player.cyanColorTag,
														locDef.description },
														(byte) 79),
												options[opt]);
									}
								}
							}
							// The examine option is added whether or not any actions exist. Its
							// value is definitionId shifted left by 14, since -295734002 reduces
							// to a shift of 14.
							MenuState.addMenuOption(localX, 1001, locDef.definitionId << -295734002, 65, localY,
									TileMap.concat(new GameString[] {
											Player.cyanColorTag,
											locDef.description },
											(byte) -94),
									TextNode.examineOption);
						}
					}
				}
				if (~type == -2) {
					Npc npc = CacheableNode.npcs[objectIndex];
					// ~x == -2 means x == 1, and ~x == -65 means x == 64. The stacked options are
					// added only for a size-1 npc whose worldX and worldY both have 64 in their
					// low seven bits.
					if (~npc.definition.size == -2
							&& ~(npc.worldX & 0x7f) == -65
							&& ~(npc.worldY & 0x7f) == -65) {
						// Other size-1 npcs and any players on exactly the same world coordinates
						// get their options listed before this npc's own.
						for (int j = 0; NpcList.localCount > j; j++) {
							Npc other = CacheableNode.npcs[Npc.npcIndices[j]];
							if (other != null && other != npc
									&& other.definition.size == 1
									&& other.worldX == npc.worldX && npc.worldY == other.worldY) {
								NpcMenu.addNpcOptions(localX, localY, -18341,
										other.definition,
										Npc.npcIndices[j]);
							}
						}
						for (int j = 0; ~j > ~Actor.playerCount; j++) {
							Player other = TileInfo.players[MusicPlayer.localPlayerIndices[j]];
							if (other != null && other.worldX == npc.worldX
									&& ~other.worldY == ~npc.worldY) {
								NpcDefinition.addPlayerOptions(other, true, localY, localX,
										MusicPlayer.localPlayerIndices[j]);
							}
						}
					}
					NpcMenu.addNpcOptions(localX, localY, -18341,
							npc.definition, objectIndex);
				}
				if (~type == -1) {
					Player player = TileInfo.players[objectIndex];
					// Uses the same centre check as the npc branch. Other players' options here
					// receive !force, while the player's own call passes true.
					if (~(0x7f & player.worldX) == -65 && (0x7f & player.worldY) == 64) {
						for (int j = 0; NpcList.localCount > j; j++) {
							Npc other = CacheableNode.npcs[Npc.npcIndices[j]];
							if (other != null && other.definition.size == 1
									&& ~other.worldX == ~player.worldX && player.worldY == other.worldY) {
								NpcMenu.addNpcOptions(localX, localY, -18341,
										other.definition,
										Npc.npcIndices[j]);
							}
						}
						for (int j = 0; Actor.playerCount > j; j++) {
							Player other = TileInfo.players[MusicPlayer.localPlayerIndices[j]];
							if (other != null && other != player && ~other.worldX == ~player.worldX
									&& player.worldY == other.worldY) {
								NpcDefinition.addPlayerOptions(other, !force, localY, localX,
										MusicPlayer.localPlayerIndices[j]);
							}
						}
					}
					NpcDefinition.addPlayerOptions(player, true, localY, localX, objectIndex);
				}
				if (type == 3) {
					// Items on the tile come from the plane's groundItems queue, which is walked
					// from its back end.
					LinkedQueue queue = SceneData.groundItems[ClientState.plane][localX][localY];
					if (queue != null) {
						for (GroundItem node = (GroundItem) queue
								.startBackward(
										false); node != null; node = (GroundItem) queue.nextBackward(-18320)) {
							ObjectDefinition objDef = TileCache.loadItemDefinition(true, node.itemId);
							if (MenuBuffer.itemSelected != 1) {
								if (!ItemCache.spellSelected) {
									Scrollable.groundOptionCount++;
									GameString[] options = objDef.optionNames;
									if (MouseState.optionFilterEnabled) {
										options = MenuUtil.transformOptions(options, (byte) -19);
									}
									// ~opt <= -1 means opt >= 0. Ground option codes for slots 0
									// to 4 are 27, 29, 39, 11 and 34. An empty slot 2 gets a
									// fallback option with code 39 instead.
									for (int opt = 4; ~opt <= -1; opt--) {
										if (options != null && options[opt] != null) {
											FrameCounter.pendingCount++;
											int action = 0;
											if (~opt == -1) {
												action = 27;
											}
											if (opt == 1) {
												action = 29;
											}
											if (~opt == -3) {
												action = 39;
											}
											if (~opt == -4) {
												action = 11;
											}
											if (~opt == -5) {
												action = 34;
											}
											MenuState.addMenuOption(localX, action,
													node.itemId, 41, localY,
													TileMap.concat(new GameString[] {
															MenuUtil.itemNamePrefix,
															objDef.name },
															(byte) -68),
													options[opt]);
										} else if (opt == 2) {
											MenuState.addMenuOption(localX, 39, node.itemId, 85,
													localY, TileMap.concat(new GameString[] {
															MenuUtil.itemNamePrefix,
															objDef.name },
															(byte) 106),
													Buffer.fallbackGroundOption);
											client.fallbackGroundOptionCount++;
										}
									}
									MenuState.addMenuOption(localX, 1005, node.itemId, 90, localY,
											TileMap.concat(new GameString[] {
													MenuUtil.itemNamePrefix,
													objDef.name },
													(byte) 125),
											TextNode.examineOption);
								} else if ((1 & ItemDefinition.spellTargetMask) == 1) {
									SizeHolder.sizeZ++;
									MenuState.addMenuOption(localX, 36, node.itemId, 116, localY,
											TileMap.concat(new GameString[] {
													GameApplet.activeLabel,
													GameState.itemUseSeparator,
													objDef.name },
													(byte) 82),
											WidgetNode.menuLabel);
								}
							} else {
								// With an item selected, each ground item gets only a use option,
								// with code 16.
								MenuState.addMenuOption(localX, 16, node.itemId, 25, localY,
										TileMap.concat(new GameString[] {
												GameCanvas.menuText,
												GameState.itemUseSeparator,
												objDef.name },
												(byte) 82),
										ToolTip.useOption);
								TileInfo.useItemOnGroundCount++;
							}
						}
					}
				}
			}
		}
	}

	public static GameString shortNotice;

	public static GameString spritesLoadedNotice;

	public static GameString lastMembersNotice;

	public static int[] scratchBuffer;

	public static int[] cachedEntries;

	/**
	 * Nulls the static notices, buffers and references. With dummy true it first calls
	 * initKeyCodeMap with -42, which is above -101, so that call comes back here with false and
	 * the chain ends.
	 */
	public static void clearCachedData(boolean dummy) {
		spritesLoadedNotice = null;
		activeNotice = null;
		renderer = null;
		cachedEntries = null;
		if (dummy) {
			initKeyCodeMap((byte) -42);
		}
		directionDeltas = null;
		friendListFullNotice = null;
		scratchBuffer = null;
		frameTimer = null;
		shortNotice = null;
		serverUpdatingNotice = null;
		duelRequestNotice = null;
		lastMembersNotice = null;
		membersOnlyNotice = null;
		redstoneNotice = null;
	}

	public static GameString serverUpdatingNotice;

	/**
	 * Returns 0 when the tile at (plane, x, y) has flag value 8 set. It returns plane - 1 when
	 * plane is above 0 and the plane-1 tile at (x, y) has flag value 2, and plane otherwise.
	 * Example: plane 2, no value 8, value 2 set on plane 1 gives 1.
	 */
	public static int getAdjustedPlane(int x, int someUnused, int y, int plane) {
		pendingCount++;
		if (~(8 & TileMap.tileFlags[plane][x][y]) != -1) {
			return 0;
		}
		if (~plane < -1 && (2 & TileMap.tileFlags[1][x][y]) != 0) {
			return -1 + plane;
		}
		// Any value other than 16626 also rebuilds the scene menu with force true before plane is
		// returned.
		if (someUnused != 16626) {
			addSceneMenuOptions(true);
		}
		return plane;
	}

	public static GameString redstoneNotice;

	/**
	 * Reads opcodes until a zero byte, passing -66 each time so duelRequestNotice is kept. dummy
	 * false clears serverUpdatingNotice afterwards.
	 */
	public void readOpcodes(boolean dummy, Buffer buffer) {
		while (true) {
			int opcode = buffer.readUByte((byte) -50);
			if (~opcode == -1) {
				break;
			}
			readOpcodeValue(buffer, (byte) -66, opcode);
		}
		endCount++;
		if (!dummy) {
			serverUpdatingNotice = null;
		}
	}

	public static int[] directionDeltas = { 1, 0, -1, 0 };

	public static int pendingCount;

	public static GameString membersOnlyNotice;

	/**
	 * Sets fixed entries of FormatUtil.keyCodeMap. Which indices are written depends on whether
	 * the lowercased vendor string contains the checked substring. When it does not, the map also
	 * depends on whether ServerRequest.reflectedMethod is set.
	 */
	public static void initKeyCodeMap(byte flag) {
		keyMapInitCount++;
		if (ServerRequest.javaVendor.toLowerCase().indexOf("microsoft") != -1) {
			FormatUtil.keyCodeMap[220] = 74;
			FormatUtil.keyCodeMap[187] = 27;
			FormatUtil.keyCodeMap[190] = 72;
			FormatUtil.keyCodeMap[186] = 57;
			FormatUtil.keyCodeMap[189] = 26;
			FormatUtil.keyCodeMap[223] = 28;
			FormatUtil.keyCodeMap[221] = 43;
			FormatUtil.keyCodeMap[192] = 58;
			FormatUtil.keyCodeMap[222] = 59;
			FormatUtil.keyCodeMap[188] = 71;
			FormatUtil.keyCodeMap[219] = 42;
			FormatUtil.keyCodeMap[191] = 73;
		} else {
			FormatUtil.keyCodeMap[59] = 57;
			FormatUtil.keyCodeMap[92] = 74;
			FormatUtil.keyCodeMap[47] = 73;
			FormatUtil.keyCodeMap[45] = 26;
			FormatUtil.keyCodeMap[61] = 27;
			FormatUtil.keyCodeMap[91] = 42;
			FormatUtil.keyCodeMap[44] = 71;
			FormatUtil.keyCodeMap[46] = 72;
			if (ServerRequest.reflectedMethod != null) {
				FormatUtil.keyCodeMap[520] = 59;
				FormatUtil.keyCodeMap[192] = 28;
				FormatUtil.keyCodeMap[222] = 58;
			} else {
				FormatUtil.keyCodeMap[222] = 59;
				FormatUtil.keyCodeMap[192] = 58;
			}
			FormatUtil.keyCodeMap[93] = 43;
		}
		// Any flag above -101 ends with clearCachedData(false), which nulls the notices, renderer
		// and frameTimer.
		if (flag > -101) {
			clearCachedData(false);
		}
	}

	public int configType = 0;

	public static GameString activeNotice;

	public static GameString friendListFullNotice = ActionHandler
			.createEncodedText(
					"Ihre Freunde)2Liste ist voll(Q Mitglieder k-Onnen 200 Freunde hinzuf-Ugen)1 freie Spieler nur 100)3", -107);

	public static AbstractRenderer renderer;

	public static int frameCount;

	public static FrameTimer frameTimer;
	static {
		cachedEntries = new int[5];
		scratchBuffer = new int[4000];
		shortNotice = ActionHandler.createEncodedText("m", -121);
		serverUpdatingNotice = ActionHandler.createEncodedText("The server is being updated)3", -99);
		membersOnlyNotice = ActionHandler.createEncodedText("You are standing in a members)2only area)3",
				-127);
		redstoneNotice = ActionHandler.createEncodedText("redstone3", -98);
		// The static block runs after the earlier field initializers. activeNotice and
		// lastMembersNotice start out as the same objects as serverUpdatingNotice and
		// membersOnlyNotice.
		activeNotice = serverUpdatingNotice;
		spritesLoadedNotice = ActionHandler.createEncodedText("Sprites geladen)3", -111);
		duelRequestNotice = ActionHandler.createEncodedText("m-Ochte sich mit Ihnen duellieren)3", -94);
		lastMembersNotice = membersOnlyNotice;
	}

	/**
	 * Stores the three archives in separate static holders, and a check other than 12584 also
	 * clears cachedEntries. A RuntimeException is rethrown wrapped with text showing the check
	 * value and whether each archive was null.
	 */
	public static void setConnectionStreams(Archive archiveA, Archive archiveB, int check, Archive archiveC) {
		try {
			if (check != 12584) {
				cachedEntries = null;
			}
			setCount2++;
			ConnectAttempts.archiveB = archiveB;
			ArchiveHolder.archiveC = archiveC;
			client.archiveA = archiveA;
		} catch (RuntimeException e) {
			throw GameString.wrapException(e,
					"kb.A(" + (archiveA != null ? "{...}" : "null") + ',' + (archiveB != null ? "{...}" : "null") + ','
							+ check + ',' + (archiveC != null ? "{...}" : "null") + ')');
		}
	}
}
