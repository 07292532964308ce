/*
 * Holds an open-addressing table that maps int keys to their positions in a key array, plus static
 * client routines: parsing a server reflection-check packet into a queued request, attaching
 * keyboard and focus listeners, repainting the canvas from its back buffer, an integer noise hash,
 * closing open interfaces, and building terrain tiles and merged occluder faces. The constructor
 * builds the table once, and lookup then reads it. buildLandscape reads the per-plane underlay,
 * overlay, shape, rotation and shadow arrays and nulls each after its plane is built, so those
 * arrays must be loaded before it runs. The other static fields hold shared text, map icon arrays
 * and call counters.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.lang.reflect.Method;

public class IntLookupTable {

	public static int emptyMarker = -1;
	/**
	 * Cells come in pairs: cell 2*s holds a key and cell 2*s+1 holds that key's position in the
	 * constructor's array. -1 marks an empty slot. The length is twice a power of two, which
	 * lookup's mask relies on.
	 */
	public int[] table;
	public static GameString tooManyLoginsMessage;
	public static GameString enterAmountText;
	public static int loadCount;
	public static GameString suffixK = ActionHandler.createEncodedText("k", -106);
	public static GameString noResponseText;
	public static int lookupCount;
	public static int hashCount;
	public static GameString enterAmountPrompt;
	public static GameString tooManyLoginsText;
	/**
	 * Parallel arrays with room for 1000 map icons; the static initializer allocates them and
	 * clearCaches releases them.
	 */
	public static int[] mapIconY;
	public static int resetCount;
	public static int clickCrossTime = 0;
	public static GameString noResponseMessage;
	public static int repaintCount;
	public static int updateCount;
	public static int focusCount;
	public static Sprite[] mapIconSprites;
	public static int spareA;
	public static int spareB;
	static {
		noResponseText = ActionHandler.createEncodedText("No response from server)3", -109);
		tooManyLoginsText = ActionHandler.createEncodedText("Too many incorrect logins from your address)3", -84);
		enterAmountText = ActionHandler.createEncodedText("Enter amount:", -121);
		mapIconY = new int[1000];
		// The Message and Prompt fields point at the same objects as the Text fields, so nulling
		// one name leaves the other still holding the text.
		tooManyLoginsMessage = tooManyLoginsText;
		noResponseMessage = noResponseText;
		enterAmountPrompt = enterAmountText;
		mapIconSprites = new Sprite[1000];
	}

	/**
	 * Drops the static text and map icon references; any later read of these fields sees null.
	 */
	public static void clearCaches(int unused) {
		tooManyLoginsText = null;
		enterAmountPrompt = null;
		mapIconSprites = null;
		suffixK = null;
		tooManyLoginsMessage = null;
		mapIconY = null;
		enterAmountText = null;
		if (unused > -76) {
			hashKey(91, -82, (byte) -83);
		}
		noResponseText = null;
		noResponseMessage = null;
	}

	/**
	 * Packet 5, a reflection check: u8 count, u16 id, then count checks, each u8 kind and its
	 * names (0-terminated strings): kinds 0 (read an int field), 1 (set it: then a u16 value) and
	 * 2 (the field's modifiers) give class and field; kinds 3 (call a static method) and 4 (its
	 * modifiers) give class, method, u8 parameter count and each parameter's class name, kind 3
	 * then per parameter a u16 length and that many bytes of a serialized object. The lookups go
	 * to the platform thread; the check waits in CursorSetExtra.reflectionQueue for
	 * client.processReflectionChecks.
	 */
	public static void readMethodTable(int salt, int tag, ServerRequest request, Buffer stream) {
		try {
			loadCount++;
			// Each array in the request is sized by count. An entry whose read or lookup fails
			// keeps its slot with a negative error code, so one bad check does not abort the
			// packet.
			ReflectRequest script = new ReflectRequest();
			script.count = stream.readUByte((byte) -50);
			script.id = stream.readUnsignedShort((byte) -110);
			script.errorCodes = new int[script.count];
			script.kinds = new int[script.count];
			script.fieldTargets = new LinkedNode[script.count];
			script.indices = new int[script.count];
			script.methodTargets = new LinkedNode[script.count];
			if (salt > -105) {
				hashKey(-34, -62, (byte) -33);
			}
			script.argBytes = new byte[script.count][][];
			for (int entry = 0; script.count > entry; entry++) {
				try {
					int kind = stream.readUByte((byte) -50);
					// ~k equals -k-1, so this tests that kind is not 2, and the next line tests
					// for kind 3. A kind outside 0 to 4 matches neither branch: its entry keeps
					// kind 0, no target and error code 0, and no more bytes are read for it.
					if (kind != 0 && kind != 1 && ~kind != -3) {
						if (~kind == -4 || kind == 4) {
							// All of the entry's bytes are read before any class is looked up, so
							// a failed lookup still leaves the stream at the start of the next
							// entry.
							String className = new String(stream.readString(-128).readBytes(23242));
							String methodName = new String(stream.readString(-128).readBytes(23242));
							int nameCount = stream.readUByte((byte) -50);
							String[] paramNames = new String[nameCount];
							for (int p = 0; nameCount > p; p++) {
								paramNames[p] = new String(stream.readString(-128).readBytes(23242));
							}
							byte[][] argData = new byte[nameCount][];
							// Only kind 3 carries argument bytes; for kind 4, argData stays an
							// array of nulls.
							if (kind == 3) {
								for (int p = 0; ~nameCount < ~p; p++) {
									int len = stream.readUnsignedShort((byte) -86);
									argData[p] = new byte[len];
									stream.readBytes(0, (byte) 59, argData[p], len);
								}
							}
							// The kind is stored before resolution, so a failed lookup leaves both
							// the kind and a negative error code for this entry.
							script.kinds[entry] = kind;
							Class[] paramTypes = new Class[nameCount];
							for (int p = 0; p < nameCount; p++) {
								paramTypes[p] = ReflectHelper.findClass(paramNames[p], 119);
							}
							script.methodTargets[entry] = request.resolveMethod(ReflectHelper.findClass(className, 68), 0, paramTypes, methodName);
							script.argBytes[entry] = argData;
						}
					} else {
						String className = new String(stream.readString(-127).readBytes(23242));
						String methodName = new String(stream.readString(-126).readBytes(23242));
						int extra = 0;
						// Only a set check (kind 1) carries the u16 value, which is kept in
						// indices.
						if (kind == 1) {
							extra = stream.readUnsignedShort((byte) -94);
						}
						script.kinds[entry] = kind;
						script.indices[entry] = extra;
						script.fieldTargets[entry] = request.resolveStatic(ReflectHelper.findClass(className, 86), 124, methodName);
					}
				} catch (ClassNotFoundException e) {
					// Error codes by failure: -1 class not found, -2 security, -3 null pointer, -4
					// any other exception, -5 any other throwable. The catches run from most
					// specific to least.
					script.errorCodes[entry] = -1;
				} catch (SecurityException e) {
					script.errorCodes[entry] = -2;
				} catch (NullPointerException e) {
					script.errorCodes[entry] = -3;
				} catch (Exception e) {
					script.errorCodes[entry] = -4;
				} catch (Throwable e) {
					script.errorCodes[entry] = -5;
				}
			}
			// The request is queued only after every entry has been processed.
			CursorSetExtra.reflectionQueue.addLast(script, 7);
		} catch (RuntimeException e) {
			// Rethrows with the method tag and whether each object argument was null, but not its
			// contents.
			throw GameString.wrapException(e, "bb.E(" + salt + ',' + tag + ',' + (request != null ? "{...}" : "null") + ',' + (stream != null ? "{...}" : "null")
					+ ')');
		}
	}

	/**
	 * Calls ServerRequest.focusMethod on the component with false when that method is set,
	 * ignoring any failure. It then registers the one shared FontTable.inputHandler as both key
	 * and focus listener, so every component passed in feeds the same handler.
	 */
	public static void attachInputListeners(int mode, Component component) {
		focusCount++;
		Method focusMethod = ServerRequest.focusMethod;
		if (focusMethod != null) {
			try {
				focusMethod.invoke(component, Boolean.FALSE);
			} catch (Throwable e) {
				/* empty */
			}
		}
		component.addKeyListener(FontTable.inputHandler);
		component.addFocusListener(FontTable.inputHandler);
		// Any mode other than -2 also drops enterAmountText, while enterAmountPrompt still holds
		// the same object.
		if (mode != -2) {
			enterAmountText = null;
		}
	}

	public static void repaintCanvas(int mode) {
		try {
			// Paints the back buffer straight onto the canvas at (4, 4). If getting the graphics
			// or painting throws, it falls back to asking AWT for a repaint.
			Graphics graphics = GameFrame.canvas.getGraphics();
			BufferHolder.buffer.paint(graphics, 4, 4, (byte) -124);
		} catch (Exception e) {
			GameFrame.canvas.repaint();
		}
		repaintCount++;
		if (mode != -1) {
			repaintCanvas(41);
		}
	}

	/**
	 * Integer noise hash of a 2D point that returns 0 to 255. Example: seed 0 and offset 0 give
	 * combined 0 and mixed 0, so the result is (1376312589 >> 19) & 0xff = 2625 & 0xff = 65.
	 */
	public static int hashKey(int seed, int offset, byte mode) {
		if (mode >= -55) {
			tooManyLoginsText = null;
		}
		hashCount++;
		int combined = offset * 57 + seed;
		// Java uses only the low five bits of a shift count, so this is combined ^ (combined <<
		// 13).
		int mixed = combined ^ combined << 1268616237;
		// Precedence makes this ((1376312589 + mixed * (15731 * mixed^2 + 789221)) & 0x7fffffff)
		// >> 19, masked to 8 bits; the shift count again reduces to 19.
		return 0xff & (1376312589 + mixed * (15731 * (mixed * mixed) - -789221) & 0x7fffffff) >> -1486063149;
	}

	public static void clearPendingState(boolean reload) {
		GameState.stateCount++;
		if (!reload) {
			buildLandscape(null, null, -83);
		}
		resetCount++;
		// Sends opcode 13 before closing the slots below.
		Network.outBuffer.writeOpcode((byte) -14, 13);
		// ~id != 0 means id != -1. Each open slot is unloaded and reset to -1, and its dirty flags
		// are set so the next frame redraws it.
		if (~TileCache.sideInterfaceId != 0) {
			InterfaceLoader.unloadInterface(TileCache.sideInterfaceId, (byte) 60);
			Player.sidebarDirty = true;
			LoginCache.tabDirty = true;
			TileCache.sideInterfaceId = -1;
			TileCache.continueWidgetId = -1;
		}
		if (~TileCache.chatInterfaceId != 0) {
			InterfaceLoader.unloadInterface(TileCache.chatInterfaceId, (byte) 96);
			TileCache.chatInterfaceId = -1;
			ClientState.chatDirty = true;
			TileCache.continueWidgetId = -1;
		}
		if (~ConfigOptions.fullscreenInterfaceId != 0) {
			InterfaceLoader.unloadInterface(ConfigOptions.fullscreenInterfaceId, (byte) 111);
			ConfigOptions.fullscreenInterfaceId = -1;
			// Closing a fullscreen interface also switches the game state to 30.
			NodeTable.setGameState((byte) -113, 30);
		}
		if (OverlayState.sideOverlayId != -1) {
			InterfaceLoader.unloadInterface(OverlayState.sideOverlayId, (byte) 62);
			OverlayState.sideOverlayId = -1;
		}
		if (BitMath2.mainInterfaceId != -1) {
			InterfaceLoader.unloadInterface(BitMath2.mainInterfaceId, (byte) 118);
			BitMath2.mainInterfaceId = -1;
			TileCache.continueWidgetId = -1;
		}
	}

	public IntLookupTable(int[] keys) {
		int size;
		// Picks size as the smallest power of two above n + n/2 (the shift by -1895295583 is a
		// shift by 1). More than a third of the slots therefore stay empty, and every probe chain
		// ends. Example: 5 keys give 5 + 2 = 7, so size is 8 and the table has 16 cells.
		for (size = 1; ~size >= ~(keys.length - -(keys.length >> -1895295583)); size <<= 1) {
			/* empty */
		}
		table = new int[size - -size];
		for (int index = 0; size + size > index; index++) {
			table[index] = -1;
		}
		for (int index = 0; index < keys.length; index++) {
			int slot;
			// The home slot is key & (size - 1), and linear probing moves one slot with
			// wrap-around until the index cell is -1. Example: keys {10, 3, 18} with size 8 land
			// in slots 2, 3 and, since 2 and 3 are taken, 4.
			for (slot = keys[index] & -1 + size; ~table[1 + (slot - -slot)] != 0; slot = 1 + slot & -1 + size) {
				/* empty */
			}
			// A duplicate key gets its own later slot, and lookup stops at the first one inserted.
			table[slot + slot] = keys[index];
			table[1 + (slot - -slot)] = index;
		}
	}

	public int lookup(byte seed, int key) {
		lookupCount++;
		int guard = 3 / ((-3 - seed) / 46);
		int mask = table.length - 2;
		// key << -155322527 is key << 1, and the mask table.length - 2 keeps the start even and in
		// range, at cell 2*(key & (size - 1)). Example with the table above: 18 starts at cell 4
		// (key 10), steps to 6 (key 3), then to 8 (key 18), and returns 2.
		int index = mask & key << -155322527;
		while (true) {
			int entry = table[index];
			if (entry == key) {
				return table[index - -1];
			}
			// An empty key cell ends the chain, so the key is absent.
			if (~entry == 0) {
				return -1;
			}
			index = 2 + index & mask;
		}
	}

	/**
	 * Builds scene tiles for 104 by 104 squares on 4 planes. In order it marks roofs, drifts the
	 * global hue and light offsets at random, computes per-tile lighting, blends underlay colours
	 * over a 10 by 10 block, and adds each coloured tile to layer. It then merges flagged cells
	 * into large occluder faces.
	 */
	public static void buildLandscape(TileInfo[] tileInfos, Layer layer, int lightLimit) {
		try {
			for (int plane = 0; plane < 4; plane++) {
				for (int x = 0; ~x > -105; x++) {
					for (int y = 0; ~y > -105; y++) {
						// ~(1 & f) == -2 tests that bit 1 is set. If plane 1 has bit 2 set at this
						// square, the roof flag goes one plane lower; on plane 0 that gives -1,
						// and the square is skipped.
						if (~(1 & TileMap.tileFlags[plane][x][y]) == -2) {
							int targetPlane = plane;
							if ((TileMap.tileFlags[1][x][y] & 2) == 2) {
								targetPlane--;
							}
							if (targetPlane >= 0) {
								tileInfos[targetPlane].setRoofFlag(y, 65536, x);
							}
						}
					}
				}
			}
			// Random walk of -2 to +2 per call, clamped to -16..16 (~h > 15 is h < -16, and ~h <
			// -17 is h > 16).
			ShadeBuffer.hueOffset += -2 + (int) (Math.random() * 5.0);
			if (~ShadeBuffer.hueOffset > 15) {
				ShadeBuffer.hueOffset = -16;
			}
			if (~ShadeBuffer.hueOffset < -17) {
				ShadeBuffer.hueOffset = 16;
			}
			// Same walk for the light offset, clamped to -8..8.
			ArgParser.lightOffset += -2 + (int) (Math.random() * 5.0);
			updateCount++;
			if (ArgParser.lightOffset < -8) {
				ArgParser.lightOffset = -8;
			}
			if (~ArgParser.lightOffset < -9) {
				ArgParser.lightOffset = 8;
			}
			for (int plane = 0; plane < 4; plane++) {
				byte[][] shades = MusicPlayer.tileShadows[plane];
				// (int) sqrt(5100) is 71, and 71 * 768 = 54528; shifting right by 8 (the count's
				// low five bits) gives 213.
				int scale = (int) Math.sqrt(5100.0) * 768 >> 1483755560;
				for (int row = 1; row < 103; row++) {
					for (int col = 1; ~col > -104; col++) {
						int dx = -OverlayDefinition.heights[plane][col - 1][row] + OverlayDefinition.heights[plane][col + 1][row];
						int dy = -OverlayDefinition.heights[plane][col][row - 1] + OverlayDefinition.heights[plane][col][1 + row];
						// The surface normal is (dx, 256, dy) with length len. The large shift
						// counts below all reduce to 8, so dx*256/len and dy*256/len are its unit
						// components in 1/256 steps.
						int len = (int) Math.sqrt(dx * dx + 65536 + dy * dy);
						int nx = (dy << 449805544) / len;
						// Shadow term: the col-1 and row-1 neighbours at a quarter, the col+1 and
						// row+1 neighbours at an eighth, and the tile itself at a half.
						int shade = (shades[-1 + col][row] >> 567581218) + ((shades[1 + col][row] >> -391233181) + ((shades[col][-1 + row] >> -1142925790) - -(shades[col][row + 1] >> -907222141)))
								- -(shades[col][row] >> -1725782623);
						int invLen = 65536 / len;
						// Dot product with the light direction (-50, -10, -50), divided by 213 and
						// raised by 96. Example: flat ground has dx = dy = 0, len 256 and invLen
						// 256, so value = -2560 / 213 + 96 = -12 + 96 = 84 before the shadow term
						// is subtracted.
						int value = ((dx << 1890478216) / len * -50 + -10 * invLen - -(nx * -50)) / scale + 96;
						TerrainState.lightValues[col][row] = -shade + value;
					}
				}
				for (int index = 0; ~index > -105; index++) {
					ShadeBuffer.hueSums[index] = 0;
					CacheFile.sumG[index] = 0;
					ByteStream.sumB[index] = 0;
					ServerLink.chromaSums[index] = 0;
					FlagHolderA.counts[index] = 0;
				}
				// Sweeps x from -5 to 108, adding column x + 5 and removing column x - 5 at each
				// step, so the per-z sums cover columns x - 4 to x + 5. Underlay id 0 means none
				// and is left out of both the sums and the count.
				for (int x = -5; ~x > -110; x++) {
					for (int z = 0; z < 104; z++) {
						int addX = x - -5;
						if (addX >= 0 && addX < 104) {
							int overlayId = 0xff & ActorCache.underlayIds[plane][addX][z];
							if (~overlayId < -1) {
								ColorDefinition overlay = InstrumentPatch.loadGraphic(overlayId - 1, (byte) 102);
								ShadeBuffer.hueSums[z] += overlay.hue;
								CacheFile.sumG[z] += overlay.saturation;
								ByteStream.sumB[z] += overlay.lightness;
								ServerLink.chromaSums[z] += overlay.chroma;
								FlagHolderA.counts[z]++;
							}
						}
						int removeX = -5 + x;
						if (removeX >= 0 && ~removeX > -105) {
							int removeId = ActorCache.underlayIds[plane][removeX][z] & 0xff;
							if (~removeId < -1) {
								ColorDefinition overlay = InstrumentPatch.loadGraphic(-1 + removeId, (byte) 77);
								ShadeBuffer.hueSums[z] -= overlay.hue;
								CacheFile.sumG[z] -= overlay.saturation;
								ByteStream.sumB[z] -= overlay.lightness;
								ServerLink.chromaSums[z] -= overlay.chroma;
								FlagHolderA.counts[z]--;
							}
						}
					}
					// ~x <= -2 means x >= 1; only tiles 1..102 are built, and the border squares
					// are skipped.
					if (~x <= -2 && x < 103) {
						int sumR = 0;
						int sumG = 0;
						int count = 0;
						int sumB = 0;
						int sumA = 0;
						// The same sliding window runs along z over the per-z sums, so each tile
						// averages the underlays from (x-4, z-4) to (x+5, z+5).
						for (int window = -5; ~window > -110; window++) {
							int addIdx = window - -5;
							if (addIdx >= 0 && ~addIdx > -105) {
								sumB += ByteStream.sumB[addIdx];
								sumR += ShadeBuffer.hueSums[addIdx];
								sumA += ServerLink.chromaSums[addIdx];
								sumG += CacheFile.sumG[addIdx];
								count += FlagHolderA.counts[addIdx];
							}
							int removeIdx = window - 5;
							if (~removeIdx <= -1 && ~removeIdx > -105) {
								sumG -= CacheFile.sumG[removeIdx];
								sumB -= ByteStream.sumB[removeIdx];
								sumA -= ServerLink.chromaSums[removeIdx];
								sumR -= ShadeBuffer.hueSums[removeIdx];
								count -= FlagHolderA.counts[removeIdx];
							}
							if (~window <= -2 && window < 103) {
								// In low detail a tile is kept only if plane 0 has bit 2 set
								// there, or if it lacks bit 0x10 and getAdjustedPlane puts it on
								// the current scene plane.
								if (!DisplaySettings.lowDetail
										|| ~(TileMap.tileFlags[0][x][window] & 2) != -1
										|| (0x10 & TileMap.tileFlags[plane][x][window]) == 0 && SceneManager.getAdjustedPlane(x, lightLimit + 11526, window, plane) == SceneState.scenePlane) {
									if (PlaneBounds.minPlane > plane) {
										PlaneBounds.minPlane = plane;
									}
									int overlayType = 0xff & ActorCache.underlayIds[plane][x][window];
									int overlayShape = 0xff & OverlayData.overlayIds[plane][x][window];
									if (~overlayType < -1 || ~overlayShape < -1) {
										int height = OverlayDefinition.heights[plane][x][window];
										int heightEast = OverlayDefinition.heights[plane][x - -1][window];
										int heightNorthEast = OverlayDefinition.heights[plane][1 + x][1 + window];
										int light = TerrainState.lightValues[x][window];
										int heightNorth = OverlayDefinition.heights[plane][x][window + 1];
										int lightEast = TerrainState.lightValues[1 + x][window];
										int lightNorth = TerrainState.lightValues[x][window - -1];
										int lightNorthEast = TerrainState.lightValues[x - -1][window + 1];
										int colourA = -1;
										int colourB = -1;
										if (~overlayType < -1) {
											// Runs only when the tile has its own underlay, which
											// is inside its window, so count is at least 1.
											int saturation = sumR * 256 / sumA;
											int hue = sumB / count;
											int lightness = sumG / count;
											colourA = ImageFactory.packColor(hue, lightLimit - 5194, lightness, saturation);
											// The light offset wraps within 0..255 through the
											// mask, whereas the hue offset is clamped to 0..255.
											int shiftedSat = 0xff & ArgParser.lightOffset + saturation;
											int shiftedHue = hue + ShadeBuffer.hueOffset;
											if (~shiftedHue > -1) {
												shiftedHue = 0;
											} else if (~shiftedHue < -256) {
												shiftedHue = 255;
											}
											colourB = ImageFactory.packColor(shiftedHue, -103, lightness, shiftedSat);
										}
										if (plane > 0) {
											// On upper planes, a flat tile (all four corner
											// heights equal) that has an underlay or shape 0, and
											// whose overlay is absent or visible, gets 2340 = 4 |
											// 32 | 256 | 2048 ORed in. That is the bit4 floor bit
											// for all four levels below.
											int blendFlag = 1;
											if (~overlayType == -1 && ~ServerScript.tileShapes[plane][x][window] != -1) {
												blendFlag = 0;
											}
											if (overlayShape > 0 && !ConnectAttempts.loadMapData(overlayShape - 1, (byte) 95).visible) {
												blendFlag = 0;
											}
											if (blendFlag != 0 && ~heightEast == ~height && ~heightNorthEast == ~height && height == heightNorth) {
												ShadeBuffer.edgeFlags[plane][x][window] = BitMath2.or(ShadeBuffer.edgeFlags[plane][x][window], 2340);
											}
										}
										int underlay = 0;
										if (~colourB != 0) {
											underlay = Rasterizer3D.palette[GameLogic.getShadedColor(colourB, 96, false)];
										}
										if (overlayShape != 0) {
											// The stored shape is offset by one here.
											int shape = ServerScript.tileShapes[plane][x][window] - -1;
											byte rotation = Clock.tileRotations[plane][x][window];
											CachedResource overlayDef = ConnectAttempts.loadMapData(-1 + overlayShape, (byte) 76);
											int textureId = overlayDef.textureId;
											int colour;
											int texture;
											// An untextured overlay gets its colour plus a copy
											// shifted by the drift offsets. With transparentColour
											// 16711935, both become -2 and textureId becomes -1. A
											// textured overlay takes its texture from
											// textureSource and colour -1.
											if (textureId < 0) {
												if (overlayDef.transparentColour != 16711935) {
													colour = ImageFactory.packColor(overlayDef.hueA, -123, overlayDef.satA, overlayDef.lightA);
													int shiftedLightA = ArgParser.lightOffset + overlayDef.lightA & 0xff;
													int shiftedHueA = ShadeBuffer.hueOffset + overlayDef.hueA;
													if (shiftedHueA < 0) {
														shiftedHueA = 0;
													} else if (shiftedHueA > 255) {
														shiftedHueA = 255;
													}
													texture = ImageFactory.packColor(shiftedHueA, -119, overlayDef.satA, shiftedLightA);
												} else {
													colour = -2;
													texture = -2;
													textureId = -1;
												}
											} else {
												texture = Rasterizer3D.textureSource.getEntryLength(true, textureId);
												colour = -1;
											}
											int textureTint = 0;
											if (texture != -2) {
												textureTint = Rasterizer3D.palette[ColourMath.paletteIndex(96, 0, texture)];
											}
											// A secondary id other than -1 replaces the tint with
											// the secondary colour, shifted the same way as
											// colourB.
											if (~overlayDef.secondaryId != 0) {
												int shiftedLightB = overlayDef.lightB + ArgParser.lightOffset & 0xff;
												int shiftedSatB = overlayDef.hueB + ShadeBuffer.hueOffset;
												if (~shiftedSatB > -1) {
													shiftedSatB = 0;
												} else if (~shiftedSatB < -256) {
													shiftedSatB = 255;
												}
												int secondary = ImageFactory.packColor(shiftedSatB, -119, overlayDef.satB, shiftedLightB);
												textureTint = Rasterizer3D.palette[ColourMath.paletteIndex(96, 0, secondary)];
											}
											// Corner order is the tile, x + 1, x + 1 and z + 1,
											// then z + 1. With lightLimit 5100, lightLimit ^
											// 0x13ec is 0, which matches the other three corners.
											layer.addTile(plane, x, window, shape, rotation, textureId, height, heightEast, heightNorthEast, heightNorth,
													GameLogic.getShadedColor(colourA, light, false), GameLogic.getShadedColor(colourA, lightEast, false),
													GameLogic.getShadedColor(colourA, lightNorthEast, false), GameLogic.getShadedColor(colourA, lightNorth, false),
													ColourMath.paletteIndex(light, lightLimit ^ 0x13ec, colour), ColourMath.paletteIndex(lightEast, 0, colour),
													ColourMath.paletteIndex(lightNorthEast, 0, colour), ColourMath.paletteIndex(lightNorth, 0, colour), underlay,
													textureTint);
										} else {
											// A tile with only an underlay gets shape 0, rotation
											// 0, no texture and zero overlay colours.
											layer.addTile(plane, x, window, 0, 0, -1, height, heightEast, heightNorthEast, heightNorth,
													GameLogic.getShadedColor(colourA, light, false), GameLogic.getShadedColor(colourA, lightEast, false),
													GameLogic.getShadedColor(colourA, lightNorthEast, false), GameLogic.getShadedColor(colourA, lightNorth, false), 0, 0, 0,
													0, underlay, 0);
										}
									}
								}
							}
						}
					}
				}
				for (int z = 1; ~z > -104; z++) {
					for (int x = 1; x < 103; x++) {
						layer.setPlaneFlag(plane, x, z, SceneManager.getAdjustedPlane(x, 16626, z, plane));
					}
				}
				// These per-plane inputs are freed once their plane is built, so a second run on
				// the same load finds them null.
				ActorCache.underlayIds[plane] = null;
				OverlayData.overlayIds[plane] = null;
				ServerScript.tileShapes[plane] = null;
				Clock.tileRotations[plane] = null;
				MusicPlayer.tileShadows[plane] = null;
			}
			// Gets the same (-50, -10, -50) light vector used for the tile lighting above.
			layer.prepare(-50, -10, -50);
			for (int x = 0; ~x > -105; x++) {
				for (int z = 0; z < 104; z++) {
					if ((TileMap.tileFlags[1][x][z] & 2) == 2) {
						layer.markBridge(x, z);
					}
				}
			}
			if (lightLimit != 5100) {
				hashKey(-51, 29, (byte) -61);
			}
			// Three occluder bits, shifted left by 3 per level; level 2 uses 64, 128 and 256.
			int bit1 = 1;
			int bit2 = 2;
			int bit4 = 4;
			for (int level = 0; level < 4; level++) {
				if (level > 0) {
					bit1 <<= 3;
					bit4 <<= 3;
					bit2 <<= 3;
				}
				// Each level merges cells on planes 0..level. An emitted run has its bits cleared,
				// so it is not found again.
				for (int p = 0; level >= p; p++) {
					for (int z = 0; ~z >= -105; z++) {
						for (int x = 0; ~x >= -105; x++) {
							if ((ShadeBuffer.edgeFlags[p][x][z] & bit1) != 0) {
								int zMax = z;
								int zMin = z;
								// A bit1 run extends along z in column x. It then grows down and
								// up through planes for as long as every cell from zMin to zMax
								// has the bit.
								for (; zMax < 104 && (bit1 & ShadeBuffer.edgeFlags[p][x][zMax + 1]) != 0; zMax++) {
									/* empty */
								}
								int planeMin = p;
								int planeMax = p;
								for (; ~zMin < -1 && (ShadeBuffer.edgeFlags[p][x][zMin - 1] & bit1) != 0; zMin--) {
									/* empty */
								}
								shrink:
								while (planeMin > 0) {
									int cursor = zMin;
									while (true) {
										if (~cursor < ~zMax) {
											planeMin--;
											continue shrink;
										}
										if ((bit1 & ShadeBuffer.edgeFlags[-1 + planeMin][x][cursor]) == 0) {
											break;
										}
										cursor++;
									}
									break;
								}
								grow:
								while (planeMax < level) {
									int cursor = zMin;
									while (true) {
										if (zMax < cursor) {
											planeMax++;
											continue grow;
										}
										if ((ShadeBuffer.edgeFlags[planeMax + 1][x][cursor] & bit1) == 0) {
											break;
										}
										cursor++;
									}
									break;
								}
								// A face is added only when run length times plane count reaches
								// 8. Example: 4 tiles on 2 planes pass, while 3 tiles on 2 planes
								// (6) are skipped and keep their bits.
								if ((-zMin + (zMax + 1)) * (-planeMin + planeMax - -1) >= 8) {
									int baseHeight = OverlayDefinition.heights[planeMin][x][zMin];
									// The face runs in 128-unit tile coordinates. Its top is
									// planeMax's height at zMin minus 240, and its base is
									// planeMin's height.
									Layer.addFace(level, 1, x * 128, x * 128, 128 * zMin, 128 + zMax * 128, -240 + OverlayDefinition.heights[planeMax][x][zMin], baseHeight);
									for (int p2 = planeMin; planeMax >= p2; p2++) {
										for (int zz = zMin; ~zz >= ~zMax; zz++) {
											ShadeBuffer.edgeFlags[p2][x][zz] = BitMath.and(ShadeBuffer.edgeFlags[p2][x][zz], ~bit1);
										}
									}
								}
							}
							// bit2 runs extend along x instead, with the same threshold (~v <= -9
							// means v >= 8).
							if (~(ShadeBuffer.edgeFlags[p][x][z] & bit2) != -1) {
								int xMin;
								for (xMin = x; ~xMin < -1 && ~(bit2 & ShadeBuffer.edgeFlags[p][-1 + xMin][z]) != -1; xMin--) {
									/* empty */
								}
								int xMax;
								for (xMax = x; ~xMax > -105 && (bit2 & ShadeBuffer.edgeFlags[p][1 + xMax][z]) != 0; xMax++) {
									/* empty */
								}
								int planeMin = p;
								shrinkB: while (planeMin > 0) {
									int cursor = xMin;
									while (true) {
										if (~cursor < ~xMax) {
											planeMin--;
											continue shrinkB;
										}
										if (~(bit2 & ShadeBuffer.edgeFlags[planeMin - 1][cursor][z]) == -1) {
											break;
										}
										cursor++;
									}
									break;
								}
								int planeMax = p;
								growB: while (planeMax < level) {
									int cursor = xMin;
									while (true) {
										if (~xMax > ~cursor) {
											planeMax++;
											continue growB;
										}
										if ((bit2 & ShadeBuffer.edgeFlags[planeMax + 1][cursor][z]) == 0) {
											break;
										}
										cursor++;
									}
									break;
								}
								if (~((1 + (xMax + -xMin)) * (1 + (planeMax - planeMin))) <= -9) {
									Layer.addFace(level, 2, xMin * 128, 128 * xMax + 128, 128 * z, z * 128, -240 + OverlayDefinition.heights[planeMax][xMin][z],
											OverlayDefinition.heights[planeMin][xMin][z]);
									for (int p2 = planeMin; planeMax >= p2; p2++) {
										for (int zz = xMin; ~xMax <= ~zz; zz++) {
											ShadeBuffer.edgeFlags[p2][zz][z] = BitMath.and(ShadeBuffer.edgeFlags[p2][zz][z], ~bit2);
										}
									}
								}
							}
							// bit4 marks flat floor on a single plane. The run extends along z,
							// and the rectangle then widens in x while each whole column from zMin
							// to zMax has the bit. It needs an area of at least 4 tiles (~v <=
							// -5).
							if (~(bit4 & ShadeBuffer.edgeFlags[p][x][z]) != -1) {
								int xMin = x;
								int xMax = x;
								int zMin = z;
								int zMax;
								for (zMax = z; ~zMax > -105 && ~(bit4 & ShadeBuffer.edgeFlags[p][x][1 + zMax]) != -1; zMax++) {
									/* empty */
								}
								for (; zMin > 0 && (ShadeBuffer.edgeFlags[p][x][zMin - 1] & bit4) != 0; zMin--) {
									/* empty */
								}
								shrinkC:
								while (xMin > 0) {
									int cursor = zMin;
									while (true) {
										if (~cursor < ~zMax) {
											xMin--;
											continue shrinkC;
										}
										if ((ShadeBuffer.edgeFlags[p][xMin - 1][cursor] & bit4) == 0) {
											break;
										}
										cursor++;
									}
									break;
								}
								growC: while (xMax < 104) {
									int cursor = zMin;
									while (true) {
										if (~cursor < ~zMax) {
											xMax++;
											continue growC;
										}
										if (~(bit4 & ShadeBuffer.edgeFlags[p][xMax + 1][cursor]) == -1) {
											break;
										}
										cursor++;
									}
									break;
								}
								if (~((1 + (zMax - zMin)) * (1 + -xMin + xMax)) <= -5) {
									int baseHeight = OverlayDefinition.heights[p][xMin][zMin];
									Layer.addFace(level, 4, 128 * xMin, 128 + 128 * xMax, zMin * 128, 128 + 128 * zMax, baseHeight, baseHeight);
									for (int p2 = xMin; xMax >= p2; p2++) {
										for (int zz = zMin; ~zz >= ~zMax; zz++) {
											ShadeBuffer.edgeFlags[p][p2][zz] = BitMath.and(ShadeBuffer.edgeFlags[p][p2][zz], ~bit4);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Rethrows with the method tag, whether each array or layer argument was null, and
			// lightLimit.
			throw GameString.wrapException(e, ("bb.D(" + (tileInfos != null ? "{...}" : "null") + ',' + (layer != null ? "{...}" : "null") + ',' + lightLimit + ')'));
		}
	}
}
