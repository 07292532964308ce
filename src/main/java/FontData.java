/**
 * Holds one shared Archive reference, null until something assigns it.
 */
public class FontData {

	public static Archive fontArchive;
}
