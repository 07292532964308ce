/**
 * Holds statusFlag, a single static int that the whole client shares.
 */
public class AccountFlags {
	public static int statusFlag;
}
