/**
 * Holds two sprites that drawTabs uses as stones behind the side-panel tabs.
 */
public class NpcObject {
	public static Sprite redstone2;
	public static Sprite redstone1UpsideDown;
}
