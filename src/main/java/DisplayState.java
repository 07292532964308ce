public class DisplayState {
	public static int secondaryFade;
}
