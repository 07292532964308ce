import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-in's walking (stubs/UpdateServer.java): the walk packet the client's route finder
 * sends (ActionQueue.tryAction) comes back as the local player's steps, a tile a tick, read by the
 * client's own decoder of them (ModalMenu.processBitStream). The login and packet reading are
 * ChatStandInTest's.
 */
class WalkStandInTest {
	@BeforeAll
	static void start() throws Exception {
		ChatStandInTest.start();
	}

	@AfterAll
	static void stop() {
		ChatStandInTest.stop();
	}

	/** Reads the next player update's local player part into TimerTask.localPlayer. */
	static void update(ChatStandInTest.Session session) throws Exception {
		session.until(90, -1);
		GameString.inBuffer = session.receiving;
		ClickTracker.currentIndex = 0;
		ModalMenu.processBitStream((byte) 110);
	}

	@Test
	void aWalkComesBackAsSteps() throws Exception {
		ChatStandInTest.Session eve = new ChatStandInTest.Session("eve");
		TimerTask.localPlayer = new Player();
		update(eve);
		int x = TimerTask.localPlayer.tileX[0];
		int y = TimerTask.localPlayer.tileY[0];
		// open ground with a blocked tile two east of the player; the stand-in's region starts
		// six chunks below the start tile's chunk
		ClientState.playCounter = 0;
		PortSelector.tileInfos[0] = new TileInfo(104, 104);
		for (int i = 1; i < 103; i++)
			for (int j = 1; j < 103; j++)
				PortSelector.tileInfos[0].flags[i][j] = 0;
		PortSelector.tileInfos[0].addBlockedTile(120, x + 2, y);
		ModelBuilder.offsetBase = (3222 / 8 - 6) * 8;
		ChatRoom.offsetBase = (3218 / 8 - 6) * 8;
		Network.outBuffer = eve.sending;
		assertTrue(ActionQueue.tryAction(true, -1, 0, 0, 0, 0, x + 4, x, 0, 0, y, y));
		eve.flush();
		// round the blocked tile without cutting its corners: four steps, one an update
		int steps = 0;
		for (int tick = 0; tick < 10 && (TimerTask.localPlayer.tileX[0] != x + 4 || TimerTask.localPlayer.tileY[0] != y); tick++) {
			int fromX = TimerTask.localPlayer.tileX[0];
			int fromY = TimerTask.localPlayer.tileY[0];
			update(eve);
			int dx = TimerTask.localPlayer.tileX[0] - fromX;
			int dy = TimerTask.localPlayer.tileY[0] - fromY;
			assertTrue(Math.abs(dx) <= 1 && Math.abs(dy) <= 1, "a tile a tick");
			if (dx != 0 || dy != 0)
				steps++;
			assertFalse(TimerTask.localPlayer.tileX[0] == x + 2 && TimerTask.localPlayer.tileY[0] == y, "not on the blocked tile");
		}
		assertEquals(x + 4, TimerTask.localPlayer.tileX[0]);
		assertEquals(y, TimerTask.localPlayer.tileY[0]);
		assertEquals(4, steps);
		update(eve);
		assertEquals(x + 4, TimerTask.localPlayer.tileX[0], "it stays there");
		eve.socket.close();
	}
}
