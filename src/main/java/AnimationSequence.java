public class AnimationSequence {

	public static void handleCommand(long name, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
