/*
 * Parses an M3U playlist into two lists: HTTP lines become Song objects in songs, and lines naming
 * a known local format become full paths in files. An #EXTINF line sets a pending duration, artist
 * and title that the next URL line takes over and clears.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

final class M3uReader {
	public ArrayList files = new ArrayList();
	public ArrayList songs = new ArrayList();

	public static boolean isM3u(File file) {
		return file.getName().toLowerCase().endsWith(".m3u");
	}

	public final void read(File file) {
		String text = null;
		try {
			int length;
			// An empty file returns with both lists empty; the cast limits the size read to an
			// int.
			if ((length = (int) file.length()) == 0) {
				return;
			}
			FileInputStream fis = new FileInputStream(file);
			byte m3uBytes[] = new byte[length];
			RemoteStreams.readFully(fis, m3uBytes);
			fis.close();
			text = new String(m3uBytes, "ISO-8859-1");
		} catch (Exception ex) {
			Log.log("M3uReader.read : " + ex);
			return;
		}
		String tokens[] = null;
		int startIdx = 0;
		int endIdx = 0;
		boolean hasExtInf = false;
		String extTitle = "";
		String extArtist = "";
		int extDuration = 0;
		// The added newline makes the loop also take a last line that has no line end.
		text = text + "\n";
		int lineEnd;
		while ((lineEnd = text.indexOf('\n', startIdx)) != -1) {
			String line = text.substring(startIdx, lineEnd);
			startIdx = lineEnd + 1;
			if (line.indexOf("#EXTM3U") == 0) {
				continue;
			}
			if (line.indexOf("#EXTINF") == 0) {
				// Skips the eight characters of "#EXTINF:".
				String extInfo = line.substring(8);
				int commaIndex;
				if ((commaIndex = extInfo.indexOf(',')) > -1) {
					try {
						// A duration that does not parse leaves the earlier value in place.
						extDuration = Integer.parseInt(extInfo.substring(0, commaIndex));
					} catch (Exception ignored) {
					}
					extInfo = extInfo.substring(commaIndex + 1);
				}
				tokens = TrackInfoReader.splitArtistTitle(extInfo);
				extArtist = tokens[0];
				extTitle = tokens[1];
				hasExtInf = true;
			} else {
				if (line.length() <= 0) {
					continue;
				}
				if (Song.isHttpUrl(line)) {
					Song song = new Song();
					song.path = line.trim();
					song.duration = extDuration;
					songs.add(song);
					if (hasExtInf) {
						song.title = extTitle;
						song.artist = extArtist;
						song.duration = extDuration;
						extTitle = "";
						extArtist = "";
						extDuration = 0;
						hasExtInf = false;
						continue;
					}
					String titleString;
					// Without #EXTINF data, a URL of unknown format keeps the whole line as its
					// title; a known one takes artist and title from its base name.
					if (song.format() == -1) {
						song.title = line;
					} else {
						titleString = TrackInfoReader.baseName(song.path);
						tokens = TrackInfoReader.splitArtistTitle(titleString);
						song.artist = tokens[0];
						song.title = tokens[1];
					}
					continue;
				}
				// Non-URL lines are kept only with a known format, and a relative one is joined
				// onto the list's folder.
				if (Song.formatOf(line) != -1) {
					String parentPath;
					String fullPath;
					parentPath = file.getParent();
					fullPath = new File(line).isAbsolute() ? line : parentPath + AppPaths.fileSeparator + line;
					files.add(fullPath.trim());
					continue;
				}
				// Reached for lines that are neither a URL nor a known format.
				Log.log("Droped:" + line);
			}
		}
	}
}
