/**
 * Holds one static flag, writeFailed, false until some code sets it.
 */
public class SocketState {
	public static boolean writeFailed;
}
