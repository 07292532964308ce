public class BufferedConnection {
	public static java.math.BigInteger rsaExponent;
}
