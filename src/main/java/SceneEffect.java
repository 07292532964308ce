/**
 * Holds one shared static int, spawnCount, which starts at zero until assigned.
 */
public class SceneEffect {
	public static int spawnCount;
}
