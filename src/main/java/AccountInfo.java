public class AccountInfo {
	public static int shiftOffset;
}
