public class HintState {
	public static int pendingCount;
}
