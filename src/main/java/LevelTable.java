/**
 * Holds a shared table of 25 base level values, each zero until written.
 */
public class LevelTable {
    public static int[] baseLevels = new int[25];
}
