public class AnimationCatalog {
	public static LoginCache animationCache = new LoginCache(64);
	public static GameString defaultLabel;
}
