/*
 * Starts the program as a user would, then checks the tab titles, the window title and the
 * settings file it writes; that a path given to loadPath is played; and that a second JavaTunes
 * process, started with a relative path, hands that path to the running instance and exits with 0.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheMainWindowAndWritesTheSettings() throws Exception {
		MainWindow window = TestSupport.start();
		assertEquals(" Songs", window.tabbedPane.getTitleAt(0));
		assertEquals(" Albums", window.tabbedPane.getTitleAt(1));
		assertEquals(" Karaoke", window.tabbedPane.getTitleAt(2));
		assertEquals(" Statistic", window.tabbedPane.getTitleAt(3));
		// The title's counts vary with the library, so only their form is checked.
		assertTrue(window.getTitle(), window.getTitle().matches("JavaTunes 2\\.14 - Song Count : \\d+ - Album Count : \\d+"));
		Properties settings = new Properties();
		settings.load(new FileInputStream(AppPaths.settingsFileName));
		assertEquals("12", settings.getProperty("FontSize"));
		assertEquals("1", settings.getProperty("ShowAlbumCover"));
	}

	@Test
	public void aPathGivenAtStartIsQueuedAndPlayed() throws Exception {
		MainWindow window = TestSupport.quiet();
		String path = new File(TestSupport.library, "night/v1.mp3").getPath();
		window.loadPath(path, false);
		assertEquals(path, window.player.currentTrack.path);
	}

	@Test
	public void aSecondCopyHandsItsPathToTheRunningOne() throws Exception {
		MainWindow window = TestSupport.quiet();
		// The running instance already listens, so a second SingleInstanceServer cannot start
		// listening.
		assertFalse(new SingleInstanceServer().startListening());
		String path = new File(TestSupport.library, "night/blue.ogg").getPath();
		// Started from another folder with a relative path, as a user would.
		Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "dk.cyvatec.JavaTunes.JavaTunes", "night/blue.ogg")
				.directory(TestSupport.library).inheritIO().start();
		// The second copy must exit normally after handing over its path, not open a window of its
		// own.
		assertEquals(0, second.waitFor());
		TestSupport.waitFor(() -> window.player.currentTrack != null && path.equals(window.player.currentTrack.path));
	}
}
