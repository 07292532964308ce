public class IntNode {
	public static GameString duelRequestSuffix;
}
