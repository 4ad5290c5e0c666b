/*
 * Checks album art in two places: a CoverPanel that cycles folder images and shows an embedded
 * picture, and AlbumArtLoader.readPicture reading the picture from an ID3v2 APIC frame built here
 * byte by byte. Images are told apart by one sampled pixel. The built tags vary the ID3 version,
 * the text encoding and the description, so the reader must find exactly where the description
 * ends.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CoverTest {

	/**
	 * Draws the image into a 16 by 16 buffer and classifies the centre pixel, testing red first,
	 * then green, then blue, so a white pixel counts as red. For 0x0000FF, red is 0 and green is
	 * 0, and blue 255 gives "blue". A null image gives null, so waitFor keeps polling until
	 * loading ends.
	 */
	private static String color(Image image) {
		if (image == null) {
			return null;
		}
		BufferedImage pixel = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		pixel.getGraphics().drawImage(image, 0, 0, null);
		int rgb = pixel.getRGB(8, 8);
		return (rgb >> 16 & 0xff) > 200 ? "red" : (rgb >> 8 & 0xff) > 100 ? "green" : (rgb & 0xff) > 200 ? "blue" : "other";
	}

	@Test
	public void theFolderImagesCycleOnClickAndAnEmbeddedPictureShows() throws Exception {
		MainWindow window = TestSupport.start();
		CoverPanel panel = new CoverPanel(window);
		panel.setTrack(TestSupport.song("Blue Night"));
		TestSupport.waitFor(() -> "blue".equals(color(panel.image)));
		// Each click moves to the next image of the folder, and two clicks come back to blue.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		TestSupport.waitFor(() -> "green".equals(color(panel.image)));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		TestSupport.waitFor(() -> "blue".equals(color(panel.image)));
		panel.setTrack(TestSupport.song("Song Two"));
		// Song Two's file has an embedded picture, and that picture is what shows here.
		TestSupport.waitFor(() -> "red".equals(color(panel.image)));
	}

	/**
	 * Builds an ID3v2 file holding a title frame and one APIC frame, whose body is the encoding
	 * byte, a zero-ended image/png, the picture type, the description and then the picture bytes.
	 * Version 4 frame sizes use 7 bits per byte and version 3 uses 8. For example, a 318-byte body
	 * (the 6-byte Front description plus 300 picture bytes) gives 0,0,1,62 under v3 and 0,0,2,62
	 * under v4.
	 */
	private static byte[] tag(int version, int encoding, byte[] description, byte[] picture) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(encoding);
		body.write("image/png\0".getBytes("ISO-8859-1"));
		body.write(3);
		body.write(description);
		body.write(picture);
		int size = body.size();
		int shift = version == 4 ? 7 : 8;
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.write("TIT2\0\0\0\2\0\0\0X".getBytes("ISO-8859-1"));
		tag.write("APIC".getBytes("ISO-8859-1"));
		tag.write(new byte[] { (byte) (size >> 3 * shift), (byte) (size >> 2 * shift & 0x7f), (byte) (size >> shift & (version == 4 ? 0x7f : 0xff)), (byte) (size & (version == 4 ? 0x7f : 0xff)), 0, 0 });
		body.writeTo(tag);
		int length = tag.size();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The tag size fills only the last two 7-bit bytes, so a built tag must stay under 16384
		// bytes. The 500 zero bytes that follow stand in as audio.
		file.write(new byte[] { 'I', 'D', '3', (byte) version, 0, 0, 0, 0, (byte) (length >> 7), (byte) (length & 0x7f) });
		tag.writeTo(file);
		file.write(new byte[500]);
		return file.toByteArray();
	}

	private static byte[] read(int version, int encoding, byte[] description, byte[] picture) throws Exception {
		File file = new File("target/apic.mp3");
		Files.write(file.toPath(), tag(version, encoding, description, picture));
		return AlbumArtLoader.readPicture(file.getPath());
	}

	@Test
	public void thePictureIsFoundAfterADescriptionInEachEncoding() throws Exception {
		// The picture starts with a zero and has another every seventh byte. The reader must
		// therefore end the description at its own terminator, rather than skipping zeros or
		// stopping at any zero.
		byte[] picture = new byte[300];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) (i % 7 == 0 ? 0 : i);
		}
		assertArrayEquals(picture, read(3, 0, "Front\0".getBytes("ISO-8859-1"), picture));
		assertArrayEquals(picture, read(3, 3, "Fr\u00f6nt\0".getBytes("UTF-8"), picture));
		// UTF-16 text holds zero bytes inside; only a zero pair on a character boundary ends it.
		assertArrayEquals(picture, read(3, 1, "\ufeffF\u0100\0".getBytes("UTF-16LE"), picture));
		assertArrayEquals(picture, read(4, 2, "F\u0100\0".getBytes("UTF-16BE"), picture));
		// An empty description is just its terminator.
		assertArrayEquals(picture, read(4, 0, "\0".getBytes("ISO-8859-1"), picture));
		// A tag whose four bytes hold only a frame id has no APIC frame, so readPicture returns
		// null.
		Files.write(new File("target/apic.mp3").toPath(), new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4, 'T', 'I', 'T', '2' });
		assertNull(AlbumArtLoader.readPicture("target/apic.mp3"));
	}
}
