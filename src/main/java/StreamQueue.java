/**
 * Mixes a list of sample streams (the effects player's root, and the release stage of the
 * synthesizer's voices). A stream that has stopped sounding is dropped from the list, so
 * isLinked tells its owner whether it still plays.
 */
public class StreamQueue extends SoundStream {
	public LinkedQueue streams = new LinkedQueue();

	public StreamQueue() {
	}

	public synchronized void addStream(SampleStream stream) {
		this.streams.addLast(stream, 7);
	}

	public synchronized void removeChannel(SampleStream stream) {
		stream.unlink(40);
	}

	@Override
	public synchronized void mix(int[] buffer, int offset, int length) {
		ResourceCache node = this.streams.head.next;
		while (node != this.streams.head) {
			ResourceCache next = node.next;
			SampleStream stream = (SampleStream) node;
			stream.fill(buffer, offset, length);
			if (!stream.isActive()) {
				stream.unlink(40);
			}
			node = next;
		}
	}

	@Override
	public synchronized void skip(int length) {
		ResourceCache node = this.streams.head.next;
		while (node != this.streams.head) {
			ResourceCache next = node.next;
			SampleStream stream = (SampleStream) node;
			stream.skip(length);
			if (!stream.isActive()) {
				stream.unlink(40);
			}
			node = next;
		}
	}

	@Override
	public SoundStream firstChild() {
		return (SoundStream) this.streams.first(-1);
	}

	@Override
	public SoundStream nextChild() {
		return (SoundStream) this.streams.next(1);
	}

	@Override
	public int getCost() {
		return 0;
	}
}
