/*
 * Covers the library in several steps: scan counts of the fixture files, saving and reloading the
 * songs list, dropping songs whose files vanished, and reading each tag kind. It also tests
 * repairing UTF-8 text read as Latin-1 and narrowing the Songs list with the year and genre combos
 * and the search field. Several tests swap or extend LibraryWorker's static lists, which the
 * window shares. They restore them in finally blocks or by removing what they added.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComboBox;

import org.junit.Test;

public class LibraryTest {

	@Test
	public void loadSongsCountsTheTagKindsAndTheSavedLibraryLoadsAgain() throws Exception {
		TestSupport.start();
		// These counts come from the first scan of the six fixture files, each counted under one
		// tag kind. One file has an embedded image and one has a CDG beside it.
		StatsPanel counts = TestSupport.scanCounts;
		assertEquals("1", counts.oggCount.getText());
		assertEquals("1", counts.id3v1Count.getText());
		assertEquals("2", counts.id3v23Count.getText());
		assertEquals("1", counts.id3v24Count.getText());
		assertEquals("1", counts.unknownCount.getText());
		assertEquals("6", counts.totalCount.getText());
		assertEquals("6", counts.newCount.getText());
		assertEquals("1", counts.embeddedImageCount.getText());
		assertEquals("1", counts.karaokeCount.getText());

		// The window shows these very lists, so they are put back afterwards.
		ArrayList songs = LibraryWorker.songs;
		ArrayList karaoke = LibraryWorker.karaokeSongs;
		HashMap byPath = LibraryWorker.songsByFileName;
		// albums is cleared and refilled in place rather than replaced, so a copy is kept to put
		// its entries back.
		ArrayList albums = new ArrayList(LibraryWorker.albums);
		LibraryWorker.albums.clear();
		try {
			LibraryWorker.songs = new ArrayList();
			LibraryWorker.karaokeSongs = new ArrayList();
			LibraryWorker.songsByFileName = new HashMap();
			// Run directly on this thread, the worker fills the fresh lists from the saved
			// library. Each song must come back in the same order with the same path, text, tags
			// and image flag.
			new LibraryWorker().run();
			assertEquals(songs.size(), LibraryWorker.songs.size());
			for (int i = 0; i < songs.size(); i++) {
				Song saved = (Song) songs.get(i);
				Song loaded = (Song) LibraryWorker.songs.get(i);
				assertEquals(saved.path + saved.displayText() + saved.year + saved.track + saved.genre + saved.hasEmbeddedImage,
						loaded.path + loaded.displayText() + loaded.year + loaded.track + loaded.genre + loaded.hasEmbeddedImage);
			}
			assertEquals(1, LibraryWorker.karaokeSongs.size());
			assertEquals(1, LibraryWorker.albums.size());
			assertTrue(((Song) LibraryWorker.karaokeSongs.get(0)).hasCdg);
		} finally {
			LibraryWorker.songs = songs;
			LibraryWorker.karaokeSongs = karaoke;
			LibraryWorker.songsByFileName = byPath;
			LibraryWorker.albums.clear();
			LibraryWorker.albums.addAll(albums);
		}
	}

	@Test
	public void removeDeletedFilesDropsSongsWhoseFileIsGone() throws Exception {
		TestSupport.start();
		File folder = new File("target/gone").getAbsoluteFile();
		TestSupport.delete(folder);
		folder.mkdirs();
		File file = new File(folder, "Zeta-Gone.mp3");
		TestSupport.copy(new File(TestSupport.library, "Gamma Trio-Untagged Song.mp3"), file);
		// The first pass adds the file, and its title Gone comes from the name Zeta-Gone.mp3.
		scan(folder, true, false);
		assertEquals("Gone", LibraryWorker.getSong(file.getPath()).title);
		file.delete();
		// The second pass skips folders and only looks for missing files, so it removes exactly
		// one song.
		scan(folder, false, true);
		assertEquals(1, LibraryWorker.removedCount);
		for (int i = 0; i < LibraryWorker.songs.size(); i++) {
			assertFalse(((Song) LibraryWorker.songs.get(i)).title.equals("Gone"));
		}
	}

	/**
	 * Runs the scanner on the calling thread, with a listener that ignores status text.
	 */
	private static void scan(File folder, boolean scanFolders, boolean searchDeleted) {
		LibraryScanner scanner = new LibraryScanner(new PlaybackListener() {
			public void notifyStatus(Object o, String text) {
			}
		}, new File[] { folder });
		scanner.scanFolders = scanFolders;
		scanner.searchDeleted = searchDeleted;
		scanner.run();
	}

	@Test
	public void tagsOfEachKindAreRead() throws Exception {
		TestSupport.start();
		// genre holds the year, track the genre name and year the track number.
		assertTags("album/v23.mp3", "Alpha Band : First Album : Song One", "1987", "Rock", "01");
		assertTags("album/v24.mp3", "Alpha Band : First Album : Song Two", "", "Rock", "02");
		assertTags("night/v1.mp3", "Beta Crew : Night Songs : Caf\u00e9", "1999", "Jazz", "03");
		assertTags("night/blue.ogg", "Gamma Trio : Night Songs : Blue Night", "1999", "Jazz", "01");
		// An untagged file takes its artist and title from the name around the hyphen, and its
		// year, genre and track are empty.
		assertTags("Gamma Trio-Untagged Song.mp3", "Gamma Trio : Untagged Song", "", "", "");
		assertTrue(new TrackInfoReader().readTrackInfo(new File(TestSupport.library, "album/v24.mp3")).hasEmbeddedImage);
	}

	private static void assertTags(String file, String text, String year, String genre, String track) {
		Song song = new TrackInfoReader().readTrackInfo(new File(TestSupport.library, file));
		assertEquals(text, song.displayText());
		assertEquals(year, song.year);
		assertEquals(genre, song.genre);
		assertEquals(track, song.track);
	}

	@Test
	public void theFixOptionRepairsUtf8ReadAsLatin1() throws Exception {
		TestSupport.start();
		File file = new File("target/utf8-v1.mp3");
		byte[] tag = new byte[128];
		// An ID3v1 tag is the last 128 bytes of the file and starts with TAG. Its title holds the
		// UTF-8 bytes of é, which read as Latin-1 give Ã©. The final genre byte is set to 255.
		System.arraycopy("TAGCaf\u00c3\u00a9".getBytes("ISO-8859-1"), 0, tag, 0, 8);
		tag[127] = (byte) 255;
		FileOutputStream out = new FileOutputStream(file);
		// The 1200 zero bytes before the tag stand in as audio.
		out.write(new byte[1200]);
		out.write(tag);
		out.close();
		Settings.setFlag("FixErrorInTextEncoding", true);
		try {
			assertEquals("Caf\u00e9", new TrackInfoReader().readTrackInfo(file).title);
		} finally {
			Settings.setFlag("FixErrorInTextEncoding", false);
		}
		// With the flag off, the title stays as it was read.
		assertEquals("Caf\u00c3\u00a9", new TrackInfoReader().readTrackInfo(file).title);
		// ID3v2 text in ISO-8859-1 whose bytes are UTF-8, before the title frame.
		File v2 = new File("target/utf8-v23.mp3");
		out = new FileOutputStream(v2);
		out.write("ID3\3\0\0\0\0\0\56TALB\0\0\0\7\0\0\0Caf\u00c3\u00a9\0TIT2\0\0\0\5\0\0\0Song\0\0\0\0\0\0\0\0\0\0".getBytes("ISO-8859-1"));
		out.write(new byte[1200]);
		out.close();
		// Without the flag the album keeps its Latin-1 reading, and with the flag on it is
		// repaired to Café.
		assertEquals("Caf\u00c3\u00a9 : Song", album(v2));
		Settings.setFlag("FixErrorInTextEncoding", true);
		try {
			assertEquals("Caf\u00e9 : Song", album(v2));
		} finally {
			Settings.setFlag("FixErrorInTextEncoding", false);
		}
		// Text that is not UTF-8 read as Latin-1 comes back as it was.
		assertEquals("Caf\u00e9", Latin1Fixer.fix("Caf\u00e9"));
		assertEquals("Plain", Latin1Fixer.fix("Plain"));
		// The euro sign is above 0xFF, so it cannot come from Latin-1 decoding, and the text is
		// left as it is.
		assertEquals("\u20ac\u00c3\u00a9", Latin1Fixer.fix("\u20ac\u00c3\u00a9"));
		// ID3v1 genre number 17 is Rock.
		assertEquals("Rock", GenreNames.names[17]);
		// A file that is not audio gives null.
		assertNull(new TrackInfoReader().readTrackInfo(new File("cover.jpg")));
	}

	private static String album(File file) {
		Song song = new TrackInfoReader().readTrackInfo(file);
		return song.album + " : " + song.title;
	}

	@Test
	public void theFilterCombosAndTheSearchFieldNarrowTheSongsList() throws Exception {
		MainWindow window = TestSupport.start();
		// Each combo is found by its first, prompt item.
		JComboBox years = (JComboBox) TestSupport.find(window.getContentPane(), JComboBox.class, "Choose Year");
		JComboBox genres = (JComboBox) TestSupport.find(window.getContentPane(), JComboBox.class, "Choose Genre");
		assertEquals("[Choose Year, 1987, 1999]", items(years));
		assertEquals("[Choose Genre, Jazz, Rock]", items(genres));
		// Recording activity now keeps the 30 s idle reset from clearing the filters during the
		// test.
		window.lastActivityTime = System.currentTimeMillis();
		TestSupport.onEdt(() -> {
			genres.setSelectedItem("Jazz");
			return null;
		});
		// Entries print as lower-case artist|album|track|title.
		assertEquals("[beta crew|night songs|03|caf\u00e9, gamma trio|night songs|01|blue night]", list(window));
		TestSupport.onEdt(() -> {
			years.setSelectedItem("1987");
			return null;
		});
		// Choosing 1987 after Jazz leaves only the 1987 Rock song, so the year choice does not
		// narrow within the chosen genre.
		assertEquals("[alpha band|first album|01|song one]", list(window));
		TestSupport.onEdt(() -> {
			window.searchField.setText("untagged");
			return null;
		});
		// The search finds the untagged song, which has no year, so the search is not narrowed by
		// the year choice either.
		assertEquals("[gamma trio|||untagged song]", list(window));
		// With no activity for 30 s the filters clear.
		window.lastActivityTime = 0;
		window.periodicUpdate();
		assertEquals("", window.searchField.getText());
		// After the reset the list holds every library song.
		assertEquals(LibraryWorker.songs.size(), window.allSongsModel.getSize());
	}

	private static String items(JComboBox combo) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items.toString();
	}

	private static String list(MainWindow window) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < window.allSongsModel.getSize(); i++) {
			items.add(window.allSongsModel.getElementAt(i).toString());
		}
		return items.toString();
	}
}
