/**
 * Holds one public static GameString, label23B, null until something assigns it.
 */
public class CaptionTable {

	public static GameString label23B;
}
