public class Network {
	public static GameString defaultText;
	/** The outgoing game packet stream. */
	public static PacketBuffer outBuffer = new PacketBuffer(5000);
}
