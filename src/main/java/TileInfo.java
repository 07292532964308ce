/*
 * Keeps a grid of int bit flags for map tiles and answers adjacency questions against it, next to
 * a set of shared static helpers and state. Callers pass absolute coordinates, and every method
 * first subtracts originX and originY; the y offset is always the first index into flags.
 * addWallFlagsDirected, setFloorRect, addBlockedTile and setRoofFlag set bits in that grid.
 * addWallFlags, clearArea and clearBlockedFlag clear them. isWalkable, isReachableAt and
 * isRectangleBlocked read the bits to decide whether a source tile may step onto or touch a target
 * tile. The constructor calls reset before any of this, so every cell starts from a known value.
 */
import java.awt.Graphics;

public class TileInfo {
	/**
	 * Grid of tile bits, allocated as [sizeX][sizeY] but indexed [y - originY][x - originX], so
	 * row bounds are checked against sizeX and column bounds against sizeY (see clearArea and
	 * setFloorRect).
	 */
	public int flags[][];
	public int sizeY;
	public int sizeX;
	/**
	 * Both origins are subtracted from incoming absolute coordinates; the constructor sets them to
	 * 0, so until they change, absolute and grid coordinates coincide.
	 */
	public int originX;
	public int originY;

	/**
	 * Tests whether the tile at (i1, k1) may interact with the target (k, j1), given the shape
	 * type i and orientation l. For types 6 and 7, a single side is tested per orientation. For
	 * type 8, all four sides are tested. A neighbour passes only when the wall bit on the shared
	 * side of its own cell is clear.
	 */
	public boolean isWalkable(int i, int j, int k, int l, int i1, int j1, int k1) {
		walkCheckCount++;
		if (j <= 43) {
			clearFlags(15, 57, -117, true);
		}
		// A source already on the target tile succeeds before any flags are read.
		if (k1 == j1 && k == i1) {
			return true;
		}
		// l1/i2 are the source column/row and k2/j2 the target column/row, all relative to the
		// grid origin.
		int l1 = i1 - originX;
		int i2 = k1 - originY;
		int j2 = j1 - originY;
		int k2 = k - originX;
		if (i == 6 || ~i == -8) {
			if (~i == -8) {
				// Type 7 reuses type 6's table with the orientation turned by two, computed as (2
				// + l) & 3; for example, l = 3 gives 5 & 3 = 1.
				l = 2 + l & 3;
			}
			if (~l == -1) {
				// Orientation 0 accepts a source one row above (bit 0x80 must be clear on it) or
				// one column left (bit 2 must be clear); the other orientations pair 8, 0x20 and
				// 0x80 the same way.
				if (~i2 == ~(1 + j2) && l1 == k2 && (0x80 & flags[i2][l1]) == 0) {
					return true;
				}
				if (~i2 == ~j2 && ~l1 == ~(-1 + k2) && ~(flags[i2][l1] & 2) == -1) {
					return true;
				}
			} else if (~l == -2) {
				if (i2 == -1 + j2 && ~k2 == ~l1 && (flags[i2][l1] & 8) == 0) {
					return true;
				}
				if (~j2 == ~i2 && ~(k2 - 1) == ~l1 && ~(flags[i2][l1] & 2) == -1) {
					return true;
				}
			} else if (~l == -3) {
				if (~(j2 - 1) == ~i2 && l1 == k2 && ~(flags[i2][l1] & 8) == -1) {
					return true;
				}
				if (~i2 == ~j2 && ~l1 == ~(1 + k2) && (flags[i2][l1] & 0x20) == 0) {
					return true;
				}
			} else if (l == 3) {
				if (i2 == 1 + j2 && l1 == k2 && (flags[i2][l1] & 0x80) == 0) {
					return true;
				}
				if (~j2 == ~i2 && ~(k2 + 1) == ~l1 && ~(flags[i2][l1] & 0x20) == -1) {
					return true;
				}
			}
		}
		// Type 8 accepts any of the four direct neighbours whose facing bit (0x20, 2, 8 or 0x80)
		// is clear.
		if (~i == -9) {
			if (~j2 == ~i2 && ~(1 + k2) == ~l1 && (0x20 & flags[i2][l1]) == 0) {
				return true;
			}
			if (j2 == i2 && k2 - 1 == l1 && (flags[i2][l1] & 2) == 0) {
				return true;
			}
			if (i2 == j2 - 1 && k2 == l1 && (8 & flags[i2][l1]) == 0) {
				return true;
			}
			if (1 + j2 == i2 && l1 == k2 && ~(0x80 & flags[i2][l1]) == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Paints the scene onto the canvas's Graphics when b is at least 72; if getting or painting
	 * throws, it falls back to asking the canvas to repaint, and the counter rises either way.
	 */
	public static void redrawCanvas(byte b) {
		if(b >= 72) {
		try {
			Graphics g = GameFrame.canvas.getGraphics();
			ArgParser.sceneRenderer.paint(g, 17, 357, (byte) -125);
		} catch (Exception e) {
			GameFrame.canvas.repaint();
		}
		repaintCount++;
		}
	}
	public static int repaintCount = 0;

	/**
	 * Merges bits i into flags[l][j] through BitMath2.or. Every call in this class passes k of -98
	 * or less, so activeLabel keeps its value on those paths.
	 */
	public void setFlagBits(int i, int j, int k, int l) {
		flagSetCount++;
		flags[l][j] = BitMath2.or(flags[l][j], i);
		if (k >= -97)
			activeLabel = null;
	}
	public static int flagSetCount = 0;

	/**
	 * Decides whether the source tile (i1, j) can reach the target object at (k, i), given the
	 * object's shape type j1 and orientation l. Type 0 and type 2 test a few sides, and type 9
	 * tests all four.
	 */
	public boolean isReachableAt(int i, byte b, int j, int k, int l, int i1, int j1) {
		reachCheckCount++;
		// Same column and same row means the source is on the target, and it succeeds at once.
		if (~i == ~j && ~k == ~i1) {
			return true;
		}
		int k1 = k - originX;
		if (b != -35)
			return true;
		int l1 = j - originY;
		int i2 = i1 - originX;
		int j2 = i - originY;
		// For type 0, one side per orientation passes with no flag test; the two perpendicular
		// sides pass only if the source cell has neither the wall bit facing the target nor any
		// bit of 0x12c0100.
		if (j1 == 0) {
			if (~l != -1) {
				if (~l == -2) {
					if (l1 == j2 && i2 == k1 + 1) {
						return true;
					}
					// 0x12c0108 is wall bit 8 plus 0x100 (set by setFloorRect), 0x40000
					// (addBlockedTile), 0x200000 (setRoofFlag), 0x80000 and 0x1000000; 0x20000,
					// which setFloorRect adds when its flag is true, is not in the mask.
					if (~(j2 - 1) == ~l1 && ~i2 == ~k1 && ~(0x12c0108 & flags[l1][i2]) == -1) {
						return true;
					}
					if (~l1 == ~(j2 + 1) && ~k1 == ~i2 && (0x12c0180 & flags[l1][i2]) == 0) {
						return true;
					}
				} else if (~l == -3) {
					if (l1 == 1 + j2 && k1 == i2)
						return true;
					if (j2 == l1 && ~i2 == ~(k1 + 1) && ~(0x12c0120 & flags[l1][i2]) == -1) {
						return true;
					}
					if (~j2 == ~l1 && ~(k1 - 1) == ~i2 && ~(0x12c0102 & flags[l1][i2]) == -1) {
						return true;
					}
				} else if (l == 3) {
					if (~j2 == ~l1 && ~i2 == ~(k1 - 1)) {
						return true;
					}
					if (~l1 == ~(-1 + j2) && i2 == k1 && ~(flags[l1][i2] & 0x12c0108) == -1) {
						return true;
					}
					if (~l1 == ~(1 + j2) && ~i2 == ~k1 && (0x12c0180 & flags[l1][i2]) == 0) {
						return true;
					}
				}
			} else {
				if (-1 + j2 == l1 && ~k1 == ~i2) {
					return true;
				}
				if (l1 == j2 && i2 == 1 + k1 && (flags[l1][i2] & 0x12c0120) == 0) {
					return true;
				}
				if (j2 == l1 && ~i2 == ~(k1 - 1) && ~(0x12c0102 & flags[l1][i2]) == -1) {
					return true;
				}
			}
		}
		// For type 2, two sides per orientation pass unconditionally and the other two need the
		// masked bits clear, the masks being the same 0x12c01xx values as type 0.
		if (~j1 == -3) {
			if (~l == -1) {
				if (~l1 == ~(j2 - 1) && ~k1 == ~i2) {
					return true;
				}
				if (~l1 == ~j2 && k1 + 1 == i2) {
					return true;
				}
				if (j2 + 1 == l1 && k1 == i2 && ~(flags[l1][i2] & 0x12c0180) == -1) {
					return true;
				}
				if (~l1 == ~j2 && ~i2 == ~(k1 - 1) && (flags[l1][i2] & 0x12c0102) == 0) {
					return true;
				}
			} else if (~l == -2) {
				if (-1 + j2 == l1 && k1 == i2 && (flags[l1][i2] & 0x12c0108) == 0) {
					return true;
				}
				if (~j2 == ~l1 && i2 == k1 + 1) {
					return true;
				}
				if (~l1 == ~(j2 - -1) && ~i2 == ~k1) {
					return true;
				}
				if (~l1 == ~j2 && ~i2 == ~(-1 + k1) && (flags[l1][i2] & 0x12c0102) == 0) {
					return true;
				}
			} else if (~l != -3) {
				if (l == 3) {
					if (~l1 == ~(-1 + j2) && ~k1 == ~i2) {
						return true;
					}
					if (l1 == j2 && i2 == k1 + 1 && ~(flags[l1][i2] & 0x12c0120) == -1) {
						return true;
					}
					if (l1 == j2 + 1 && ~k1 == ~i2 && (0x12c0180 & flags[l1][i2]) == 0) {
						return true;
					}
					if (l1 == j2 && ~(k1 - 1) == ~i2) {
						return true;
					}
				}
			} else {
				if (l1 == -1 + j2 && k1 == i2 && ~(flags[l1][i2] & 0x12c0108) == -1) {
					return true;
				}
				if (~l1 == ~j2 && ~i2 == ~(1 + k1) && ~(0x12c0120 & flags[l1][i2]) == -1) {
					return true;
				}
				if (~(1 + j2) == ~l1 && ~k1 == ~i2) {
					return true;
				}
				if (~l1 == ~j2 && ~i2 == ~(k1 - 1)) {
					return true;
				}
			}
		}
		// Type 9 tests the four neighbours with single wall bits only, ignoring the 0x12c0100
		// group.
		if (~j1 == -10) {
			if (j2 == l1 && ~(k1 + 1) == ~i2 && ~(flags[l1][i2] & 0x20) == -1) {
				return true;
			}
			if (l1 == j2 && ~(k1 - 1) == ~i2 && (flags[l1][i2] & 2) == 0) {
				return true;
			}
			if (j2 - 1 == l1 && ~i2 == ~k1 && (flags[l1][i2] & 8) == 0) {
				return true;
			}
			if (~(1 + j2) == ~l1 && ~i2 == ~k1 && ~(0x80 & flags[l1][i2]) == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Allocates the grid and fills it via reset, so border cells start with 0xFFFFFF and inner
	 * cells with 0x1000000.
	 */
	public TileInfo(int width, int height) {
		sizeY = height;
		originY = 0;
		sizeX = width;
		flags = new int[sizeX][sizeY];
		originX = 0;
		reset(16777215);
	}

	/**
	 * Drops the references held by these static fields so the objects can be collected; a later
	 * read of any of them sees null until something assigns it again.
	 */
	public static void clearCaches(byte b) {
		fullLabel = null;
		tryAgainMessage = null;
		worldLabel = null;
		worldMessage = null;
		rotationLabel = null;
		slots = null;
		if(b <= 36)
		worldLabel = null;
		modelCache = null;
		currentLabel = null;
		friendPrompt = null;
		scratchArray = null;
		renderer = null;
		models = null;
		freeAreaMessage = null;
		nodes = null;
		activeLabel = null;
		worldText = null;
	}

	/**
	 * Returns true only for j == 8192 and a non-negative index i whose option type, with 2000
	 * subtracted when it is 2000 or more, equals 4.
	 */
	public static boolean isSpecialType(int i, int j) {
		if(j != 8192)
			return false;
		typeCheckCount++;
		if (~i > -1)
			return false;
		int k = OptionTypes.optionTypes[i];
		// For example, a stored 2004 becomes 4 and matches, while 2005 becomes 5 and does not.
		if (~k <= -2001)
			k -= 2000;
		if (k == 4)
			return true;
		return false;
	}
	public static int typeCheckCount = 0;

	/**
	 * Undoes addWallFlagsDirected. Here i is y, l is x, j is the shape type and i1 the
	 * orientation. Each case clears a wall bit on the given cell and the opposite bit on the
	 * neighbour across that side, e.g. type 0 orientation 0 clears 128 here and 8 on row k1 - 1.
	 */
	public void addWallFlags(int i, int j, boolean flag,
			int k, int l, int i1) {
		int j1 = l - originX;
		wallCount++;
		int k1 = i - originY;
		if (~j == -1) {
			if (i1 == 0) {
				clearFlags(k1, j1, 128, true);
				clearFlags(-1 + k1, j1, 8, true);
			}
			if (~i1 == -2) {
				clearFlags(k1, j1, 2, true);
				clearFlags(k1, 1 + j1, 32, true);
			}
			if (i1 == 2) {
				clearFlags(k1, j1, 8, true);
				clearFlags(k1 - -1, j1, 128, true);
			}
			if (~i1 == -4) {
				clearFlags(k1, j1, 32, true);
				clearFlags(k1, -1 + j1, 2, true);
			}
		}
		int l1 = -67 % ((69 - k) / 55);
		if (~j == -2 || ~j == -4) {
			if (i1 == 0) {
				clearFlags(k1, j1, 1, true);
				clearFlags(k1 - 1, 1 + j1, 16, true);
			}
			if (i1 == 1) {
				clearFlags(k1, j1, 4, true);
				clearFlags(k1 - -1, 1 + j1, 64, true);
			}
			if (~i1 == -3) {
				clearFlags(k1, j1, 16, true);
				clearFlags(k1 + 1, j1 - 1, 1, true);
			}
			if (~i1 == -4) {
				clearFlags(k1, j1, 64, true);
				clearFlags(-1 + k1, j1 - 1, 4, true);
			}
		}
		if (j == 2) {
			if (i1 == 0) {
				clearFlags(k1, j1, 130, true);
				clearFlags(-1 + k1, j1, 8, true);
				clearFlags(k1, 1 + j1, 32, true);
			}
			if (i1 == 1) {
				clearFlags(k1, j1, 10, true);
				clearFlags(k1, j1 - -1, 32, true);
				clearFlags(1 + k1, j1, 128, true);
			}
			if (~i1 == -3) {
				clearFlags(k1, j1, 40, true);
				clearFlags(k1 - -1, j1, 128, true);
				clearFlags(k1, -1 + j1, 2, true);
			}
			if (~i1 == -4) {
				clearFlags(k1, j1, 160, true);
				clearFlags(k1, j1 - 1, 2, true);
				clearFlags(k1 - 1, j1, 8, true);
			}
		}
		// With flag set, the same pairs are cleared again shifted left by 9: 128 becomes 65536, 8
		// becomes 4096, 2 becomes 1024, 32 becomes 16384, and type 2's combined 130 becomes 66560.
		if (flag) {
			if (j == 0) {
				if (i1 == 0) {
					clearFlags(k1, j1, 65536, true);
					clearFlags(-1 + k1, j1, 4096, true);
				}
				if (~i1 == -2) {
					clearFlags(k1, j1, 1024, true);
					clearFlags(k1, 1 + j1, 16384, true);
				}
				if (~i1 == -3) {
					clearFlags(k1, j1, 4096, true);
					clearFlags(k1 - (-1), j1, 65536, true);
				}
				if (i1 == 3) {
					clearFlags(k1, j1, 16384, true);
					clearFlags(k1, j1 - 1, 1024, true);
				}
			}
			if (j == 1 || j == 3) {
				if (~i1 == -1) {
					clearFlags(k1, j1, 512, true);
					clearFlags(-1 + k1, j1 - (-1), 8192, true);
				}
				if (i1 == 1) {
					clearFlags(k1, j1, 2048, true);
					clearFlags(k1 + 1, j1 + 1, 32768, true);
				}
				if (~i1 == -3) {
					clearFlags(k1, j1, 8192, true);
					clearFlags(1 + k1, -1 + j1, 512, true);
				}
				if (i1 == 3) {
					clearFlags(k1, j1, 32768, true);
					clearFlags(-1 + k1, -1 + j1, 2048, true);
				}
			}
			if (j == 2) {
				if (~i1 == -1) {
					clearFlags(k1, j1, 66560, true);
					clearFlags(k1 - 1, j1, 4096, true);
					clearFlags(k1, 1 + j1, 16384, true);
				}
				if (~i1 == -2) {
					clearFlags(k1, j1, 5120, true);
					clearFlags(k1, 1 + j1, 16384, true);
					clearFlags(1 + k1, j1, 65536, true);
				}
				if (i1 == 2) {
					clearFlags(k1, j1, 20480, true);
					clearFlags(1 + k1, j1, 65536, true);
					clearFlags(k1, j1 - 1, 1024, true);
				}
				if (~i1 == -4) {
					clearFlags(k1, j1, 81920, true);
					clearFlags(k1, -1 + j1, 1024, true);
					clearFlags(-1 + k1, j1, 4096, true);
				}
			}
		}
	}

	/**
	 * Clears the bits of k in flags[i][j] by passing the complement ~k to BitMath.and; indices are
	 * grid-relative, so callers have already subtracted the origin.
	 */
	public void clearFlags(int i, int j, int k, boolean flag) {
		if (!flag)
			redrawCanvas((byte) -111);
		flags[i][j] = BitMath.and(flags[i][j], ~k);
		clearCount++;
	}
	public static int clearCount = 0;

	/**
	 * Reads a length from the buffer, caps it at i, decompresses that many bytes from the buffer's
	 * current position and advances the position by the count decompress returns; any exception
	 * yields BitMath.emptyText instead of a partial result.
	 */
	public static GameString readCompressedBuffer(boolean flag, Buffer buffer, int i) {
		readCount++;
		try {
			GameString d = new GameString();
			d.length = buffer.readSmart(flag);
			// The complements flip the comparison, so this triggers when the length is greater
			// than i.
			if (~d.length < ~i)
				d.length = i;
			d.bytes = new byte[d.length];
			buffer.position += ArchiveCleaner.tileMap.decompress(d.length, (byte) -125, d.bytes, buffer.position, buffer.payload, 0);
			return d;
		} catch (Exception e) {
			return BitMath.emptyText;
		}
	}
	public static int readCount = 0;

	public void clearBlockedFlag(int i, int j, int k) {
		if(i < 68)
		clearArea(80, true, -61, -88, -119, 48, (byte) 81);
		int l = j - originX;
		blockClearCount++;
		int i1 = k - originY;
		// -262145 is ~262144, so this clears only the bit that addBlockedTile sets; here j is x
		// and k is y.
		flags[i1][l] = BitMath.and(flags[i1][l], -262145);
	}
	public static int unusedA = 0;

	/**
	 * The rectangle spans rows k to k + i - 1 and columns l1 to l1 + i1 - 1. The point is column l
	 * and row k1. It returns true when the point lies inside, or when it lies on a bordering row
	 * or column whose facing wall bit is clear on the point's cell and whose matching bit in mask
	 * j is also clear.
	 */
	public boolean isRectangleBlocked(int i, int j, int k, int l, int i1, int j1, int k1, int l1) {
		rectCheckCount++;
		int i2 = i + (k - 1);
		int j2 = -1 + (i1 + l1);
		// Example: i = 2, k = 10, i1 = 3, l1 = 5 covers rows 10 to 11 and columns 5 to 7, so a
		// point at column 6, row 11 returns true here.
		if (~k1 <= ~k && ~k1 >= ~i2 && l1 <= l && l <= j2)
			return true;
		if (k - 1 == k1 && ~l <= ~l1 && ~l >= ~j2 && ~(8 & flags[k1 - originY][-originX + l]) == -1 && ~(8 & j) == -1)
			return true;
		if (k1 == i2 - j1 && l >= l1 && ~l >= ~j2 && (0x80 & flags[-originY + k1][-originX + l]) == 0 && (2 & j) == 0)
			return true;
		if (l == l1 - 1 && k <= k1 && k1 <= i2 && ~(flags[k1 - originY][l - originX] & 2) == -1 && ~(j & 4) == -1)
			return true;
		if (j2 + 1 == l && ~k1 <= ~k && ~k1 >= ~i2 && ~(flags[k1 - originY][l + -originX] & 0x20) == -1 && (1 & j) == 0)
			return true;
		return false;
	}
	public static int walkCheckCount = 0;

	/**
	 * Sets bit 262144 (0x40000) on the cell at column k, row j; clearBlockedFlag removes it.
	 */
	public void addBlockedTile(int i, int j, int k) {
		if(i <= 21)
			addWallFlags(37, -43, true, -8, -71, -45);
		blockedTileCount++;
		int l = k - originX;
		int i1 = j - originY;
		flags[i1][l] = BitMath2.or(flags[i1][l], 262144);
	}
	public static int blockedTileCount = 0;

	/**
	 * Here i is x, j is y, k the shape type and l the orientation. Each case ORs a wall bit into
	 * the cell and the opposite bit into the neighbour across that side, so a check from either
	 * tile sees the wall. Types 1 and 3 use the diagonal bits 1, 4, 16 and 64, and type 2 sets two
	 * sides at once.
	 */
	public void addWallFlagsDirected(int i, int j, byte b, int k, boolean flag, int l) {
		int i1 = i - originX;
		int j1 = j - originY;
		if (k == 0) {
			if (l == 0) {
				// Example: type 0 orientation 0 puts 128 on row j1 and 8 on row j1 - 1 of the same
				// column, the pair isWalkable tests with 0x80 and 8.
				setFlagBits(128, i1, -124, j1);
				setFlagBits(8, i1, -99, j1 - 1);
			}
			if (l == 1) {
				setFlagBits(2, i1, -101, j1);
				setFlagBits(32, 1 + i1, -116, j1);
			}
			if (~l == -3) {
				setFlagBits(8, i1, -118, j1);
				setFlagBits(128, i1, -124, 1 + j1);
			}
			if (~l == -4) {
				setFlagBits(32, i1, -105, j1);
				setFlagBits(2, i1 - 1, -118, j1);
			}
		}
		if (~k == -2 || k == 3) {
			if (~l == -1) {
				setFlagBits(1, i1, -123, j1);
				setFlagBits(16, i1 - -1, -106, j1 - 1);
			}
			if (l == 1) {
				setFlagBits(4, i1, -101, j1);
				setFlagBits(64, 1 + i1, -101, j1 + 1);
			}
			if (l == 2) {
				setFlagBits(16, i1, -115, j1);
				setFlagBits(1, -1 + i1, -126, j1 + 1);
			}
			if (l == 3) {
				setFlagBits(64, i1, -106, j1);
				setFlagBits(4, -1 + i1, -100, -1 + j1);
			}
		}
		if (k == 2) {
			if (~l == -1) {
				setFlagBits(130, i1, -102, j1);
				setFlagBits(8, i1, -113, j1 - 1);
				setFlagBits(32, i1 - -1, -114, j1);
			}
			if (l == 1) {
				setFlagBits(10, i1, -126, j1);
				setFlagBits(32, i1 + 1, -103, j1);
				setFlagBits(128, i1, -120, 1 + j1);
			}
			if (~l == -3) {
				setFlagBits(40, i1, -108, j1);
				setFlagBits(128, i1, -105, j1 + 1);
				setFlagBits(2, -1 + i1, -116, j1);
			}
			if (~l == -4) {
				setFlagBits(160, i1, -102, j1);
				setFlagBits(2, i1 - 1, -120, j1);
				setFlagBits(8, i1, -116, -1 + j1);
			}
		}
		int k1 = -6 % ((b - -32) / 32);
		// The flag case repeats each pattern with bits shifted left by 9, e.g. 1 becomes 512 and
		// 64 becomes 32768, keeping that set separate from the low wall bits.
		if (flag) {
			if (k == 0) {
				if (~l == -1) {
					setFlagBits(65536, i1, -128, j1);
					setFlagBits(4096, i1, -115, j1 - 1);
				}
				if (l == 1) {
					setFlagBits(1024, i1, -118, j1);
					setFlagBits(16384, 1 + i1, -122, j1);
				}
				if (~l == -3) {
					setFlagBits(4096, i1, -117, j1);
					setFlagBits(65536, i1, -100, j1 + 1);
				}
				if (~l == -4) {
					setFlagBits(16384, i1, -125, j1);
					setFlagBits(1024, i1 - 1, -124, j1);
				}
			}
			if (k == 1 || ~k == -4) {
				if (~l == -1) {
					setFlagBits(512, i1, -126, j1);
					setFlagBits(8192, i1 - -1, -98, -1 + j1);
				}
				if (l == 1) {
					setFlagBits(2048, i1, -109, j1);
					setFlagBits(32768, 1 + i1, -121, j1 + 1);
				}
				if (l == 2) {
					setFlagBits(8192, i1, -98, j1);
					setFlagBits(512, i1 - 1, -112, j1 - -1);
				}
				if (~l == -4) {
					setFlagBits(32768, i1, -109, j1);
					setFlagBits(2048, i1 - 1, -120, j1 - 1);
				}
			}
			if (k == 2) {
				if (~l == -1) {
					setFlagBits(66560, i1, -100, j1);
					setFlagBits(4096, i1, -101, j1 - 1);
					setFlagBits(16384, i1 + 1, -124, j1);
				}
				if (l == 1) {
					setFlagBits(5120, i1, -100, j1);
					setFlagBits(16384, i1 + 1, -118, j1);
					setFlagBits(65536, i1, -105, j1 + 1);
				}
				if (l == 2) {
					setFlagBits(20480, i1, -121, j1);
					setFlagBits(65536, i1, -112, 1 + j1);
					setFlagBits(1024, i1 - 1, -118, j1);
				}
				if (l == 3) {
					setFlagBits(81920, i1, -114, j1);
					setFlagBits(1024, -1 + i1, -117, j1);
					setFlagBits(4096, i1, -113, -1 + j1);
				}
			}
		}
		wallPairCount++;
	}

	/**
	 * Finds the group id for groupName, then the file id for fileName inside that group, and hands
	 * both ids with the archive to ModelLoader.load.
	 */
	public static Sprite[] loadSprites(Archive archive, int i, GameString fileName,
			GameString groupName) {
		try {
			modelLoadCount++;
			if (i != -1)
				slots = null;
			int j = archive.lookupFileId(groupName, (byte) -48);
			return ModelLoader.load(j, i - 21695, archive, archive.lookupFileId(fileName,
					false, j));
		} catch (RuntimeException e) {
			// A RuntimeException is rethrown through GameString.wrapException with a text that
			// records whether each reference argument was null and the value of i.
			throw GameString.wrapException(e, "od.M("
					+ (archive != null ? "{...}" : "null") + ',' + i + ','
					+ (fileName != null ? "{...}" : "null") + ','
					+ (groupName != null ? "{...}" : "null") + ')');
		}
	}
	public static int modelLoadCount = 0;
	public static ModelCache modelCache;

	/**
	 * Clears bit 256, plus 0x20000 when flag is true, over a rectangle starting at column k, row
	 * l, skipping cells outside the grid rather than failing on them.
	 */
	public void clearArea(int i, boolean flag, int j, int k, int l, int i1, byte
			b) {
		int j1 = l - originY;
		int k1 = 256;
		areaCount++;
		// Orientations 1 and 3 swap the extents, so i = 2 and j = 3 become 3 rows by 2 columns.
		if (i1 == 1 || ~i1 == -4) {
			int l1 = i;
			i = j;
			j = l1;
		}
		if (flag)
			k1 += 0x20000;
		int i2 = k - originX;
		if (b > -121)
			redrawCanvas((byte) -57);
		// ~j2 > ~(j1 + i) means j2 < j1 + i, so exactly i rows are visited, each checked against
		// 0..sizeX - 1.
		for (int j2 = j1; ~j2 > ~(j1 + i); j2++)
			if (j2 >= 0 && j2 < sizeX) {
				for (int k2 = i2; k2 < j + i2; k2++)
					if (~k2 <= -1 && k2 < sizeY)
						clearFlags(j2, k2, k1, true);

			}

	}
	public static int areaCount = 0;

	/**
	 * Mirror of clearArea: ORs 256, plus 0x20000 when flag is true, into k rows starting at row l
	 * and i1 columns starting at column j, swapping k and i1 for orientations 1 and 3 and skipping
	 * off-grid cells.
	 */
	public void setFloorRect(int i, boolean flag, int j, int k, int l, int i1, int j1) {
		int k1 = l - originY;
		int l1 = j - originX;
		floorCount++;
		if (i >= -12)
			return;
		int i2 = 256;
		if (~j1 == -2 || j1 == 3) {
			int j2 = k;
			k = i1;
			i1 = j2;
		}
		if (flag)
			i2 += 0x20000;
		for (int k2 = k1; k2 < k1 - -k; k2++)
			if (k2 >= 0 && ~sizeX < ~k2) {
				for (int l2 = l1; l2 < i1 + l1; l2++)
					if (~l2 <= -1 && l2 < sizeY)
						setFlagBits(i2, l2, -109, k2);

			}

	}

	public static int floorCount = 0;

	/**
	 * ORs 2097152 (0x200000) into the cell at column x, row j; isReachableAt treats that bit as
	 * part of its 0x12c0000 mask.
	 */
	public void setRoofFlag(int x, int i, int j) {
		if (i != 65536)
			slots = null;
		int k = x - originX;
		int l = j - originY;
		roofCount++;
		flags[l][k] = BitMath2.or(flags[l][k], 2097152);
	}
	public static int roofCount = 0;

	public static int sceneIndex = 0;
	/**
	 * Formats i in radix j as ASCII bytes, adding a leading '-' for negatives or '+' when flag is
	 * set. Starting k at 0 writes every digit.
	 */
	public static GameString intToBuffer(int i, int j, boolean flag, int k) {
		digitCount++;
		// A radix below 1 or above 36 becomes 10.
		if (~j > -2 || ~j < -37)
			j = 10;
		int l = 1;
		// Counts the digits by dividing until the quotient is 0; for example, 255 in radix 16
		// gives 15, then 0, so l = 2.
		for (int i1 = i / j; ~i1 != -1; i1 /= j)
			l++;

		int j1 = l;
		if (~i > -1 || flag)
			j1++;
		byte bytes[] = new byte[j1];
		if (~i > -1)
			bytes[0] = 45;
		else if (flag)
			bytes[0] = 43;
		for (int k1 = k; k1 < l; k1++) {
			int l1 = i % j;
			i /= j;
			// Taking each remainder's absolute value, instead of negating i up front, keeps
			// Integer.MIN_VALUE from overflowing.
			if (l1 < 0)
				l1 = -l1;
			if (~l1 < -10)
				l1 += 39;
			// Digits fill from the right end; values 10 and up add 39, so 15 gives 48 + 54 = 'f',
			// and 255 in radix 16 becomes "ff".
			bytes[-1 + (j1 - k1)] = (byte) (48 + l1);
		}

		GameString d = new GameString();
		d.length = j1;
		d.bytes = bytes;
		return d;
	}

	/**
	 * Writes 16777215 into every cell on the outer rows and columns and 0x1000000 into every inner
	 * cell, overwriting all earlier bits.
	 */
	public void reset(int i) {
		for (int j = 0; j < sizeX; j++) {
			for (int k = 0; k < sizeY; k++)
				if (j == 0 || k == 0 || ~(sizeX - 1) == ~j || ~(-1 + sizeY) == ~k)
					flags[j][k] = 16777215;
				else
					flags[j][k] = 0x1000000;

		}

		if(i != 16777215)
			clearBlockedFlag(-122, 40, 85);
		resetCount++;
	}
	public static int resetCount = 0;
	public static int idleLogoutTimer = 0;
	public static LinkedNode nodes;
	public static int rectCheckCount = 0;
	public static GameString currentLabel;
	public static GameString rotationLabel;
	public static GameString activeLabel;
	public static GameString worldLabel;
	public static GameString freeAreaMessage;
	public static GameString friendPrompt;
	public static GameString tryAgainMessage;
	/**
	 * Starts as a 256-slot array; loadSprites and setRoofFlag set it to null on some arguments, as
	 * does clearCaches.
	 */
	public static CachedArchive[] slots = new CachedArchive[256];
	public static GameString worldMessage;
	public static int[] scratchArray;
	public static int digitCount = 0;
	public static int reachCheckCount;
	public static ModelEntry[] models = new ModelEntry[2048];
	public static int musicState = 0;
	public static int blockClearCount = 0;
	public static GameString worldText;
	public static int wallPairCount;
	public static GameString fullLabel;
	public static int unusedB;
	public static int wallCount;
	public static AbstractRenderer renderer;

	static {
		// Builds the shared texts once at class load; activeLabel starts as friendPrompt, and
		// currentLabel and worldLabel both point at the same worldText object.
		worldMessage = ActionHandler.createEncodedText("Benutzen Sie bitte eine andere Welt)3", -104);
		friendPrompt = ActionHandler.createEncodedText("Enter name of friend to delete from list", -118);
		freeAreaMessage = ActionHandler.createEncodedText("Begeben Sie sich in ein freies Gebiet)1 um", -84);
		rotationLabel = ActionHandler.createEncodedText("rot:", -97);
		sceneIndex = 0;
		fullLabel = ActionHandler.createEncodedText("p12_full", -97);
		unusedA = 0;
		tryAgainMessage = ActionHandler.createEncodedText("Bitte versuchen Sie)1", -95);
		activeLabel = friendPrompt;
		worldText = ActionHandler.createEncodedText("World", -105);
		idleLogoutTimer = 0;
		currentLabel = worldText;
		worldLabel = worldText;
	}

	public static AbstractRenderer cachedRenderer;
	public static LinkedNode currentEntry;
	public static int drawCount;
	public static Player[] players = new Player[2048];
	public static int sparkTicks;
	public static int[] spriteWidths;
	public static GameString tooltipFontName = ActionHandler.createEncodedText("tooltipfont", -80);
	public static int useItemOnGroundCount;

}
