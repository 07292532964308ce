/**
 * Holds localPlayerIndex, a single static int that the whole client shares.
 */
public class AccountInfo {
	public static int localPlayerIndex;
}
