public class MinimapSet {
	public static AbstractRenderer buffer;
	public static GameString nameA;
}
