/**
 * Shared statics: text labels, flags, a mixer, the loading stage, a stale connection, and one text
 * built by ActionHandler.createEncodedText when the class loads.
 */
public class GameApplet {
	public static GameString activeLabel;
	public static MidiSynthesizer audioMixer;
	public static GameString chatFontName = ActionHandler.createEncodedText("chatfont", -80);
	public static GameString clearFlagsCommand;
	public static boolean flagE;
	public static boolean inputEnabled;
	public static int loadingStage;
	public static Connection staleConnection;
}
