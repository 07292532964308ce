public class ClientData {

	public static int lookAcceleration;
	public static int[] packetSizes;
	public static int varpCount;
}
