/**
 * Holds a text value that ActionHandler.createEncodedText builds once, when the class loads.
 */
public class EffectPrefixes {
	public static GameString effectPrefix2 = ActionHandler.createEncodedText("wave2:", -84);
}
