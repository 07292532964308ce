public class ByteBuffer {

	/**
	 * A click on a button with a content type: the friend and ignore buttons open the name box
	 * (ModelPool.nameInputAction is what its Enter does: 4 add a friend, 2 remove one, 1 add a name
	 * to the ignore list, 5 remove one) and send nothing; any other button is sent.
	 * Content types: 201 add friend, 202 remove friend, 601 add ignore, 602 remove ignore.
	 */
	public static boolean isReady(Widget widget, int guard) {
		int type = widget.contentType;
		if (type != 201 && type != 202 && type != 601 && type != 602)
			return true;
		ModelPool.nameInputAction = type == 201 ? 4 : type == 202 ? 2 : type == 601 ? 1 : 5;
		// Type 602 gets no title (null).
		GraphicDefinition.titleText = type == 201 ? Connection.friendPrompt : type == 202 ? TileInfo.activeLabel
				: type == 601 ? ErrorCounter.addPlayerPrompt : null;
		// The name box opens empty.
		ChatInput.pendingTextB = BitMath.emptyText;
		ClientState.inputActive = true;
		ClientState.chatDirty = true;
		return false;
	}
}
