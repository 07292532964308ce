public class TextFilter {

	public static GameString filterText(GameString text) {
		throw new UnsupportedOperationException("not written");
	}
}
