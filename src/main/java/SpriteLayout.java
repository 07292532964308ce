/**
 * Holds the x offsets of the decoded sprite tables: SpriteLoader.decodeSprites reads entry i for
 * sprite i, and SoundMixer.createSprite reads entry 0.
 */
public class SpriteLayout {
	public static int[] offsetsX;
}
