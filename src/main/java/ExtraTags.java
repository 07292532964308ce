/**
 * Holds one shared GameString reference, null until something assigns it.
 */
public class ExtraTags {

	public static GameString categoryFiveTag;
}
