/**
 * A static holder for one GameString, extraNoticeText, which is null until assigned.
 */
public class Notices {
	public static GameString extraNoticeText;
}
