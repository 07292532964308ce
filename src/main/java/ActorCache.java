/*
 * Groups static decoding and lookup helpers around shared class-level state. A bit-packed player
 * stream read from GameString.inBuffer fills TileInfo.players and the updateIndices queue. Archive
 * name lookups feed font loading, and terrain helpers smooth hash-based heights and rotate tile
 * corners. One instance method inflates gzip data with an Inflater kept on the instance and reset
 * after each use. Labels and the login cache are built once in the static initializer, and
 * releaseResources nulls these shared references.
 */
import java.util.zip.Inflater;

public class ActorCache {

	public ActorCache() {
		this(-1, 1000000, 1000000);
	}

	public ActorCache(int worldType, int songDataLength, int mapType) {
	}

	/**
	 * Tests bit 21 of value, so 0x200000 gives true and 0x100000 gives false.
	 */
	public static boolean isBitSet(int guard, int value) {
		isBitSetCalls++;
		// throws ArithmeticException when the divisor comes out as zero
		int unusedGuard = 22 % ((guard - -82) / 36);
		if ((1 & value >> 21) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads entries until fewer than 11 bits remain or index 2047 appears. Each entry is read in a
	 * fixed order: index, 1-bit flag, 5-bit y, 3-bit direction, 5-bit x, 1-bit update flag.
	 * Reordering these reads misaligns every later entry. finishBitAccess runs once, after the
	 * loop.
	 */
	public static void readNewPlayers(int guard) {
		if (guard != 32) {
			labelArray = null;
		}
		loadSoundSlotsCalls++;
		while (GameString.inBuffer.bitsAvailable(ClientState.packetSize, (byte) -97) >= 11) {
			int index = GameString.inBuffer.readBits(11, (byte) 101);
			if (index == 2047) {
				break;
			}
			boolean loaded = false;
			// Only an empty slot gets a new Player, which decodes any cached appearance at once;
			// only such new players take the direction as their rotation.
			if (TileInfo.players[index] == null) {
				TileInfo.players[index] = new Player();
				loaded = true;
				if (AppearanceSource.appearances[index] != null) {
					TileInfo.players[index].decodeAppearance(false, AppearanceSource.appearances[index]);
				}
			}
			MusicPlayer.localPlayerIndices[Actor.playerCount++] = index;
			Player localActor = TileInfo.players[index];
			localActor.faceDir = FrameCounter.gameCycle;
			int pos = GameString.inBuffer.readBits(1, (byte) 108);
			int y = GameString.inBuffer.readBits(5, (byte) 115);
			int hitY = (Preloader.directionTable[GameString.inBuffer.readBits(3, (byte) 115)]);
			if (loaded) {
				localActor.rotation = hitY;
			}
			// The 5-bit offsets are two's complement: raw 16..31 map to -16..-1, so raw 20 becomes
			// -12.
			if (y > 15) {
				y -= 32;
			}
			int x = GameString.inBuffer.readBits(5, (byte) 122);
			if (x > 15) {
				x -= 32;
			}
			int move = GameString.inBuffer.readBits(1, (byte) 109);
			if (move == 1) {
				// updateIndices has 2048 slots, one per possible 11-bit index.
				updateIndices[ClickTracker.updateListSize++] = index;
			}
			localActor.setPosition((TimerTask.localPlayer.tileX[0] + x), pos == 1, 101, (TimerTask.localPlayer.tileY[0] + y));
		}
		GameString.inBuffer.finishBitAccess((byte) 102);
	}

	public static void releaseResources(byte i) {
		underlayIds = null;
		inputLabel = null;
		// throws ArithmeticException when the divisor comes out as zero
		int unusedGuard = -109 / ((i - 23) / 34);
		fromLabel = null;
		loginCache = null;
		updateIndices = null;
		labelArray = null;
		cachedModel = null;
	}

	/**
	 * Resolves componentClass to a group id and componentName to a file id within it, then passes
	 * tile ^ 0xfffff801 on, so the expected -2048 becomes 1. Other tiles first trigger a discarded
	 * computeNoiseHeight call. RuntimeExceptions are rewrapped, showing only whether each argument
	 * was null.
	 */
	public static Font loadFont(int tile, Archive archive, GameString componentName, GameString componentClass) {
		try {
			int classIndex = archive.lookupFileId(componentClass, (byte) -104);
			buildTerrainTileCalls++;
			int componentIndex = archive.lookupFileId(componentName, false, classIndex);
			if (tile != -2048) {
				computeNoiseHeight(true, 79, 63);
			}
			return GameLogic.loadFont(classIndex, componentIndex, (tile ^ 0xfffff801), archive);
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, "oa.D(" + tile + ',' + (archive != null ? "{...}" : "null") + ','
					+ (componentName != null ? "{...}" : "null") + ',' + (componentClass != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Weights the 3x3 neighbourhood: corners 1/16, sides 1/8, centre 1/4, summing to one. With
	 * every hash 80: 320/16 + 80/4 + 320/8 = 20 + 20 + 40 = 80. Each group is truncated
	 * separately.
	 */
	public static int computeNoiseHeight(boolean b, int x, int y) {
		computeNoiseHeightCalls++;
		if (!b) {
			computeNoiseHeight(true, -109, 75);
		}
		int edges = IntLookupTable.hashKey(x - 1, y - 1, (byte) -106) + IntLookupTable.hashKey(x + 1, y - 1, (byte) -120) + IntLookupTable.hashKey(x - 1, y + 1, (byte) -111) + IntLookupTable.hashKey(x + 1, y + 1, (byte) -76);
		int sides = (IntLookupTable.hashKey(x - 1, y, (byte) -89) + IntLookupTable.hashKey(x + 1, y, (byte) -66) + IntLookupTable.hashKey(x, y - 1, (byte) -61) + IntLookupTable.hashKey(x, y + 1, (byte) -78));
		int center = IntLookupTable.hashKey(x, y, (byte) -122);
		return edges / 16 + center / 4 + sides / 8;
	}

	/**
	 * Masks modifier to quarter turns 0..3 within an 8-wide grid: 0 gives x, 1 gives 7 - y, 2
	 * gives 7 - x, 3 gives y. Modifier 5 masks to 1, so y = 2 returns 5.
	 */
	public static int rotateCorner(int i, int modifier, int x, int y) {
		modifier &= 3;
		if (i != 11873) {
			cachedModel = null;
		}
		rotateCornerCalls++;
		if (modifier == 0) {
			return x;
		}
		if (modifier == 1) {
			return -y + 7;
		}
		if (modifier == 2) {
			return 7 - x;
		}
		return y;
	}

	/**
	 * Does nothing unless guard is 21995. The nowrap Inflater expects raw deflate data, so the
	 * gzip framing is stepped over by hand: with position 0 and a 100-byte payload it inflates 82
	 * bytes from offset 10. Reset runs on success and failure so the inflater can be reused.
	 */
	public void gunzipInto(Buffer buffer, byte[] output, int guard) {
		try {
			if (guard == 21995) {
				gunzipIntoCalls++;
				// gzip magic bytes 0x1f 0x8b
				if (buffer.payload[buffer.position] != 31 || buffer.payload[buffer.position + 1] != -117) {
					throw new RuntimeException("Invalid GZIP header!");
				}
				if (inflater == null) {
					inflater = new Inflater(true);
				}
				try {
					// skips the 10-byte gzip header and the 8-byte trailer
					inflater.setInput(buffer.payload, 10 + buffer.position, -8 - (buffer.position + 10 - buffer.payload.length));
					inflater.inflate(output);
				} catch (Exception exception) {
					inflater.reset();
					throw new RuntimeException("Invalid GZIP compressed data!");
				}
				inflater.reset();
			}
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, "oa.B(" + (buffer != null ? "{...}" : "null") + ','
					+ (output != null ? "{...}" : "null") + ',' + guard + ')');
		}
	}

	public static byte[][][] underlayIds;

	public static GameString inputLabel;

	public static int isBitSetCalls;

	public static int unusedCounter1111;

	public static int loadSoundSlotsCalls;

	public static CachedModel cachedModel;

	public static int buildTerrainTileCalls;

	public static LoginCache loginCache;

	public static int computeNoiseHeightCalls;

	public static int rotateCornerCalls;

	public static int calls437Unused;

	public static int gunzipIntoCalls;

	public static int[] updateIndices = new int[2048];

	public Inflater inflater;

	public static GameString fromLabel;

	public static GameString[] labelArray;

	static {
		loginCache = new LoginCache(30);
		inputLabel = ActionHandler.createEncodedText("Lade Eingabe)2Steuerungsprogramm)3)3)3", -113);
		fromLabel = ActionHandler.createEncodedText("Von:", -91);
	}

	public static SceneNode emptyNode;
	public static int packet221Count;
}
