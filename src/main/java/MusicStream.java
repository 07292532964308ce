public class MusicStream {
	public static GameString frameSpritesName;
}
