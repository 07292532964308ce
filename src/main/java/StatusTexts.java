public class StatusTexts {
	public static GameString textCodesName = ActionHandler.createEncodedText("textcodes", -80);
	// Current level per skill, set by the skill packet (one slot per skill, 25 skills).
	public static int[] skillLevels = new int[25];
}
