/**
 * Holds one shared AbstractRenderer reference, named buffer, null until assigned.
 */
public class BufferHolder {
	public static AbstractRenderer buffer;
}
