public class MarkerNames {
	public static GameString objectSpritesName;
}
