/*
 * Writes a message either to standard output or, when the static debugToFile switch is on,
 * appended to debug.txt in the data folder, opening and closing the file for each message.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedWriter;
import java.io.FileWriter;

final class Log {
	public static boolean debugToFile = false;
	private static String logFile = AppPaths.dataDir + "debug.txt";

	public static void log(String message) {
		writeLog(message, true);
	}

	private static void writeLog(String text, boolean newLine) {
		if (debugToFile) {
			try {
				BufferedWriter debugLog = new BufferedWriter(new FileWriter(logFile, true), 8192);
				debugLog.write(newLine ? "\n" : "");
				debugLog.write(text);
				debugLog.flush();
				debugLog.close();
				return;
			} catch (Exception ignored) {
				// A failed file write drops the message without falling back to the console.
				return;
			}
		}
		if (newLine) {
			System.out.println(text);
		} else {
			System.out.print(text);
		}
		System.out.flush();
	}
}
