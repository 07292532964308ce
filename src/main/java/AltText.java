public class AltText {
	public static GameString nameA;
}
