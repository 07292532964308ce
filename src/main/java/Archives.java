/**
 * Holds the shared interfaceArchive reference as a public static field, null until assigned.
 */
public class Archives {
	public static Archive interfaceArchive;
}
