public class AudioResampler {
	public static GameString itemSpriteName;
}
