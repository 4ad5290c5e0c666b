package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Answers of the Audioscrobbler web service for an artist, kept as files in the Last.fm cache
 * folder and fetched only when not there yet. Returns null when an answer can not be had.
 */
final class LastFmCache {

	public static String getSimilarArtists(String artist) {
		return get(artist, "similar");
	}

	public static String getTopTracks(String artist) {
		return get(artist, "toptracks");
	}

	private static String get(String artist, String kind) {
		try {
			File file = new File(AppPaths.lastFmCacheDir + URLEncoder.encode(artist.toLowerCase(), "UTF-8") + "."
					+ kind + ".xml");
			byte[] data;
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				data = RemoteStreams.readAllBytes(in);
				in.close();
			} else {
				InputStream in = new RemoteStreams().openRemoteStream("http://ws.audioscrobbler.com/1.0/artist/"
						+ artist + "/" + kind + ".xml", null);
				if (in == null) {
					return null;
				}
				data = RemoteStreams.readAllBytes(in);
				in.close();
				new File(AppPaths.lastFmCacheDir).mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Log.log("LastFmCache: " + e);
			return null;
		}
	}
}
