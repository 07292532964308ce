/**
 * Holds one static object, lock, which is null until assigned.
 */
public class SoundState {
	public static Object lock;
}
