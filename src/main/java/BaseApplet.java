import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * The shell the client runs in, as an applet on a page (startGame) or in its own window
 * (startApplication). It calls setUp(true) once, then tick and render in a loop, and
 * cleanupStatics and shutDown when it stops.
 */
public abstract class BaseApplet extends java.applet.Applet implements Runnable {

	/** Milliseconds per game tick, and the shortest sleep between two frames. */
	public static final int TICK_MILLIS = 20;
	public static final int MIN_SLEEP_MILLIS = 1;
	/** The window when run as an application; null on a page. */
	public static Frame frame;
	public int canvasWidth;
	public int canvasHeight;
	public Thread loopThread;
	public CursorSet timer;
	/** Set by destroy or by closing the window; the loop then shuts the client down. */
	public volatile boolean stopRequested;
	/** Set by the page's stop, cleared by its start. */
	public volatile boolean paused;
	/** The code showError was given; null while the client runs. */
	public volatile String error;
	public static int startCount;
	public static int errorCount;

	public abstract void setUp(boolean enabled);

	public abstract void tick(int guard);

	public abstract void render(boolean active);

	public abstract void shutDown(boolean clearText);

	public abstract void cleanupStatics(int guard);

	/**
	 * Opens the client in a window of its own, titled name, and starts it. build is the client's
	 * build number (sent with error reports), revision picks the data store folder, indexCount is
	 * the number of index files of the data store. unused is always 0.
	 */
	public void startApplication(int height, int build, int unused, int revision, String name, int indexCount, int width) {
		frame = new Frame(name);
		frame.setLayout(new BorderLayout());
		frame.setResizable(false);
		setPreferredSize(new Dimension(width, height));
		frame.add(this, BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// Runs on the event thread; the volatile field lets the loop thread see it.
				stopRequested = true;
			}
		});
		frame.setVisible(true);
		frame.toFront();
		// The window is shown before the loop thread starts; page is null here, unlike startGame.
		startShell(width, height, revision, build, indexCount, null);
	}

	/** The same start for a page that hosts the client: called from init. */
	public void startGame(byte guard, int width, int height, int revision, int build) {
		// A page always opens 16 index files.
		startShell(width, height, revision, build, 16, this);
	}

	public void startShell(int width, int height, int revision, int build, int indexCount, java.applet.Applet page) {
		startCount++;
		canvasWidth = width;
		canvasHeight = height;
		ClientInfo.clientCode = build;
		// The vendor is read before the loop thread starts, since run builds the key-code map from
		// it.
		Platform.javaVendor = System.getProperty("java.vendor");
		Platform.javaVersion = System.getProperty("java.version");
		RequestHolder.serverRequests = new ServerRequest(page, storeFolder(revision), indexCount);
		// A null layout keeps the canvas at the bounds replaceCanvas gives it.
		setLayout(null);
		replaceCanvas(0);
		loopThread = new Thread(this, "client");
		loopThread.start();
	}

	/** The data store's folder: .client_store_<revision> in the user's home. */
	public static File storeFolder(int revision) {
		// Without user.home the folder falls back to the working directory; revision 5 gives
		// .client_store_5.
		return new File(System.getProperty("user.home", "."), ".client_store_" + revision);
	}

	/** True when the page gives the parameters init reads as numbers. */
	public boolean checkArguments(byte guard) {
		String[] names = { "worldid", "modewhat", "modewhere" };
		for (String name : names) {
			String value = getParameter(name);
			// Only an optional minus and decimal digits pass, so an empty value fails like a
			// missing one.
			if (value == null || !value.matches("-?[0-9]+")) {
				System.out.println("The page gives no number for the parameter " + name + ".");
				return false;
			}
		}
		return true;
	}

	/** Puts a new canvas in place of the old one (GameFrame.canvas); the caller re-attaches the listeners. */
	public void replaceCanvas(int guard) {
		if (GameFrame.canvas != null)
			remove(GameFrame.canvas);
		Canvas canvas = new Canvas() {
			@Override
			public void paint(Graphics graphics) {
				// A system repaint can wipe the canvas, so every paint raises fullRedraw.
				RedrawState.fullRedraw = true;
				if (error != null)
					drawError(graphics);
			}

			@Override
			public void update(Graphics graphics) {
				// Skips Canvas.update's background clear, which would flash black between frames.
				paint(graphics);
			}
		};
		canvas.setBackground(Color.black);
		canvas.setBounds(0, 0, canvasWidth, canvasHeight);
		add(canvas);
		canvas.setVisible(true);
		canvas.requestFocus();
		GameFrame.canvas = canvas;
		WindowFocus.canvasInvalid = false;
	}

	/** Stops the game and shows the error screen for the code given; the first error stays. */
	public void showError(String code, int guard) {
		// A later error neither replaces the first code nor counts.
		if (error != null)
			return;
		errorCount++;
		// Set before drawing, so a repaint's paint also draws the error.
		error = code;
		System.out.println("Error screen: " + code);
		try {
			// If the canvas or its graphics is missing, the exception falls back to a repaint,
			// whose paint draws the error.
			Graphics graphics = GameFrame.canvas.getGraphics();
			drawError(graphics);
			graphics.dispose();
		} catch (Exception e) {
			if (GameFrame.canvas != null)
				GameFrame.canvas.repaint();
		}
	}

	public void drawError(Graphics graphics) {
		String[] lines;
		// Unknown codes get the one generic line.
		if (error.equals("js5connect"))
			lines = new String[] { "Could not connect to the update server.", "Check the server host and port, then start the client again." };
		else if (error.equals("js5connect_full"))
			lines = new String[] { "The update server is too busy right now.", "Please try again in a few minutes." };
		else if (error.equals("js5connect_outofdate"))
			lines = new String[] { "The update server expects another data store version.", "Check the version given at the start." };
		else if (error.equals("js5io"))
			lines = new String[] { "The connection to the update server was lost.", "Please start the client again." };
		else if (error.equals("js5crc"))
			lines = new String[] { "Data from the update server failed its check.", "Please start the client again." };
		else if (error.equals("crash"))
			lines = new String[] { "The client stopped after an unexpected error.", "The console output has the details." };
		else
			lines = new String[] { "The client stopped with an error." };
		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		graphics.setFont(new java.awt.Font("Helvetica", java.awt.Font.BOLD, 16));
		graphics.setColor(Color.yellow);
		int y = 60;
		for (String line : lines) {
			graphics.drawString(line, 30, y);
			y += 30;
		}
		graphics.setFont(new java.awt.Font("Helvetica", java.awt.Font.PLAIN, 12));
		graphics.setColor(Color.white);
		// y is already past the last message line, so the code sits 10 pixels below the block.
		graphics.drawString("Error code: " + error, 30, y + 10);
	}

	@Override
	public void run() {
		try {
			// the key and mouse listeners setUp attaches
			FontTable.inputHandler = new KeyHandler();
			// the key codes that differ by Java vendor (ServerRequest has read the vendor by now)
			SceneManager.initKeyCodeMap((byte) -128);
			try {
				// Any Throwable while making a NanoTimer, errors included, falls back to
				// MillisTimer.
				timer = new NanoTimer();
			} catch (Throwable t) {
				timer = new MillisTimer();
			}
			setUp(true);
			// The loop ends on a stop request or on the first error.
			while (!stopRequested && error == null) {
				if (paused) {
					// While paused no ticks or frames run; the loop only sleeps 50 ms a round.
					BitmapPool.sleep(-84, 50L);
					timer.handle((byte) -100);
					continue;
				}
				// All the ticks compute returns run before a single frame is rendered.
				int ticks = timer.compute(TICK_MILLIS, MIN_SLEEP_MILLIS, 512);
				for (int i = 0; i < ticks; i++)
					tick(2376);
				render(true);
			}
		} catch (Throwable t) {
			// Any Throwable, errors included, ends the game on the crash screen.
			Player.reportError(null, t, -118);
			showError("crash", 0);
		}
		// After an error the screen stays up until destroy or closing the window sets
		// stopRequested.
		while (!stopRequested)
			BitmapPool.sleep(-84, 100L);
		// Each cleanup step catches its own failures, so a failing shutDown still lets
		// cleanupStatics run.
		try {
			shutDown(false);
		} catch (Throwable t) {
			Player.reportError("shutDown", t, -118);
		}
		// Copied first because clearStatics sets frame to null.
		Frame window = frame;
		try {
			cleanupStatics(-100);
		} catch (Throwable t) {
			Player.reportError("cleanupStatics", t, -118);
		}
		if (window != null) {
			window.dispose();
			// Only the application ends the JVM; on a page the thread just returns.
			System.exit(0);
		}
	}

	@Override
	public void start() {
		paused = false;
	}

	@Override
	public void stop() {
		paused = true;
	}

	/** The page is done with the client: stop the loop and wait until it has shut down. */
	@Override
	public void destroy() {
		stopRequested = true;
		// Skipped when destroy runs on the loop thread, which would wait on itself; the wait ends
		// after 5 seconds or on an interrupt.
		if (loopThread != null && loopThread != Thread.currentThread()) {
			try {
				loopThread.join(5000L);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void clearStatics(byte guard) {
		frame = null;
	}
}
