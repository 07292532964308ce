/**
 * Each instance carries its own mutable used count, which is 0 when the instance is created.
 */
public class StreamBudget {
	public int used;
}
