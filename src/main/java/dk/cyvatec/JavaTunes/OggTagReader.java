/*
 * Fills the title, artist, album, year, genre and track fields from Vorbis comments in a buffer
 * that begins with "OggS". Each tag name plus '=' is looked up in a lower-cased ISO-8859-1 copy of
 * the bytes, so matching ignores case. The value is decoded as UTF-8 from the raw bytes, using the
 * 32-bit little-endian length stored just before the name.
 */
package dk.cyvatec.JavaTunes;

public final class OggTagReader extends TrackMetadata {
	String text;
	String tagNames[] = { "title", "artist", "album", "date", "genre", "tracknumber" };
	int[] tagLengths = { 5, 6, 5, 4, 5, 11 };

	public final boolean readTags(FileBuffer rawMetadata) {
		title = "";
		artist = "";
		album = "";
		year = "";
		genre = "";
		track = "";
		byte[] vendorData = rawMetadata.buffer;
		// Returns false unless the buffer starts with "OggS"; the fields are already cleared by
		// then.
		if (vendorData[0] != 'O' || vendorData[1] != 'g' || vendorData[2] != 'g'
				|| vendorData[3] != 'S') {
			return false;
		}
		try {
			text = new String(vendorData, "ISO-8859-1").toLowerCase();
			for (int idx = 0; idx < tagNames.length; idx++) {
				int tagLoc;
				// Only the first match of each name counts; "date" fills year and "tracknumber"
				// fills track.
				if ((tagLoc = text.indexOf(tagNames[idx] + "=")) > 0) {
					int tagDataLength = (int) unsignedInt(readIntLe(vendorData, tagLoc - 4));
					int tagDataOffset = tagLoc + tagLengths[idx] + 1;
					// The stored length covers name, '=' and value: for "artist=ABBA" it is 11, so
					// the value starts 7 bytes after the name and is 4 bytes long.
					int tagContentLength = tagDataLength - (tagLengths[idx] + 1);
					if (idx == 0) {
						title = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					} else if (idx == 1) {
						artist = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					} else if (idx == 2) {
						album = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					} else if (idx == 3) {
						year = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					} else if (idx == 4) {
						genre = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					} else if (idx == 5) {
						track = new String(vendorData, tagDataOffset, tagContentLength, "UTF-8");
					}
				}
			}
		} catch (Exception ignored) {
		}
		return true;
	}

	private int readIntLe(byte[] buffer, int offset) {
		int intVal = 0;
		int byte0 = unsignedByte(buffer[offset]);
		int byte1 = unsignedByte(buffer[offset + 1]);
		int byte2 = unsignedByte(buffer[offset + 2]);
		int byte3 = unsignedByte(buffer[offset + 3]);
		intVal = byte0 & 0xff;
		intVal |= (byte1 << 8) & 0xff00;
		intVal |= (byte2 << 16) & 0xff0000;
		intVal |= (byte3 << 24) & 0xff000000;
		return intVal;
	}

	private static int unsignedByte(byte input) {
		return input & 0xff;
	}

	private static long unsignedInt(int input) {
		return input & 0xffffffffL;
	}
}
