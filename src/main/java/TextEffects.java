/**
 * Builds effectPrefix5 once, when the class loads, from "slide:" through
 * ActionHandler.createEncodedText.
 */
public class TextEffects {
	public static GameString effectPrefix5 = ActionHandler.createEncodedText("slide:", -102);
}
