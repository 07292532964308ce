public class SplashScreen {
	public static GameString errorText;
	public static Sprite splashSprite;
}
