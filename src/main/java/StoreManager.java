public class StoreManager {
	// Cleared by Connection.resetCaches; the size is not known from the uses.
	public static LoginCache cache = new LoginCache(64);
}
