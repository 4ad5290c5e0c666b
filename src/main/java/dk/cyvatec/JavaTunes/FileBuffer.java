/*
 * Holds the start of a file, and optionally its last 128 bytes, in one reusable 128 KB array. open
 * reads up to the first 1024 bytes, readUpTo extends that prefix on demand, and seekToTag skips
 * the rest of the file so the array's first 128 bytes are the file's last. Each method catches its
 * exceptions and returns.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;

public final class FileBuffer {

	int fileLength;

	int bufferLength;

	int bufferSize = 1024 * 128;

	public byte[] buffer = new byte[bufferSize];

	FileInputStream input;

	public final void open(File source) {
		try {
			bufferLength = 0;
			if (input != null)
				input.close();

			fileLength = (int) source.length();
			input = new FileInputStream(source);

			bufferLength += input.read(buffer, 0, 1024);

			return;

		} catch (Exception e) {
			return;
		}

	}

	public final void close() {
		try {
			if (input != null)
				input.close();

			return;

		} catch (Exception e) {
			return;
		}
	}


	public final void seekToTag() {
		try {
			// Skips from the current position, bufferLength bytes into the file, to 128 bytes
			// before the end.
			input.skip(fileLength - 128 - bufferLength);

			bufferLength = input.read(buffer, 0, 128);
			bufferLength = 128;
			return;

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * A request above 131072 becomes 131071; a request already covered by the buffer returns
	 * bufferLength instead.
	 */
	public final int readUpTo(int to) {


		if (to > bufferSize) {
			to = bufferSize - 1;
		}

		try {
			if (to > bufferLength) {
				bufferLength += input.read(buffer, bufferLength, to
											- bufferLength);
			} else {
				to = bufferLength;
			}

			return to;

		} catch (Exception e) {
			return to;
		}

	}
}
