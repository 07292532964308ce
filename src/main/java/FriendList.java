/**
 * Holds two shared ints, each starting at zero until assigned.
 */
public class FriendList {
	public static int spareCounter;
	public static int clickedItemSlot;
}
