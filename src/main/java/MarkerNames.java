public class MarkerNames {
	public static GameString objectSpritesName = ActionHandler.createEncodedText("objects", -80);
}
