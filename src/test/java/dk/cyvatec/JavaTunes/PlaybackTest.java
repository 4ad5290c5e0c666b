/*
 * Drives the shared Player and MainWindow against the copied test library: plays MP3 and Ogg files
 * to their end, checks stop and files that cannot be played, works the queue buttons, history menu
 * and info panel, counts and saves a play, filters random play by the exception list, and queues
 * HTTP streams from an M3U served by a local server. Each test first calls TestSupport.quiet so it
 * begins with playing stopped and an empty queue, and events collects the status texts the player
 * sends to listener.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PlaybackTest {

	/**
	 * Status texts sent through listener, in arrival order; Vector's methods are synchronized, so
	 * the player's thread can add while the test thread polls contains.
	 */
	private final Vector events = new Vector();
	private final PlaybackListener listener = new PlaybackListener() {
		public void notifyStatus(Object o, String text) {
			events.add(text);
		}
	};

	/**
	 * Reads the tags and length of a file under the copied library and builds its key before the
	 * song is handed to the player.
	 */
	private Song track(String file) {
		Song song = new TrackInfoReader().readTrackInfo(new File(TestSupport.library, file));
		song.buildKey();
		return song;
	}

	@Test
	public void mp3AndOggPlayToTheirEndWithTheirLength() throws Exception {
		TestSupport.quiet();
		Player player = Player.getInstance();
		Song mp3 = track("album/v23.mp3");
		assertTrue(player.play(listener, mp3, false));
		// waitFor polls every 50 ms and throws after 15 seconds, so a song that never reports
		// AudioEnded fails the test instead of hanging it.
		TestSupport.waitFor(() -> events.contains("AudioEnded"));
		assertEquals(2, mp3.totalSeconds);
		// Cleared so the next wait sees only the Ogg song's end, not the MP3's.
		events.clear();
		Song ogg = track("night/blue.ogg");
		assertTrue(player.play(listener, ogg, false));
		TestSupport.waitFor(() -> events.contains("AudioEnded"));
		assertEquals(2, ogg.totalSeconds);
		assertEquals(16000, ogg.sampleRate);
	}

	@Test
	public void stopSendsNoEndAndAFileThatCanNotBeOpenedDoesNotPlay() throws Exception {
		TestSupport.quiet();
		Player player = Player.getInstance();
		assertTrue(player.play(listener, track("night/v1.mp3"), false));
		player.stop();
		// Leaves the player time in which a song that was not really stopped could still send
		// AudioEnded.
		Thread.sleep(1500);
		assertFalse(events.contains("AudioEnded"));
		Song missing = track("night/v1.mp3");
		// The same song object now points at a file that does not exist, so play must return
		// false.
		missing.path = new File(TestSupport.library, "missing.mp3").getPath();
		assertFalse(player.play(listener, missing, false));
		File notOgg = new File("target/not-vorbis.ogg");
		// Eight thousand zero bytes under an .ogg name: the file opens but holds no Vorbis stream,
		// so play must fail here too and leave playing false.
		Files.write(notOgg.toPath(), new byte[8000]);
		missing.path = notOgg.getPath();
		assertFalse(player.play(listener, missing, false));
		assertFalse(player.playing);
	}

	/**
	 * The test songs last two seconds, and the sound stand-in plays faster than real time; fifty of
	 * them in a row give a song that can be paused while it plays.
	 */
	private Song longSong() throws Exception {
		File file = new File("target/long.mp3");
		byte[] frames = Files.readAllBytes(new File(TestSupport.library, "Gamma Trio-Untagged Song.mp3").toPath());
		OutputStream out = Files.newOutputStream(file.toPath());
		// Fifty copies of the same MP3 file back to back make one playable file long enough to
		// pause mid-song.
		for (int i = 0; i < 50; i++) {
			out.write(frames);
		}
		out.close();
		Song song = new TrackInfoReader().readTrackInfo(file);
		song.buildKey();
		return song;
	}

	@Test
	public void theButtonsDrivePlayingAndTheNextEntryPlaysWhenASongEnds() throws Exception {
		MainWindow window = TestSupport.quiet();
		Song first = TestSupport.song("Song One");
		Song second = longSong();
		window.queueModel.addItem(first);
		window.queueModel.addItem(second);
		window.playNext();
		assertEquals(first, window.currentSong);
		// Waits until the first song has ended, playNext has moved on to the long one and its
		// position has advanced, so it is really playing.
		TestSupport.waitFor(() -> window.currentSong == second && window.player.getPosition() > 0);
		// The song that ended is appended as the last entry of the history menu.
		assertEquals(first.displayText(), window.historyMenu.getItem(window.historyMenu.getItemCount() - 1).getText());
		window.togglePlay();
		assertTrue(window.player.paused);
		window.periodicUpdate();
		// Only the pattern is checked, since the position depends on how far playback got; the
		// label text is the assertion's message.
		assertTrue(window.infoPanel.timeLabel.getText(), window.infoPanel.timeLabel.getText().matches("Time: \\d:\\d\\d of 1:44"));
		assertEquals("Format: MP3 - 8 kbps", window.infoPanel.formatLabel.getText());
		// A paused song must neither end nor be replaced while this second passes.
		Thread.sleep(1000);
		assertEquals(second, window.currentSong);
		window.togglePlay();
		assertFalse(window.player.paused);
		window.playPrevious();
		assertEquals(first, window.currentSong);
		window.stop();
		assertFalse(window.player.playing);
		TestSupport.onEdt(() -> {
			// Clicking the history entry of the first song must put it back at the head of the
			// queue.
			window.historyMenu.getItem(window.historyMenu.getItemCount() - 1).doClick();
			return null;
		});
		assertEquals(first, window.queueModel.getElementAt(0));
	}

	@Test
	public void aSongPlayedPastThreeQuartersIsCountedAndSaved() throws Exception {
		MainWindow window = TestSupport.quiet();
		// The tab loads the saved counts the first time it is shown.
		StatisticsTracker.loaded = false;
		// A statistics file with only its header line, so the counts start empty when the tab
		// loads them.
		Files.write(new File(AppPaths.statFileName).toPath(), "[JavaTunes statistic]\n".getBytes());
		Song song = longSong();
		window.queueModel.addItem(song);
		window.playNext();
		// A duration equal to the full length makes the song count as heard when the following
		// playNext leaves it.
		song.duration = song.totalSeconds;
		window.playNext();
		assertTrue(StatisticsTracker.tracks.contains(song));
		TestSupport.onEdt(() -> {
			// Tab 3 is the Statistic tab; showing it loads the saved file, and the play counted
			// before must survive that load.
			window.tabbedPane.setSelectedIndex(3);
			return null;
		});
		assertTrue(song.plays > 0);
		new StatisticsTracker().save();
		assertTrue(new String(Files.readAllBytes(new File(AppPaths.statFileName).toPath()), "UTF-8").indexOf(song.path) > -1);
	}

	@Test
	public void randomPlaySkipsTheGenresOfTheExceptionList() throws Exception {
		MainWindow window = TestSupport.quiet();
		// later is used because the menu item opens a modal dialog, whose controls the test thread
		// then works.
		TestSupport.later(window.exceptionListItem);
		ExceptionListDialog dialog = (ExceptionListDialog) TestSupport.waitForWindow(ExceptionListDialog.class);
		JList genres = dialog.genreList;
		assertEquals("Jazz", ((JCheckBox) genres.getModel().getElementAt(0)).getText());
		((JCheckBox) genres.getModel().getElementAt(1)).setSelected(true);
		TestSupport.click(dialog, "Save");
		assertEquals("\"Rock\"", Settings.getString("ExceptGenres"));
		Settings.setFlag("PlayRandom", true);
		try {
			// Ten random picks, each after a stop, make it unlikely that a Rock song is avoided by
			// luck alone.
			for (int i = 0; i < 10; i++) {
				window.stop();
				window.playNext();
				assertFalse(window.currentSong.genre.equals("Rock"));
			}
		} finally {
			Settings.setFlag("PlayRandom", false);
			Settings.setString("ExceptGenres", "");
			window.stop();
		}
	}

	@Test
	public void anM3uOfHttpStreamsQueuesAndPlaysThem() throws Exception {
		MainWindow window = TestSupport.quiet();
		// Port 0 lets the system choose a free port, which is read back below to build the stream
		// URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] data = Files.readAllBytes(new File(TestSupport.library, exchange.getRequestURI().getPath()).toPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			// A Range header is read as a suffix range "bytes=-N", whose number starts after seven
			// characters, and answered with the last N bytes capped at the file size: for a
			// 10000-byte file, "bytes=-128" gives from 9872 and a 206 reply of 128 bytes.
			int from = range == null ? 0 : data.length - Math.min(data.length, Integer.parseInt(range.substring(7)));
			exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
			OutputStream out = exchange.getResponseBody();
			out.write(data, from, data.length - from);
			out.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort() + "/";
			File m3u = new File("target/streams.m3u");
			FileWriter writer = new FileWriter(m3u);
			// A stream's #EXTINF line may give no title.
			writer.write("#EXTM3U\n#EXTINF:-1,\n" + base + "album/v23.mp3\n" + base + "night/blue.ogg\n");
			writer.close();
			window.loadPath(m3u.getPath(), false);
			// Loading the list starts playing its first entry at once.
			assertEquals(base + "album/v23.mp3", window.currentSong.path);
			TestSupport.waitFor(() -> window.currentSong != null && window.currentSong.path.endsWith(".ogg"));
			Song ogg = window.currentSong;
			// Waits until the Ogg stream has finished playing before checking the length read from
			// it.
			TestSupport.waitFor(() -> !window.player.playing);
			assertEquals(2, ogg.totalSeconds);
		} finally {
			server.stop(0);
		}
	}
}
