/**
 * Holds one static int, defaultColor, which is 0 until assigned.
 */
public class ShadeColors {
    public static int defaultColor;
}
