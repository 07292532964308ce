/**
 * Resolves a class by its fully qualified name through Class.forName, which throws
 * ClassNotFoundException.
 */
public class ReflectHelper {
	public static Class findClass(String name, int guard) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
