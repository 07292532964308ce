public class GameData {
	public static GameString adminPrefix;
}
