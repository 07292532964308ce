/**
 * Holds one GameString, built once at class initialization by ActionHandler.createEncodedText.
 */
public class WidgetSet {
	public static GameString nameA = ActionHandler.createEncodedText("frameright2", -104);
}
