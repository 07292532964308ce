/**
 * A static holder for one flag, pendingClick, which starts false.
 */
public class MouseClick {
	public static boolean pendingClick;
}
