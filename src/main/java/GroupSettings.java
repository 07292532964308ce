public class GroupSettings {
	public static int groupMode;
}
