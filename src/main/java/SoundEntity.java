public class SoundEntity {
	public static void clearStatics(byte guard) {
	}

	public static void stopAll(byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
