public class TradeSettings {
	public static int tradeMode;
}
