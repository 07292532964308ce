/**
 * Holds per-instance decoder state in fixed-size tables allocated by the constructor: six
 * 258-entry code tables, 18002-entry selector arrays, 256-entry symbol maps and 4096-byte buffers.
 * Static helpers and labels sit beside it. copyBytes returns a source-length array whose first
 * length - offset bytes come from offset, leaving the tail zero. loadMapData returns the
 * ResourceHolder.loginCache entry for engineRevision when one exists. Otherwise it builds a
 * CachedResource, decoding archive data only if the file exists, sets flags 31 and caches it, so
 * absent files are cached too. releaseResources clears colorTag and clientVarps only for argument
 * 120.
 */
public class ConnectAttempts {

	public byte[] inputBuffer;

	public static int unusedCounter1275;

	public static GameString colorTag;

	public static int copyBytesCalls;

	public static int unusedCounter1278 = 0;

	public int[] charCounts;

	public int origIndex;

	public byte[] bwtBuffer;

	public byte[][] codeLengths;

	public static int zoneBaseY;

	public static int loadMapDataCalls;

	public int[] cumulative;

	public int[][] base;

	public int blockCount;

	public static GameString serverError;

	public boolean[] usedSymbols;

	public int[] minLens;

	public int unusedCounter1291;

	public boolean[] usedGroups;

	public int unusedCounter1293;

	public static int unusedCounter1294;

	public byte[] selector;

	public int unusedCounter1296;

	public static GameString redstoneName;

	public int unusedCounter1298;

	public int unusedCounter1299;

	public static int[] clientVarps;

	public static Archive archiveA;

	public int unusedCounter1302;

	public int[][] limit;

	public int unusedCounter1304;

	public int[][] codeLength;

	public int unusedCounter1306;

	public byte randomised;

	public static Archive archiveB;

	public int unusedCounter1309;

	public int[] mtfBase;

	public int unusedCounter1311;

	public int unusedCounter1312;

	public byte[] blockData;

	public static GameString doubleColon;

	public int unusedCounter1316;

	public byte[] seqToUnseq;

	public static GameString errorLabel;

	public int unusedCounter1319;

	public static byte[] copyBytes(byte[] source, int offset) {
		copyBytesCalls++;
		byte[] dest = new byte[source.length];
		ArrayUtils.copyByteRange(source, offset, dest, 0, source.length - offset);
		return dest;
	}

	public static CachedResource loadMapData(int engineRevision, byte b) {
		loadMapDataCalls++;
		CachedResource cachedResource = ((CachedResource) ResourceHolder.loginCache.getEntry(false, engineRevision));
		if (cachedResource != null) {
			return cachedResource;
		}
		// throws ArithmeticException when the divisor comes out as zero
		int unusedGuard = 120 / ((-32 - b) / 44);
		byte[] resourceData = (ArchiveHolder.archive.getFile(5, 4, engineRevision));
		cachedResource = new CachedResource();
		if (resourceData != null) {
			cachedResource.decode(new Buffer(resourceData), (byte) -85, engineRevision);
		}
		cachedResource.setFlags(31);
		ResourceHolder.loginCache.putEntry(0, cachedResource, engineRevision);
		return cachedResource;
	}

	public static void releaseResources(byte crashed) {
		archiveA = null;
		errorLabel = null;
		redstoneName = null;
		archiveB = null;
		doubleColon = null;
		serverError = null;
		if (crashed == 120) {
			colorTag = null;
			clientVarps = null;
		}
	}

	public ConnectAttempts() {
		usedSymbols = new boolean[256];
		inputBuffer = new byte[4096];
		blockCount = 0;
		charCounts = new int[256];
		limit = new int[6][258];
		codeLength = new int[6][258];
		selector = new byte[18002];
		usedGroups = new boolean[16];
		minLens = new int[6];
		cumulative = new int[257];
		selectorsMtf = new byte[18002];
		codeLengths = new byte[6][258];
		seqToUnseq = new byte[256];
		base = new int[6][258];
		mtfBase = new int[16];
	}

	public byte[] selectorsMtf;

	static {
		colorTag = (ActionHandler.createEncodedText("<col=ffff00>", -89));
		serverError = ActionHandler.createEncodedText("Unexpected server response", -90);
		redstoneName = (ActionHandler.createEncodedText("redstone1", -81));
		unusedCounter1294 = 0;
		clientVarps = new int[2000];
		doubleColon = ActionHandler.createEncodedText("::", -80);
		errorLabel = serverError;
	}

	public static int attempts;



	public static GameString openBracketText;

	// Decoder state not covered by the fields above.
	public byte[] mtf = new byte[4096];

	public byte[] outputBuffer;

	public int availableOut;

	public int bitBuffer;

	public int bitsLive;

	public int inputOffset;

	public int totalIn;

	public int blockSize100k;

	public int blockLength;

	public int inUseCount;

	public int runLength;

	public byte runValue;

	public int currentByte;

	public int tPos;

	public int usedCount;
}
