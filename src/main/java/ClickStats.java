/**
 * Holds one shared count, settingsPackets, and has no logic.
 */
public class ClickStats {

	public static int settingsPackets;
}
