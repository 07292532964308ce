public class GameLoader {

	public static void prepareGame(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
