/**
 * Holds two shared text values built by ActionHandler.createEncodedText when the class loads.
 */
public class ErrorText {

	public static GameString nameA = ActionHandler.createEncodedText("backleft1", -127);
	public static GameString nameB = ActionHandler.createEncodedText("framemid2", -90);
}
