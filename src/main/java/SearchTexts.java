public class SearchTexts {
	public static GameString searchHint;
}
