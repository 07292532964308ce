public class LanguageSettings {

	public static void clearStatics(int guard) {
	}

	/**
	 * Draws a message box over the game view: the first text (may be null) and the second, as in
	 * map loading (state 25) and connection lost (state 40). The box is centred on x centreX of
	 * the 512 x 334 view (BufferHolder.buffer), which is then painted to the window at (4, 4).
	 */
	public static void drawMessageBox(GameString first, GameString second, boolean flag, int centreX) {
		BufferHolder.buffer.flushPixels(0);
		Font font = ChatFontNode.boldFont;
		// The box is 6 pixels wider than the wider text on each side: texts 100 and 80 wide give a
		// box 112 wide.
		int width = Math.max(font.getTextWidth(first), font.getTextWidth(second)) + 12;
		// One line needs 22 pixels of height, and each extra line needs 15 more.
		int height = first == null ? 22 : 37;
		// 167 is half of the 334-pixel view height, so the box is centred vertically: a height of
		// 37 gives a top of 149.
		int top = 167 - height / 2;
		Rasterizer2D.fillRect(centreX - width / 2, top, width, height, 0);
		Rasterizer2D.drawRect(centreX - width / 2, top, width, height, 16777215);
		int y = top + 16;
		if (first != null) {
			font.drawString(first, centreX, y, 16777215, -1);
			y += 15;
		}
		font.drawString(second, centreX, y, 16777215, -1);
		IntLookupTable.repaintCanvas(-1);
	}

	/** Switches the client's texts to the language given (called for German). */
	public static void setLanguage(int guard) {
		// No field assigned here is read later in this method, so the order of these lines does
		// not matter.
		IntLookupTable.noResponseMessage = AmbientSound.noResponseMessage;
		LabelTable.alreadyLoggedInText = BitmapPool.inUseString;
		SceneManager.activeNotice = MembersFlag.serverUpdateName;
		SceneManager.lastMembersNotice = ConfigState.memberAreaText;
		ErrorCounter.titleText = InstrumentPatch.titleLabel;
		Scrollable.label24C = LocDefinition.supportText;
		IntLookupTable.tooManyLoginsMessage = MillisTimer.tooManyAttemptsText;
		ConnectAttempts.errorLabel = ImageRenderer.unexpectedReply;
		LocDefinition.currentLoadingText = LinkedQueue.loadingTitleLabel;
		ActionHandler.listTextAlias = ChannelMixStream.updateLabel;
		Player.loadingTitleScreenLabel = FrameTimer.titleLoadText;
		ClickTracker.currentLoadingText = Renderable.configLoadText;
		ItemCache.activeLoadingText = Clock.objectPrompt;
		FrameTimer.inputHandlerAlias = ActorCache.inputLabel;
		TileInfo.worldLabel = ImageFactory.worldText;
		ObjectDefinition.promptUsername = Scrollable.usernamePrompt;
		Scrollable.currentLabel = CacheFile.passwordPrompt;
		LinkedQueue.loadingPromptCopy = ObjectDefinition.loadingPrompt;
		CursorSet.lostMessage = TaskQueue.languageString;
	}
}
