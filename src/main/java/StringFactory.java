public class StringFactory {
	public static int bridgeValue;
}
