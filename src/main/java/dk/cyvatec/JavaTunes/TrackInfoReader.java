/*
 * Builds a Song from an mp3 or ogg file's tags. It tries ID3v2, then Ogg comments, then ID3v1
 * through one shared file buffer, and counts how many files matched each tag kind or none. When no
 * tag is read, or both artist and title are empty, artist and title come from the file name, split
 * at its first dash. The public counters grow across calls, so one instance reports totals for a
 * whole scan.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;

public final class TrackInfoReader {

	public int id3v1Count = 0, id3v23Count = 0, id3v24Count = 0, oggCount = 0, unreadableCount = 0, embeddedImageCount = 0;
	private TrackMetadata currentReader;
	private Id3v1Reader id3v1Reader = new Id3v1Reader();
	private ID3v2Reader id3v2Reader = new ID3v2Reader();
	private OggTagReader oggReader = new OggTagReader();
	private FileBuffer fileBuffer = new FileBuffer();

	public TrackInfoReader() {
	}

	public static String baseName(String s) {
		int i = 0;
		while (true) {
			i = s.indexOf("/");
			if (i == -1) {
				break;
			}
			// Drops everything up to each slash in turn, so dir/01 - Song.mp3 becomes 01 - Song
			// once the extension goes.
			s = s.substring(i + 1, s.length());
		}
		int lastPeriod = s.lastIndexOf('.');
		// A dot at position 0 is kept, so a name such as .hidden stays whole.
		if (lastPeriod > 0) {
			s = s.substring(0, lastPeriod);
		}
		return s;
	}

	private static String fileStem(String path) {
		while (true) {
			int i = path.indexOf(AppPaths.fileSeparator);
			if (i == -1) {
				break;
			}
			path = path.substring(path.indexOf(AppPaths.fileSeparator) + 1, path.length());
		}
		int lastPeriod = path.lastIndexOf('.');
		if (lastPeriod > 0) {
			path = path.substring(0, lastPeriod);
		}
		return path;
	}

	public final Song readTrackInfo(File file) {
		String s = file.getAbsolutePath();
		// The extension is the last three characters, compared in lower case.
		String ext = s.substring(s.length() - 3);
		ext = ext.toLowerCase();
		boolean readSuccess = true;
		if (ext.equals("ogg") == false && ext.equals("mp3") == false) {
			return null;
		}
		fileBuffer.open(file);
		Song info = new Song();
		info.path = s;

		// Order matters: an mp3 tries ID3v2 first and falls back to ID3v1 only if that fails.
		if (ext.equals("mp3") && id3v2Reader.parse(fileBuffer) == true) {
			currentReader = id3v2Reader;
			// Any ID3v2 version other than 3 is counted as 2.4.
			if (id3v2Reader.version == 3) {
				id3v23Count++;
			} else {
				id3v24Count++;
			}
			if (currentReader.hasEmbeddedImage) {
				embeddedImageCount++;
			}
		} else if (ext.equals("ogg") && oggReader.readTags(fileBuffer) == true) {
			currentReader = oggReader;
			oggCount++;
		} else if (ext.equals("mp3") && id3v1Reader.readTag(fileBuffer) == true) {
			currentReader = id3v1Reader;
			id3v1Count++;
		} else {
			readSuccess = false;
		}
		fileBuffer.close();
		if (readSuccess) {
			info.album = currentReader.album.trim();
			info.artist = currentReader.artist.trim();
			info.title = currentReader.title.trim();
			info.year = currentReader.year.trim();
			info.genre =  capitalizeFirst(currentReader.genre.trim());
			info.track = parseTrackNumber(currentReader.track);
			info.hasEmbeddedImage = currentReader.hasEmbeddedImage;
			info.year = normalizeYear(info.year);
		} else {
			unreadableCount++;
		}

		if (readSuccess == false || (info.artist.equals("") && info.title.equals(""))) {
			String[] pair = splitArtistTitle(fileStem(info.path));
			info.artist = pair[0];
			info.title = pair[1];
		} else {
			if (info.artist.equals("")) {
				info.artist = "Unknown";
			}
			if (info.title.equals("")) {
				// Only the title comes from the name here, after leading non-letters are cut, so
				// 03 Hello gives Hello.
				info.title = skipLeadingNonLetters(fileStem(info.path));
			}
		}
		if (AppPaths.isWindows) {
			info.path = info.path.toLowerCase();
		}
		return info;
	}

	/**
	 * Returns the string if it is a four-digit year, otherwise an empty string.
	 */
	private static String normalizeYear(String yearStr) {
		if (yearStr.length() != 4) {
			return "";
		}
		for (int i = 0; i < yearStr.length(); i++) {
			if (! Character.isDigit(yearStr.charAt(i))) {
				return "";
			}
		}
		return yearStr;
	}

	public static String[] splitArtistTitle(String s) {
		s = skipLeadingNonLetters(s);

		int dashPos = s.indexOf("-");
		// Example: 01_Abba-Waterloo loses 01_ and then splits into Abba and Waterloo; with no dash
		// the artist is Unknown.
		if (dashPos > 0) {
			return new String[] { s.substring(0, dashPos).replace('_', ' ').trim(), s.substring(dashPos + 1).replace('_', ' ').trim() };
		} else {
			return new String[] { "Unknown", s.replace('_', ' ').trim() };
		}
	}

	/**
	 * An empty input, or one with no letters, ends up as "".
	 */
	private static String skipLeadingNonLetters(String s) {
		while (true) {
			if (s.equals("") || Character.isLetter(s.charAt(0))) {
				break;
			}
			s = s.substring(1);
			if (s.equals("")) {
				break;
			}
		}
		return s;
	}

	private static String capitalizeFirst(String cur) {
		if (cur.length() > 0) {
			// rock becomes Rock; the rest of the string keeps its case.
			cur = cur.substring(0, 1).toUpperCase() + cur.substring(1, cur.length());
		}
		return cur;
	}
	

	private static String parseTrackNumber(String tracknumber) {
		if (tracknumber.equals("")) {
			return tracknumber;
		}
		String digits = "";
		// Collects only the first run of digits: 3/12 gives 3 and Track 7 gives 7.
		for (int i = 0; i < tracknumber.length(); i++) {
			char c = tracknumber.charAt(i);
			if (Character.isDigit(c)) {
				digits += c;
			} else if (digits.length() > 0) {
				break;
			}
		}
		// Three or more digits become 99 and a single digit is padded, so the result has two
		// digits, or is empty when none were found.
		if (digits.length() > 2) {
			digits = "99";
		}
		if (digits.length() == 1) {
			digits = "0" + digits;
		}
		return digits;
	}

}
