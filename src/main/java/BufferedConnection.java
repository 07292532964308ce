/**
 * Holds rsaExponent, 65537, a value Buffer.encryptRsa can take as its exponent.
 */
public class BufferedConnection {
	public static java.math.BigInteger rsaExponent = new java.math.BigInteger("65537");
}
