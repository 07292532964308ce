/*
 * Sends a periodic packet with opcode 10 on the game connection. flushIfDue runs on each call and
 * sends once 50 calls have accumulated or when flush is set. releasePending nulls the shared
 * statics.
 */
import java.io.IOException;

public class StringEntry extends ResourceCache {
	public static int unusedTick;
	public static CachedEntry pendingEntry;
	public static int flushThreshold = 99;
	public static int flushCallCount;
	public GameString instanceMessage;
	public static Archive archive;
	public static GameString cancelText;
	public static GameString otherWorldText;
	public static LoginCache loginCache;
	public static int pendingCount;
	
	static {
		loginCache = new LoginCache(64);
        otherWorldText = ActionHandler.createEncodedText("oder benutzen Sie eine andere Welt)3", -93);
        cancelText = ActionHandler.createEncodedText("Abbrechen", -83);
        pendingCount = 0;
	}
	
	public static void releasePending(int num) {
		archive = null;
		otherWorldText = null;
		if(num != 50) {
			flushIfDue(false, false);
		}
		cancelText = null;
		loginCache = null;
		pendingEntry = null;
	}
	
	public static void flushIfDue(boolean dummy, boolean flush) {
		flushCallCount++;
		if(dummy) {
			releasePending(81);
		}
		TickHandler.tick((byte)61);
		FrameTimer.loadStage ++;
		// The whole outBuffer is written and rewound. A write failure sets writeFailed, which
		// stops any later sends.
		if(FrameTimer.loadStage >= 50 || flush) {
			FrameTimer.loadStage = 0;
			if(!SocketState.writeFailed && NetworkState.connection != null) {
				Network.outBuffer.writeOpcode((byte) -14, 10);
				try {
					NetworkState.connection.writeBuffered(true, Network.outBuffer.position, 0, Network.outBuffer.payload);
					Network.outBuffer.position = 0;
				} catch(IOException ioexception) {
					SocketState.writeFailed = true;
				}
				FontHolder.keepAliveCount++;
			}
		}
	}
}
