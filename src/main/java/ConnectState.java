public class ConnectState {
	public static int connectStep;
	public static GameString defaultText;
	/**
	 * The chat box prompt kind: 3 the search, while 1, 2 and 4 block the chat scroll bar.
	 */
	public static int inputMode;
	public static GameString nameA = ActionHandler.createEncodedText("frametop", -88);
	public static GameString nameB = ActionHandler.createEncodedText("framemid3", -113);

	/**
	 * Drops only the text references; connectStep, inputMode and pendingState keep their values.
	 */
	public static void clearStatics(byte guard) {
		defaultText = null;
		nameA = null;
		nameB = null;
	}
	public static int pendingState = 0;

	/**
	 * The floor of a tile with an overlay shape (Layer.addTile): the shape, its rotation and
	 * texture, the corner heights, the underlay's and the overlay's corner colours and the two
	 * minimap colours.
	 */
	public int shape;
	public int rotation;
	public int textureId;
	public int height;
	public int heightEast;
	public int heightNorthEast;
	public int heightNorth;
	public int colour;
	public int colourEast;
	public int colourNorthEast;
	public int colourNorth;
	public int colourB;
	public int colourBEast;
	public int colourBNorthEast;
	public int colourBNorth;
	public int underlayRgb;
	public int overlayRgb;
}
