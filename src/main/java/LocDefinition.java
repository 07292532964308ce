/**
 * Holds one object definition (model parts, per-type variants, recolors, scale and offset,
 * actions, clipping flags, ambient sounds and morph children) and turns it into models.
 * readOpcodes hands each opcode to readOpcode and then lets initDefaults resolve interactType and
 * boundingSize if they are still -1. getModel(byte, int, int) loads raw parts from
 * ModelStore.modelArchive, picks mirrored copies for rotations 4 to 7, then rotates, recolors,
 * scales and translates. getCachedEntity, getTransformedModel and the seven-argument getModel
 * light that result and share it through caches keyed by definitionId, type and rotation.
 * getMorphed picks a child definition from a varbit or varp, and the static methods (drawWidgets,
 * getRenderLevel, checkFilter, flushRenderer, releaseStatics) use no definition state at all.
 */
public class LocDefinition extends CacheableNode {
	/**
	 * Bumped on each getMorphed call; every other static ...Count field likewise counts calls of a
	 * single method, for example decodeCount for readOpcodes and setCount for each readOpcode,
	 * while containsCount counts only checkFilter calls that get past the threshold test.
	 */
	public static int transformCount;
	/**
	 * Cleared by opcode 64.
	 */
	public boolean castShadow = true;
	public static int tileLookupCount;
	/**
	 * Set by opcode 62. getModel XORs it with rotation > 3 to decide whether mirrored parts are
	 * used, so a mirrored definition gets plain parts for rotations 4 to 7.
	 */
	public boolean mirrored;
	/**
	 * Stays -1 unless opcode 60 sets it.
	 */
	public int minimapIcon;
	/**
	 * Written by both opcode 78 and opcode 79; whichever comes last in the stream wins.
	 */
	public int ambientSoundRange;
	/**
	 * Set by opcode 14, while opcode 15 sets sizeY; both start at 1.
	 */
	public int size;
	public static int modelLookupCount;
	/**
	 * Opcode 24 sets it, turning the unsigned sentinel 65535 into -1.
	 */
	public int animationId = -1;
	public static int decodeCount;
	/**
	 * Opcode 75 sets it; if still -1 after decoding, initDefaults derives it from clipType.
	 */
	public int boundingSize;
	public static int resetCount;
	/**
	 * A scale of 128 means none, and getModel skips scaling only when all three are 128. Opcodes
	 * 65, 66 and 67 set X, Y and Z.
	 */
	public int scaleZ;
	/**
	 * Parallel with recolorTo: opcode 40 allocates both with the same count, and getModel replaces
	 * recolorFrom[k] by recolorTo[k] in index order.
	 */
	public short[] recolorFrom;
	public int mapSceneId = -1;
	public short[] recolorTo;
	/**
	 * Set by opcode 23.
	 */
	public boolean solid;
	/**
	 * Set by opcode 21; each model accessor then passes its result through adjustToTerrain or
	 * fitToTerrain with the caller's offsets and orientation.
	 */
	public boolean needsWarp;
	public static int setCount;
	public int blockedSides;
	/**
	 * Opcode 39 stores its signed byte times 5, and lighting uses 768 + 5 * elevation, so a raw
	 * byte of 2 gives elevation 10 and a contrast of 818.
	 */
	public int elevation;
	/**
	 * Type keys parallel to modelIds, filled by opcode 1. When non-null, a model exists only for
	 * the listed types and cache keys include the type; opcode 5 sets it back to null.
	 */
	public int[] variantKeys;
	public static int checkCount;
	public int sizeY = 1;
	/**
	 * Forms the high part of every model cache key, shifted left by 10.
	 */
	public int definitionId;
	public int ambientSoundMinDelay;
	public int translateX;
	/**
	 * Five slots for opcodes 30 to 34; a string matching ActionHandler.hiddenText is stored as
	 * null, and any non-null slot makes initDefaults set interactType to 1.
	 */
	public GameString[] actions;
	/**
	 * Set by opcode 74.
	 */
	public boolean skipBlend = false;
	/**
	 * Filled by opcode 79; hasSounds counts a non-null list as a sound even when ambientSoundId is
	 * -1.
	 */
	public int[] ambientSounds;
	public static int modelsCheckCount;
	public static int readyCheckCount;
	public int ambientSoundId;
	/**
	 * Set by opcode 2; the constructor starts it at TileMap.defaultText.
	 */
	public GameString description;
	public static int drawCount;
	public static int prepareCount;
	/**
	 * Archive ids of the model parts. Only the low 16 bits reach ModelStore.modelArchive; adding
	 * 65536 gives the raw-model cache key of the mirrored copy of the same part.
	 */
	public int[] modelIds;
	public int scaleY;
	/**
	 * Starts true; opcodes 17 and 18 both clear it.
	 */
	public boolean blocksProjectiles;
	/**
	 * Set by opcode 73.
	 */
	public boolean obstructs;
	public static GameString noticeText;
	public static int[] highlightColors = { 16776960, 16711680, 65280, 65535, 16711935, 16777215 };
	public int ambientSoundMaxDelay;
	public int translateY;
	public static int containsCount;
	/**
	 * Set by opcode 77, with 65535 stored as -1. getMorphed reads this varbit first and falls back
	 * to varpId only when it is -1.
	 */
	public int varbitId;
	/**
	 * Defaults to 2; opcode 17 sets 0 and opcode 27 sets 1.
	 */
	public int clipType;
	/**
	 * Signed byte from opcode 29; lighting uses 64 + brightness as ambient, so -20 gives 44.
	 */
	public int brightness;
	/**
	 * Set by opcode 28; the constructor starts it at 16.
	 */
	public int decorationOffset;
	public static int spriteCount;
	public int scaleX;
	public static int cachedCount;
	/**
	 * Stays -1 until opcode 19 or initDefaults sets it.
	 */
	public int interactType;
	public int translateZ;
	public int varpId;
	public static int modelCount;
	public static GameString loadingText;
	/**
	 * Set by opcode 22. getCachedEntity then caches an unlit ModelData carrying the ambient and
	 * contrast values instead of a lit Model.
	 */
	public boolean useAltTransform;
	public static GameString currentLoadingText;
	public static GameString supportText;
	public static AbstractRenderer renderer;
	public static GameString transferText;
	public static GameString profileTransferText;
	/**
	 * Morph targets from opcode 77: count + 1 entries, with 65535 stored as -1 meaning no target
	 * for that state.
	 */
	public int[] childIds;
	public static GameString nextText;
	public static GameString loadText;

	static {
		// Each text is built once at class load by ActionHandler.createEncodedText;
		// currentLoadingText and transferText start out as the same objects as loadingText and
		// profileTransferText.
		noticeText = ActionHandler.createEncodedText("und haben es deaktiviert)3 Klicken Sie auf der", -125);
		loadingText = ActionHandler.createEncodedText("Sample World is loading )2 please wait)3)3)3", -95);
		supportText = ActionHandler.createEncodedText("Bitte wenden Sie sich an den Kundendienst)3", -125);
		currentLoadingText = loadingText;
		nextText = ActionHandler.createEncodedText("Weiter", -119);
		profileTransferText = ActionHandler.createEncodedText("Your profile will be transferred in:", -116);
		transferText = profileTransferText;
		loadText = ActionHandler.createEncodedText("Lade)3)3)3", -115);
	}

	/**
	 * Returns this definition's model for one type and rotation, lit and kept in
	 * Definitions.entityCache, or null when getModel has no model for that type or a part fails to
	 * load. With useAltTransform the cached ModelData is passed through copy() before anything
	 * else touches it.
	 */
	public Renderable getCachedEntity(int seed, int offsetX, int offsetY, int offsetZ, int rotation, int orientation, int type) {
		long key;
		spriteCount++;
		if (seed != -973389238) {
			getModel(73, 123, -36, -69, 36, 46, -17);
		}
		if (variantKeys != null) {
			// Java uses only the low five bits of an int shift count, so the key is (definitionId
			// << 10) + (type << 3) + rotation. For example, id 5, type 10, rotation 2 gives 5120 +
			// 80 + 2 = 5202. getTransformedModel and getModel pack their keys the same way.
			key = (type << -1316252381) + ((definitionId << -973389238) + rotation);
		} else {
			// Without variant keys only type 10 yields a model, so the type is left out of the
			// key: id 5 with rotation 2 gives (5 << 10) + 2 = 5122.
			key = rotation + (definitionId << 764272746);
		}
		// This cache holds a lit Model or an unlit ModelData depending on useAltTransform;
		// getTransformedModel builds the same key but looks it up in SceneCaches.modelCache, a
		// separate cache.
		Renderable entity = (Renderable) Definitions.entityCache.getEntry(false, key);
		if (entity == null) {
			ModelData baseModel = getModel((byte) 98, type, rotation);
			if (baseModel == null) {
				return null;
			}
			// Ambient is 64 + brightness and contrast 768 + 5 * elevation, with fixed arguments
			// -50, -10, -50; brightness 0 and elevation 10 give 64 and 818.
			if (!useAltTransform) {
				entity = baseModel.light(brightness + 64, 768 + 5 * elevation, -50, -10, -50);
			} else {
				// The same two values as the lit path are stored on the ModelData itself, and its
				// normals are computed before it is cached.
				baseModel.lightAmbient = (short) (brightness + 64);
				baseModel.lightContrast = (short) (768 + 5 * elevation);
				entity = baseModel;
				baseModel.calculateNormals();
			}
			Definitions.entityCache.putEntry(0, entity, key);
		}
		// Every call on this path gets the result of copy(), never the cache entry itself.
		if (useAltTransform) {
			entity = ((ModelData) entity).copy();
		}
		// Model and ModelData warp through different methods; an entity of any other type comes
		// back unwarped.
		if (needsWarp) {
			if (entity instanceof Model) {
				entity = ((Model) entity).adjustToTerrain(orientation, offsetY, offsetX, offsetZ, true);
			} else if (entity instanceof ModelData) {
				entity = ((ModelData) entity).fitToTerrain(orientation, offsetY, offsetX, offsetZ, true);
			}
		}
		return entity;
	}

	/**
	 * Builds an unlit ModelData for one type and rotation, or null when the type has no model or a
	 * part is missing from the archive. Raw parts are cached in
	 * WrappedRuntimeException.rawModelCache under their model id, plus 65536 for mirrored copies,
	 * and a fresh ModelData is wrapped around them on each call.
	 */
	public ModelData getModel(byte salt, int type, int rotation) {
		modelLookupCount++;
		ModelData rawModel = null;
		if (variantKeys != null) {
			int variantIndex = -1;
			for (int k = 0; variantKeys.length > k; k++) {
				// ~a == ~b holds exactly when a == b, so this finds the first variant whose key
				// equals type.
				if (~variantKeys[k] == ~type) {
					variantIndex = k;
					break;
				}
			}
			if (variantIndex == -1) {
				return null;
			}
			int modelKey = modelIds[variantIndex];
			// ~rotation < -4 means rotation > 3. Rotation 5 on an unmirrored definition gives flip
			// true, so model 300 is looked up under key 65836 and loaded from archive id 300.
			boolean flip = ~rotation < -4 ^ mirrored;
			if (flip) {
				modelKey += 65536;
			}
			rawModel = (ModelData) WrappedRuntimeException.rawModelCache.getEntry(false, modelKey);
			if (rawModel == null) {
				rawModel = ModelData.loadModel(ModelStore.modelArchive, modelKey & 65535, 0);
				if (rawModel == null) {
					return null;
				}
				// The mirror is applied once before caching, so the entry under the +65536 key
				// already holds the flipped part.
				if (flip) {
					rawModel.mirror();
				}
				WrappedRuntimeException.rawModelCache.putEntry(0, rawModel, modelKey);
			}
		} else {
			// Without variant keys only type 10 builds anything, and it uses every id in modelIds.
			if (type != 10) {
				return null;
			}
			if (modelIds == null) {
				return null;
			}
			boolean flip = mirrored ^ rotation > 3;
			int partCount = modelIds.length;
			for (int k = 0; partCount > k; k++) {
				int modelKey = modelIds[k];
				if (flip) {
					modelKey += 65536;
				}
				rawModel = (ModelData) WrappedRuntimeException.rawModelCache.getEntry(false, modelKey);
				if (rawModel == null) {
					rawModel = ModelData.loadModel(ModelStore.modelArchive, modelKey & 65535, 0);
					if (rawModel == null) {
						return null;
					}
					if (flip) {
						rawModel.mirror();
					}
					WrappedRuntimeException.rawModelCache.putEntry(0, rawModel, modelKey);
				}
				// ~partCount < -2 means partCount > 1: parts are gathered in the shared
				// ModelBuffers.modelParts array and merged into one ModelData, while a single part
				// is used directly.
				if (~partCount < -2) {
					ModelBuffers.modelParts[k] = rawModel;
				}
			}
			if (~partCount < -2) {
				rawModel = new ModelData(ModelBuffers.modelParts, partCount);
			}
		}
		int unusedIdx = 63 % ((salt - -36) / 44);
		int shouldTranslate;
		// ~x == -1 means x == 0, so translation is skipped only when all three offsets are zero;
		// likewise ~scaleX == -129 means scaleX == 128.
		if (translateX == 0 && ~translateY == -1 && ~translateZ == -1) {
			shouldTranslate = 0;
		} else {
			shouldTranslate = 1;
		}
		int shouldScale;
		if (~scaleX == -129 && scaleY == 128 && ~scaleZ == -129) {
			shouldScale = 0;
		} else {
			shouldScale = 1;
		}
		// The second argument is true only with rotation 0, no scaling and no translation; the
		// third only when no recolor list was decoded.
		ModelData model = new ModelData(rawModel, rotation == 0 && shouldTranslate == 0 && shouldScale == 0,
				recolorFrom == null, true);
		// Only the low two bits pick the turn: 0 none, 1 rotate90, 2 rotate180, 3 rotate270
		// (~orientation == -4 means 3). Rotation 6 gives a 180 turn of the flipped part.
		int orientation = rotation & 3;
		if (orientation == 1) {
			model.rotate90();
		} else if (orientation != 2) {
			if (~orientation == -4) {
				model.rotate270();
			}
		} else {
			model.rotate180();
		}
		if (recolorFrom != null) {
			for (int k = 0; k < recolorFrom.length; k++) {
				model.recolor(recolorFrom[k], recolorTo[k]);
			}
		}
		// The order is rotate, recolor, scale, then translate, so the translate offsets are not
		// multiplied by the scale factors.
		if (shouldScale != 0) {
			model.scale(scaleX, scaleY, scaleZ);
		}
		if (shouldTranslate != 0) {
			model.translate(translateX, translateY, translateZ);
		}
		return model;
	}

	/**
	 * Returns the lit model for one type and rotation from SceneCaches.modelCache, then applies an
	 * animation frame and a terrain warp when asked; null when getModel has nothing. Without a
	 * transform and without warping, the shared cache entry itself is returned, so any change to
	 * it shows up in every later lookup.
	 */
	public Model getTransformedModel(byte check, int offsetZ, Sequence transform, int rotation, int offsetY, int frame, int orientation,
			int offsetX, int type) {
		if (check <= 96) {
			checkFilter(null, -76);
		}
		modelCount++;
		long key;
		if (variantKeys != null) {
			// Shift counts keep only their low five bits, so these are << 10 and << 3, and -
			// -rotation adds rotation: the same key as getCachedEntity and the seven-argument
			// getModel build.
			key = (definitionId << 871037898) + (type << 985275683) - -rotation;
		} else {
			// This shift is << 10 as well.
			key = (definitionId << 85695850) + rotation;
		}
		Model cached = (Model) SceneCaches.modelCache.getEntry(false, key);
		if (cached == null) {
			ModelData baseModel = getModel((byte) 39, type, rotation);
			if (baseModel == null) {
				return null;
			}
			// 64 - -brightness is 64 + brightness, giving the same lighting as getCachedEntity.
			cached = baseModel.light(64 - -brightness, 5 * elevation + 768, -50, -10, -50);
			SceneCaches.modelCache.putEntry(0, cached, key);
		}
		if (transform == null && !needsWarp) {
			return cached;
		}
		Model result;
		// With no transform but a warp, the result of copyToScratch is warped instead of the
		// cached model; with a transform, Sequence.applyTo builds the result from frame and
		// rotation.
		if (transform == null) {
			result = cached.copyToScratch(true);
		} else {
			result = transform.applyTo(rotation, (byte) -53, frame, cached);
		}
		if (needsWarp) {
			// The return value is not kept here and false is passed, unlike the seven-argument
			// getModel, which keeps the result of a call with true.
			result.adjustToTerrain(orientation, offsetY, offsetX, offsetZ, false);
		}
		return result;
	}

	/**
	 * Returns true when filter matches one of the first FileRequest.friendCount names in
	 * ServerConnection.friendNames, or the local player's name. A threshold below 121 or a null
	 * filter gives false.
	 */
	public static boolean checkFilter(GameString filter, int threshold) {
		if (threshold < 121) {
			return false;
		}
		containsCount++;
		if (filter == null) {
			return false;
		}
		// ~friendCount < ~k means k < friendCount.
		for (int k = 0; ~FileRequest.friendCount < ~k; k++) {
			if (filter.matches(ServerConnection.friendNames[k], (byte) 82)) {
				return true;
			}
		}
		if (filter.matches(TimerTask.localPlayer.playerName, (byte) 82)) {
			return true;
		}
		return false;
	}

	/**
	 * An interactType of -1 means unset. It becomes 1 when models exist and either there are no
	 * variant keys or the first key is 10, or when any of the five actions is set; otherwise it
	 * becomes 0.
	 */
	public void initDefaults(int flag) {
		// Runs only when opcode 19 left the value unset, so a decoded interactType is kept.
		if (interactType == -1) {
			interactType = 0;
			if (modelIds != null && (variantKeys == null || ~variantKeys[0] == -11)) {
				interactType = 1;
			}
			for (int k = 0; ~k > -6; k++) {
				if (actions[k] != null) {
					interactType = 1;
				}
			}
		}
		prepareCount++;
		if (flag <= 55) {
			getTransformedModel((byte) -112, 27, null, -24, -43, -75, 6, -38, -127);
		}
		// An unset boundingSize follows clipType: clipType 0 gives 0, anything else gives 1.
		if (boundingSize == -1) {
			boundingSize = clipType == 0 ? 0 : 1;
		}
	}

	/**
	 * Reports whether this definition has an ambient sound or, when childIds is set, whether any
	 * of its morph children has one; in that case this definition's own sound fields are not
	 * consulted. With childIds {-1, 7}, the result is true only if definition 7 has an
	 * ambientSoundId other than -1 or a non-null ambientSounds.
	 */
	public boolean hasSounds(byte salt) {
		checkCount++;
		if (childIds == null) {
			if (~ambientSoundId == 0 && ambientSounds == null) {
				return false;
			}
			return true;
		}
		LocDefinition def;
		for (int k = 0; ~k > ~childIds.length; k++) {
			// ~x != 0 means x != -1, so empty child slots are skipped.
			if (~childIds[k] != 0) {
				def = ActionHandler.getCachedDefinition(childIds[k], -127);
				if (~def.ambientSoundId != 0 || def.ambientSounds != null) {
					return true;
				}
			}
		}
		int unused = -79 / ((20 - salt) / 50);
		return false;
	}

	/**
	 * Returns the child definition for the current value of varbitId or, if that is -1, of varpId;
	 * null when neither is set, the state is negative or past the end of childIds, or the slot
	 * holds -1. For childIds {12, -1, 40}, state 0 gives definition 12, while states 1 and 3 give
	 * null.
	 */
	public LocDefinition getMorphed(boolean trigger) {
		int stateIndex = -1;
		if (varbitId != -1) {
			stateIndex = WindowFocus.readVarBit((byte) 107, varbitId);
		} else if (~varpId != 0) {
			stateIndex = ConnectAttempts.clientVarps[varpId];
		}
		if (trigger) {
			readOpcode(null, (byte) -116, 71);
		}
		transformCount++;
		// The stateIndex >= 0 test runs first, so childIds is not read when neither variable is
		// set.
		if (stateIndex >= 0 && childIds.length > stateIndex && childIds[stateIndex] != -1) {
			return ActionHandler.getCachedDefinition(childIds[stateIndex], -122);
		}
		return null;
	}

	/**
	 * Flushes the pixels of BufferHolder.buffer and resets the 3D rasterizer bounds, but only when
	 * check is 0; the counter rises on every call.
	 */
	public static void flushRenderer(int check) {
		resetCount++;
		if (check == 0) {
			BufferHolder.buffer.flushPixels(-25);
			Rasterizer3D.resetBounds();
		}
	}

	/**
	 * Reads opcodes until a 0 byte. Each opcode's operands follow it in the buffer. Unless skipInit
	 * is set, the unset defaults are then resolved from what was read.
	 */
	public void readOpcodes(boolean skipInit, Buffer buffer) {
		decodeCount++;
		while (true) {
			int opcode = buffer.readUByte((byte) -50);
			if (~opcode == -1) {
				if (!skipInit) {
					initDefaults(84);
				}
				return;
			}
			// readOpcode consumes exactly the operands it knows, so the next readUByte lands on
			// the next opcode.
			readOpcode(buffer, (byte) -47, opcode);
		}
	}

	/**
	 * Like getTransformedModel without animation: returns the lit model from
	 * SceneCaches.modelCache, warped to terrain when needsWarp is set, or null when getModel has
	 * none.
	 */
	public Model getModel(int offsetZ, int type, int orientation, int rotation, int offsetY, int check, int offsetX) {
		long key;
		if (variantKeys == null) {
			// Shift counts keep only their low five bits, so this is (id << 10) + rotation, and
			// the variant key below adds type << 3: the same keys getTransformedModel uses for
			// this cache.
			key = (definitionId << -2138337302) + rotation;
		} else {
			key = (type << -434999069) + ((definitionId << 2034280906) - -rotation);
		}
		cachedCount++;
		Model model = (Model) SceneCaches.modelCache.getEntry(false, key);
		if (model == null) {
			ModelData baseModel = getModel((byte) 79, type, rotation);
			if (baseModel == null) {
				return null;
			}
			model = baseModel.light(64 + brightness, elevation * 5 + 768, -50, -10, -50);
			SceneCaches.modelCache.putEntry(0, model, key);
		}
		if (needsWarp) {
			model = model.adjustToTerrain(orientation, offsetY, offsetX, offsetZ, true);
		}
		// The model is handed back only when check is below -61; any larger check returns null,
		// even though the cache has already been filled.
		if (check >= -61) {
			return null;
		}
		return model;
	}

	/**
	 * Sets the static texts, highlightColors, renderer and ViewState.drawQueue to null, so any
	 * code that reads them afterwards sees null.
	 */
	public static void releaseStatics(int check) {
		highlightColors = null;
		transferText = null;
		profileTransferText = null;
		supportText = null;
		// With parentIndex 23, drawWidgets sets the clip and returns true before it reads the null
		// array.
		if (check != 0) {
			drawWidgets(null, 72, 23, 8, 124, -121, 79, 119, -104, -30);
		}
		noticeText = null;
		renderer = null;
		loadText = null;
		currentLoadingText = null;
		loadingText = null;
		nextText = null;
		ViewState.drawQueue = null;
	}

	/**
	 * True when there are no model ids, or when every one of them is loaded in
	 * ModelStore.modelArchive, checked by its low 16 bits. Using &= keeps the loop going, so
	 * isLoaded is asked about every id even after one fails.
	 */
	public boolean isReady(int check) {
		readyCheckCount++;
		if (modelIds == null) {
			return true;
		}
		if (check != 481) {
			hasSounds((byte) 71);
		}
		boolean ready = true;
		for (int k = 0; k < modelIds.length; k++) {
			ready &= ModelStore.modelArchive.isLoaded((byte) 45, 0xffff & modelIds[k], 0);
		}
		return ready;
	}

	/**
	 * Returns 3 unless a tile with flag bit 4 on plane ClientState.plane is found; then it
	 * returns that plane. The tiles checked are the player's own tile and, when cameraPitch is
	 * below 310, the line walked from (cameraX >> 7, cameraY >> 7) to the player's tile.
	 * Coordinates shift right by 7, so one tile is 128 units.
	 */
	public static int getRenderLevel(int unused) {
		tileLookupCount++;
		int level = 3;
		Player player;
		if (GameString.cameraPitch < 310) {
			player = TimerTask.localPlayer;
			int tileX = BitMath.cameraX >> 1487435175;
			int tileY = ConfigOptions.cameraY >> 1281808263;
			int targetX = player.worldX >> -1592507801;
			// ~(x & 4) != -1 means bit 4 is set. The camera's own tile is tested here, before the
			// walk starts.
			if (~(TileMap.tileFlags[ClientState.plane][tileX][tileY] & 4) != -1) {
				level = ClientState.plane;
			}
			int targetY = player.worldY >> 861771719;
			int dy;
			// dy and dx are absolute tile distances; ~a > ~b means a < b.
			if (~tileY > ~targetY) {
				dy = targetY + -tileY;
			} else {
				dy = -targetY + tileY;
			}
			int dx;
			if (targetX > tileX) {
				dx = targetX + -tileX;
			} else {
				dx = tileX - targetX;
			}
			// ~dy > ~dx means dy < dx, so x steps one tile at a time while y advances by a 16.16
			// fraction that starts at one half. With dx 4 and dy 1, stepA is 16384 and acc reaches
			// 65536 on the second x step, so y moves once, there.
			if (~dy > ~dx) {
				int stepA = 65536 * dy / dx;
				int acc = 32768;
				while (tileX != targetX) {
					if (tileX < targetX) {
						tileX++;
					} else if (tileX > targetX) {
						tileX--;
					}
					acc += stepA;
					// Every tile entered is tested, both after an x step and again after a y step,
					// so a diagonal move checks the corner tile too.
					if ((TileMap.tileFlags[ClientState.plane][tileX][tileY] & 4) != 0) {
						level = ClientState.plane;
					}
					if (acc >= 65536) {
						acc -= 65536;
						if (tileY < targetY) {
							tileY++;
						} else if (tileY > targetY) {
							tileY--;
						}
						if (~(4 & TileMap.tileFlags[ClientState.plane][tileX][tileY]) != -1) {
							level = ClientState.plane;
						}
					}
				}
			} else {
				// Here dy >= dx, so y leads and x follows the same way. With dx 1 and dy 3, stepB
				// is 21845, acc passes 65536 on the second y step, and x moves there.
				int stepB = 65536 * dx / dy;
				int acc = 32768;
				while (~targetY != ~tileY) {
					acc += stepB;
					// ~tileY <= ~targetY means tileY >= targetY.
					if (~tileY <= ~targetY) {
						if (targetY < tileY) {
							tileY--;
						}
					} else {
						tileY++;
					}
					if ((4 & TileMap.tileFlags[ClientState.plane][tileX][tileY]) != 0) {
						level = ClientState.plane;
					}
					if (acc >= 65536) {
						if (tileX < targetX) {
							tileX++;
						} else if (tileX > targetX) {
							tileX--;
						}
						if ((4 & TileMap.tileFlags[ClientState.plane][tileX][tileY]) != 0) {
							level = ClientState.plane;
						}
						acc -= 65536;
					}
				}
			}
		}
		if (unused >= -81) {
			loadText = null;
		}
		player = TimerTask.localPlayer;
		if ((TileMap.tileFlags[ClientState.plane][player.worldX >> 405506663][player.worldY >> 810957959] & 4) != 0) {
			level = ClientState.plane;
		}
		return level;
	}

	/**
	 * Applies one opcode read by readOpcodes, taking its operands from buffer. Opcodes not handled
	 * below read nothing and leave every field as it was. A key of -47, the value readOpcodes
	 * passes, keeps currentLoadingText; any other value clears it.
	 */
	public void readOpcode(Buffer buffer, byte key, int opcode) {
		if (key != -47) {
			currentLoadingText = null;
		}
		// ~opcode != -2 means the opcode is not 1, which is handled in the final else. Throughout,
		// ~opcode == -n stands for opcode == n - 1, so -3 is opcode 2.
		if (~opcode != -2) {
			if (~opcode == -3) {
				description = buffer.readString(key - 81);
			} else if (opcode == 5) {
				// Opcode 5 lists model ids without type keys, two bytes each, and sets variantKeys
				// to null, so the models apply to type 10 only. A count of 0 changes nothing.
				int count = buffer.readUByte((byte) -50);
				if (~count < -1) {
					// When a model list already exists and low-memory mode is off, the new list is
					// skipped by advancing position by its byte size; in low-memory mode the later
					// list replaces the earlier one.
					if (modelIds != null && !ClientFlags.lowMemory) {
						buffer.position += 2 * count;
					} else {
						variantKeys = null;
						modelIds = new int[count];
						for (int k = 0; k < count; k++) {
							modelIds[k] = buffer.readUnsignedShort(-4853);
						}
					}
				}
			} else if (opcode != 14) {
				if (opcode != 15) {
					// Opcode 17 clears blocksProjectiles and sets clipType to 0.
					if (~opcode == -18) {
						blocksProjectiles = false;
						clipType = 0;
					} else if (opcode != 18) {
						if (~opcode == -20) {
							interactType = buffer.readUByte((byte) -50);
						} else if (opcode == 21) {
							needsWarp = true;
						} else if (opcode == 22) {
							useAltTransform = true;
						} else if (opcode != 23) {
							if (~opcode == -25) {
								animationId = buffer.readUnsignedShort(-4853);
								// ~animationId == -65536 means animationId is 65535.
								if (~animationId == -65536) {
									animationId = -1;
								}
							} else if (~opcode != -28) {
								if (opcode == 28) {
									decorationOffset = buffer.readUByte((byte) -50);
								} else if (opcode == 29) {
									brightness = buffer.readByte(-125);
								} else if (~opcode == -40) {
									// Opcode 39 stores its signed byte times 5.
									elevation = buffer.readByte(-120) * 5;
								} else if (~opcode <= -31 && ~opcode > -36) {
									actions[-30 + opcode] = buffer.readString(-128);
									if (actions[opcode - 30].matches(ActionHandler.hiddenText, (byte) 82)) {
										actions[-30 + opcode] = null;
									}
								} else if (opcode == 40) {
									// Opcode 40 reads pairs of (from, to) colors. Values are read
									// unsigned and cast to short, so anything above 32767 is
									// stored as a negative number.
									int count = buffer.readUByte((byte) -50);
									recolorTo = new short[count];
									recolorFrom = new short[count];
									for (int k = 0; ~k > ~count; k++) {
										recolorFrom[k] = (short) buffer.readUnsignedShort(-4853);
										recolorTo[k] = (short) buffer.readUnsignedShort(-4853);
									}
								} else if (opcode == 60) {
									minimapIcon = buffer.readUnsignedShort(-4853);
								} else if (~opcode != -63) {
									if (opcode != 64) {
										if (~opcode == -66) {
											scaleX = buffer.readUnsignedShort(-4853);
										} else if (opcode == 66) {
											scaleY = buffer.readUnsignedShort(-4853);
										} else if (opcode != 67) {
											if (opcode == 68) {
												mapSceneId = buffer.readUnsignedShort(key - 4806);
											} else if (~opcode == -70) {
												blockedSides = buffer.readUByte((byte) -50);
											} else if (opcode != 70) {
												if (opcode != 71) {
													if (opcode != 72) {
														if (~opcode == -74) {
															obstructs = true;
														} else if (opcode != 74) {
															if (opcode == 75) {
																boundingSize = buffer.readUByte((byte) -50);
															} else if (opcode == 77) {
																// Opcode 77 reads a varbit id, a varp id, a count
																// byte, and count + 1 child ids, each 65535 mapped
																// to -1. A count of 2 reads three child ids.
																varbitId = buffer.readUnsignedShort(-4853);
																if (varbitId == 65535) {
																	varbitId = -1;
																}
																varpId = buffer.readUnsignedShort(-4853);
																if (varpId == 65535) {
																	varpId = -1;
																}
																int count = buffer.readUByte((byte) -50);
																childIds = new int[1 + count];
																for (int k = 0; count >= k; k++) {
																	childIds[k] = buffer.readUnsignedShort(-4853);
																	if (childIds[k] == 65535) {
																		childIds[k] = -1;
																	}
																}
															} else if (opcode == 78) {
																// Opcode 78 reads one sound id and a range byte.
																ambientSoundId = buffer.readUnsignedShort(key ^ 0x12da);
																ambientSoundRange = buffer.readUByte((byte) -50);
															} else if (opcode == 79) {
																// Opcode 79 reads the minimum and maximum delay, the
																// range, then a byte count followed by that many
																// sound ids.
																ambientSoundMinDelay = buffer.readUnsignedShort(-4853);
																ambientSoundMaxDelay = buffer.readUnsignedShort(key ^ 0x12da);
																ambientSoundRange = buffer.readUByte((byte) -50);
																int count = buffer.readUByte((byte) -50);
																ambientSounds = new int[count];
																for (int k = 0; k < count; k++) {
																	ambientSounds[k] = buffer.readUnsignedShort(-4853);
																}
															}
														} else {
															skipBlend = true;
														}
													} else {
														translateZ = buffer.readShort(-88);
													}
												} else {
													translateY = buffer.readShort(-49);
												}
											} else {
												// Opcodes 70, 71 and 72 set translateX, translateY
												// and translateZ as signed shorts.
												translateX = buffer.readShort(key ^ 0xffffffaf);
											}
										} else {
											scaleZ = buffer.readUnsignedShort(key ^ 0x12da);
										}
									} else {
										castShadow = false;
									}
								} else {
									mirrored = true;
								}
							} else {
								clipType = 1;
							}
						} else {
							solid = true;
						}
					} else {
						blocksProjectiles = false;
					}
				} else {
					sizeY = buffer.readUByte((byte) -50);
				}
			} else {
				size = buffer.readUByte((byte) -50);
			}
		} else {
			// Opcode 1 reads count entries, each a two-byte model id followed by a one-byte type
			// key, hence the skip of three bytes per entry when a list is already present.
			int count = buffer.readUByte((byte) -50);
			if (~count < -1) {
				if (modelIds != null && !ClientFlags.lowMemory) {
					buffer.position += 3 * count;
				} else {
					variantKeys = new int[count];
					modelIds = new int[count];
					for (int k = 0; ~count < ~k; k++) {
						modelIds[k] = buffer.readUnsignedShort(-4853);
						variantKeys[k] = buffer.readUByte((byte) -50);
					}
				}
			}
		}
		// Counted for every opcode, including the ones that are not handled.
		setCount++;
	}

	/**
	 * Draws every widget in widgets whose parentId equals targetId, recursing into containers, and
	 * returns false if a sprite, font or model it needed was missing (in some cases only when
	 * Definitions.failOnMissing is set). clipLeft and clipBottom act as the right and bottom clip
	 * edges, since recursive calls pass drawX + width and drawY + height for them. When targetId
	 * is -1412584499, the widget in Archive.draggedWidget also matches.
	 */
	public static boolean drawWidgets(Widget[] widgets, int clipLeft, int parentIndex, int targetId, int originX, int clipBottom, int scrollY, int scrollX,
			int hoverIndex, int originY) {
		Rasterizer2D.setClip(originX, originY, clipLeft, clipBottom);
		drawCount++;
		boolean ok = true;
		// Any parentIndex other than -1 returns right after the clip is set. Past this point
		// parentIndex is -1, so every recursive call below passes -1.
		if (parentIndex != -1) {
			return true;
		}
		Widget widget;
		for (int index = 0; widgets.length > index; index++) {
			widget = widgets[index];
			if (widget != null && (~targetId == ~widget.parentId || targetId == -1412584499 && widget == Archive.draggedWidget)) {
				// A contentType above 0 (~x < -1) lets Archive.updateWidget refresh the widget
				// first.
				if (~widget.contentType < -1) {
					Archive.updateWidget(widget, false);
				}
				// The screen position is the parent origin plus the widget's offset, minus the
				// parent's scroll.
				int drawX = -scrollX + (originX + widget.x);
				int alpha = widget.transparency;
				int drawY = -scrollY + (originY + widget.y);
				if (Archive.draggedWidget == widget) {
					// Outside the drag pass, a dragged widget without dragRenderBehaviour is not
					// drawn here; its origin offsets and this array are stored in DrawOffsets,
					// WidgetDrag and DeferredDraw.
					if (targetId != -1412584499 && !widget.dragRenderBehaviour) {
						DrawOffsets.deferredX = -originX + scrollX;
						WidgetDrag.deferredY = -originY + scrollY;
						DeferredDraw.components = widgets;
						continue;
					} else {
						Widget dragWidget = WidgetTree.getDragArea(widget, 100);
						// With no drag area, Archive.draggedWidget is cleared and the widget is
						// drawn at its normal place.
						if (dragWidget == null) {
							Archive.draggedWidget = null;
						} else {
							int mouseX = ArgParser.mouseX;
							int mouseY = MouseState.mouseY;
							// The mouse is shifted by a fixed offset chosen by
							// DisplaySettings.dragArea (0, 1 or 2) before the grab offsets are
							// removed.
							if (~DisplaySettings.dragArea == -1) {
								mouseX -= 4;
								mouseY -= 4;
							}
							if (DisplaySettings.dragArea == 1) {
								mouseY -= 205;
								mouseX -= 553;
							}
							if (DisplaySettings.dragArea == 2) {
								mouseY -= 357;
								mouseX -= 17;
							}
							int localY = mouseY - Archive.dragOffsetY;
							int localX = mouseX - DragOffsets.dragOffsetX;
							int[] dragBounds = LinkedQueue.computeOffsets(dragWidget, (byte) -78);
							// The position is clamped into the drag area: top, then bottom, then
							// left, then right, so an item larger than the area ends up aligned to
							// its bottom and right edges. With an area top of 100 and height 200,
							// a widget height of 50 and localY 280, 330 exceeds 300, so localY
							// becomes 250.
							if (~localY > ~dragBounds[1]) {
								localY = dragBounds[1];
							}
							if (dragBounds[1] - -dragWidget.height < widget.height + localY) {
								localY = -widget.height + dragBounds[1] - -dragWidget.height;
							}
							if (~localX > ~dragBounds[0]) {
								localX = dragBounds[0];
							}
							// widget.id >> 16 (the shift count's low five bits are 16) picks the
							// table, and the low 16 bits of parentId pick the entry.
							Widget dragSource = SubTable.entries[widget.id >> 1716815056][0xffff & widget.parentId];
							if (localX + widget.width > dragWidget.width + dragBounds[0]) {
								localX = dragWidget.width + (dragBounds[0] - widget.width);
							}
							int[] sourceBounds = LinkedQueue.computeOffsets(dragSource, (byte) -78);
							// The clamped position is made relative to the source parent,
							// including its scroll; deltaX and deltaY are then the move away from
							// the widget's own x and y.
							int sourceY = -sourceBounds[1] + localY - -dragSource.scrollY;
							if (!widget.dragRenderBehaviour) {
								alpha = 128;
							}
							int sourceX = dragSource.scrollX + localX - sourceBounds[0];
							int deltaY;
							int deltaX;
							deltaY = -widget.y + sourceY;
							deltaX = sourceX - widget.x;
							// A move within dragDeadZone on both axes, or while widgetDragCycles
							// has not passed dragDeadTime, draws the widget at its original spot
							// unless UiEvents.dragActive is set.
							if (widget.dragDeadZone >= deltaX && ~-widget.dragDeadZone >= ~deltaX && ~widget.dragDeadZone <= ~deltaY && deltaY >= -widget.dragDeadZone
									&& !UiEvents.dragActive) {
								deltaY = 0;
								deltaX = 0;
							} else if (~DragTimer.dragCycles >= ~widget.dragDeadTime && !UiEvents.dragActive) {
								deltaY = 0;
								deltaX = 0;
							}
							drawX += deltaX;
							drawY += deltaY;
						}
					}
				}
				// Only new-format widgets are culled here: they must overlap the current clip and
				// must not be hidden. Old-format widgets always pass this test.
				if ((!widget.isNewFormat || drawX <= Rasterizer2D.clipRight && ~drawY >= ~Rasterizer2D.clipBottom
						&& Rasterizer2D.clipLeft <= widget.width + drawX && Rasterizer2D.clipTop <= drawY - -widget.height)
						&& (!widget.isNewFormat || !WidgetVisibility.isHidden(widget, (byte) -119))) {
					if (~widget.type == -1) {
						// An old-format hidden container is still drawn while matchesCategory
						// holds for index and hoverIndex.
						if (!widget.isNewFormat && WidgetVisibility.isHidden(widget, (byte) -119) && !ObjectDefinition.matchesCategory(index, hoverIndex, (byte) -2)) {
							continue;
						}
						if (!widget.isNewFormat) {
							// scrollY is clamped to at most scrollHeight - height and then to at
							// least 0, so when scrollHeight is below height the result is 0.
							if (~widget.scrollY < ~(-widget.height + widget.scrollHeight)) {
								widget.scrollY = -widget.height + widget.scrollHeight;
							}
							if (widget.scrollY < 0) {
								widget.scrollY = 0;
							}
						}
						// First the widgets in this same array whose parentId is this widget's id
						// are drawn, then the widget's own children array, both clipped to the
						// widget's box.
						ok &= drawWidgets(widgets, drawX + widget.width, -1, widget.id, drawX, widget.height + drawY, widget.scrollY, widget.scrollX,
								hoverIndex, drawY);
						if (widget.children != null) {
							ok &= drawWidgets(widget.children, drawX + widget.width, parentIndex, widget.id, drawX, widget.height + drawY,
									widget.scrollY, widget.scrollX, hoverIndex, drawY);
						}
						// The recursive calls changed the clip, so the parent's clip is set again
						// before the scrollbar and later siblings are drawn.
						Rasterizer2D.setClip(originX, originY, clipLeft, clipBottom);
						if (widget.height < widget.scrollHeight && !widget.isNewFormat) {
							Renderable.drawScrollBar(widget.scrollY, drawX - -widget.width, widget.scrollHeight, (byte) -42, drawY, widget.height);
						}
					}
					// Type 1 draws nothing here, and type 0 passes through the chain below without
					// matching any branch.
					if (widget.type != 1) {
						if (~widget.type == -3) {
							// inventory grid: one item slot per cell
							int slot = 0;
							// height counts rows and width counts columns. Each cell is 32 pixels
							// plus padding, and slot runs row by row; with paddingX 10, column 3
							// starts 126 pixels right of drawX.
							for (int row = 0; ~row > ~widget.height; row++) {
								for (int column = 0; ~widget.width < ~column; column++) {
									int slotX = drawX + (32 - -widget.paddingX) * column;
									int slotY = drawY + row * (32 + widget.paddingY);
									// Only the first 20 slots have per-slot sprite offsets, and
									// only those slots get slot sprites when empty.
									if (slot < 20) {
										slotX += widget.spriteOffsetX[slot];
										slotY += widget.spriteOffsetY[slot];
									}
									// itemIds holds item id + 1, so 0 marks an empty slot.
									if (~widget.itemIds[slot] < -1) {
										int unusedX = 0;
										int unusedY = 0;
										int itemId = -1 + widget.itemIds[slot];
										// A slot is drawn when it lies within 32 pixels of the
										// clip, or when it is the slot being dragged while
										// clickState is non-zero.
										if (slotX > Rasterizer2D.clipLeft - 32
												&& Rasterizer2D.clipRight > slotX
												&& slotY > -32 + Rasterizer2D.clipTop
												&& ~slotY > ~Rasterizer2D.clipBottom
												|| ~GameLogic.clickState != -1 && ScrollBar.dragFromSlot == slot) {
											Sprite sprite;
											if (~MenuBuffer.itemSelected == -2 && RenderSettings.selectedItemSlot == slot
													&& ~IgnoreList.selectedWidget == ~widget.id) {
												sprite = TaskQueue.getItemSprite(false, 0, (byte) 55, itemId,
														widget.itemAmounts[slot], 2);
											} else {
												sprite = TaskQueue.getItemSprite(false, 3153952, (byte) 55, itemId,
														widget.itemAmounts[slot], 1);
											}
											if (sprite != null) {
												if (GameLogic.clickState != 0 && ~slot == ~ScrollBar.dragFromSlot
														&& widget.id == Widget.dragWidgetId) {
													int dragY = -CacheNode.dragStartY + MouseState.mouseY;
													int dragX = -ArgParser.dragOriginX + ArgParser.mouseX;
													// A move of -4 to 4 pixels on an axis counts as
													// none, and no offset at all is applied while
													// FrameTimer.readyFlag is below 5.
													if (dragY < 5 && ~dragY < 4) {
														dragY = 0;
													}
													if (~dragX > -6 && dragX > -5) {
														dragX = 0;
													}
													if (FrameTimer.readyFlag < 5) {
														dragY = 0;
														dragX = 0;
													}
													sprite.drawTranslucent(slotX - -dragX, dragY + slotY, 128);
													if (targetId != -1) {
														// widgets[targetId & 0xffff] is the container that
														// scrolls when the dragged item leaves its clip.
														Widget container = widgets[0xffff & targetId];
														// scroll the container while an item is dragged past its edges
														if (slotY - -dragY < Rasterizer2D.clipTop && container.scrollY > 0) {
															// The scroll step is a third of the overshoot per
															// tick since the last frame (client.ticksSinceDraw), capped at 10 a tick and
															// at the scroll that remains. dragStartY moves by
															// the same amount so the item stays under the
															// cursor. For example, 12 pixels past the top with
															// one tick scrolls by 4.
															int scrollStep = (-dragY + Rasterizer2D.clipTop + -slotY) * client.ticksSinceDraw / 3;
															if (scrollStep > client.ticksSinceDraw * 10) {
																scrollStep = client.ticksSinceDraw * 10;
															}
															if (~container.scrollY > ~scrollStep) {
																scrollStep = container.scrollY;
															}
															CacheNode.dragStartY += scrollStep;
															container.scrollY -= scrollStep;
														}
														// At the bottom edge the step is a third of the
														// item's overshoot past clipBottom per tick, capped
														// at 10 a tick and at the scroll that remains. With
														// one tick and the item 9 pixels past the bottom, it
														// scrolls by 3 and dragStartY drops by 3.
														if (~(slotY + dragY - -32) < ~Rasterizer2D.clipBottom
																&& ~container.scrollY > ~(-container.height + container.scrollHeight)) {
															int scrollStep = client.ticksSinceDraw * (32 + (slotY - -dragY - Rasterizer2D.clipBottom)) / 3;
															if (10 * client.ticksSinceDraw < scrollStep) {
																scrollStep = client.ticksSinceDraw * 10;
															}
															if (~scrollStep < ~(container.scrollHeight - container.height - container.scrollY)) {
																scrollStep = -container.scrollY + -container.height + container.scrollHeight;
															}
															CacheNode.dragStartY -= scrollStep;
															container.scrollY += scrollStep;
														}
													}
												} else if (~CursorTarget.targetType != -1
														&& slot == FriendList.clickedItemSlot
														&& ~ModelPool.clickedWidgetId == ~widget.id) {
													sprite.drawTranslucent(slotX, slotY, 128);
												} else {
													sprite.draw(slotX, slotY);
												}
											} else {
												// Here a missing item sprite always clears ok,
												// without the failOnMissing check that other widget
												// types use.
												ok = false;
											}
										}
									} else if (widget.slotSpriteIds != null && ~slot > -21) {
										Sprite sprite = widget.getSlotSprite(true, slot);
										if (sprite != null) {
											sprite.draw(slotX, slotY);
										} else if (Definitions.failOnMissing) {
											ok = false;
										}
									}
									slot++;
								}
							}
						} else if (widget.type == 3) {
							int fillColor;
							// checkConditions picks the active or the normal color; a hover color
							// replaces it only when that hover color is non-zero.
							if (RegionEntry.checkConditions(widget, (byte) -33)) {
								fillColor = widget.activeColor;
								if (ObjectDefinition.matchesCategory(index, hoverIndex, (byte) -2) && widget.activeHoverColor != 0) {
									fillColor = widget.activeHoverColor;
								}
							} else {
								fillColor = widget.color;
								if (ObjectDefinition.matchesCategory(index, hoverIndex, (byte) -2) && widget.hoverColor != 0) {
									fillColor = widget.hoverColor;
								}
							}
							// An alpha of 0 is opaque; otherwise opacity is 256 - (alpha & 255),
							// so 64 draws at 192.
							if (alpha == 0) {
								if (widget.filled) {
									Rasterizer2D.fillRect(drawX, drawY, widget.width, widget.height, fillColor);
								} else {
									Rasterizer2D.drawRect(drawX, drawY, widget.width, widget.height, fillColor);
								}
							} else if (!widget.filled) {
								Rasterizer2D.drawRectAlpha(drawX, drawY, widget.width, widget.height, fillColor, -(alpha & 255) + 256);
							} else {
								Rasterizer2D.fillRectAlpha(drawX, drawY, widget.width, widget.height, fillColor, -(alpha & 255) + 256);
							}
						} else if (~widget.type == -5) {
							Font textRenderer = widget.getFont(-1);
							if (textRenderer == null) {
								if (Definitions.failOnMissing) {
									ok = false;
								}
							} else {
								GameString textValue = widget.text;
								int colorValue;
								if (!RegionEntry.checkConditions(widget, (byte) -33)) {
									colorValue = widget.color;
									if (ObjectDefinition.matchesCategory(index, hoverIndex, (byte) -2) && widget.hoverColor != 0) {
										colorValue = widget.hoverColor;
									}
								} else {
									colorValue = widget.activeColor;
									if (ObjectDefinition.matchesCategory(index, hoverIndex, (byte) -2) && widget.activeHoverColor != 0) {
										colorValue = widget.activeHoverColor;
									}
									// activeText replaces the text only when it is non-empty.
									if (~widget.activeText.length(-110) < -1) {
										textValue = widget.activeText;
									}
								}
								// A new-format text widget with an itemId shows the item's name,
								// or ItemText.nullName when the item has none.
								if (widget.isNewFormat && ~widget.itemId != 0) {
									ObjectDefinition def = TileCache.loadItemDefinition(true, widget.itemId);
									textValue = def.name;
									if (textValue == null) {
										textValue = ItemText.nullName;
									}
									// The amount is appended when stackable is 1 or the amount is
									// not 1, and never when the amount is -1.
									if ((~def.stackable == -2 || ~widget.itemAmount != -2) && widget.itemAmount != -1) {
										textValue = TileMap.concat(
												new GameString[] { textValue, Widget.amountSeparator, TileMap.formatAmount(30397, widget.itemAmount) },
												(byte) 87);
									}
								}
								if (~widget.id == ~TileCache.continueWidgetId && ~widget.componentIndex == ~Preloader.noSelection) {
									textValue = StatusText.pleaseWait;
									colorValue = widget.color;
								}
								if (Rasterizer2D.pixelsWidth == 479) {
									if (colorValue == 16776960) {
										colorValue = 255;
									}
									if (~colorValue == -49153) {
										colorValue = 16777215;
									}
								}
								// The shadow color is 0 when textShadow is set, and -1 otherwise.
								textRenderer.drawWrapped(InputState.interpolate(widget, 0, textValue), drawX, drawY, widget.width, widget.height, colorValue,
										widget.textShadow ? 0 : -1, widget.horizontalAlignment, widget.verticalAlignment, widget.lineHeight);
							}
						} else if (widget.type == 5) {
							if (widget.isNewFormat) {
								Sprite sprite;
								// ~itemId == 0 means itemId is -1, so the widget's own sprite is
								// used; any other id draws an item sprite.
								if (~widget.itemId == 0) {
									sprite = widget.getSprite(false, parentIndex ^ 0xffffff98);
								} else {
									sprite = TaskQueue.getItemSprite(false, widget.itemShadowColor, (byte) 55, widget.itemId, widget.itemAmount, widget.itemBorder);
								}
								if (sprite == null) {
									if (Definitions.failOnMissing) {
										ok = false;
									}
								} else {
									int fullWidth = sprite.fullWidth;
									int fullHeight = sprite.fullHeight;
									if (!widget.spriteTiling) {
										// scaledW is width over fullWidth in units of 1/4096:
										// width 64 over fullWidth 32 gives 8192, and equal sizes
										// give the 4096 that the tiled path passes.
										int scaledW = 4096 * widget.width / fullWidth;
										if (~widget.spriteAngle == -1) {
											// Without rotation, the sprite is drawn translucent
											// and scaled when alpha is set, plainly at exact size,
											// and scaled otherwise.
											if (~alpha != -1) {
												sprite.drawScaledAlpha(drawX, drawY, widget.width, widget.height, 256 - (alpha & 0xff));
											} else if (widget.width == fullWidth && fullHeight == widget.height) {
												sprite.draw(drawX, drawY);
											} else {
												sprite.drawScaled(drawX, drawY, widget.width, widget.height);
											}
										} else {
											sprite.drawAtScaled(drawX - -(widget.width / 2), drawY + widget.height / 2, widget.spriteAngle, scaledW);
										}
									} else {
										// Tiling intersects the current clip with the widget box,
										// draws whole tiles from the top-left corner, and restores
										// the saved clip afterwards.
										int[] clip = new int[4];
										Rasterizer2D.getClip(clip);
										int left = drawX;
										if (clip[0] > left) {
											left = clip[0];
										}
										int top = drawY;
										int bottom = drawY + widget.height;
										if (top < clip[1]) {
											top = clip[1];
										}
										int right = widget.width + drawX;
										if (right > clip[2]) {
											right = clip[2];
										}
										if (~clip[3] > ~bottom) {
											bottom = clip[3];
										}
										Rasterizer2D.setClip(left, top, right, bottom);
										// Tile counts round up: width 100 with fullWidth 32 needs
										// 4 columns, the last one cut by the clip.
										int tilesX = (widget.width - -fullWidth - 1) / fullWidth;
										int tilesY = (fullHeight + (-1 + widget.height)) / fullHeight;
										for (int tx = 0; ~tx > ~tilesX; tx++) {
											for (int ty = 0; ~tilesY < ~ty; ty++) {
												if (widget.spriteAngle == 0) {
													if (alpha == 0) {
														sprite.draw(drawX - -(fullWidth * tx), drawY - -(ty * fullHeight));
													} else {
														sprite.drawTranslucent(drawX + fullWidth * tx, fullHeight * ty + drawY, 256 + -(0xff & alpha));
													}
												} else {
													sprite.drawAtScaled(tx * fullWidth + drawX + fullWidth / 2, fullHeight / 2 + fullHeight * ty + drawY,
															widget.spriteAngle, 4096);
												}
											}
										}
										Rasterizer2D.restoreClip(clip);
									}
								}
							} else {
								Sprite sprite = widget.getSprite(RegionEntry.checkConditions(widget, (byte) -33), 60);
								if (sprite != null) {
									sprite.draw(drawX, drawY);
								} else if (Definitions.failOnMissing) {
									ok = false;
								}
							}
						} else if (~widget.type == -7) {
							// The variable modelId holds the active or the normal animation id,
							// chosen by checkConditions.
							boolean conditionMet = RegionEntry.checkConditions(widget, (byte) -33);
							int modelId;
							if (conditionMet) {
								modelId = widget.activeAnimation;
							} else {
								modelId = widget.animationId;
							}
							Model model = null;
							int heightOffset = 0;
							// An item model is lifted by half its height, and a missing item model
							// clears ok regardless of failOnMissing.
							if (widget.itemId != -1) {
								ObjectDefinition def = TileCache.loadItemDefinition(true, widget.itemId);
								if (def != null) {
									model = def.getTransformedDefinition(true, widget.itemAmount).getCachedModel(1, 0);
									if (model == null) {
										ok = false;
									} else {
										model.computeBounds();
										heightOffset = model.modelHeight / 2;
									}
								}
							} else if (~widget.modelType != -6) {
								if (modelId != -1) {
									Sequence transform = SequenceLoader.getSequence(2238, modelId);
									model = widget.loadWidgetModel(TimerTask.localPlayer.appearance, -64, conditionMet, widget.animationFrame,
											transform);
									if (model == null && Definitions.failOnMissing) {
										ok = false;
									}
								} else {
									model = widget.loadWidgetModel(TimerTask.localPlayer.appearance, -101, conditionMet, -1, null);
									if (model == null && Definitions.failOnMissing) {
										ok = false;
									}
								}
							} else if (~widget.playerHeadMode != -1) {
								model = TimerTask.localPlayer.getModel(parentIndex + 65);
							} else {
								model = AppearanceDefaults.defaultAppearance.buildModel(null, -1, null, -1, -412250936);
							}
							Rasterizer3D.setCenter(widget.width / 2 + drawX, drawY - -(widget.height / 2));
							// The sin and cos of rotationX times zoom, shifted right by 16 (the
							// low five bits of both counts), give the offsets passed to the
							// projection.
							int sinA = Rasterizer3D.sinTable[widget.rotationX] * widget.zoom >> 326962352;
							int cosA = widget.zoom * Rasterizer3D.cosTable[widget.rotationX] >> 107172880;
							if (model != null) {
								// Old-format widgets ignore rotationZ, the model offsets and
								// orthographic; new-format ones compute the bounds first.
								if (!widget.isNewFormat) {
									model.projectWithRotationAlt(0, widget.rotationY, 0, widget.rotationX, 0, sinA, cosA);
								} else {
									model.computeBounds();
									if (!widget.orthographic) {
										model.projectWithRotationAlt(0, widget.rotationY, widget.rotationZ, widget.rotationX, widget.modelOffsetX, widget.modelOffsetY + sinA + heightOffset,
												cosA - -widget.modelOffsetY);
									} else {
										model.projectWithRotation(0, widget.rotationY, widget.rotationZ, widget.rotationX, widget.modelOffsetX,
												widget.modelOffsetY + (heightOffset + sinA), widget.modelOffsetY + cosA, widget.zoom);
									}
								}
							}
							Rasterizer3D.updateCenterOffsets();
						} else {
							if (~widget.type == -8) {
								Font textRenderer = widget.getFont(-1);
								if (textRenderer == null) {
									if (Definitions.failOnMissing) {
										ok = false;
									}
									// Without a font, the tooltip and line checks for this widget
									// are skipped as well.
									continue;
								}
								int index2 = 0;
								// Same row-by-row slot layout as the inventory grid, but with
								// cells of 115 by 12 pixels plus padding; index2 also advances
								// over empty cells.
								for (int row = 0; ~widget.height < ~row; row++) {
									for (int column = 0; ~column > ~widget.width; column++) {
										if (~widget.itemIds[index2] < -1) {
											ObjectDefinition def = TileCache.loadItemDefinition(true, -1 + widget.itemIds[index2]);
											GameString label = def.name;
											if (label == null) {
												label = ItemText.nullName;
											}
											// Unlike the type 4 text, an amount of -1 is not
											// excluded here.
											if (def.stackable == 1 || widget.itemAmounts[index2] != 1) {
												label = TileMap.concat(
														new GameString[] { label, Widget.amountSeparator,
																TileMap.formatAmount(30397, widget.itemAmounts[index2]) },
														(byte) 95);
											}
											int cellX = (115 + widget.paddingX) * column + drawX;
											int cellY = drawY + row * (widget.paddingY + 12);
											if (widget.horizontalAlignment == 0) {
												textRenderer.drawLeft(label, cellX, cellY, widget.color, !widget.textShadow ? -1 : 0);
											} else if (widget.horizontalAlignment == 1) {
												textRenderer.drawCentered(label, widget.width / 2 + cellX, cellY, widget.color, !widget.textShadow ? -1 : 0);
											} else {
												// Right alignment uses widget.width, not the cell
												// width.
												textRenderer.drawRight(label, -1 + (cellX + widget.width), cellY, widget.color, widget.textShadow ? 0 : -1);
											}
										}
										index2++;
									}
								}
							}
							// The tooltip is drawn only when TooltipState.isTargetMatch holds and
							// ActionHandler.tooltipDelay equals OverlayState.tooltipHoverTime.
							if (~widget.type == -9 && ClickTracker.isTargetMatch(index, 100, hoverIndex) && ActionHandler.tooltipDelay == OverlayState.tooltipHoverTime) {
								// The first pass measures the text: the widest line plus 6, and
								// baseHeight + 1 per line plus 7. Two lines give a height of 2 *
								// (baseHeight + 1) + 7.
								int maxWidth = 0;
								int totalHeight = 0;
								Font tooltipFont = ToolTip.tooltipFont;
								// parentIndex is -1 here, so ~parentIndex and parentIndex + 1 both
								// pass 0 to interpolate.
								GameString text = InputState.interpolate(widget, ~parentIndex, widget.text);
								while (text.length(parentIndex - 40) > 0) {
									int splitAt = text.indexOf(TextTags.lineBreak, (byte) -62);
									GameString head;
									if (~splitAt == 0) {
										head = text;
										text = BitMath.emptyText;
									} else {
										head = text.substring(0, 0, splitAt);
										// The rest of the text resumes four characters after the
										// start of the break.
										text = text.trimTo(4 + splitAt, (byte) -101);
									}
									int lineWidth = tooltipFont.getTextWidth(head);
									if (~maxWidth > ~lineWidth) {
										maxWidth = lineWidth;
									}
									totalHeight += tooltipFont.baseHeight - -1;
								}
								totalHeight += 7;
								// The box sits 5 pixels below the widget, lifted so it ends at
								// clipBottom if needed. Horizontally it ends 5 pixels inside the
								// widget's right edge, is moved right to start at least 5 past
								// drawX, and then left so it ends at clipLeft.
								int boxTop = drawY - -widget.height + 5;
								if (clipBottom < boxTop + totalHeight) {
									boxTop = clipBottom + -totalHeight;
								}
								maxWidth += 6;
								int boxLeft = -5 + drawX + (widget.width - maxWidth);
								if (5 + drawX > boxLeft) {
									boxLeft = drawX - -5;
								}
								if (clipLeft < maxWidth + boxLeft) {
									boxLeft = -maxWidth + clipLeft;
								}
								Rasterizer2D.fillRect(boxLeft, boxTop, maxWidth, totalHeight, 16777120);
								Rasterizer2D.drawRect(boxLeft, boxTop, maxWidth, totalHeight, 0);
								// Lines are drawn 3 pixels in from the box's left side, with the
								// first baseline baseHeight + 2 below its top.
								int lineY = 2 + (tooltipFont.baseHeight + boxTop);
								GameString line = InputState.interpolate(widget, parentIndex + 1, widget.text);
								while (line.length(-90) > 0) {
									int splitAt = line.indexOf(TextTags.lineBreak, (byte) -62);
									GameString line2;
									if (~splitAt != 0) {
										line2 = line.substring(0, 0, splitAt);
										line = line.trimTo(splitAt - -4, (byte) -127);
									} else {
										line2 = line;
										line = BitMath.emptyText;
									}
									tooltipFont.drawLeft(line2, 3 + boxLeft, lineY, 0, -1);
									lineY += 1 + tooltipFont.baseHeight;
								}
							}
							if (widget.type == 9) {
								// ~lineWidth != -2 means lineWidth is not 1; a width of 1 uses
								// drawLine.
								if (~widget.lineWidth != -2) {
									int absW = widget.width >= 0 ? widget.width : -widget.width;
									int absH = widget.height >= 0 ? widget.height : -widget.height;
									// Despite its name, minDim ends up as the larger of the
									// absolute width and height; a zero size draws nothing.
									int minDim = absW;
									if (~absH < ~minDim) {
										minDim = absH;
									}
									if (~minDim != -1) {
										// The step along the longer axis becomes ±65536 in 16.16
										// fixed point, and one of the two steps is negated. The
										// low five bits of the shift counts make the >> below 17,
										// which halves lineWidth: width 100, height 0 and
										// lineWidth 4 give stepX -65536 and bx -2.
										int stepX = (widget.width << -573719344) / minDim;
										int stepY = (widget.height << 2060205456) / minDim;
										if (stepY <= stepX) {
											stepX = -stepX;
										} else {
											stepY = -stepY;
										}
										int ax = stepY * widget.lineWidth >> 552488881;
										int ay = 1 + stepY * widget.lineWidth >> 452884785;
										int bx = stepX * widget.lineWidth >> 136122737;
										int p1x = ax + drawX;
										int by = 1 + widget.lineWidth * stepX >> -218061039;
										int p1y = drawX - ay;
										int p2y = drawX - (-widget.width + ay);
										int p3x = ax + widget.width + drawX;
										int q1x = drawY - -bx;
										int q1y = drawY - by;
										int q2y = drawY + (widget.height + -by);
										int q3y = bx + (widget.height + drawY);
										Rasterizer3D.updateClipping(p1x, p1y, p2y);
										Rasterizer3D.drawFlatTriangle(q1x, q1y, q2y, p1x, p1y, p2y, widget.color);
										Rasterizer3D.updateClipping(p1x, p2y, p3x);
										Rasterizer3D.drawFlatTriangle(q1x, q2y, q3y, p1x, p2y, p3x, widget.color);
									}
								} else {
									Rasterizer2D.drawLine(drawX, drawY, drawX - -widget.width, widget.height + drawY, widget.color);
								}
							}
						}
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Reports whether the models getModel would need for type key are loaded. Without variant
	 * keys, any key other than 10 needs none; with variant keys only the part for the first
	 * matching key is checked, and a key missing from the list returns true.
	 */
	public boolean isLoaded(int unused, int key) {
		if (unused <= 62) {
			isLoaded(-114, 65);
		}
		modelsCheckCount++;
		if (variantKeys == null) {
			if (modelIds == null) {
				return true;
			}
			// ~key != -11 means key != 10.
			if (~key != -11) {
				return true;
			}
			boolean ready = true;
			for (int k = 0; modelIds.length > k; k++) {
				ready &= ModelStore.modelArchive.isLoaded((byte) -125, 0xffff & modelIds[k], 0);
			}
			return ready;
		}
		for (int k = 0; variantKeys.length > k; k++) {
			if (~variantKeys[k] == ~key) {
				return ModelStore.modelArchive.isLoaded((byte) -119, 0xffff & modelIds[k], 0);
			}
		}
		return true;
	}

	/**
	 * A scale of 128 means unscaled, and -1 marks ids that are not set. The five action slots
	 * match opcodes 30 to 34. interactType and boundingSize at -1 are resolved later by
	 * initDefaults.
	 */
	public LocDefinition() {
		scaleZ = 128;
		mirrored = false;
		needsWarp = false;
		ambientSoundId = -1;
		ambientSoundRange = 0;
		solid = false;
		actions = new GameString[5];
		ambientSoundMaxDelay = 0;
		translateX = 0;
		blockedSides = 0;
		minimapIcon = -1;
		decorationOffset = 16;
		elevation = 0;
		translateY = 0;
		varbitId = -1;
		blocksProjectiles = true;
		boundingSize = -1;
		translateZ = 0;
		// Because clipType starts at 2, initDefaults sets boundingSize to 1 unless opcode 17 has
		// set clipType to 0.
		clipType = 2;
		brightness = 0;
		ambientSoundMinDelay = 0;
		scaleY = 128;
		interactType = -1;
		description = TileMap.defaultText;
		size = 1;
		useAltTransform = false;
		scaleX = 128;
		obstructs = false;
		varpId = -1;
	}
}
