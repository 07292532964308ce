/**
 * Holds a shared static int counter and a shared Archive reference for screens.
 */
public class ScreenBuffer {
	public static int counterK;
	public static Archive screenArchive;
}
