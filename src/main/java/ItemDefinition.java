/**
 * Holds one static int, spellTargetMask, which starts at zero.
 */
public class ItemDefinition {
	public static int spellTargetMask;
}
