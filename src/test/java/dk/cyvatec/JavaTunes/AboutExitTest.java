package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AboutExitTest {

	@Test
	public void aboutNamesTheVersionAndReleaseDate() throws Exception {
		MainWindow window = TestSupport.start();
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
		LibraryWorker.libraryChanged = true;
		new File(AppPaths.songsFileName).delete();
		SwingUtilities.invokeLater(() -> MainWindow.confirmSave(window));
		while (!TestSupport.message().startsWith("The global playlist has been changed.")) {
			TestSupport.answer("Yes");
		}
		TestSupport.answer("Yes");
		TestSupport.waitFor(() -> !LibraryWorker.libraryChanged);
		Properties settings = new Properties();
		settings.load(new FileInputStream(AppPaths.settingsFileName));
		assertEquals("40", settings.getProperty("Volume"));
		assertTrue(new String(Files.readAllBytes(new File(AppPaths.statFileName).toPath()), "UTF-8").indexOf(song.path) > -1);
		assertTrue(new String(Files.readAllBytes(new File(AppPaths.songsFileName).toPath()), "UTF-8").indexOf("<ti>Caf\u00e9</ti>") > -1);
	}

	@Test
	public void associatingWritesTheRegistryFileWithTheInstallDir() throws Exception {
		TestSupport.start();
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
		String registry = new String(Files.readAllBytes(new File(AppPaths.dataDir + "fileassociations.reg").toPath()), "UTF-8");
		assertTrue(registry, registry.indexOf("\\\"C:\\\\Tunes\\\\javatunes.jar\\\"") > -1);
		assertTrue(registry.indexOf("[HKEY_CLASSES_ROOT\\.ogg]") > -1);
	}
}
