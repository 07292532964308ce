/**
 * Holds one static java.awt.Image, which is null until assigned.
 */
public class ImageHolder {
	public static java.awt.Image image;
}
