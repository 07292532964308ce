/**
 * Holds spritePixels, a shared two-level byte array that stays null until assigned.
 */
public class SpriteRenderer {
	public static byte[][] spritePixels;
}
