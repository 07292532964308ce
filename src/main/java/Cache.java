/**
 * Holds one shared TaskQueue reference, secondaryTask, null until assigned.
 */
public class Cache {
	public static TaskQueue secondaryTask;
}
