/**
 * Static holder; iconArray is null until the icons are stored.
 */
public class MapIcons {
	/** Minimap function icons, indexed by a loc definition's minimapIcon. */
	public static Sprite[] iconArray;
}
