/**
 * Holds one static GameString, inventoryDefault, which is null until assigned.
 */
public class OptionTexts {
	public static GameString inventoryDefault;
}
