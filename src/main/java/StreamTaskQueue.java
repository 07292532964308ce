/*
 * Routes each backend call to one static AudioBackend shared by all instances, tagging each call
 * with this instance's streamId. The constructor replaces that backend, so the most recently built
 * instance decides it for all of them. After clearBackend, calls fail until another instance is
 * built.
 */
import java.awt.Component;

public class StreamTaskQueue extends TaskQueue {

	public static AudioBackend streamBackend;
	public int streamId;

	@Override
	public void flushBuffer() {
		StreamTaskQueue.streamBackend.write(this.streamId, this.sampleBuffer);
	}

	@Override
	public void flush() {
		StreamTaskQueue.streamBackend.flush(this.streamId, -30424);
	}

	@Override
	public int getPosition() {
		return StreamTaskQueue.streamBackend.getPosition((byte) -88, this.streamId);
	}

	@Override
	public void open(final int i) throws Exception {
		// Sizes above 32768 are refused before the backend is reached.
		if (i > 32768) {
			throw new IllegalArgumentException();
		}
		StreamTaskQueue.streamBackend.open(this.streamId, 5470, i);
	}

	@Override
	public void close() {
		StreamTaskQueue.streamBackend.close(this.streamId, (byte) -106);
	}

	@Override
	public void init(final Component component) throws Exception {
		StreamTaskQueue.streamBackend.init(MidiProgram.sampleRate, AudioMode.stereo, component, -112);
	}

	public static void clearBackend() {
		StreamTaskQueue.streamBackend = null;
	}

	public StreamTaskQueue(final ServerRequest request, final int streamId) {
		StreamTaskQueue.streamBackend = request.getAudioBackend(-88);
		this.streamId = streamId;
	}
}
