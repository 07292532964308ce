/**
 * Holds itemSpriteName, a GameString built by ActionHandler.createEncodedText at class load.
 */
public class AudioResampler {
	public static GameString itemSpriteName = ActionHandler.createEncodedText("compass", -80);
}
