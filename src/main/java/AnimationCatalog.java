/**
 * Holds a LoginCache made with 64 at class load, plus defaultLabel.
 */
public class AnimationCatalog {
	public static LoginCache objectDefinitionCache = new LoginCache(64);
	public static GameString defaultLabel;
}
