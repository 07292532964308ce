public class AreaState {
	public static int areaFlag;
	public static int[] effectRate = new int[5];
}
