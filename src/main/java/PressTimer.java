/**
 * Holds a volatile last press time and a GameString built from "sideicons".
 */
public class PressTimer {
	public static volatile long lastPressTime;
	public static GameString spriteGroupName = ActionHandler.createEncodedText("sideicons", -99);
}
