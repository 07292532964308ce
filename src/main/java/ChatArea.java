public class ChatArea {

	/**
	 * Lays the chat box's background into the chat box buffer (the target Npc.beginChatboxDraw
	 * set) and fits the 3D viewport to it, for the models a dialog shows.
	 */
	public static void prepare(boolean guard) {
		SpriteSet.backSprite.draw(0, 0);
		Rasterizer3D.resetBounds();
	}
}
