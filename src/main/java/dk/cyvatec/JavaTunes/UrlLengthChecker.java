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
			connection.getContentLength();
			connected = true;
		} catch (Exception e) {
		}
	}
}
