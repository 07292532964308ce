public class GameContext {
	public static Buffer loginBuffer;
}
