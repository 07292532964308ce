/**
 * Holds one static sprite, splashSprite, null until assigned.
 */
public class SplashScreen {
	public static Sprite splashSprite;
}
