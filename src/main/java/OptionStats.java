/**
 * Holds one static int field, counterM, which starts at zero.
 */
public class OptionStats {
	public static int counterM;
}
