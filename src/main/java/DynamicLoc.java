/**
 * A placed object that is animated or changes with a varbit, so its model is built when drawn.
 */
public class DynamicLoc extends Renderable {
	public DynamicLoc(int locId, int type, int orientation, int heightB, int heightA, int heightD, int heightC,
			int animationId, boolean randomFrame, Renderable parent) {
		throw new UnsupportedOperationException("not written");
	}
}
