/*
 * Tests Last.fm use in two ways. The first reads similar artists from a cached XML file to drive
 * random play. The second starts a stub HTTP server as a separate java process, which answers
 * similar-artist queries and prints each scrobbled play. That test routes HTTP through the stub as
 * a proxy and checks the stub's printed lines to see what was sent.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class LastFmTest {

	@Test
	public void playSimilarQueuesSongsOfSimilarArtistsFromTheCache() throws Exception {
		MainWindow window = TestSupport.quiet();
		new File(AppPaths.lastFmCacheDir).mkdirs();
		// Cache files are named from the lower-cased artist with + for spaces, so Alpha Band
		// becomes alpha+band.similar.xml.
		Files.write(new File(AppPaths.lastFmCacheDir + "alpha+band.similar.xml").toPath(),
				"<similarartists><artist><name>Beta Crew</name></artist><artist><name>Gamma Trio</name></artist></similarartists>".getBytes("UTF-8"));
		TestSupport.onEdt(() -> {
			window.queueModel.addItem(TestSupport.song("Song One"));
			window.playNext();
			window.playSimilarItem.doClick();
			return null;
		});
		// The count in brackets must be at least 1, because the regex rules out 0.
		TestSupport.waitFor(() -> window.playSimilarItem.getText().matches("Play Similar : Alpha Band \\([1-9]\\d*\\)"));
		List similar = Arrays.asList(new String[] { "Alpha Band", "Beta Crew", "Gamma Trio" });
		Settings.setFlag("PlayRandom", true);
		try {
			// With random play on, each of the three picks must come from Alpha Band or one of its
			// similar artists.
			for (int i = 0; i < 3; i++) {
				window.stop();
				window.playNext();
				assertTrue(window.currentSong.artist, similar.contains(window.currentSong.artist));
			}
		} finally {
			Settings.setFlag("PlayRandom", false);
			window.stop();
		}
		TestSupport.onEdt(() -> {
			window.clearSimilarItem.doClick();
			return null;
		});
		assertEquals("Play Similar", window.playSimilarItem.getText());
	}

	@Test
	public void similarArtistsAreFetchedAndPlaysAreScrobbledThroughTheServer() throws Exception {
		MainWindow window = TestSupport.quiet();
		TimeZone zone = TimeZone.getDefault();
		// Binding to port 0 gets a free port, which is closed at once so the stub server can take
		// it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File table = new File("target/lastfm-table.txt");
		// Each line maps an artist to the similar artist the stub answers with.
		Files.write(table.toPath(), "Beta Crew=Alpha Band\n".getBytes("UTF-8"));
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/lastfm/LastFmServer.java",
				port + "", table.getPath()).redirectErrorStream(true).start();
		// A StringBuffer is used because it is synchronized: the reader thread appends while the
		// test thread searches it.
		StringBuffer printed = new StringBuffer();
		new Thread(() -> {
			try {
				InputStream in = server.getInputStream();
				int c;
				while ((c = in.read()) != -1) {
					printed.append((char) c);
				}
			} catch (Exception e) {
			}
		}).start();
		// The standard proxy properties send the program's HTTP requests to the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port + "");
		try {
			// Polls until the stub accepts connections.
			TestSupport.waitFor(() -> {
				try {
					new Socket("127.0.0.1", port).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			});
			assertTrue(LastFmCache.getSimilarArtists("Beta Crew").indexOf("<name>Alpha Band</name>") > -1);
			assertTrue(new File(AppPaths.lastFmCacheDir + "beta+crew.similar.xml").exists());

			Settings.setString("LastFmUsername", Settings.encrypt("alice"));
			Settings.setString("LastFmPassword", Settings.encrypt("secret"));
			// The time is sent in UTC, whatever the machine's zone.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			TestSupport.onEdt(() -> {
				window.queueModel.addItem(TestSupport.song("Song One"));
				window.playNext();
				// As if it had played 150 of its 200 seconds.
				window.currentSong.totalSeconds = 200;
				window.currentSong.duration = 150;
				// The second playNext ends Song One after 150 of its 200 seconds, which is what
				// gets it scrobbled.
				window.playNext();
				return null;
			});
			TestSupport.waitFor(() -> printed.indexOf("SUBMISSION user=alice artist=Alpha Band title=Song One album=First Album length=200") > -1);
			// The play's time is its start, 150 s before the submission.
			String time = printed.substring(printed.indexOf("time=") + 5, printed.indexOf("time=") + 24);
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			long ago = System.currentTimeMillis() - utc.parse(time).getTime();
			// Parsed as UTC, the stamp lies about 150 s back, and the upper bound leaves room for
			// a slow run.
			assertTrue(time, ago > 149000 && ago < 160000);
		} finally {
			TimeZone.setDefault(zone);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			Settings.setString("LastFmUsername", Settings.encrypt(""));
			server.destroy();
		}
	}
}
