/**
 * Holds the shared static int pendingMusicVolume, zero until some code assigns it.
 */
public class RegionBuilder {
	public static int pendingMusicVolume;
}
