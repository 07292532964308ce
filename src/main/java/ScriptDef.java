/**
 * Cacheable node holding labels, opcode and operand arrays, and four slot counts.
 */
public class ScriptDef extends CacheableNode {
	public GameString[] labels;
	public int[] opcodes;
	public int[] operands;
	public int slotCountA;
	public int slotCountB;
	public int slotCountC;
	public int slotCountD;
}
