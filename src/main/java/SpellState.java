public class SpellState {
	public static boolean spellSelected;
}
