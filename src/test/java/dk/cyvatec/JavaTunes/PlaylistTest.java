/*
 * Works custom playlists through the Playlists menu and the library list: adding and removing
 * selected songs, deleting a song from the library with the Delete key, and saving and reloading a
 * playlist file that names songs the library does not know. The Party playlist is the empty one
 * TestSupport.start creates before the window is built. Actions that open a modal confirmation are
 * started with later or invokeLater, and their message is then read and answered with message and
 * answer.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PlaylistTest {

	/**
	 * Clicks on the event thread and waits for the click to finish, for items that open no modal
	 * dialog.
	 */
	private static void choose(JMenuItem item) throws Exception {
		TestSupport.onEdt(() -> {
			item.doClick();
			return null;
		});
	}

	@Test
	public void songsAreAddedToAndRemovedFromACustomPlaylistAndSaved() throws Exception {
		MainWindow window = TestSupport.quiet();
		JMenu menu = window.playlistsMenu;
		// The Playlists menu is the third menu; Library comes first and is selected, Party
		// follows, and item 3 adds the selected songs.
		assertEquals(menu, window.menuBar.getMenu(2));
		assertEquals("Library", menu.getItem(0).getText());
		assertTrue(((JRadioButtonMenuItem) menu.getItem(0)).isSelected());
		assertEquals("Party", menu.getItem(1).getText());
		assertEquals("Add selected songs", menu.getItem(3).getText());
		TestSupport.onEdt(() -> {
			window.showGlobalSongs();
			window.songList.setSelectedIndices(new int[] { 0, 1 });
			return null;
		});
		Song first = (Song) window.songList.getModel().getElementAt(0);
		Song second = (Song) window.songList.getModel().getElementAt(1);
		TestSupport.later(window.addSelectedItem);
		// OK in the playlist dialog adds the two selected songs; switching to Party afterwards
		// must show both.
		TestSupport.click(TestSupport.waitForWindow(PlaylistDialog.class), "OK");
		choose(menu.getItem(1));
		assertEquals(2, window.allSongsModel.getSize());
		TestSupport.onEdt(() -> {
			window.songList.setSelectedIndex(0);
			return null;
		});
		TestSupport.later(window.removeSelectedItem);
		assertEquals("Remove selected songs from Party?", TestSupport.message());
		TestSupport.answer("Yes");
		assertEquals(second, window.allSongsModel.getElementAt(0));
		// Removing a song from a playlist leaves it in the library.
		assertTrue(LibraryWorker.songs.contains(first));
		choose(menu.getItem(0));
		assertEquals(LibraryWorker.songs.size(), window.allSongsModel.getSize());
		assertTrue(window.playlistManager.hasUnsavedChanges());
		window.playlistManager.savePlaylists();
		// The saved Party.txt, read back as a new Playlist, holds only the song that was kept.
		assertEquals(1, new Playlist("Party", "playlists/Party.txt").getSongs().size());
		assertEquals(second, new Playlist("Party", "playlists/Party.txt").getSongs().get(0));
	}

	@Test
	public void deleteInTheLibraryViewRemovesTheSongFromTheLibrary() throws Exception {
		MainWindow window = TestSupport.quiet();
		Song song = TestSupport.insertCopy("Theta-Delete Me.mp3");
		TestSupport.onEdt(() -> {
			window.showGlobalSongs();
			window.songList.setSelectedIndex(LibraryWorker.songs.indexOf(song));
			return null;
		});
		SwingUtilities.invokeLater(() -> window.songList.dispatchEvent(new KeyEvent(window.songList,
				KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) 127)));
		assertEquals("Remove selected songs from Library?", TestSupport.message());
		TestSupport.answer("Yes");
		assertFalse(LibraryWorker.songs.contains(song));
		assertNull(LibraryWorker.getSong(song.path));
	}

	@Test
	public void aSavedPlaylistKeepsSongsTheLibraryDoesNotKnow() throws Exception {
		TestSupport.start();
		Song known = TestSupport.song("Blue Night");
		Files.write(new File(AppPaths.dataDir + "keep.txt").toPath(),
				("\"/nowhere/gone.mp3\",\"\"\n" + QuoteUtil.quoteJoin(new String[] { known.path, "" })).getBytes());
		Playlist playlist = new Playlist("Keep", "keep.txt");
		assertEquals(1, playlist.getSongs().size());
		playlist.addSong(TestSupport.song("Song One"));
		playlist.save();
		String saved = new String(Files.readAllBytes(new File(AppPaths.dataDir + "keep.txt").toPath()));
		assertTrue(saved, saved.indexOf("\"/nowhere/gone.mp3\"") > -1);
		assertEquals(2, new Playlist("Keep", "keep.txt").getSongs().size());
	}
}
