/**
 * Holds one shared notice text as a static GameString field.
 */
public class Messages {
	public static GameString noticeText;
}
