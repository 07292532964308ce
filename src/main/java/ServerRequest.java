import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/**
 * The platform object: it carries the data-store files and does socket, URL, thread and
 * reflection requests on its own thread. Each request method returns a LinkedNode at once: index
 * is the request type, hash the int argument, value the object argument; flags turns from 0 to 1
 * (payload = the result) or 2 (failed) when the platform thread is done with it.
 */
public class ServerRequest implements Runnable {
	public DiskFile dataFile;
	public DiskFile[] indexFiles;
	public DiskFile masterIndexFile;
	public int uid;
	public java.applet.Applet applet;
	/** Pending requests, oldest first, linked through LinkedNode.next. */
	public LinkedNode queueHead;
	public LinkedNode queueTail;
	public Thread thread;
	public static String javaVendor;
	public static java.lang.reflect.Method focusMethod;
	public static java.lang.reflect.Method reflectedMethod;

	static {
		// Read once at class load.
		javaVendor = System.getProperty("java.vendor");
		try {
			// attachInputListeners turns focus traversal off with it, so Tab reaches the key listener
			focusMethod = java.awt.Component.class.getMethod("setFocusTraversalKeysEnabled", Boolean.TYPE);
		} catch (Exception e) {
			// Null when the platform lacks the method; attachInputListeners then cannot turn focus
			// traversal off.
			focusMethod = null;
		}
	}

	/**
	 * Opens the data store in folder (made when absent): the data file, indexCount index files and
	 * the master index file. If any fails to open, all three stay null and the client runs
	 * without a disk store. applet is the hosting page's applet, null in a window of its own.
	 */
	public ServerRequest(java.applet.Applet applet, File folder, int indexCount) {
		this.applet = applet;
		try {
			// mkdirs failing with the folder still absent becomes an IOException, so the catch
			// below handles it.
			if (!folder.isDirectory() && !folder.mkdirs())
				throw new IOException("cannot make " + folder);
			// The third argument is 1L << 30 = 1073741824 for the data file and 1000000 for each
			// index file.
			DiskFile data = new DiskFile(new File(folder, "store.dat"), "rw", 1L << 30);
			DiskFile[] indexes = new DiskFile[indexCount];
			for (int i = 0; i < indexCount; i++)
				indexes[i] = new DiskFile(new File(folder, "store.idx" + i), "rw", 1000000L);
			masterIndexFile = new DiskFile(new File(folder, "store.idx255"), "rw", 1000000L);
			// indexFiles and dataFile are set only here, after every file has opened.
			indexFiles = indexes;
			dataFile = data;
		} catch (IOException e) {
			System.out.println("No disk store: " + e.getMessage());
			// All three are cleared together, so no half-opened store is used.
			masterIndexFile = null;
			indexFiles = null;
			dataFile = null;
		}
		// The id is read even when the disk store failed to open.
		uid = readUid(new File(folder, "uid.dat"));
	}

	/** This install's id, sent at login: kept in file, made at random the first time. */
	public static int readUid(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Under 4 bytes counts as new: a random id is written from position 0, over anything
			// there.
			if (raf.length() >= 4)
				return raf.readInt();
			int uid = new java.util.Random().nextInt();
			raf.writeInt(uid);
			return uid;
		} catch (IOException e) {
			// Any file error gives id 0 rather than failing the constructor.
			return 0;
		}
	}

	public LinkedNode openSocket(int port, String host, int guard) {
		// Request types: 1 socket, 2 thread, 3 host name, 4 URL stream, 9 field, 10 method.
		return enqueue(1, port, host);
	}

	public LinkedNode startThread(int priority, Runnable runnable, byte guard) {
		return enqueue(2, priority, runnable);
	}

	public LinkedNode openUrl(int guard, URL url) {
		return enqueue(4, 0, url);
	}

	public LinkedNode resolveStatic(Class type, int guard, String name) {
		return enqueue(9, 0, new Object[] { type, name });
	}

	public LinkedNode resolveMethod(Class type, int guard, Class[] parameterTypes, String name) {
		return enqueue(10, 0, new Object[] { type, name, parameterTypes });
	}

	/** The host name of the IPv4 address id (packet 138), as a String payload. */
	public LinkedNode lookupHostName(int guard, int id) {
		return enqueue(3, id, null);
	}

	/** The platform's sound output: one backend for every player, made on first use. */
	public AudioBackend getAudioBackend(int guard) {
		// Made on the first call and then returned to every later caller.
		if (AudioBackend.platformBackend == null) {
			AudioBackend.platformBackend = new AudioBackend();
		}
		return AudioBackend.platformBackend;
	}

	/**
	 * Synchronized with run: the queue links, the thread start and notify share this monitor.
	 */
	public synchronized LinkedNode enqueue(int type, int argument, Object value) {
		LinkedNode request = new LinkedNode();
		request.index = type;
		request.hash = argument;
		request.value = value;
		if (queueTail == null) {
			queueHead = request;
		} else {
			queueTail.next = request;
		}
		queueTail = request;
		// The platform thread starts with the first request; as a daemon it does not keep the JVM
		// running.
		if (thread == null) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
		// Wakes run if it is waiting on an empty queue; notify must be called while holding the
		// lock.
		notify();
		return request;
	}

	@Override
	public void run() {
		for (;;) {
			LinkedNode request;
			synchronized (this) {
				// A while, not an if: a wake-up that finds the queue still empty waits again.
				while (queueHead == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				request = queueHead;
				queueHead = request.next;
				if (queueHead == null) {
					queueTail = null;
				}
				// Unlinked so that a finished request no longer points into the queue.
				request.next = null;
			}
			// The work runs outside the lock, so new requests can be queued while a slow one
			// blocks.
			try {
				int type = request.index;
				if (type == 1) {
					request.payload = new Socket(InetAddress.getByName((String) request.value), request.hash);
				} else if (type == 2) {
					Thread started = new Thread((Runnable) request.value);
					started.setDaemon(true);
					started.start();
					started.setPriority(request.hash);
					request.payload = started;
				} else if (type == 3) {
					int address = request.hash;
					// hash holds the address high byte first: 0x7F000001 gives the bytes 127, 0,
					// 0, 1.
					request.payload = InetAddress.getByAddress(new byte[] { (byte) (address >> 24), (byte) (address >> 16),
							(byte) (address >> 8), (byte) address }).getHostName();
				} else if (type == 4) {
					request.payload = new DataInputStream(((URL) request.value).openStream());
				} else if (type == 9) {
					Object[] args = (Object[]) request.value;
					request.payload = ((Class) args[0]).getDeclaredField((String) args[1]);
				} else if (type == 10) {
					Object[] args = (Object[]) request.value;
					request.payload = ((Class) args[0]).getDeclaredMethod((String) args[1], (Class[]) args[2]);
				} else {
					// Any other type ends in the catch below, which marks the request failed.
					throw new IllegalArgumentException();
				}
				// The payload is stored before flags turns to 1.
				request.flags = 1;
			} catch (ThreadDeath death) {
				// ThreadDeath is rethrown so the thread can still be stopped; any other Throwable
				// marks the request failed and the loop goes on.
				throw death;
			} catch (Throwable t) {
				request.flags = 2;
			}
		}
	}
}
