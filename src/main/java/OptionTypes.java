public class OptionTypes {
	/** Per menu option: the action opcode (2000 and up = the same action, shown lower). */
	public static int[] optionTypes = new int[500];
}
