import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Does what a web page does for the client as an applet: gives it a 765 x 503 place, the page's
 * parameters and a code base, then calls init and start. Leaving the page (closing the window)
 * calls stop and destroy. The code base is http://host:port/ from the arguments (default
 * 127.0.0.1 and 80): the client connects to its host, and sends an error report to
 * clienterror.ws there. The third argument is the world (default 1); the page says "local",
 * so the client connects to port 40000 + world. Build the client first, then:
 *
 *   javac -cp target/classes -d target/examples examples/AppletPage.java
 *   java -cp target/classes:target/examples AppletPage 127.0.0.1 40001 1
 */
public class AppletPage {
	public static void main(String[] args) throws Exception {
		// A port that is not a number makes parseInt throw before any window opens. The path "/"
		// makes the code base the server's root.
		final URL codeBase = new URL("http", args.length > 0 ? args[0] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 80, "/");
		final Map<String, String> parameters = new HashMap<>();
		// The world defaults to "1", so with no arguments the client connects to port 40001.
		parameters.put("worldid", args.length > 2 ? args[2] : "1");
		parameters.put("modewhere", "2"); // 0 live, 1 office, 2 local
		parameters.put("modewhat", "0"); // 0 live, 1 rc, 2 wip
		parameters.put("lowmem", "0"); // 1 low memory
		parameters.put("members", "0"); // 1 members world
		parameters.put("lang", "0"); // 1 German
		parameters.put("js", "0");
		parameters.put("plug", "0");

		final client applet = new client();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return parameters.get(name); }
			// No browser stands behind this page, so anything asking for the applet context gets
			// null.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame page = new Frame("Applet page");
		// This is set before pack, so pack sizes the frame to 765 x 503 plus the window's borders.
		applet.setPreferredSize(new Dimension(765, 503));
		page.add(applet);
		page.pack();
		page.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Stop comes before destroy, as when leaving a page. exit ends the process, which
				// the running AWT event thread would otherwise keep alive.
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		page.setVisible(true);
		// init and start run on the main thread once the window is visible.
		applet.init();
		applet.start();
	}
}
