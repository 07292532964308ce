public class ChatRoom {
	/** Archive 8 (the sprites), as the loading step hands it over: the widgets' sprites and fonts. */
	public static Archive configArchive;

	public static int[] arg2Table = new int[500];
	public static Font chatFont;
	public static GameString label13C;
	public static GameString label20C;
	public static GameString label25C;
	public static GameString label9C;
	public static GameString labelM1C;
	public static GameString labelM3C;
	public static GameString labelOtherC;
	public static GameString nameA = ActionHandler.createEncodedText("tabback", -94);
	/** World tile y of the loaded region's corner (MillisTimer.shiftScene sets it). */
	public static int regionBaseY;
	/** Side of a straight wall by rotation, as the scene stores it (Layer.addWall): west, north, east, south. */
	public static int[] rotationFlags = { 1, 2, 4, 8 };
	public static Font smallFont;

	public int hash;
	public Renderable model;
	/** A ground decoration of the scene (Layer.addGroundDecoration). */
	public int info;
	public int height;

	/** The component with packed id (interface << 16 | child), loading the interface if needed. */
	public static Widget getWidget(int guard, int id) {
		// Example: id 0x01230004 is interface 0x123 (291), child 4.
		int group = id >> 16;
		int child = id & 0xffff;
		// Only a missing interface or child triggers a load; false from validate means it is not
		// available, so null.
		if (SubTable.entries[group] == null || SubTable.entries[group][child] == null) {
			if (!SubValidator.validate(0, group))
				return null;
		}
		return SubTable.entries[group][child];
	}

	/**
	 * Builds a font from the glyph tables ChatLog.loadSprite has just decoded (one glyph per
	 * entry), then drops the tables.
	 */
	public static Font createFont(int guard) {
		Font font = new Font(SpriteLayout.offsetsX, FogSettings.spriteOffsetsY, TileInfo.spriteWidths,
				ChatInput.spriteHeights, SpriteRenderer.spritePixels);
		// Must come after the constructor, which reads the tables this clears.
		LinkedQueue2.clearState(-89);
		return font;
	}

	/**
	 * The chat box's scroll bar while the left button is held on it: the bar is 16 pixels wide at
	 * x 463 of the chat box (which stands at 17, 357 in the window) and 77 high, as
	 * GraphicDefinition.drawChatbox draws it. The arrows at its ends move the view 4 pixels a
	 * tick; the track between them puts the thumb's middle under the pointer. It scrolls the list
	 * the chat box shows: the search results (input type 3; ChatboxState.searchScroll, counted
	 * from the top, over 14 pixels a result and 7 more) or, with no prompt, dialogue or chat
	 * interface open, the messages (ChatScrollNode.chatScroll, counted up from the newest line,
	 * over the height ScrollState.chatScrollHeight the last draw worked out). A list no higher than
	 * the box does not scroll.
	 */
	public static void processChatInput(int guard) {
		// 480 is 17 + 463, the bar's left edge in the window; 357 to 433 are the box's 77 rows.
		if (ToolTip.heldButton != 1 || ArgParser.mouseX < 480 || ArgParser.mouseX >= 496 || MouseState.mouseY < 357
				|| MouseState.mouseY >= 434 || ClientState.inputActive)
			return;
		int height;
		int position;
		if (ConnectState.inputMode == 3) {
			height = 7 + 14 * TextMatches.matchCount;
			position = ChatboxState.searchScroll;
		} else if (ConnectState.inputMode != 1 && ConnectState.inputMode != 2 && ConnectState.inputMode != 4
				&& BitmapPool.pendingText == null && TileCache.chatInterfaceId == -1
				&& BitMath2.dialogInterfaceId == -1) {
			height = ScrollState.chatScrollHeight;
			// Turns the count from the newest line into a count from the top. Example: height 200
			// and chatScroll 0 give 123, the view at the bottom.
			position = height - 77 - ChatScrollNode.chatScroll;
		} else {
			return;
		}
		if (height <= 77)
			return;
		int y = MouseState.mouseY - 357;
		// The top 16 rows are the up arrow; from 61 (77 - 16) down is the down arrow.
		if (y < 16) {
			position -= 4;
		} else if (y >= 61) {
			position += 4;
		} else {
			// The track is 45 rows (77 less two arrows). With height above 77 the thumb stays
			// under 45, so the divisor below is never zero; the minimum 8 keeps it grabbable.
			int thumb = 45 * 77 / height;
			if (thumb < 8)
				thumb = 8;
			// Example: height 154 gives thumb 22; pointer y 50 gives (50 - 16 - 11) * 77 / 23 =
			// 77, the bottom.
			position = (y - 16 - thumb / 2) * (height - 77) / (45 - thumb);
		}
		// Arrow steps and track clicks can land outside 0 to height - 77; both ends are clamped
		// here.
		if (position > height - 77)
			position = height - 77;
		if (position < 0)
			position = 0;
		if (ConnectState.inputMode == 3)
			ChatboxState.searchScroll = position;
		else
			ChatScrollNode.chatScroll = height - 77 - position;
		ClientState.chatDirty = true;
	}
}
