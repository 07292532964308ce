/**
 * Every slot starts null, and history slots not yet filled stay null.
 */
public class SceneRenderable {
	// Chat history texts, newest first; MillisTimer drops the entry at index 99.
	public static GameString[] chatMessages = new GameString[100];
}
