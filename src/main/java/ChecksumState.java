/*
 * Holds a shared java.util.zip.CRC32 and a text tag; the CRC's running value carries over between
 * updates until it is reset.
 */
import java.util.zip.CRC32;

public class ChecksumState {

	public static GameString categoryFourTag;
	public static CRC32 crc = new CRC32();
}
