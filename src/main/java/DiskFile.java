import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file on disk read and written at an explicit position. maxLength -1 means no limit;
 * otherwise a write that would end past it fails.
 */
public class DiskFile {
	public RandomAccessFile file;
	public long position;
	public long maxLength;

	public DiskFile(File path, String mode, long maxLength) throws IOException {
		this.maxLength = maxLength;
		file = new RandomAccessFile(path, mode);
		// RandomAccessFile opens at offset 0, so the tracked position starts there too.
		position = 0L;
	}

	public void seek(int guard, long position) throws IOException {
		// position is kept apart from the file for the maxLength check, so every move must go
		// through here.
		file.seek(position);
		this.position = position;
	}

	/**
	 * Reads up to length bytes into dst at offset and returns how many were read, or -1 at the
	 * end of the file.
	 */
	public int read(int length, int offset, int guard, byte[] dst) throws IOException {
		int count = file.read(dst, offset, length);
		// The -1 at the end of the file is not added, so position stays where it was.
		if (count > 0)
			position += count;
		return count;
	}

	public void write(int length, int offset, int guard, byte[] src) throws IOException {
		// Checked before writing, so a refused write leaves file and position as they were.
		// Example: maxLength 100, position 90, length 20 fails.
		if (maxLength != -1L && position + length > maxLength)
			throw new EOFException();
		file.write(src, offset, length);
		position += length;
	}

	public long length(boolean flag) throws IOException {
		return file.length();
	}

	public void close(int guard) throws IOException {
		// A second close does nothing, since the file is nulled after the first.
		if (file != null) {
			file.close();
			file = null;
		}
	}
}
