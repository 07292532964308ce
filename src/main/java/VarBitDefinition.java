/**
 * A cacheable node with three int fields and one Archive shared by every instance.
 */
public class VarBitDefinition extends CacheableNode {

	public static Archive archive;

	public int configId;
	public int lowBit;
	public int highBit;
}
