/**
 * Holds serverVarps, a static array of 2000 ints that are all zero until written.
 */
public class NameCodec {
    public static int[] serverVarps = new int[2000];
}
