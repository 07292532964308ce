public class StatusFlags {
	public static int subState;
}
