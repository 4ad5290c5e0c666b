/*
 * Drives the About item, the exit save and the Windows file association through the running main
 * window, then checks the files they write. The exit test changes the volume, a play count and the
 * library, and lets saveOnExit ask its questions on the event thread while this thread answers
 * them. It then reads back the settings, statistics and songs files. The association test forces
 * the Windows branch and an install folder, and restores both in a finally block so later tests
 * see the real values.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AboutExitTest {

	@Test
	public void aboutNamesTheVersionAndReleaseDate() throws Exception {
		MainWindow window = TestSupport.start();
		// The click goes through TestSupport.later, just as saveOnExit below is posted with
		// invokeLater, so this thread is free to read the modal message and answer it.
		TestSupport.later(window.aboutItem);
		String about = TestSupport.message();
		assertTrue(about, about.startsWith("JavaTunes version 2.14\n\nReleased :  2006-03-19"));
		TestSupport.answer("OK");
	}

	@Test
	public void exitSavesTheVolumeTheStatisticsAndTheChangedLibrary() throws Exception {
		MainWindow window = TestSupport.quiet();
		Song song = TestSupport.song("Caf\u00e9");
		new StatisticsTracker().record(song);
		window.volumeSlider.setVolume(40);
		// Snapshot of the library before the reload and the drop, used at the end to check that
		// every earlier path is still saved.
		Object[] library = LibraryWorker.songs.toArray();
		// Deleted so that the songs file read at the end can only be the one saveOnExit writes.
		new File(AppPaths.songsFileName).delete();
		// A custom playlist is shown while the library is reloaded and a file is dropped: the
		// library, not the playlist, gets the song and is what gets saved.
		TestSupport.onEdt(() -> {
			window.playlistsMenu.getItem(1).doClick();
			return null;
		});
		TestSupport.later(window.reloadLastLocationItem);
		LoadSongsDialog reload = (LoadSongsDialog) TestSupport.waitForWindow(LoadSongsDialog.class);
		TestSupport.waitFor(() -> reload.closeButton.isEnabled());
		TestSupport.click(reload, "Close");
		Song dropped = TestSupport.insertCopy("Theta-Dropped Song.mp3");
		// Posted to the event thread because saveOnExit asks modal questions. The loop answers Yes
		// to each one that comes before the global playlist question, which is then answered Yes
		// as well.
		SwingUtilities.invokeLater(() -> window.saveOnExit());
		while (!TestSupport.message().startsWith("The global playlist has been changed.")) {
			TestSupport.answer("Yes");
		}
		TestSupport.answer("Yes");
		// libraryChanged turning false marks the library save as done, so the files can be read.
		TestSupport.waitFor(() -> !LibraryWorker.libraryChanged);
		TestSupport.onEdt(() -> {
			// Going back to the first playlist entry and removing the dropped song leave the
			// shared library as the other tests expect it.
			window.playlistsMenu.getItem(0).doClick();
			return null;
		});
		LibraryWorker.removeSong(dropped);
		Properties settings = new Properties();
		settings.load(new FileInputStream(AppPaths.settingsFileName));
		assertEquals("40", settings.getProperty("Volume"));
		// The statistics file must hold the recorded song's path. Both files are read as UTF-8, so
		// the é in Café matches.
		assertTrue(new String(Files.readAllBytes(new File(AppPaths.statFileName).toPath()), "UTF-8").indexOf(song.path) > -1);
		String saved = new String(Files.readAllBytes(new File(AppPaths.songsFileName).toPath()), "UTF-8");
		assertTrue(saved.indexOf("<ti>Caf\u00e9</ti>") > -1);
		for (int i = 0; i < library.length; i++) {
			assertTrue(saved.indexOf("<fi>" + ((Song) library[i]).path + "</fi>") > -1);
		}
		assertTrue(saved.indexOf("<fi>" + dropped.path + "</fi>") > -1);
	}

	@Test
	public void associatingWritesTheRegistryFileWithTheInstallDir() throws Exception {
		MainWindow window = TestSupport.start();
		String installDir = AppPaths.installDir;
		AppPaths.isWindows = true;
		AppPaths.installDir = "C:\\Tunes\\";
		try {
			// regedit is not here, so running it fails.
			assertFalse(FileAssociations.importFileAssociations());
		} finally {
			AppPaths.isWindows = false;
			AppPaths.installDir = installDir;
		}
		// The .reg text escapes quotes and doubles backslashes, so the install folder C:\Tunes\
		// appears as \"C:\\Tunes\\javatunes.jar\".
		String registry = new String(Files.readAllBytes(new File(AppPaths.dataDir + "fileassociations.reg").toPath()), "UTF-8");
		assertTrue(registry, registry.indexOf("\\\"C:\\\\Tunes\\\\javatunes.jar\\\"") > -1);
		assertTrue(registry.indexOf("[HKEY_CLASSES_ROOT\\.ogg]") > -1);
		// Lock Windows is in the Functions menu, hidden without data/lock.exe.
		assertTrue(Arrays.asList(window.functionsMenu.getMenuComponents()).contains(window.lockWindowsItem));
		assertFalse(window.lockWindowsItem.isVisible());
	}
}
