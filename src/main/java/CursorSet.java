/**
 * Declares three abstract hooks and keeps shared static texts, a text queue, a counter and an
 * archive, which clearText can drop.
 */
public abstract class CursorSet {

	public abstract void handle(byte unused);

	public abstract int compute(int val, int index, int type);

	public abstract void setValue(int val);

	public static GameString connectionLostText = ActionHandler.createEncodedText("Connection lost", -105);
	public static GameString colonText = ActionHandler.createEncodedText(":  ", -85);
	/**
	 * Starts as the same object as connectionLostText.
	 */
	public static GameString lostMessage = connectionLostText;
	public static GameString volText = ActionHandler.createEncodedText("VOLL", -110);
	public static GameString fpsCommandText = ActionHandler.createEncodedText("::fpson", -114);
	public static LinkedQueue2 textQueue = new LinkedQueue2(512);
	public static GameString whiteText = ActionHandler.createEncodedText("weiss:", -123);
	public static int counter = 0;
	public static Archive archive;

	/**
	 * Nulls all statics except counter and reconnectingText, and does so only when check is at
	 * most -103.
	 */
	public static void clearText(int check) {
		if (check <= -103) {
			volText = null;
			textQueue = null;
			connectionLostText = null;
			whiteText = null;
			archive = null;
			lostMessage = null;
			fpsCommandText = null;
			colonText = null;
		}
	}

	public static GameString reconnectingText;
}
