public class GameLoader {

	/**
	 * The login was accepted and its first packet read: the game frame's images and buffers are
	 * made (the map load draws its box into the view), game packets go out from an empty buffer
	 * (the login block's RSA bytes are still in it), and the local player stands in slot 2047,
	 * where the player updates look for it.
	 */
	public static void prepareGame(byte guard) {
		DrawQueue.loadInterfaceGraphics(GameFrame.canvas, NpcEntity.store8, 28448);
		Network.outBuffer.position = 0;
		// One object fills both places, so updates aimed at slot 2047 move the local player.
		TimerTask.localPlayer = TileInfo.players[2047] = new Player();
	}
}
