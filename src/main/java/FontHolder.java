public class FontHolder {

	public static java.awt.Font font;
	public static int keepAliveCount;

	public static void setStore(Archive archive, int i) {
		throw new UnsupportedOperationException("not written");
	}
}
