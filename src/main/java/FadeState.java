/**
 * Holds one shared int, fadeLevel, which starts at zero.
 */
public class FadeState {

	public static int fadeLevel;
}
