/*
 * Holds another shared CRC32, whose value builds up across calls until it is reset.
 */
import java.util.zip.CRC32;

public class Checksums {
    public static CRC32 crc32 = new CRC32();
}
