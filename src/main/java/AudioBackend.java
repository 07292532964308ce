public class AudioBackend {

	public void init(int sampleRate, boolean stereo, java.awt.Component component, int guard) throws Exception {
		throw new UnsupportedOperationException("not written");
	}

	public void open(int stream, int guard, int frames) throws Exception {
		throw new UnsupportedOperationException("not written");
	}

	public void write(int stream, int[] samples) {
		throw new UnsupportedOperationException("not written");
	}

	public void flush(int stream, int guard) {
		throw new UnsupportedOperationException("not written");
	}

	public int getPosition(byte guard, int stream) {
		throw new UnsupportedOperationException("not written");
	}

	public void close(int stream, byte guard) {
		throw new UnsupportedOperationException("not written");
	}
}
