public class IconPrefixNode {
	public static GameString secondIconPrefix;
}
