/**
 * Holds one shared int, waveTick, and has no logic.
 */
public class ClientException {

	public static int waveTick;
}
