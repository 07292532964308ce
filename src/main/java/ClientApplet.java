public class ClientApplet {

	/**
	 * The last step of the reset to the title screen (FogSettings.resetGameState): what the
	 * session knew of the world goes, so the next login starts with none of it: the players
	 * (the local one too) and creatures with their update lists, the ground items, projectiles,
	 * spot animations and object changes, and an open menu.
	 */
	public static void clearState(byte guard) {
		// Slots are nulled in place, so the arrays keep their size for the next login.
		for (int index = 0; index < TileInfo.players.length; index++)
			TileInfo.players[index] = null;
		Actor.playerCount = 0;
		TimerTask.localPlayer = null;
		for (int index = 0; index < CacheableNode.npcs.length; index++)
			CacheableNode.npcs[index] = null;
		NpcList.localCount = 0;
		// The ground item grid is cleared at its fixed 4 planes of 104 x 104 tiles; a grid of
		// another size needs these bounds changed.
		for (int plane = 0; plane < 4; plane++)
			for (int x = 0; x < 104; x++)
				for (int y = 0; y < 104; y++)
					SceneData.groundItems[plane][x][y] = null;
		SceneData.projectiles.clear(true);
		ChatInput.effectQueue.clear(true);
		SpawnQueue.pendingSpawns.clear(true);
		UiState.menuOpen = false;
	}
}
