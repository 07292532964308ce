public class TextFilter {

	/**
	 * A text another player wrote, made fit for the chat box: the tag characters are escaped
	 * (Font.escape), as the public chat's text is where LoginCache.decodePlayerUpdate reads it.
	 * The private, echoed and channel messages (packets 111, 129, 197) come through here. It
	 * censors nothing: the store holds no word list and no loading step fetches one.
	 */
	public static GameString filterText(GameString text) {
		return Font.escape(text);
	}
}
