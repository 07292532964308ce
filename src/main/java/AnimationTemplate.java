public class AnimationTemplate {

	public static Sequence getTemplate(int guard, int id) {
		throw new UnsupportedOperationException("not written");
	}
}
