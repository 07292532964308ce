public class InputState {
	public static int dialogMessageTimer;
	public static GameString effectPrefix4 = ActionHandler.createEncodedText("scroll:", -117);
	public static Object inputLock = new Object();
	public static int lastSelected;
	public static Sprite[] mapMarkers;
	public static int muteState;
	public static Object sampleLoader;

	public static void clearStatics(boolean guard) {
		// Key events must have stopped before this runs. keyPressed synchronizes on inputLock, and
		// synchronizing on null throws NullPointerException.
		effectPrefix4 = null;
		inputLock = null;
		mapMarkers = null;
		sampleLoader = null;
	}

	/**
	 * The widget's text with its value marks filled in: "%1" to "%5" stand for the values of the
	 * widget's scripts 0 to 4 (Renderable.evaluateScript), a missing or failing script showing
	 * as "*". Other characters are kept.
	 */
	public static GameString interpolate(Widget widget, int guard, GameString text) {
		int length = text.length(-110);
		GameString result = text.substring(0, 0, 0);
		for (int index = 0; index < length; index++) {
			int c = text.charAt((byte) 0, index);
			// At the last character, next is 0, so a trailing "%" is copied as it is.
			int next = index + 1 < length ? text.charAt((byte) 0, index + 1) : 0;
			// Only "%1" to "%5" are marks. "%6" or "%%" is copied unchanged. For example, "Lvl %2"
			// with script 1 giving 42 becomes "Lvl 42".
			if (c == '%' && next >= '1' && next <= '5') {
				int value = Renderable.evaluateScript(widget, (byte) 52, next - '1');
				GameString shown = value == -1 || value == -2 ? result.substring(0, 0, 0).append(0, '*') : FormatUtil.fromInt(value, 2218);
				result = TileMap.concat(new GameString[] { result, shown }, (byte) 0);
				// This skips the digit that was just consumed.
				index++;
			} else {
				result = result.append(0, c);
			}
		}
		return result;
	}

	/** Whether the key with this game code is held (KeyHandler keeps LinkedQueue2.keysDown). */
	public static boolean isKeyDown(int keyCode) {
		// keyCode must lie within keysDown. Nothing checks it here, so -1 for an unmapped key
		// throws ArrayIndexOutOfBoundsException.
		return LinkedQueue2.keysDown[keyCode];
	}

	/**
	 * Marks the hint target on the minimap at the offset (x, y) from the local player, placed as
	 * Npc.drawOnMinimap places its dots. A target farther than 60 pixels from the map's centre is
	 * drawn on that circle, in its direction, so the mark stays on the map.
	 */
	public static void drawHintArrow(Sprite sprite, byte guard, int y, int x) {
		// Angles run 0 to 2047 and wrap. For example, 2000 + 100 gives 52.
		int angle = 2047 & ViewState.mapAngleOffset + ModelPool.cameraAngle;
		// A zoom of 256 leaves the scale unchanged. A larger offset shrinks sin and cos, so points
		// draw nearer the centre.
		int zoom = 256 + ArchiveCleaner.mapZoomOffset;
		int sin = Rasterizer3D.sinTable[angle] * 256 / zoom;
		int cos = Rasterizer3D.cosTable[angle] * 256 / zoom;
		int offsetX = x * cos + y * sin >> 16;
		int offsetY = x * sin - y * cos >> 16;
		int distance = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		// The scaling divides only when distance exceeds 60, so a target at the centre never
		// divides by zero. For example, (120, 0) becomes (60, 0).
		if (distance > 60) {
			offsetX = offsetX * 60 / distance;
			offsetY = offsetY * 60 / distance;
		}
		// The sprite's full-canvas size is used because draw places the full canvas's corner. This
		// centres the sprite on the point around (98, 80).
		sprite.draw(98 + offsetX - sprite.fullWidth / 2, 80 + offsetY - sprite.fullHeight / 2);
	}

	/**
	 * A left click on the side panel's frame: on a tab button it shows that tab (when it holds an
	 * interface) and ends its flashing; on the minimap the player walks to the tile clicked.
	 * The tab buttons are two rows of seven, TAB_WIDTH wide from x TAB_LEFT: tabs 0 to 6 over the
	 * side panel (y 168 to 204), 7 to 13 under it (y 466 to 502).
	 */
	public static void processTabInput(int guard) {
		if (FontTable.clickButton != 1)
			return;
		int x = OutBuffer.clickX;
		int y = MembersFlag.clickY;
		int row = y >= 168 && y < 205 ? 0 : y >= 466 && y < 503 ? 1 : -1;
		// For example, x 600 gives (600 - 521) / 34 = 2, which is tab 2 in row 0 or tab 9 in row
		// 1. The buttons end at 521 + 7 * 34 = 759.
		if (row != -1 && x >= TAB_LEFT && x < TAB_LEFT + 7 * TAB_WIDTH) {
			int tab = row * 7 + (x - TAB_LEFT) / TAB_WIDTH;
			if (Packet.tabInterfaces[tab] != -1) {
				LoginCache.selectedTab = tab;
				if (GameState.flashTab == tab)
					GameState.flashTab = -1;
				LoginCache.tabDirty = true;
				Player.sidebarDirty = true;
			}
			// Every click on a tab button ends here, even on a tab without an interface, so it
			// never reaches the minimap.
			return;
		}
		// the minimap as GameLogic.drawMinimap shows it: its rows 5 to 155 at (550, 4), the shape
		// of the map back image, the player at its centre (98, 80), turned and zoomed
		int mapX = x - 550;
		int mapY = y - 4;
		// Before the span tables exist, and in modes 2 and 5, a click on the minimap does nothing.
		if (LookupTable.spanStarts == null || MinimapSettings.mode == 2 || MinimapSettings.mode == 5 || mapY < 5 || mapY >= 156)
			return;
		// Only clicks inside the shaped part of the row count.
		int column = mapX - 25 - LookupTable.spanStarts[mapY - 5];
		if (column < 0 || column >= BitMath2.offsetTable[mapY - 5])
			return;
		int dx = mapX - 98;
		int dy = mapY - 80;
		int angle = 2047 & ViewState.mapAngleOffset + ModelPool.cameraAngle;
		int zoom = 256 + ArchiveCleaner.mapZoomOffset;
		// Dividing by 326.11, about 2048 / (2 * pi), turns the 0 to 2047 angle into radians. Both
		// values carry the factor 65536 * zoom / 256.
		int sin = (int) (Math.sin((double) angle / 326.11D) * 65536.0D) * zoom >> 8;
		int cos = (int) (Math.cos((double) angle / 326.11D) * 65536.0D) * zoom >> 8;
		// back through Npc.drawOnMinimap's turn: the map image runs east to the right and north
		// upwards, 32 world units a pixel
		int worldX = TimerTask.localPlayer.worldX + ((dx * cos + dy * sin) >> 16) * 32;
		int worldY = TimerTask.localPlayer.worldY + ((dx * sin - dy * cos) >> 16) * 32;
		ActionQueue.findRoute(true, -1, 0, 1, 0, 0, worldX >> 7, TimerTask.localPlayer.tileX[0], 0, 0, TimerTask.localPlayer.tileY[0], worldY >> 7);
	}

	/** The tab buttons' left edge and width (processTabInput). */
	public static final int TAB_LEFT = 521;
	public static final int TAB_WIDTH = 34;
}
