public class ExceptionUtil {

	/** Logout's cache reset (Scrollable.resetClientState): the floor definitions, under and over. */
	public static void resetErrors(int i) {
		ImageFactory.cache.flush(false);
		ResourceHolder.loginCache.flush(false);
	}
}
