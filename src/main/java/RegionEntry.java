/**
 * Carries one region entry's coordinates, flags and references, alongside static helpers that act
 * on shared client state: tile flags and tile data read from a byte array, a queue of pending
 * spawn records, the client variable array and a queue of text entries. The instance part only
 * holds data. The statics read and write the queues and arrays they name, and several of them
 * count their calls in static counters.
 */
public class RegionEntry extends ResourceCache
{
	public static void clearStaticCaches(boolean inStaticLoader)
	{
		emptyText = null;
		// loadRegion runs only from the static loader, and it runs before the archive fields are
		// dropped.
		if (inStaticLoader)
			loadRegion(-12, -20, null, -31, null, -128, -5);
		regionArchive = null;
		cacheArchive = null;
		archive = null;
		errorText = null;
		backgroundName = null;
		scratch = null;
	}

	/**
	 * Unlinks every textQueue entry whose key's top 16 bits equal listType. That field is read
	 * unsigned, so a listType outside 0..65535 removes nothing.
	 */
	public static void expireEntries(int listType, byte warp)
	{
		ResourceCache entry = CursorSet.textQueue.first(true);
		int unused = 89 % ((warp - 61) / 39);

		while (entry != null)
		{
			// A long shifted by 224431344 is shifted by 48: the top 16 bits of the key
			if (listType == (0xffffL & entry.key >> 224431344))
				entry.unlink(40);
			entry = CursorSet.textQueue.next(-20300);
		}
		removeCallCount++;
	}
	public static GameString backgroundName = ActionHandler.createEncodedText("backleft2", -127);
	public ImageFactory imageFactory;
	public int minX;
	public int minY;

	public int entryX;
	public int entryY;
	public int entryWidth;
	public int entryHeight;
	public int maskValue;
	public int cacheX;
	public int cacheY;
	public int cacheLevel;
	public int sourceX;
	public int sourceY;
	public int sourceLevel;
	public int cacheIndex;
	public CachedEntry cacheEntry;
	public SourceReference sourceRef;
	public int regionFlags;
	public int tileFlags;

	public static GameString emptyText = ActionHandler.createEncodedText("", -108);
	public int resetValue;
	public RegionData regionData;
	public static Archive regionArchive;
	public static Archive cacheArchive;

	public static int loadCallCount;
	public static int removeCallCount;
	public static int checkCallCount;
	public static Archive archive;

	public static GameString errorText = ActionHandler.createEncodedText("Fehler beim Laden Ihres Spielcharakters)3", -105);
	public static int[] scratch;

	public static int addCallCount;
	public static int shiftOffset = -1;
	public static int resetCallCount;
	public static int shiftCallCount;

	/**
	 * Clears the bit on levels minLevel to 3 over a 64 by 64 block offset by maxY on the first
	 * index and minY on the second, skipping cells outside 1..102. It then passes every cell of
	 * all four levels to loadTile with one shared buffer, ordered by level, then x, then y.
	 */
	public static void loadRegion(int minLevel, int minY, TileInfo[] tiles, int minX, byte[] fileData, int maxY, int maxX)
	{
		try
		{
			// Clear bit 24 of every tile flag inside the map bounds
			for (int level = minLevel; level < 4; level++)
			for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				if (x+maxY > 0 && x+maxY < 103 && y+minY > 0 && y+minY < 103)
					tiles[level].flags[x+maxY][minY+y] = BitMath.and(tiles[level].flags[x+maxY][minY+y], -16777217);
			loadCallCount++;
			Buffer buffer = new Buffer(fileData);
			for (int i = 0; i < 4; i++)
			for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				BitFieldDefinition.loadTile(i, maxX, buffer, (byte)10, minX, 0, maxY+x, y-(-minY));
		}
		catch (RuntimeException e)
		{
			// Arrays appear only as {...} or null, which keeps their contents out of the wrapped
			// message.
			throw GameString.wrapException(e, "hd.D("+minLevel+','+minY+','+(tiles != null ? "{...}" : "null")+','+minX+','+(fileData != null ? "{...}" : "null")+','+maxY+','+maxX+')');
		}
	}

	/**
	 * Matches on idHigh, script, flags and idLow. A new record is prepared and appended only when
	 * none matches, so repeated keys update one record.
	 */
	public static void upsertEntry(int flags, int visual, int heading, int idLow, int idHigh, int script, int location, int mask, int action, int arg3)
	{
		addCallCount++;
		PendingSpawn p = null;
		// A record matches on idHigh, script, flags and layer; ~a == ~b is plain equality.
		for (p = (PendingSpawn) SpawnQueue.pendingSpawns.first(-1); p != null; p = (PendingSpawn) SpawnQueue.pendingSpawns.next(1))
			if (idHigh == p.plane && ~script == ~p.localX && ~p.localY == ~flags && p.layer == idLow)
				break;

		if (p == null)
		{
			p = new PendingSpawn();
			p.localY = flags;
			p.plane = idHigh;
			p.localX = script;
			p.layer = idLow;
			EntryPreparer.prepare(p, 86);
			SpawnQueue.pendingSpawns.addLast(p, 7);
		}

		// Matched or new, the record takes the latest timing, object and rotation values.
		p.delay = heading;
		p.objectId = location;
		p.objectType = action;
		if (mask < 76)
			checkConditions(null, (byte) -35);
		p.rotation = visual;
		p.duration = arg3;
	}

	public static void updateMask(int mask, int obj, byte mode)
	{
		shiftCallCount++;
		VarBitDefinition data = TileMap.getVarBitDefinition(-1, obj);
		if (mode < 48) shiftOffset = -27;
		int offset = data.configId;
		int low = data.lowBit;
		int high = data.highBit;
        int hasher = SpotAnim.masks[-low+high];
        // The value becomes 0 when it is negative or above the mask for the range. For example, if
        // that mask is 7 and low is 4, value 5 writes 101 into bits 4..6 and value 9 clears them,
        // while bits outside the range keep their state.
        if (mask < 0 || ~hasher > ~mask) mask = 0;
        int o = hasher << low;
        ConnectAttempts.clientVarps[offset] = BitMath2.or(BitMath.and(ConnectAttempts.clientVarps[offset], ~o), BitMath.and(o, mask << low));
	}

	/**
	 * Returns true only when every condition passes, so an empty compareTypes passes and a null
	 * one fails. The loop test ~ic > ~length means ic < length.
	 */
	public static boolean checkConditions(Widget conditions, byte mode)
	{
		++checkCallCount;
		if (conditions.compareTypes == null)
			return false;
		if (mode != -33)
			errorText = null;
		for (int ic = 0; ~ic > ~conditions.compareTypes.length; ++ic)
		{
			int value = Renderable.evaluateScript(conditions, (byte)52, ic);
			int operand = conditions.scriptValues[ic];
			// ~type == -3 means type 2, which passes while value is below operand; type 3 needs
			// value above operand.
			if (~conditions.compareTypes[ic] == -3)
			{
				if (value >= operand) return false;
				continue;
			}
			if (conditions.compareTypes[ic] != 3)
			{
				// ~type == -5 means type 4, which passes when the two differ; any other type needs
				// them equal.
				if (~conditions.compareTypes[ic] == -5)
				{
					if (operand == value) return false;
					continue;
				}
				if (operand != value) return false;
				continue;
			}
			if (operand >= value) return false;
		}
		return true;
	}

	public void releaseReferences(int mode)
	{
		regionData = null;
		imageFactory = null;
		sourceRef = null;
		++resetCallCount;
		if (mode != 10249) resetValue = 114;
		cacheEntry = null;
	}
}
