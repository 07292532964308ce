/**
 * Holds shared chat and display values; the sound effect volume starts at 127.
 */
public class ClientSettings {

	public static int chatEffects;
	public static int cropX;
	public static GameString emptyString;
	public static int soundEffectVolume = 127;
}
