public class ScrollBar {
	public static int dragFromSlot;
	public static GameString nameA;
	public static GameString nameB;
	public static GameString redStateText;
	public static int scrollCount;
	public static GameString scrollLabel;
	public static Sprite scrollSprite;
	public static GameString tooltipSpritesName = ActionHandler.createEncodedText("tooltip", -80);
	public boolean smoothWalk;

	public static void clearStatics(int guard) {
		nameA = null;
		nameB = null;
		redStateText = null;
		scrollLabel = null;
		scrollSprite = null;
		tooltipSpritesName = null;
	}

	public void update(int transformId, int[] colors, boolean female, int guard, int[] equipment) {
		throw new UnsupportedOperationException("not written");
	}

	public Model buildModel(Sequence moveSequence, int animFrame, Sequence animSequence, int moveFrame, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	/** The look update() is given: the creature shown instead (-1 none), colours, body, worn items. */
	public int transformId;
	public int[] colors;
	public boolean female;
	public int[] equipment;

	/**
	 * The player's look as one number (packet 128 gives it to a component showing the local
	 * player's head, model type 3): equal looks give equal numbers, and a change of worn item,
	 * colour, body or creature shown changes it.
	 */
	public int getModelId(byte guard) {
		int id = transformId;
		for (int index = 0; index < equipment.length; index++)
			id = id * 31 + equipment[index];
		for (int index = 0; index < colors.length; index++)
			id = id * 31 + colors[index];
		return female ? ~id : id;
	}
}
