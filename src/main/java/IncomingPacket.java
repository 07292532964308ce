public class IncomingPacket {
	public static int opcode;
	public static GameString rankHighTag = ActionHandler.createEncodedText("@cr2@", -78);
}
