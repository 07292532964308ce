public class SkillState {
	public static boolean[] enabledSkills = new boolean[25];
}
