/**
 * Holds one shared Archive, cursorArchive, and has no logic.
 */
public class CursorManager {
	public static Archive cursorArchive;
}
