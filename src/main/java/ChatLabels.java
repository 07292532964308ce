public class ChatLabels {

	public static GameString toPrefix;
}
