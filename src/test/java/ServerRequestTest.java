/*
 * Checks that ServerRequest, given a folder and an index count, creates its store files there, and
 * that its socket requests end with flags 1 on connect and 2 when refused; waitDone polls a
 * request until its flags change.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The platform object the client starts with: its data store folder and its socket requests. */
public class ServerRequestTest {
	@TempDir
	Path home;

	static void waitDone(LinkedNode request) throws InterruptedException {
		// Polls every 10 ms, at most 500 times (about 5 s), and returns without failing, so the
		// assertion that follows reports a request still pending.
		for (int i = 0; i < 500 && request.flags == 0; i++)
			Thread.sleep(10);
	}

	@Test
	public void opensTheDataStoreInAFolderMadeWhenAbsent() {
		File folder = home.resolve("store").toFile();
		ServerRequest platform = new ServerRequest(null, folder, 2);
		assertTrue(platform.dataFile != null && platform.indexFiles.length == 2 && platform.masterIndexFile != null);
		assertTrue(new File(folder, "store.dat").isFile() && new File(folder, "store.idx1").isFile()
				&& new File(folder, "store.idx255").isFile());
	}

	@Test
	public void socketRequestsEndDoneOrFailed() throws Exception {
		ServerRequest platform = new ServerRequest(null, home.toFile(), 1);
		int closedPort;
		try (ServerSocket listener = new ServerSocket(0)) {
			LinkedNode request = platform.openSocket(listener.getLocalPort(), "127.0.0.1", 0);
			waitDone(request);
			assertEquals(1, request.flags);
			((Socket) request.payload).close();
			// The port is kept while the listener is open, so the second request targets a port
			// where nothing listens.
			closedPort = listener.getLocalPort();
		}
		LinkedNode refused = platform.openSocket(closedPort, "127.0.0.1", 0);
		waitDone(refused);
		assertEquals(2, refused.flags);
	}
}
