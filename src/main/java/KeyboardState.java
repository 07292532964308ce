public class KeyboardState {
	public static GameString colorPrefix8;
	public static GameString colorPrefix8Alt;
	public static int unusedStaticInt;
}
