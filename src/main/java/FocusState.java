/**
 * Holds one shared int, selectionMode, which starts at zero.
 */
public class FocusState {

	public static int selectionMode;
}
