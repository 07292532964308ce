/**
 * One index of the data store: the decoded index and the data of its groups. It knows nothing of
 * where the bytes come from; a subclass fetches a missing group through requestFile and hands the
 * packed data to entries.
 *
 * Data layouts this class reads:
 * <pre>
 * container: u8 compression (0 none, 1 bzip2 stream without its 4-byte file header, 2 gzip),
 *            int packed size, [int unpacked size when compressed], the packed bytes.
 *            A group's container is followed by its 2-byte version, which is ignored here.
 * index (inside a container):
 *            int version, u8 flags (bit 0: names present), u16 group count n,
 *            n x u16 group id deltas (ascending ids, the first counted from 0),
 *            [n x int group name hashes], n x int group crcs, n x int group versions,
 *            n x u16 file counts, then per group: count x u16 file id deltas,
 *            [then per group: count x int file name hashes].
 * group (inside a container): a group with one file is that file; otherwise the files follow
 *            each other in index order and the group ends with count x int file sizes.
 * name hash: h = 31 * h + c over the name's bytes, with A-Z taken as a-z.
 * </pre>
 */
public abstract class Archive {
	/** Packed data of each group by group id, as handed over by the subclass; null = absent. */
	public Object[] entries;
	/** Unpacked files by group id and file id. */
	public Object[][] files;
	/**
	 * Group crcs by group id, as read from the index. This class only stores them.
	 */
	public int[] crcs;
	/** Group versions, by group id. */
	public int[] groupVersions;
	/** File count of each group, by group id; 0 means no such group. */
	public int[] groupFileCounts;
	public int archiveVersion;
	/**
	 * Group ids in index order, which is ascending.
	 */
	public int[] groupIds;
	/**
	 * Null when the index has no names. Otherwise -1 for ids with no group.
	 */
	public int[] groupNameHashes;
	/**
	 * File ids by group, in index order.
	 */
	public int[][] fileIds;
	/** Highest file id + 1 of each group. */
	public int[] fileCapacities;
	/**
	 * By group id and file id. -1 where no file has that id. Null when the index has no names.
	 */
	public int[][] fileNameHashes;
	/** Drop a group's packed data once it is unpacked. */
	public boolean discardPacked;
	/** Drop an unpacked file once it has been handed out. */
	public boolean discardUnpacked;

	public static GameString crashCommand;
	public static boolean devMode;
	public static int dragOffsetY;
	public static Widget draggedWidget;
	public static GameString loadingPrefix;
	public static GameString loadingSuffix;
	public static boolean memberFlag;
	public static int queueIndex;
	public static boolean showDebug;
	public static GameString stage50ProgressText;

	public Archive(boolean discardPacked, boolean discardUnpacked) {
		this.discardPacked = discardPacked;
		this.discardUnpacked = discardUnpacked;
	}

	/**
	 * Callers check entries again right after this call, so a subclass may store the data before
	 * returning.
	 */
	public abstract void requestFile(byte guard, int group);

	/** Hook for subclasses that track failed groups; the archive itself keeps no such state. */
	public void markFailed(int group, int check) {
	}

	/** Decodes the index held in the given container. */
	public void applyData(byte[] data, int guard) {
		byte[] index = unpackContainer(data);
		int pos = 0;
		archiveVersion = readInt(index, pos);
		pos += 4;
		int flags = index[pos++] & 0xff;
		boolean named = (flags & 1) != 0;
		int count = readShort(index, pos);
		pos += 2;
		groupIds = new int[count];
		// Ids arrive as deltas. For example, deltas 0, 1, 3 give ids 0, 1, 4, and capacity 5.
		int id = 0;
		int capacity = 0;
		for (int i = 0; i < count; i++) {
			id += readShort(index, pos);
			pos += 2;
			groupIds[i] = id;
			if (id + 1 > capacity) {
				capacity = id + 1;
			}
		}
		// Arrays are indexed by group id. Ids in a gap keep a file count of 0 and so are invalid.
		entries = new Object[capacity];
		files = new Object[capacity][];
		crcs = new int[capacity];
		groupVersions = new int[capacity];
		groupFileCounts = new int[capacity];
		fileIds = new int[capacity][];
		fileCapacities = new int[capacity];
		// Reset, so that applying an unnamed index leaves no names from an earlier one.
		groupNameHashes = null;
		fileNameHashes = null;
		if (named) {
			groupNameHashes = new int[capacity];
			for (int i = 0; i < capacity; i++) {
				groupNameHashes[i] = -1;
			}
			for (int i = 0; i < count; i++) {
				groupNameHashes[groupIds[i]] = readInt(index, pos);
				pos += 4;
			}
		}
		for (int i = 0; i < count; i++) {
			crcs[groupIds[i]] = readInt(index, pos);
			pos += 4;
		}
		for (int i = 0; i < count; i++) {
			groupVersions[groupIds[i]] = readInt(index, pos);
			pos += 4;
		}
		for (int i = 0; i < count; i++) {
			groupFileCounts[groupIds[i]] = readShort(index, pos);
			pos += 2;
		}
		for (int i = 0; i < count; i++) {
			int group = groupIds[i];
			int n = groupFileCounts[group];
			int[] ids = new int[n];
			// File id deltas start again from 0 in each group.
			int fileId = 0;
			int fileCapacity = 0;
			for (int j = 0; j < n; j++) {
				fileId += readShort(index, pos);
				pos += 2;
				ids[j] = fileId;
				if (fileId + 1 > fileCapacity) {
					fileCapacity = fileId + 1;
				}
			}
			fileIds[group] = ids;
			fileCapacities[group] = fileCapacity;
		}
		if (named) {
			fileNameHashes = new int[capacity][];
			for (int i = 0; i < count; i++) {
				int group = groupIds[i];
				// Sized by highest file id + 1, so gaps keep -1.
				int[] hashes = new int[fileCapacities[group]];
				for (int j = 0; j < hashes.length; j++) {
					hashes[j] = -1;
				}
				for (int j = 0; j < groupFileCounts[group]; j++) {
					hashes[fileIds[group][j]] = readInt(index, pos);
					pos += 4;
				}
				fileNameHashes[group] = hashes;
			}
		}
	}

	/**
	 * guard is not read. Null for an invalid id, or when the group is still missing after one
	 * request.
	 */
	public byte[] getFile(int guard, int group, int file) {
		if (!isValid(group, file)) {
			return null;
		}
		// The group may already be unpacked while this file was dropped by discardUnpacked.
		// Unpacking again needs the packed data to still be here.
		if (files[group] == null || files[group][file] == null) {
			if (!unpackGroup(group)) {
				requestFile((byte) -1, group);
				if (!unpackGroup(group)) {
					return null;
				}
			}
		}
		byte[] data = (byte[]) files[group][file];
		// With discardUnpacked, a second call for the same file must unpack or request again.
		if (data != null && discardUnpacked) {
			files[group][file] = null;
		}
		return data;
	}

	/**
	 * keep is not read. Note the argument order: file before group.
	 */
	public byte[] getFile(int file, int group, boolean keep) {
		return getFile(5, group, file);
	}

	/**
	 * A flat id: in an archive of one group it is a file of that group, otherwise it is a group
	 * holding one file.
	 */
	public byte[] getFile(int guard, int id) {
		if (entries == null) {
			return null;
		}
		// An archive with one group numbers its files by the flat id.
		if (entries.length == 1) {
			return getFile(5, 0, id);
		}
		if (id < 0 || id >= entries.length || groupFileCounts[id] != 1) {
			return null;
		}
		return getFile(5, id, fileIds[id][0]);
	}

	public byte[] getFile(GameString fileName, boolean b, int group) {
		int file = lookupFileId(fileName, false, group);
		if (file == -1) {
			return null;
		}
		return getFile(5, group, file);
	}

	public byte[] getFile(GameString groupName, GameString fileName, byte guard) {
		int group = lookupFileId(groupName, (byte) 0);
		if (group == -1) {
			return null;
		}
		return getFile(fileName, false, group);
	}

	/** The id of the group with this name, or -1. */
	public int lookupFileId(GameString groupName, byte guard) {
		if (groupNameHashes == null || groupName == null) {
			return -1;
		}
		int hash = hashName(groupName);
		// A hash shared by two groups returns the lower id.
		for (int i = 0; i < groupIds.length; i++) {
			if (groupNameHashes[groupIds[i]] == hash) {
				return groupIds[i];
			}
		}
		return -1;
	}

	/** The id of the file with this name inside group, or -1. */
	public int lookupFileId(GameString fileName, boolean b, int group) {
		if (fileNameHashes == null || fileName == null || group < 0 || group >= fileNameHashes.length
				|| fileNameHashes[group] == null) {
			return -1;
		}
		int hash = hashName(fileName);
		int[] ids = fileIds[group];
		for (int j = 0; j < ids.length; j++) {
			if (fileNameHashes[group][ids[j]] == hash) {
				return ids[j];
			}
		}
		return -1;
	}

	public int[] getFileIds(byte guard, int group) {
		return fileIds[group];
	}

	public int getFileCount(byte guard, int group) {
		// Highest file id + 1, which can exceed the file count when ids have gaps.
		return fileCapacities[group];
	}

	public int getGroupCount(byte guard) {
		return entries.length;
	}

	/** True when the file's data is here; otherwise its group is requested and false returned. */
	public boolean isLoaded(byte guard, int group, int file) {
		if (!isValid(group, file)) {
			return false;
		}
		if (isPresent(group, file)) {
			return true;
		}
		requestFile((byte) -1, group);
		// Checked again, since requestFile may have stored the data already.
		return isPresent(group, file);
	}

	public boolean isLoaded(GameString groupName, GameString fileName, int guard) {
		int group = lookupFileId(groupName, (byte) 0);
		if (group == -1) {
			return false;
		}
		int file = lookupFileId(fileName, false, group);
		if (file == -1) {
			return false;
		}
		return isLoaded((byte) 0, group, file);
	}

	/** Starts fetching the file's group when it is not here; gives no result. */
	public void requestFile(byte guard, int group, int file) {
		if (isValid(group, file) && !isPresent(group, file)) {
			requestFile((byte) -1, group);
		}
	}

	/** Drops the unpacked files of one group. */
	public void releaseGroup(int group, byte guard) {
		if (files != null && group >= 0 && group < files.length) {
			files[group] = null;
		}
	}

	/** Drops every unpacked file. */
	public void clear(boolean b) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i] = null;
			}
		}
	}

	/** True when every group of the index is here; missing groups are requested. */
	public boolean isComplete(int guard) {
		if (entries == null) {
			return false;
		}
		boolean complete = true;
		for (int group = 0; group < entries.length; group++) {
			// A group that is already unpacked counts as here.
			if (groupFileCounts[group] > 0 && entries[group] == null && files[group] == null) {
				requestFile((byte) -1, group);
				if (entries[group] == null) {
					complete = false;
				}
			}
		}
		return complete;
	}

	public boolean isValid(int group, int file) {
		// A file id inside the range may still be a gap with no file.
		return entries != null && group >= 0 && group < entries.length && groupFileCounts[group] > 0 && file >= 0
				&& file < fileCapacities[group];
	}

	public boolean isPresent(int group, int file) {
		// The group must already be valid. Packed data present counts as present for every file of
		// the group.
		return entries[group] != null || (files[group] != null && files[group][file] != null);
	}

	/** Unpacks a group's data into files; false when the packed data is not here. */
	public boolean unpackGroup(int group) {
		Object packed = entries[group];
		if (packed == null) {
			return false;
		}
		byte[] data = unpackContainer((byte[]) packed);
		int[] ids = fileIds[group];
		if (files[group] == null) {
			// The existing array is reused, so files unpacked earlier stay.
			files[group] = new Object[fileCapacities[group]];
		}
		Object[] groupFiles = files[group];
		// A group of one file has no size table, so the whole container is that file.
		if (ids.length == 1) {
			groupFiles[ids[0]] = data;
		} else {
			// The size table holds the last 4 bytes per file. For example, 3 files in 100 bytes
			// put the table at 88.
			int table = data.length - 4 * ids.length;
			int offset = 0;
			for (int j = 0; j < ids.length; j++) {
				int size = readInt(data, table + 4 * j);
				byte[] file = new byte[size];
				// Files lie back to back from offset 0, in index order.
				System.arraycopy(data, offset, file, 0, size);
				offset += size;
				groupFiles[ids[j]] = file;
			}
		}
		if (discardPacked) {
			entries[group] = null;
		}
		return true;
	}

	public static byte[] unpackContainer(byte[] data) {
		int compression = data[0] & 0xff;
		// The packed size, not counting the container header.
		int size = readInt(data, 1);
		if (compression == 0) {
			byte[] out = new byte[size];
			// An uncompressed container's data starts right after the 5-byte header.
			System.arraycopy(data, 5, out, 0, size);
			return out;
		}
		// A compressed container stores the unpacked length at 5, and its packed bytes start at 9.
		int length = readInt(data, 5);
		byte[] out = new byte[length];
		if (compression == 1) {
			SoundBank.decompress(out, length, data, size, 9);
		} else {
			byte[] gzip = new byte[size];
			System.arraycopy(data, 9, gzip, 0, size);
			Buffer buffer = new Buffer(gzip);
			buffer.position = 0;
			ImageRenderer.actorCache.gunzipInto(buffer, out, 21995);
		}
		return out;
	}

	public static int hashName(GameString name) {
		int hash = 0;
		// Arithmetic wraps on long names. For example, "ab" and "AB" both give 97 * 31 + 98 =
		// 3105.
		for (int i = 0; i < name.length; i++) {
			int c = name.bytes[i] & 0xff;
			if (c >= 'A' && c <= 'Z') {
				c += 'a' - 'A';
			}
			hash = 31 * hash + c;
		}
		return hash;
	}

	public static int readInt(byte[] data, int pos) {
		// Big-endian, with each byte taken unsigned.
		return ((data[pos] & 0xff) << 24) + ((data[pos + 1] & 0xff) << 16) + ((data[pos + 2] & 0xff) << 8)
				+ (data[pos + 3] & 0xff);
	}

	public static int readShort(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff);
	}

	public static void clearStatics(int guard) {
		crashCommand = null;
		draggedWidget = null;
		loadingPrefix = null;
		loadingSuffix = null;
		stage50ProgressText = null;
	}

	/**
	 * The title screen's tick (states 5, 10 and 20): the flames move on one step for each tick,
	 * drawn at the next frame (FlushState.pendingFlush). In state 10 the clicks and keys of the
	 * screen ModalMenu.drawScreen shows: screen 0 its two buttons, screen 2 the username and
	 * password fields with Login and back, screen 3 its one button back.
	 */
	public static void startLoad(client app, boolean flag) {
		// This counts in every title state, before the state check.
		FlushState.pendingFlush++;
		if (GameState.gameState != 10)
			return;
		int x = OutBuffer.clickX;
		int y = MembersFlag.clickY;
		boolean click = FontTable.clickButton == 1;
		if (LoginScreen.screenState == 0) {
			if (click && y >= 271 && y < 311) {
				if (x >= 229 && x < 373)
					LoginScreen.screenState = 2;
				else if (x >= 389 && x < 533)
					LoginScreen.screenState = 3;
			}
		} else if (LoginScreen.screenState == 2) {
			boolean login = false;
			if (click && y >= 255 && y < 285)
				FocusState.selectionMode = y < 270 ? 0 : 1;
			if (click && y >= 301 && y < 341) {
				if (x >= 229 && x < 373)
					login = true;
				else if (x >= 389 && x < 533)
					LoginScreen.screenState = 0;
			}
			// All keys queued since the last tick are handled here.
			while (LoginScreen.screenState == 2 && MillisTimer.pollQueue(1)) {
				int key = ModalMenu.keyCode;
				int c = KeyboardState.keyChar;
				if (FocusState.selectionMode == 0) {
					// Key 85 removes the last character. Input is capped at 12 characters for the
					// username and 20 for the password.
					if (key == 85 && Credentials.username.length(0) > 0)
						Credentials.username = Credentials.username.substring(0, 0, Credentials.username.length(0) - 1);
					// In the username field, 80 and 84 only move to the password field. In the
					// password field, 84 logs in.
					if (key == 80 || key == 84)
						FocusState.selectionMode = 1;
					if ((GameState.isAllowedChar((byte) 121, c) || c == 32) && Credentials.username.length(0) < 12)
						Credentials.username = Credentials.username.append(-1, c);
				} else {
					if (key == 85 && Credentials.password.length(0) > 0)
						Credentials.password = Credentials.password.substring(0, 0, Credentials.password.length(0) - 1);
					if (key == 80)
						FocusState.selectionMode = 0;
					if (key == 84)
						login = true;
					if (ObjectDefinition.isPrintableChar(0, c) && Credentials.password.length(0) < 20)
						Credentials.password = Credentials.password.append(-1, c);
				}
			}
			if (login) {
				// Only the username is trimmed before the empty check. The password is kept as
				// typed.
				Credentials.username = Credentials.username.trim(0);
				if (Credentials.username.length(0) == 0)
					LabelHolder.setLabels(BitMath.emptyText, BitMath.emptyText, ObjectDefinition.promptUsername, 0);
				else if (Credentials.password.length(0) == 0)
					LabelHolder.setLabels(BitMath.emptyText, BitMath.emptyText, Scrollable.currentLabel, 0);
				else {
					LabelHolder.setLabels(BitMath.emptyText, BitMath.emptyText, BitMath.emptyText, 0);
					LoginScreen.stage = 0;
					RetryNode.pendingCount = 0;
					// Counters are reset before state 20 starts the login.
					NodeTable.setGameState((byte) -119, 20);
				}
			}
		} else if (LoginScreen.screenState == 3) {
			if (click && x >= 309 && x < 453 && y >= 301 && y < 341)
				LoginScreen.screenState = 0;
		}
		// keys typed on the other screens are dropped
		while (LoginScreen.screenState != 2 && MillisTimer.pollQueue(1)) {
		}
	}

	/**
	 * Fills a widget whose text comes from the client (contentType above 0) before it is drawn:
	 * 1 to 200 the names on the friends list, 301 to 500 the worlds they are on (0 offline),
	 * 501 to 600 the names on the ignore list; a row past the list's end shows nothing.
	 */
	public static void updateWidget(Widget widget, boolean flag) {
		int type = widget.contentType;
		if (type >= 1 && type <= 200) {
			int row = type - 1;
			// a friend added in this session is known by its name's hash alone until the server names it
			widget.text = row >= FileRequest.friendCount ? BitMath.emptyText : ServerConnection.friendNames[row] != null
					? ServerConnection.friendNames[row] : LabelTable.base37ToName((byte) -54, ArchiveCleaner.friendHashes[row]).formatName(-98);
		} else if (type >= 301 && type <= 500) {
			int row = type - 301;
			widget.text = row < FileRequest.friendCount ? FormatUtil.fromInt(ModelBuilder.friendWorlds[row], 2218) : BitMath.emptyText;
		} else if (type >= 501 && type <= 600) {
			int row = type - 501;
			widget.text = row < WindowFocus.ignoreCount
					? LabelTable.base37ToName((byte) -54, RuntimeExceptionWrapper.ignoreList[row]).formatName(-98)
					: BitMath.emptyText;
		}
	}
}
