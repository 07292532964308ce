public class SkillTable {
	// Experience per level: the stat packet compares entries 0 to 97 (levels 2 to 99), and the
	// interface script opcode 6 reads entry level - 1 (up to 98).
	public static int[] experienceTable = new int[99];
	public static GameString tradeRequestSuffix;
}
