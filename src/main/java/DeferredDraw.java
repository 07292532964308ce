/**
 * The dragged widget's group, recorded while an interface is drawn so it can be drawn last.
 */
public class DeferredDraw {
	public static Widget[] components;
}
