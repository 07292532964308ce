/**
 * Holds one shared AWT FontMetrics, which measures text drawn in one font.
 */
public class MetricsHolder {
	public static java.awt.FontMetrics fontMetrics;
}
