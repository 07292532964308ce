public class NoticeTexts {
	public static GameString label14B;
	public static GameString label17B;
}
