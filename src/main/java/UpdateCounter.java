public class UpdateCounter {
	public static GameString colorPrefix5;
	public static GameString colorPrefix5Alt;
	public static int updateCount;
}
