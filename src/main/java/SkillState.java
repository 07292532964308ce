public class SkillState {
	public static boolean[] enabledSkills = new boolean[25];

	// The code holds no list of the skills in play, so all 25 count in the total level (a skill
	// the server never sent stays at level 0).
	static {
		java.util.Arrays.fill(enabledSkills, true);
	}
}
