public class PlayerActor {
	public static void clearStatics(boolean flag) {
	}

	public static void processPlayers(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
