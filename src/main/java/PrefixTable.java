/**
 * Holds a GameString created once from "flash2:" and a second one left unset.
 */
public class PrefixTable {
	public static GameString colorPrefix7 = ActionHandler.createEncodedText("flash2:", -106);
	public static GameString colorPrefix7Alt;
}
