public class EffectPrefixes {
	public static GameString effectPrefix2;
}
