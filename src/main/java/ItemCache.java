/**
 * Keeps shared static state (text strings, an archive, a renderer, list entries and cached
 * indices), sorts FontTable arrays and places map locations into a scene layer. The quicksort
 * compares each pair of entries on up to four fields, moving to the next field only when the
 * current one ties. addLocation reads the four corner heights of a tile and chooses a model for
 * the location's type. It then adds that model to the Layer through the matching add method and,
 * when the definition clips, marks collision in the TileInfo. unload drops the static references,
 * but not compassSprite.
 */
public class ItemCache {

	public static GameString addToListPrompt;
	public static GameString tryAgainTextAlias;
	public static boolean spellSelected = false;
	public static GameString tryAgainText;
	public static int placeCount;
	public static GameString loadingTexturesText;
	public static GameString friendListHint = ActionHandler.createEncodedText(" zuerst von Ihrer Freunde)2Liste(Q", -87);
	public static GameString wordpackLoadingText = ActionHandler.createEncodedText("Loading wordpack )2 ", -82);
	public static Archive archive;
	public static int loadedCount;
	public static GameString activeWordpackText;
	public static ListEntry[] entries;
	public static GameString classicName;
	public static GameString mapMarkerName = ActionHandler.createEncodedText("mapmarker", -118);
	public static GameString[] menuTargets;
	public static AbstractRenderer renderer;
	public static CacheableNode cachedEntry;
	public static GameString activeLoadingText;
	public static int[] cachedIndices;
	public static int selectedIndex;
	public static int lastUpdateTick;
	public static GameString mapBackName = ActionHandler.createEncodedText("mapback", -90);
	public static boolean initialized = false;
	public static int sortCallCount;

	static {
		loadingTexturesText = ActionHandler.createEncodedText("Loading textures )2 ", -99);
		// activeLoadingText and activeWordpackText start out pointing at the same objects as the
		// texture and wordpack loading strings, so they hold no separate copies.
		activeLoadingText = loadingTexturesText;
		addToListPrompt = ActionHandler.createEncodedText("Wen m-Ochten Sie der Liste hinzuf-Ugen?", -83);
		classicName = ActionHandler.createEncodedText("Classic", -106);
		tryAgainText = ActionHandler.createEncodedText("Try again in 60 secs)3)3)3", -106);
		menuTargets = new GameString[500];
		tryAgainTextAlias = tryAgainText;
		activeWordpackText = wordpackLoadingText;
	}

	/**
	 * Clears the references in two groups, with the arithmetic check between them. If that check
	 * throws, only the first seven fields have been nulled.
	 */
	public static void unload(byte guard) {
		archive = null;
		addToListPrompt = null;
		mapMarkerName = null;
		cachedEntry = null;
		friendListHint = null;
		tryAgainTextAlias = null;
		menuTargets = null;
		// throws ArithmeticException for guard values that make the divisor zero
		int check = -69 % ((guard + 37) / 35);
		tryAgainText = null;
		renderer = null;
		activeLoadingText = null;
		entries = null;
		mapBackName = null;
		loadingTexturesText = null;
		classicName = null;
		activeWordpackText = null;
		wordpackLoadingText = null;
		cachedIndices = null;
	}

	/**
	 * Sorts fonts[low..high] in place, both ends inclusive, using Hoare partitioning around the
	 * middle element. sortOrders[k] chooses the field for key k: 1 is count, 2 is group, 3 is
	 * flagged, and any other value is id. The direction comes from sortKeys, not from the boolean.
	 * While keys tie, indices up to 3 of both arrays are read, so each array needs at least four
	 * entries.
	 */
	public static void quickSortLocs(int[] sortKeys, int[] sortOrders, int low, int high, boolean
			ascending, FontTable[] fonts) {
		try {
			++sortCallCount;
			if (low < high) {
				int left = low - 1;
				// The middle element becomes the pivot and is swapped to low. The left scan then
				// stops at low on its first step, because the pivot ties with itself on all keys,
				// so the scan cannot run off the array.
				int middle = (low + high) / 2;
				FontTable pivot = fonts[middle];
				fonts[middle] = fonts[low];
				int right = 1 + high;
				fonts[low] = pivot;

				while (right > left) {
					boolean scanning = true;
					do {
						--right;
						int key = 0;
						while (key < 4) {
							int value;
							int pivotValue;
							if (sortOrders[key] != 2) {
								if (sortOrders[key] == 1) {
									value = fonts[right].count;
									// For an ascending count key, -1 is treated as 2001 so it
									// sorts after real counts. Counts 5, -1 and 30 come out as 5,
									// 30, -1. For a descending key, -1 keeps its value and sorts
									// last anyway.
									if (value == -1 && sortKeys[key] == 1) {
										value = 2001;
									}
									pivotValue = pivot.count;
									if (pivotValue == -1 && sortKeys[key] == 1) {
										pivotValue = 2001;
									}
								} else if (sortOrders[key] == 3) {
									value = fonts[right].flagged ? 1 : 0;
									pivotValue = pivot.flagged ? 1 : 0;
								} else {
									value = fonts[right].id;
									pivotValue = pivot.id;
								}
							} else {
								pivotValue = pivot.group;
								value = fonts[right].group;
							}

							// A tie on this key moves on to the next one. A tie on all four keys
							// stops the scan, as every Hoare scan must on elements equal to the
							// pivot.
							if (value == pivotValue) {
								if (key == 3) {
									scanning = false;
								}
								++key;
								continue;
							}

							// With sortKeys 1 the scan keeps moving while value > pivot, which
							// gives ascending order. With sortKeys 0 it keeps moving while value <
							// pivot, which gives descending order. Any other sortKeys value stops
							// at the first differing key.
							if ((sortKeys[key] != 1 || value <= pivotValue) && (sortKeys[key] != 0 || value >= pivotValue)) {
								scanning = false;
							}
							break;
						}
					} while (scanning);

					scanning = true;
					do {
						++left;
						int key = 0;
						while (key < 4) {
							int value;
							int pivotValue;
							if (sortOrders[key] != 2) {
								if (sortOrders[key] == 1) {
									value = fonts[left].count;
									if (value == -1 && sortKeys[key] == 1) {
										value = 2001;
									}
									pivotValue = pivot.count;
									if (pivotValue == -1 && sortKeys[key] == 1) {
										pivotValue = 2001;
									}
								} else if (sortOrders[key] == 3) {
									value = fonts[left].flagged ? 1 : 0;
									pivotValue = pivot.flagged ? 1 : 0;
								} else {
									pivotValue = pivot.id;
									value = fonts[left].id;
								}
							} else {
								pivotValue = pivot.group;
								value = fonts[left].group;
							}

							if (value == pivotValue) {
								if (key == 3) {
									scanning = false;
								}
								++key;
								continue;
							}

							// This mirrors the right scan with the operands swapped, so the left
							// scan skips entries that already belong before the pivot.
							if ((sortKeys[key] != 1 || pivotValue <= value) && (sortKeys[key] != 0 || pivotValue >= value)) {
								scanning = false;
							}
							break;
						}
					} while (scanning);

					// The entries are swapped only while the two scans have not crossed. Once they
					// cross, right marks the end of the lower partition.
					if (left < right) {
						FontTable swap = fonts[left];
						fonts[left] = fonts[right];
						fonts[right] = swap;
					}
				}

				// The recursive calls pass true, so the trailing branch below never runs inside a
				// recursion.
				quickSortLocs(sortKeys, sortOrders, low, right, true, fonts);
				quickSortLocs(sortKeys, sortOrders, right + 1, high, true, fonts);
			}

			if (!ascending) {
				quickSortLocs(null, null, -113, -36, true, null);
			}
		} catch (RuntimeException e) {
			// Rethrows with a signature string that records the scalar arguments and shows each
			// array only as {...} or null.
			throw GameString.wrapException(e,
					"o.B(" + (sortKeys != null ? "{...}" : "null") + ',' + (sortOrders != null ? "{...}" : "null") + ',' + low + ','
					+ high + ',' + ascending + ',' + (fonts != null ? "{...}" : "null") + ')');
		}

	}

	/**
	 * Places a location of the given type and orientation at tile (x, z) on the given plane. Type
	 * 22 becomes ground decoration, types 0 to 3 become walls, types 4 to 8 become wall
	 * decorations, and types 9, 10, 11 and 12 or above become objects. The group argument only
	 * affects the initialized flag.
	 */
	public static void addLocation(int x, int group, int orientation, Layer layer, int layerId, int type, int z, int plane,
	                        int locId, TileInfo tileInfo) {
		try {
			if (group < 126) {
				initialized = false;
			}

			++placeCount;

			Renderable piece;
			Renderable piece2;
			{

				// Heights are indexed [plane][x][z]. Because the corners at x + 1 and z + 1 are
				// read, x and z must both be below the array bound minus one.
				int hA = OverlayDefinition.heights[plane][x + 1][z];
				int hB = OverlayDefinition.heights[plane][x][z];
				int hC = OverlayDefinition.heights[plane][x][1 + z];
				// scene uid packs the position and the definition id
				int uid = x + (z << 7) + (locId << 14) + 1073741824;
				int hD = OverlayDefinition.heights[plane][1 + x][1 + z];
				LocDefinition definition = ActionHandler.getCachedDefinition(locId, -125);
				if (definition.interactType == 0) {
					// Subtracting Integer.MIN_VALUE wraps around in int arithmetic. It acts like
					// adding 2^31, which sets bit 31 and makes the uid negative.
					uid -= -2147483648;
				}

				// info keeps type in the low six bits and orientation in bits 6 and 7, plus 256
				// when boundingSize is 1. Type 10 with orientation 2 and boundingSize 1 gives 10 +
				// 128 + 256 = 394.
				int info = type + (orientation << 6);
				if (definition.boundingSize == 1) {
					info += 256;
				}

				// average of the four corner heights
				int height = hA + hB + hC + hD >> 638110114;
				// Java uses only the low five bits of an int shift distance, so the height above
				// is shifted by 2 and the sum divided by 4. Corners 100, 104, 96 and 100 give 100.
				// Only ground decoration blocks its tile, and only when clipType is exactly 1; the
				// other types clip whenever clipType is nonzero.
				if (type == 22) {
					// Animated or child-bearing definitions get an AnimatedObject; otherwise a static
					// model is built now. Every branch repeats this choice.
					if (definition.animationId != -1 || definition.childIds != null) {
						piece = new AnimatedObject(locId, 22, orientation, hB, hA, hD, hC, definition.animationId, true, null);
					} else {
						piece = definition.getModel(hC, 22, hB, orientation, hA, -125, hD);
					}

					layer.addGroundDecoration(layerId, x, z, height, piece, uid, info);
					if (definition.clipType == 1) {
						tileInfo.addBlockedTile(120, x, z);
					}
				} else if (type != 10 && type != 11) {
					if (type >= 12) {
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, type, orientation, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, type, hB, orientation, hA, -80, hD);
						}

						// The scene object is always 1x1 here, while the collision rectangle below
						// still uses the definition's size, sizeY and orientation.
						layer.addObject(layerId, x, z, height, 1, 1, piece, 0, uid, info);
						if (definition.clipType != 0) {
							tileInfo.setFloorRect(-79, definition.blocksProjectiles, z, definition.size,
									x, definition.sizeY, orientation);
						}
					} else if (type == 0) {
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, 0, orientation, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, 0, hB, orientation, hA, -85, hD);
						}

						layer.addWall(layerId, x, z, height, piece, null, ChatRoom.rotationFlags[orientation], 0, uid, info);
						if (definition.clipType != 0) {
							tileInfo.addWallFlagsDirected(z, x, (byte) -98, type, definition.blocksProjectiles, orientation);
						}
					} else if (type == 1) {
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, 1, orientation, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, 1, hB, orientation, hA, -84, hD);
						}

						// Type 1 and type 3 look up WallTables.diagonalFlags, while types 0 and 2
						// look up ChatRoom.rotationFlags.
						layer.addWall(layerId, x, z, height, piece, null, WallTables.diagonalFlags[orientation], 0, uid, info);
						if (definition.clipType != 0) {
							tileInfo.addWallFlagsDirected(z, x, (byte) -97, type, definition.blocksProjectiles, orientation);
						}
					} else if (type == 2) {
						// Type 2 builds two pieces. The first uses orientation + 4 and the second
						// uses the next orientation, wrapped by & 3. Orientation 3 gives pieces at
						// 7 and 0, each with its own rotation flag.
						int nextRot = orientation + 1 & 3;
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, 2, 4 + orientation, hB, hA, hD, hC, definition.animationId, true, null);
							piece2 = new AnimatedObject(locId, 2, nextRot, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, 2, hB, 4 + orientation, hA, -114, hD);
							piece2 = definition.getModel(hC, 2, hB, nextRot, hA, -75, hD);
						}

						layer.addWall(layerId, x, z, height, piece, piece2, ChatRoom.rotationFlags[orientation], ChatRoom.rotationFlags[nextRot], uid, info);
						if (definition.clipType != 0) {
							tileInfo.addWallFlagsDirected(z, x, (byte) -83, type, definition.blocksProjectiles, orientation);
						}
					} else if (type == 3) {
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, 3, orientation, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, 3, hB, orientation, hA, -105, hD);
						}

						layer.addWall(layerId, x, z, height, piece, null, WallTables.diagonalFlags[orientation], 0, uid, info);
						if (definition.clipType != 0) {
							tileInfo.addWallFlagsDirected(z, x, (byte) 112, type, definition.blocksProjectiles, orientation);
						}
					} else if (type == 9) {
						if (definition.animationId != -1 || definition.childIds != null) {
							piece = new AnimatedObject(locId, type, orientation, hB, hA, hD, hC, definition.animationId, true, null);
						} else {
							piece = definition.getModel(hC, type, hB, orientation, hA, -113, hD);
						}

						layer.addObject(layerId, x, z, height, 1, 1, piece, 0, uid, info);
						if (definition.clipType != 0) {
							tileInfo.setFloorRect(-52, definition.blocksProjectiles, z, definition.size,
									x, definition.sizeY, orientation);
						}
					} else {
						// rotate the corner heights to match the orientation
						if (definition.needsWarp) {
							if (orientation == 1) {
								int temp = hC;
								hC = hD;
								hD = hA;
								hA = hB;
								hB = temp;
							} else if (orientation == 2) {
								int temp = hC;
								hC = hA;
								hA = temp;
								int temp2 = hD;
								hD = hB;
								hB = temp2;
							} else if (orientation == 3) {
								int temp = hC;
								hC = hB;
								hB = hA;
								hA = hD;
								hD = temp;
							}
						}

						// Types 4 to 8 all build their model as type 4 with orientation 0, and
						// pass the orientation to addWallDecoration instead. For type 4 that value
						// is orientation * 512, so orientation 3 gives 1536.
						if (type == 4) {
							if (definition.animationId != -1 || definition.childIds != null) {
								piece = new AnimatedObject(locId, 4, 0, hB, hA, hD, hC, definition.animationId, true, null);
							} else {
								piece = definition.getModel(hC, 4, hB, 0, hA, -67, hD);
							}

							layer.addWallDecoration(layerId, x, z, height, piece, ChatRoom.rotationFlags[orientation], orientation * 512, 0, 0, uid, info);
						} else {
							int shadowScale;
							if (type == 5) {
								shadowScale = 16;
								// The offset defaults to 16. If the tile already holds an object
								// in slot A, that object's decorationOffset is used instead.
								// Shifting by -1373124114 keeps only the low five bits, a shift of
								// 14, and & 0x7fff then recovers the locId packed into the uid at
								// bit 14.
								int packedValue = layer.getObjectA(layerId, x, z);
								if (packedValue != 0) {
									shadowScale = ActionHandler.getCachedDefinition(packedValue >> -1373124114 & 0x7fff, -126).decorationOffset;
								}

								if (definition.animationId != -1 || definition.childIds != null) {
									piece = new AnimatedObject(locId, 4, 0, hB, hA, hD, hC, definition.animationId, true, null);
								} else {
									piece = definition.getModel(hC, 4, hB, 0, hA, -91, hD);
								}

								// The offset is scaled by per-orientation direction tables to give
								// the decoration's displacement along each axis.
								layer.addWallDecoration(layerId, x, z, height, piece, ChatRoom.rotationFlags[orientation], orientation * 512, shadowScale * SceneManager.directionDeltas[orientation], shadowScale * AnimatedObject.directionOffsets[orientation], uid, info);
							} else if (type == 6) {
								if (definition.animationId != -1 || definition.childIds != null) {
									piece = new AnimatedObject(locId, 4, 0, hB, hA, hD, hC, definition.animationId, true, null);
								} else {
									piece = definition.getModel(hC, 4, hB, 0, hA, -112, hD);
								}

								// Types 6, 7 and 8 pass the fixed values 256, 512 and 768 in place
								// of the rotation flags, and pass the raw orientation in place of
								// the angle. Any other type reaching this branch places nothing.
								layer.addWallDecoration(layerId, x, z, height, piece, 256, orientation, 0, 0, uid, info);
							} else if (type == 7) {
								if (definition.animationId != -1 || definition.childIds != null) {
									piece = new AnimatedObject(locId, 4, 0, hB, hA, hD, hC, definition.animationId, true, null);
								} else {
									piece = definition.getModel(hC, 4, hB, 0, hA, -117, hD);
								}

								layer.addWallDecoration(layerId, x, z, height, piece, 512, orientation, 0, 0, uid, info);
							} else if (type == 8) {
								if (definition.animationId != -1 || definition.childIds != null) {
									piece = new AnimatedObject(locId, 4, 0, hB, hA, hD, hC, definition.animationId, true, null);
								} else {
									piece = definition.getModel(hC, 4, hB, 0, hA, -90, hD);
								}

								layer.addWallDecoration(layerId, x, z, height, piece, 768, orientation, 0, 0, uid, info);
							}
						}
					}
				} else {
					// Types 10 and 11 share the type-10 model and differ only in the extra flag of
					// 256 given to addObject.
					if (definition.animationId != -1 || definition.childIds != null) {
						piece = new AnimatedObject(locId, 10, orientation, hB, hA, hD, hC, definition.animationId, true, null);
					} else {
						piece = definition.getModel(hC, 10, hB, orientation, hA, -97, hD);
					}

					// A null model skips placement in the layer, but the collision below is still
					// applied.
					if (piece != null) {
						int sizeY;
						int sizeX;
						// Orientations 1 and 3 swap the footprint, so a 2 by 3 definition occupies
						// 3 by 2 tiles.
						if (orientation != 1 && orientation != 3) {
							sizeY = definition.sizeY;
							sizeX = definition.size;
						} else {
							sizeX = definition.sizeY;
							sizeY = definition.size;
						}

						int extraFlags = 0;
						if (type == 11) {
							extraFlags += 256;
						}

						layer.addObject(layerId, x, z, height, sizeX, sizeY, piece, extraFlags, uid, info);
					}

					if (definition.clipType != 0) {
						tileInfo.setFloorRect(-28, definition.blocksProjectiles, z, definition.size, x,
								definition.sizeY, orientation);
					}
				}

			}
		} catch (RuntimeException e) {
			throw GameString.wrapException(e,
					"o.A(" + x + ',' + group + ',' + orientation + ',' + (layer != null ? "{...}" : "null") + ',' + layerId + ',' + type + ','
					+ z + ',' + plane + ',' + locId + ',' + (tileInfo != null ? "{...}" : "null") + ')');
		}
	}

	/** The compass, drawn rotated at the top left of the minimap. */
	public static Sprite compassSprite;
	public static int unusedCounterB;
}
