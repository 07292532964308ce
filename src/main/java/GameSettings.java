public class GameSettings {
	public static boolean smoothing;
}
