public class ActionQueue {
	public static int actionCount;
	public static int routeCount;

	/**
	 * Finds the local player's way over the collision flags of the current plane
	 * (PortSelector.tileInfos) from (startX, startY) to the destination, scene tiles both, and sends
	 * it. The destination is reached on the tile itself; with objectType above 0 also where the
	 * wall (types 0 to 3 and 9, objectType - 1) or wall decoration (types 4 to 8) of that rotation
	 * can be used from; with a size, next to the sizeX x sizeY box at the destination whose sides
	 * are not closed by surroundings (bit 1 north, 2 east, 4 south, 8 west). When the destination
	 * cannot be reached and closest is set, the way goes to the reached tile nearest to it (at
	 * most 10 tiles off, at most 100 steps). False when there is no way (nothing is sent).
	 * <p>
	 * The tiles searched: BitmapPool.tileFlags holds the step a tile was reached by (1 + index of
	 * the move, 99 the start), Connection.pathDistances its distance, ChannelMixStream.scratchBuffer
	 * and SceneManager.scratchBuffer the queue's x and y.
	 * <p>
	 * The packet (opcode 164 for a click in the scene, 248 on the minimap, 98 on the way to
	 * something to use): u8 size, then the turning points of the way in order, the last the
	 * tile walked to: u16 x, u16 y of the first (region base added), then for each other an s8
	 * x and s8 y less the first's; at most 25 points. The minimap flag is put on the last.
	 */
	public static boolean findRoute(boolean closest, int guard, int rotation, int clickType, int sizeX, int surroundings, int destX, int startX, int objectType, int sizeY, int startY, int destY) {
		// Counts every call, including those that find no way.
		routeCount++;
		int[][] via = BitmapPool.tileFlags;
		int[][] distance = Connection.pathDistances;
		int[] queueX = ChannelMixStream.scratchBuffer;
		int[] queueY = SceneManager.scratchBuffer;
		TileInfo collision = PortSelector.tileInfos[ClientState.plane];
		int[][] flags = collision.flags;
		// Every tile is reset on each call. 99999999 marks unreached, and the closest search only
		// takes tiles under 100.
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				via[x][y] = 0;
				distance[x][y] = 99999999;
			}
		}
		int x = startX;
		int y = startY;
		// 99 marks the start as visited. The walk back stops on the start's coordinates, not on
		// this mark.
		via[x][y] = 99;
		distance[x][y] = 0;
		int head = 0;
		int tail = 0;
		queueX[tail] = x;
		queueY[tail++] = y;
		boolean found = false;
		while (head != tail) {
			x = queueX[head];
			y = queueY[head];
			// Head and tail wrap at the queue's length.
			head = (head + 1) % queueX.length;
			if (x == destX && y == destY) {
				found = true;
				break;
			}
			if (objectType != 0) {
				int type = objectType - 1;
				if ((type < 4 || type == 9) && collision.isReachableAt(destX, (byte) -35, x, destY, rotation, y, type)) {
					found = true;
					break;
				}
				if (type >= 4 && type < 9 && collision.isWalkable(type, 44, destY, rotation, y, destX, x)) {
					found = true;
					break;
				}
			}
			if (sizeX != 0 && sizeY != 0 && collision.isRectangleBlocked(sizeX, surroundings, destX, y, sizeY, -1, x, destY)) {
				found = true;
				break;
			}
			int next = distance[x][y] + 1;
			for (int move = 0; move < 8; move++) {
				int toX = x + MOVE_X[move];
				int toY = y + MOVE_Y[move];
				// A tile with a via value is already queued, so each tile enters the queue once
				// and its distance is its step count.
				if (toX < 0 || toY < 0 || toX >= 104 || toY >= 104 || via[toX][toY] != 0)
					continue;
				if ((flags[toX][toY] & (BLOCKED | ENTER_MASK[move])) != 0)
					continue;
				// A diagonal step also needs both side tiles open from the side it passes them.
				if (MOVE_X[move] != 0 && MOVE_Y[move] != 0
						&& ((flags[toX][y] & (BLOCKED | ENTER_MASK[MOVE_X[move] < 0 ? 0 : 1])) != 0
								|| (flags[x][toY] & (BLOCKED | ENTER_MASK[MOVE_Y[move] < 0 ? 2 : 3])) != 0))
					continue;
				via[toX][toY] = move + 1;
				distance[toX][toY] = next;
				queueX[tail] = toX;
				queueY[tail] = toY;
				tail = (tail + 1) % queueX.length;
			}
		}
		if (!found) {
			if (!closest)
				return false;
			int best = Integer.MAX_VALUE;
			int bestDistance = 100;
			for (int nearX = destX - 10; nearX <= destX + 10; nearX++) {
				for (int nearY = destY - 10; nearY <= destY + 10; nearY++) {
					if (nearX < 0 || nearY < 0 || nearX >= 104 || nearY >= 104 || distance[nearX][nearY] >= 100)
						continue;
					// Distance to the destination box, whose size is at least 1. For example,
					// destination (50,50), sizeX 2, tile (53,49): offX = 53 - 51 = 2, offY = 1,
					// cost 5.
					int offX = nearX < destX ? destX - nearX : nearX > destX + Math.max(sizeX, 1) - 1 ? nearX - (destX + Math.max(sizeX, 1) - 1) : 0;
					int offY = nearY < destY ? destY - nearY : nearY > destY + Math.max(sizeY, 1) - 1 ? nearY - (destY + Math.max(sizeY, 1) - 1) : 0;
					int cost = offX * offX + offY * offY;
					// Equal cost is broken by fewer steps from the start.
					if (cost < best || cost == best && distance[nearX][nearY] < bestDistance) {
						best = cost;
						bestDistance = distance[nearX][nearY];
						x = nearX;
						y = nearY;
					}
				}
			}
			// No reached tile lies near the destination, or only the start itself: nothing is
			// sent.
			if (best == Integer.MAX_VALUE || x == startX && y == startY)
				return false;
		}
		// back from the end to the start, keeping the tiles where the way turns
		int count = 0;
		// -1 matches no move, so the tile walked to is always kept as the first point.
		int lastMove = -1;
		while (x != startX || y != startY) {
			int move = via[x][y] - 1;
			if (move != lastMove) {
				queueX[count] = x;
				queueY[count++] = y;
				lastMove = move;
			}
			x -= MOVE_X[move];
			y -= MOVE_Y[move];
		}
		// Already standing at the destination: true, with no packet.
		if (count == 0)
			return true;
		int first = count - 1;
		// Points run from first down to last, min(count, 25) in all. A longer way keeps the 25
		// nearest the start and ends short of the destination.
		int last = Math.max(0, count - 25);
		Network.outBuffer.writeOpcode((byte) -14, clickType == 0 ? 164 : clickType == 1 ? 248 : 98);
		// A size placeholder, filled in by writeSizeByte with the byte count after it.
		Network.outBuffer.writeByte(0, (byte) 0);
		int start = Network.outBuffer.position;
		Network.outBuffer.writeShort(queueX[first] + ModelBuilder.regionBaseX, 0);
		Network.outBuffer.writeShort(queueY[first] + ChatRoom.regionBaseY, 0);
		for (int index = first - 1; index >= last; index--) {
			// Scene tiles are 0 to 103, so each offset fits an s8.
			Network.outBuffer.writeByte(queueX[index] - queueX[first], (byte) 0);
			Network.outBuffer.writeByte(queueY[index] - queueY[first], (byte) 0);
		}
		Network.outBuffer.writeSizeByte(0, Network.outBuffer.position - start);
		// The recorded destination is the last point sent, not necessarily the tile searched for.
		GameState.destinationX = queueX[last];
		FogSettings.destinationY = queueY[last];
		return true;
	}

	/** A tile that cannot be stood on: outside the map, a blocked floor, a blocking decoration or object. */
	public static final int BLOCKED = 0x12c0100;
	/** The eight moves (west, east, south, north, then the diagonals). */
	public static final int[] MOVE_X = { -1, 1, 0, 0, -1, 1, -1, 1 };
	public static final int[] MOVE_Y = { 0, 0, -1, 1, -1, -1, 1, 1 };
	/** The wall bits of the tile moved onto that close it from the side the move comes from. */
	public static final int[] ENTER_MASK = { 0x8, 0x80, 0x2, 0x20, 0x8 | 0x4 | 0x2, 0x80 | 0x1 | 0x2, 0x8 | 0x10 | 0x20, 0x80 | 0x40 | 0x20 };
}
