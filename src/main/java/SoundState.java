public class SoundState {
	public static Object lock;
	public static int setupValue;
}
