public class ClientCanvas {

	public static GameString subStateSuffix;
}
