package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Keeps one running copy of the program. The first copy listens on a fixed loopback port; a later
 * copy sends its paths there, absolute and one a line, and the first one plays them.
 */
final class SingleInstanceServer extends Thread {

	static int port = 31477;
	private ServerSocket serverSocket;

	/**
	 * Returns false when another copy already holds the port.
	 */
	public final boolean startListening() {
		try {
			serverSocket = new ServerSocket(port, 10, InetAddress.getByName("localhost"));
			setDaemon(true);
			return true;
		} catch (Exception e) {
			Log.log("startListening: " + e);
			return false;
		}
	}

	public final void run() {
		while (true) {
			try {
				Socket socket = serverSocket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String path;
				while ((path = in.readLine()) != null) {
					MainWindow.getInstance().loadPath(path, false);
				}
				socket.close();
			} catch (Exception e) {
				Log.log("SingleInstanceServer: " + e);
			}
		}
	}

	/**
	 * Each path is made absolute here, since the running copy may have another working folder.
	 */
	public static void sendToRunningInstance(String[] args) {
		try {
			Socket socket = new Socket(InetAddress.getByName("localhost"), port);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			for (int i = 0; i < args.length; i++) {
				out.write(new File(args[i]).getAbsolutePath() + "\n");
			}
			out.close();
			socket.close();
		} catch (Exception e) {
			Log.log("sendToRunningInstance: " + e);
		}
	}
}
