public class SkillTable {
	// Experience per level: the stat packet compares entries 0 to 97 (levels 2 to 99), and the
	// interface script opcode 6 reads entry level - 1 (up to 98).
	public static int[] experienceTable = new int[99];
	// Entry i is what level i + 2 needs: a quarter of the sum of floor(l + 300 * 2^(l / 7)) over
	// l = 1 .. i + 1, so 83 for level 2 and 13034431 for 99.
	static {
		// An int holds the running sum, which ends near 52 million (4 * 13034431).
		int sum = 0;
		for (int level = 1; level <= 99; level++) {
			// The cast floors each term before it is added. For level 1 that is floor(1 + 300 *
			// 2^(1/7)) = floor(332.2) = 332.
			sum += (int) (level + 300.0 * Math.pow(2.0, level / 7.0));
			// The quarter is taken of the floored running sum, not summed per level. So entry 0 is
			// 332 / 4 = 83, the experience for level 2.
			experienceTable[level - 1] = sum / 4;
		}
	}
	/** The end of a game message that is a trade request, named as the duel and challenge ones are. */
	public static GameString tradeRequestSuffix = ActionHandler.createEncodedText(":tradereq:", -83);
}
