public class SkillTable {
	// Experience per level: the stat packet compares entries 0 to 97 (levels 2 to 99), and the
	// interface script opcode 6 reads entry level - 1 (up to 98).
	public static int[] experienceTable = new int[99];
	/** The end of a game message that is a trade request, named as the duel and challenge ones are. */
	public static GameString tradeRequestSuffix = ActionHandler.createEncodedText(":tradereq:", -83);
}
