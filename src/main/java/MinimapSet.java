/**
 * A static holder for one shared AbstractRenderer reference, buffer.
 */
public class MinimapSet {
	public static AbstractRenderer buffer;
}
