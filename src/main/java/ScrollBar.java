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

	public int getModelId(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
