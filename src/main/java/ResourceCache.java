/**
 * Provides a doubly linked list node (`next`, `prev`, `key`) that can check and remove its own
 * membership. A non-null `prev` marks a linked node. The class also holds static helpers that null
 * out map-building arrays held elsewhere, clear its own static data, install the two archive
 * stores and the LZMA flag, build a cached archive for a cache index, and decode sprites from an
 * archive. Several methods take a guard argument that, past a threshold, triggers one of these
 * helpers as a side effect.
 */
public class ResourceCache {
	public static int sizeTable[];
	public static int indexTable[];
	public static int zoneBaseX;

	/**
	 * Nulls the per-tile map arrays held by other classes; `subCache` is also cleared unless `i`
	 * is -12761.
	 */
	public static void clearMapData(int i) {
		clearMapDataCount++;
		MusicPlayer.tileShadows = null;
		ShadeBuffer.hueSums = null;
		TerrainState.lightValues = null;
		CacheFile.sumG = null;
		ByteStream.sumB = null;
		if (i != -12761) {
			subCache = null;
		}
		OverlayDefinition.heights = null;
		ActorCache.underlayIds = null;
		ServerScript.tileShapes = null;
		ServerLink.chromaSums = null;
		FlagHolderA.counts = null;
		OverlayData.overlayIds = null;
		Clock.tileRotations = null;
	}

	/**
	 * Does nothing when `prev` is null. Otherwise it splices the node out, which needs `next` to
	 * be non-null too, and clears both links so a second call is a no-op. A negative `i` also runs
	 * `clearMapData(14)`.
	 */
	public void unlink(int i) {
		unlinkCount++;
		if (prev != null) {
			prev.next = next;
			next.prev = prev;
			prev = null;
			if (i < 0) {
				clearMapData(14);
			}
			next = null;
		}
	}

	/**
	 * A guard above -23 also calls `setStores` with nulls. This empties both stores and clears the
	 * LZMA flag; guard 123 skips its map clearing.
	 */
	public static void clearStatics(byte guard) {
		usernamePrompt = null;
		sizeTable = null;
		rulesViolation = null;
		usernameLabel = null;
		mapEdgeLabel = null;
		messageTypes = null;
		archive = null;
		if (guard > -23) {
			setStores(false, null, null, (byte) 123);
		}
		subCache = null;
		indexTable = null;
		Node.cacheFile = null;
	}

	/**
	 * True exactly when `prev` is set. A guard above -87 also calls `createFileStore` as a side
	 * effect before returning true.
	 */
	public boolean isLinked(byte guard) {
		isLinkedCount++;
		if (prev == null) {
			return false;
		}
		if (guard > -87) {
			createFileStore((byte) 12, -74, false, true, true);
		}
		return true;
	}

	/**
	 * A disk-backed `SoundMixer` is built only when `Node.cacheFile` exists; otherwise `null` is
	 * passed to the `CachedArchive`. Any guard other than -61 first resets the stores.
	 */
	public static CachedArchive createFileStore(byte guard, int i, boolean paused, boolean compress, boolean allowupdate) {
		createFileStoreCount++;
		if (guard != -61) {
			setStores(true, null, null, (byte) 107);
		}
		SoundMixer mixer = null;
		if (Node.cacheFile != null) {
			mixer = new SoundMixer(i, Node.cacheFile, CacheIndexes.cacheFiles[i], 1000000);
		}
		return new CachedArchive(mixer, MemorySettings.cacheStore, i, compress, paused, allowupdate);
	}

	/**
	 * Returns null without any lookup unless the guard is -28 or less. Otherwise it resolves a
	 * group id from `groupName`, fetches `fileName` from that group and decodes the bytes into
	 * sprites.
	 */
	public static IndexedSprite[] loadSprites(Archive store, GameString groupName, byte guard, GameString fileName) {
		try {
			if (guard <= -28) {
				loadSpritesCount++;
				int groupId = store.lookupFileId(groupName, (byte) 89);
				byte[] data = store.getFile(fileName, false, groupId);
				return SpriteLoader.decodeSprites(data, groupId, store, -126);
			} else {
				return null;
			}

		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception, (new StringBuilder()).append("vc.SB(").append(store != null ? "{...}" : "null").append(',').append(groupName != null ? "{...}" : "null").append(',').append(guard).append(',').append(fileName != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * When the guard is 14 or less, map arrays are cleared before the two stores and the LZMA flag
	 * are assigned.
	 */
	public static void setStores(boolean useLZMA, Archive file_store, Archive file_store_2, byte guard) {
		try {
			if (guard <= 14) {
				clearMapData(114);
			}
			ChatLog.store = file_store_2;
			setStoresCount++;
			CursorSet.archive = file_store;
			DownloadRequest.useLZMA = useLZMA;
		} catch (RuntimeException runtimeexception) {
			throw GameString.wrapException(runtimeexception, (new StringBuilder()).append("vc.QB(").append(useLZMA).append(',').append(file_store != null ? "{...}" : "null").append(',').append(file_store_2 != null ? "{...}" : "null").append(',').append(guard).append(')').toString());
		}
	}

	public static GameString usernamePrompt = ActionHandler.createEncodedText("Username: ", -91);
	public static long timestamp = 0L;
	public ResourceCache next;
	public ResourceCache prev;
	public long key;
	public static int zero = 0;
	public static int messageSender;
	public static GameString rulesViolation = ActionHandler.createEncodedText("Regeln versto-8en hat)3", -101);
	public static int clearMapDataCount;
	public static int messageTypes[];
	public static GameString usernameLabel;
	public static int loadSpritesCount;
	public static int setStoresCount;
	public static int createFileStoreCount;
	public static int unlinkCount;
	public static CacheableNode subCache;
	public static int isLinkedCount;
	public static GameString mapEdgeLabel;
	public static Archive archive;
	static {
		messageSender = 0;
		messageTypes = new int[100];
		usernameLabel = usernamePrompt;
		sizeTable = new int[50];
		mapEdgeLabel = ActionHandler.createEncodedText("mapedge", -100);
	}

	public static int[] blurBuffer = new int[32768];
	public static int[] cachedColors;
	public static Buffer masterIndexBuffer;
	public static Archive spriteArchive;
	public static LoginCache tertiaryCache = new LoginCache(64);

	public static class Entry {
	}

	/**
	 * True only for the character codes '0' to '9'; `guard` is ignored.
	 */
	public static boolean isDigitCode(int keyChar, int guard) {
		return keyChar >= '0' && keyChar <= '9';
	}
}
