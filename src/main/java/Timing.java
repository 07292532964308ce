public class Timing {
	public static GameString dialogMessage;
	public static GameString separatorText;
}
