/**
 * Holds the chat scroll height, shared across the client, which starts at 78.
 */
public class ScrollState {
    public static int chatScrollHeight = 78;
}
