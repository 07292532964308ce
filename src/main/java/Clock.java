/**
 * Holds static text labels, tile arrays and call counters, plus loose helpers. getAdjustedTime
 * returns a clock that does not run backwards by adding up any backward jumps of the system time.
 * loadCachedBytes hands a file's bytes to a receiver, taking them from a queued matching request
 * if one is there and otherwise reading them through the mixer. loadNamedSprite turns two names
 * into archive ids and passes them to loadTexture, and createBuffer copies a byte range without
 * its zero bytes. clearTextures releases the static labels and tables.
 */
public class Clock {
	public static int baseOffset = 0;
	public static GameString loadingLabel = ActionHandler.createEncodedText("(Y", -110);
	public static GameString ruleLabel = ActionHandler.createEncodedText("as it was used to break our rules)3", -108);
	public static LinkedQueue textureSets;
	public static GameString textureLabel;
	public static GameString waveLabel;
	public static GameString objectNamePrompt;
	public static GameString objectPrompt;
	public static GameString activeLabel;
	public static byte[][][] tileFlags;
	public static int bufferCalls;
	public static int fetchCalls;
	public static int checkCalls;
	public static int byteBufCalls;
	public static int timeCalls;
	public static int unusedCount;
	public static int setCalls;
	public static int createCalls;

	static {
		objectPrompt = ActionHandler.createEncodedText("Lade Texturen )2 ", -94);
		activeLabel = ruleLabel;
		textureSets = new LinkedQueue();
		objectNamePrompt = ActionHandler.createEncodedText("Enter object name", -118);
		textureLabel = ActionHandler.createEncodedText("welle2:", -126);
		waveLabel = objectNamePrompt;
	}

	public static void setScene(TileMap scene, int i) {
		ArchiveCleaner.tileMap = scene;
		setCalls++;
		if (i != -13762)
			loadCachedBytes(null, 22, (byte) -89, null);
	}

	/**
	 * Creates the class named DefaultMouseWheel by reflection. Any Throwable (class not found,
	 * failed cast or failed constructor) gives null, so callers must handle null.
	 */
	public static SubValidator createDefault(int code) {
		if (code != -18839)
			tileFlags = null;
		createCalls++;
		try {
			return (SubValidator) Class.forName("DefaultMouseWheel").newInstance();
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The first name gives a group id, and the second name gives a file id inside that group.
	 * Passing -5577 makes loadTexture skip its setScene branch. A RuntimeException is rethrown
	 * wrapped, with each argument shown as null or "{...}".
	 */
	public static Sprite loadNamedSprite(int i, GameString bodyName, GameString maybeHeadGender, Archive archive) {
		try {
			fetchCalls++;
			int fileId = archive.lookupFileId(maybeHeadGender, (byte) 100);
			if (i >= -21)
				Clock.objectNamePrompt = null;
			return loadTexture(-5577, fileId, archive, archive.lookupFileId(bodyName, false, fileId));
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, "e.F(" + i + ',' + (bodyName != null ? "{...}" : "null") + ',' + (maybeHeadGender != null ? "{...}" : "null") + ',' + (archive != null ? "{...}" : "null") + ')');
		}
	}

	public static void clearTextures(int i) {
		tileFlags = null;
		int scratch = 12 % ((2 - i) / 36);
		waveLabel = null;
		loadingLabel = null;
		ruleLabel = null;
		textureSets = null;
		textureLabel = null;
		objectNamePrompt = null;
		objectPrompt = null;
		activeLabel = null;
	}

	/**
	 * Example: lastTime 1000 and now 900 add 100 to the offset, so the result is 900 + 100 = 1000,
	 * not 900. The method is synchronized, so callers read and update lastTime and the offset
	 * together.
	 */
	public static synchronized long getAdjustedTime(int check) {
		if (check != -5321)
			loadNamedSprite(-49, null, null, null);
		long currentTimeMillis = System.currentTimeMillis();
		// Accumulate backwards clock jumps so the returned time never decreases.
		if (FrameTimer.lastTime > currentTimeMillis)
			CacheableNode.timeOffset += FrameTimer.lastTime - currentTimeMillis;
		FrameTimer.lastTime = currentTimeMillis;
		timeCalls++;
		return currentTimeMillis - -CacheableNode.timeOffset;
	}

	public static void loadCachedBytes(SoundMixer mixer, int fileId, byte flags, CachedArchive receiver) {
		try {
			bufferCalls++;
			byte[] data = null;
			// The queue is locked only for the scan, and the receiver is called after the lock is
			// released.
			synchronized (IoQueues.requestQueue) {
				for (FileRequest request = (FileRequest) IoQueues.requestQueue.first(-1); request != null; request = (FileRequest) IoQueues.requestQueue.next(1)) {
					// A request matches only if its key equals fileId, its store is this same
					// mixer object, and its type is 0 (~type == -1).
					if ((long) fileId == request.key && mixer == request.store && ~request.type == -1) {
						data = request.data;
						break;
					}
				}
			}
			if (data != null)
				receiver.onFileReceived(fileId, data, mixer, 0, true);
			else {
				int scratch = -110 / ((12 - flags) / 43);
				// With no matching queued request, the bytes are read directly from the mixer.
				receiver.onFileReceived(fileId, mixer.read(0, fileId), mixer, 0, true);
			}
		} catch (RuntimeException e) {
			throw GameString.wrapException(e, "e.B(" + (mixer != null ? "{...}" : "null") + ',' + fileId + ',' + flags + ',' + (receiver != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * The byte array gets the full length, but length counts only the non-zero bytes copied.
	 * Example: source {5,0,7}, start 0, length 3 gives bytes {5,7,0} and length 2.
	 */
	public static GameString createBuffer(int start, byte[] source, int scale, int length) {
		byteBufCalls++;
		GameString buffer = new GameString();
		buffer.length = 0;
		buffer.bytes = new byte[length];
		// Copy the range, skipping zero bytes.
		for (int i3 = start; start - -length > i3; i3++) {
			if (source[i3] != 0)
				buffer.bytes[buffer.length++] = source[i3];
		}
		int unused = -120 % ((18 - scale) / 42);
		return buffer;
	}

	public static Sprite loadTexture(int check, int fileId, Archive archive, int key) {
		checkCalls++;
		if (check != -5577)
			setScene(null, -34);
		// A false result from ChatLog.loadSprite means no sprite, so null is returned before
		// createSprite runs.
		if (!ChatLog.loadSprite(key, (byte) 0, fileId, archive))
			return null;
		return SoundMixer.createSprite(96);
	}

	public static LinkedQueue completedQueue = new LinkedQueue();
	public static GameString defaultTextB;
	public static int keyReadIndex;
	public static byte[][][] tileRotations;
}
