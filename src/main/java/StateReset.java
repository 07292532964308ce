public class StateReset {

	public static void resetState(int guard) {
		throw new UnsupportedOperationException("not written");
	}
}
