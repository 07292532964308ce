public class NodeTable {

	/** Sets the game state (0 loading, 5/10 title, 20 logging in, 25 map, 30 game, 35, 40 lost). */
	public static void setGameState(byte guard, int state) {
		// the title screen (5 and 10 title, 20 logging in) is set up when first entered
		if ((state == 5 || state == 10 || state == 20) && !Player.cachesLoaded)
			LoadCounter.setUpTitle();
		// setUpTitle above runs while gameState still holds the old state.
		GameState.gameState = state;
		// the new state's frame starts by drawing the whole canvas
		RedrawState.fullRedraw = true;
	}

	/** A Huffman-compressed chat line (length smart, then the code), at most 80 characters. */
	public static GameString readChatText(Buffer buffer, int guard) {
		return TileInfo.readCompressedBuffer(false, buffer, 80);
	}
}
