/**
 * Holds one static GameString field, null until something assigns it.
 */
public class TitleAssets {
	public static GameString titleLabel;
}
