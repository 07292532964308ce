public class FormatUtil {

	public static Sprite cachedSprite;
	public static int cameraBaseSpeed;
	/** Game key codes by AWT key code; SceneManager.initKeyCodeMap adds the punctuation keys. */
	public static int[] keyCodeMap = new int[521];
	static {
		// Tab, Enter and Backspace, as the title screen and the input boxes read them
		keyCodeMap[9] = 80;
		keyCodeMap[10] = 84;
		keyCodeMap[8] = 85;
		// the arrow keys, left, right, up and down, as the camera reads them (96 to 99)
		keyCodeMap[37] = 96;
		keyCodeMap[39] = 97;
		keyCodeMap[38] = 98;
		keyCodeMap[40] = 99;
	}
	public static GameString label24B;
	public static int maxOverheadTexts = 50;
	/**
	 * These are parallel arrays, one slot per overhead text. They are sized once from
	 * maxOverheadTexts, so changing that value later does not resize them.
	 */
	public static int[] overheadColors = new int[maxOverheadTexts];
	public static int[] overheadCycles = new int[maxOverheadTexts];
	public static int[] overheadEffects = new int[maxOverheadTexts];
	public static int[] overheadHalfWidths = new int[maxOverheadTexts];
	public static int[] overheadHeights = new int[maxOverheadTexts];
	public static GameString[] overheadTexts = new GameString[maxOverheadTexts];
	public static int[] overheadX = new int[maxOverheadTexts];
	public static int[] overheadY = new int[maxOverheadTexts];
	public static GameString reloadCommand;

	// As a scene wall object: its uid and the models of its two faces.
	public int hash;
	public Renderable primaryModel;
	public Renderable secondaryModel;
	/** A wall of the scene (Layer.addWall): info byte, height and the two pieces' side flags. */
	public int info;
	public int height;
	public int flags;
	public int flagsB;

	public static void clearStatics(int guard) {
		cachedSprite = null;
		// keyCodeMap is dropped too, so key lookups through it cannot run after this.
		keyCodeMap = null;
		label24B = null;
		overheadColors = null;
		overheadCycles = null;
		overheadEffects = null;
		overheadHalfWidths = null;
		overheadHeights = null;
		overheadTexts = null;
		overheadX = null;
		overheadY = null;
		reloadCommand = null;
	}

	/** The decimal text of value. */
	public static GameString fromInt(int value, int guard) {
		return TileInfo.intToBuffer(value, 10, false, 0);
	}
}
