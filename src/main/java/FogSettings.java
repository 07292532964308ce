/**
 * Groups statics used around login and scene loading with two routines: getChildEntry resolves a
 * widget or one of its children, and resetGameState closes the connection, clears scene and music
 * state and moves the game state to 10. releaseResources nulls the texts, buffers and
 * spriteOffsetsY, which ImageFactory.buildImage reads.
 */
public class FogSettings {
	public static int unusedCounter;

	public static int destinationY;

	public static void releaseResources(int i) {
		fogBuffer = null;
		int unusedQuotient = 6 / ((i - -86) / 33);
		imageArray = null;
		defaultError = null;
		spriteOffsetsY = null;
		logoSprite = null;
		loginError = null;
		arrowsSprite = null;
		ignoreText = null;
		emptyText = null;
	}

	public static GameString ignoreText;


	public static int[] spriteOffsetsY;

	public static ImageData[] imageArray;

	public static GameString logoSprite;

	public static int getCount;

	public static GameString defaultError;

	public static int[] fogBuffer = new int[128];

	public static int cleanupCount;

	public static GameString emptyText;

	/**
	 * When flag equals ~childIndex the group widget is returned; otherwise its child at childIndex
	 * if it has children and ~length < ~childIndex (length above childIndex), else null.
	 */
	public static Widget getChildEntry(int groupId, int flag, int childIndex) {
		getCount++;
		Widget entry = ChatRoom.getWidget(70, groupId);
		if (flag == ~childIndex)
			return entry;
		if (entry != null && entry.children != null
				&& ~entry.children.length < ~childIndex)
			return entry.children[childIndex];
		return null;
	}

	/**
	 * Set before the static block runs, so defaultError copies a non-null value.
	 */
	public static GameString loginError = ActionHandler.createEncodedText(
			"Could not complete login)3", -123);

	public static GameString arrowsSprite;

	/**
	 * The connection is closed and dropped before anything else is reset.
	 */
	public static void resetGameState(boolean keepFog) {
		if (NetworkState.connection != null) {
			NetworkState.connection.close(5073);
			NetworkState.connection = null;
		}
		cleanupCount++;
		Scrollable.resetClientState(2663);
		Connection.sceneMap.reset();
		// ~i > -5 means i < 4, so tile infos 0 to 3 are reset.
		for (int i = 0; ~i > -5; i++)
			PortSelector.tileInfos[i].reset(0xffffff);
		System.gc();
		ServerLink.stopMusic(2, 23440);
		if (!keepFog)
			spriteOffsetsY = null;
		ImageRenderer.jinglePlaying = false;
		ModelBuilder.currentSong = -1;
		ClientApplet.clearState((byte) -56);
		NodeTable.setGameState((byte) -127, 10);
	}

	public static int scratchIndex;

	public static int pendingCount;

	static {
		destinationY = 0;
		ignoreText = ActionHandler.createEncodedText("m-Ochte mit Ihnen handeln)3",
				-89);
		pendingCount = 0;
		arrowsSprite = ActionHandler.createEncodedText("sl_arrows", -82);
		emptyText = ActionHandler.createEncodedText(")1", -86);
		logoSprite = ActionHandler.createEncodedText("logo", -107);
		defaultError = loginError;
	}

	public static long lastUpdateTime;
}
