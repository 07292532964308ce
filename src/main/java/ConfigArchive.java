public class ConfigArchive {
	public int configType;

	public static ConfigArchive getDef(byte guard, int configId) {
		throw new UnsupportedOperationException("not written");
	}
}
