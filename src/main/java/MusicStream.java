public class MusicStream {
	public static GameString frameSpritesName = ActionHandler.createEncodedText("frames", -80);
}
