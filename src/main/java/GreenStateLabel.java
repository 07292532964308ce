/**
 * Holds a single static GameString named text, null until assigned.
 */
public class GreenStateLabel {
	public static GameString text;
}
