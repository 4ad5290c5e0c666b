package dk.cyvatec.JavaTunes;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.FileInputStream;

import javax.swing.ImageIcon;

/**
 * Loads a cover on its own thread and hands it to the cover panel. filePath is an image file, or
 * an MP3 whose ID3v2 tag holds the picture in an APIC frame.
 */
final class AlbumArtLoader extends Thread {

	public String filePath;
	private CoverPanel coverPanel;

	public AlbumArtLoader(CoverPanel coverPanel) {
		this.coverPanel = coverPanel;
	}

	public final void run() {
		try {
			Image image;
			if (Song.formatOf(filePath) == 1) {
				image = new ImageIcon(readPicture(filePath)).getImage();
			} else {
				image = new ImageIcon(filePath).getImage();
			}
			coverPanel.setImage(image);
		} catch (Exception e) {
			Log.log("AlbumArtLoader: " + e);
		}
	}

	/**
	 * Returns the picture data of the first APIC frame of the file's ID3v2.3 or 2.4 tag, or null
	 * when it has none. The frame holds a text encoding byte, the MIME type ending in a zero byte,
	 * the picture type, the description ending in a zero (a zero pair in UTF-16) and the picture.
	 */
	static byte[] readPicture(String path) throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		byte[] header = new byte[10];
		in.readFully(header);
		byte[] tag = new byte[(header[6] << 21) + (header[7] << 14) + (header[8] << 7) + header[9]];
		in.readFully(tag);
		in.close();
		int pos = new String(tag, "ISO-8859-1").indexOf("APIC");
		if (pos == -1) {
			return null;
		}
		int size = 0;
		for (int i = pos + 4; i < pos + 8; i++) {
			// ID3v2.4 frame sizes carry 7 bits a byte, ID3v2.3 ones 8.
			size = (size << (header[3] == 4 ? 7 : 8)) + (tag[i] & 0xff);
		}
		int end = pos + 10 + size;
		int i = pos + 10;
		int encoding = tag[i++];
		while (tag[i] != 0) {
			i++;
		}
		// Steps over the MIME type's zero byte and the picture type.
		i += 2;
		if (encoding == 1 || encoding == 2) {
			while (tag[i] != 0 || tag[i + 1] != 0) {
				i += 2;
			}
			i += 2;
		} else {
			while (tag[i] != 0) {
				i++;
			}
			i++;
		}
		byte[] picture = new byte[end - i];
		System.arraycopy(tag, i, picture, 0, picture.length);
		return picture;
	}
}
