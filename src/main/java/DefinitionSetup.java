public class DefinitionSetup {
	public static void setStore(boolean flag, Archive archive) {
		throw new UnsupportedOperationException("not written");
	}
}
