public class LevelTable {
    public static int[] scrollValues = new int[25];
}
