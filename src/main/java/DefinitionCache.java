/**
 * Holds a shared LoginCache for widgets, built with 64 as its argument.
 */
public class DefinitionCache {
	public static LoginCache widgets = new LoginCache(64);
}
