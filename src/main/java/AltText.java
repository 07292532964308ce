/**
 * Holds nameA, built from "framebottom" by createEncodedText when the class loads.
 */
public class AltText {
	public static GameString nameA = ActionHandler.createEncodedText("framebottom", -116);
}
