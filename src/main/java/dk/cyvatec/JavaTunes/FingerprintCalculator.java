/*
 * Computes an MD5 fingerprint of an audio file's content, picked by its mp3 or ogg extension, as
 * "1." followed by 32 hex digits. For MP3 it hashes up to 64 KiB after the ID3v2 tag, leaving out
 * the last 128 bytes of the file. For Ogg it packs up to 64 KiB of page bodies and hashes 4096
 * bytes starting at the last Vorbis setup header found. On an exception it prints the exception
 * and returns null.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FingerprintCalculator {

	private MessageDigest md;
	private int bufferSize = 0x10000;

	public FingerprintCalculator() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
		}
	}

	private String printHex(byte[] b) {
		md.update(b);
		byte[] md5 = md.digest();
		String s = "";
		for (int i = 0; i < md5.length; i++) {
			byte a = md5[i];
			// Integer.toHexString sign-extends negative bytes, so only the last two digits are
			// kept and a single digit is padded: -1 gives ffffffff, then ff, and 5 gives 05.
			String as = Integer.toHexString(a);
			if (as.length() > 2) {
				as = as.substring(as.length() - 2);
			}
			if (as.length() == 1) {
				as = "0" + as;
			}
			s += as;
		}
		return s;
	}

	private String computeOggFingerprint(String file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream in = new BufferedInputStream(fis);
			int pos = 0;
			byte[] chunk = new byte[bufferSize];
			// read pages
			while (true) {
				if (pos >= bufferSize) {
					break;
				}
				int pageSize = readOggPageSize(in);
				if (pageSize == -1) {
					break;
				}
				if (pos + pageSize > bufferSize) {
					pageSize = bufferSize - pos;
				}
				in.read(chunk, pos, pageSize);
				pos += pageSize;
			}
			in.close();
			// find "vorbis" header fingerprint
			int index = 0;
			// Keeps the last match of packet type 5 followed by "vorbis"; with no match the hash
			// starts at offset 0.
			for (int i = 0; i < bufferSize - 6; i++) {
				if (chunk[i] == 5 && chunk[i + 1] == 'v' && chunk[i + 2] == 'o' && chunk[i + 3] == 'r' && chunk[i + 4] == 'b' && chunk[i + 5] == 'i' && chunk[i + 6] == 's') {
					index = i;
				}
			}
			byte[] fin = new byte[4096];
			System.arraycopy(chunk, index, fin, 0, fin.length);
			return "1." + printHex(fin);
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}

	private static int toUnsigned(byte b) {
		return ((int) b) & 0xFF;
	}

	private int readOggPageSize(InputStream in) {
		int size = 0;
		try {
			final byte[] header = new byte[27];
			in.read(header, 0, header.length);
			if (header[0] != 'O') {
				System.out.println("ERROR IN OGG PAGE HEADER");
				return -1;
			}

			// overall page size
			byte[] pl = new byte[toUnsigned(header[26])];
			in.read(pl, 0, pl.length);
			for (int i = 0; i < pl.length; i++) {
				size += toUnsigned(pl[i]);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return size;
	}

	private String computeMp3Fingerprint(String file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			int offset = 0;
			int size = fis.available() - 128; // skip the trailing 128 bytes
			byte[] buffer = new byte[10];
			fis.read(buffer, 0, buffer.length);
			if (buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
				// ID3v2 tag size is stored as four 7-bit bytes
				offset = (buffer[6] << 21) + (buffer[7] << 14) + (buffer[8] << 7) + buffer[9];
				// Bytes 0, 0, 2, 1 give 2*128 + 1 = 257 bytes of tag after the 10-byte header.
				fis.skip(offset);
				offset += 10;
			} else {
				// no ID3v2 tag: reopen to read from the beginning
				fis.close();
				fis = new FileInputStream(file);
			}
			size -= offset; // exclude the ID3v2 tag
			if (size > bufferSize) {
				size = bufferSize;
			}
			buffer = new byte[size];
			fis.read(buffer, 0, buffer.length);
			fis.close();
			return "1." + printHex(buffer);
		} catch (Exception e) {
			System.out.println(e);
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e2) {
			}
		}
		return null;
	}

	public final String fingerprint(String path) {
		if (path.toLowerCase().endsWith("mp3")) {
			return computeMp3Fingerprint(path);
		}
		if (path.toLowerCase().endsWith("ogg")) {
			return computeOggFingerprint(path);
		}
		return null;
	}

}
