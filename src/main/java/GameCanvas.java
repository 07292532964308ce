/**
 * Shared statics; clearStatics drops the two text references and leaves the ints unchanged.
 */
public class GameCanvas {
	public static int hintPlayerIndex;
	public static int lastY;
	public static GameString menuText;
	public static int splitPrivateChat;
	public static GameString stage85Text;

	public static void clearStatics(int guard) {
		menuText = null;
		stage85Text = null;
	}
}
