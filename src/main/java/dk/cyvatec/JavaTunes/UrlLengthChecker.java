package dk.cyvatec.JavaTunes;

import java.net.URLConnection;

/**
 * Opens the connection on its own thread; connected becomes true only if that succeeds.
 */
final class UrlLengthChecker extends Thread {

	URLConnection connection;
	public boolean connected = false;

	public UrlLengthChecker(URLConnection u) {
		connection = u;
	}

	public final void run() {
		try {
			// connect throws when the host can not be reached; getContentLength only gives -1.
			connection.connect();
			connection.getContentLength();
			connected = true;
		} catch (Exception e) {
		}
	}
}
