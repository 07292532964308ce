public class Sprites {
	public static Sprite[] hintIcons;
}
