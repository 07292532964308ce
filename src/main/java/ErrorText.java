public class ErrorText {

	public static GameString nameA;
	public static GameString nameB;
}
