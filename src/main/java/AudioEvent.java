/**
 * Holds counter, one shared int that starts at zero.
 */
public class AudioEvent {
	public static int counter;
}
