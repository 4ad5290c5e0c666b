package dk.cyvatec.JavaTunes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as a user does: JavaTunes.main on an empty data dir,
 * then File > Reload Last Location on a copy of the test media. Also finds and clicks components.
 */
final class TestSupport {

	static File library;
	static StatsPanel scanCounts;
	private static MainWindow window;

	static synchronized MainWindow start() throws Exception {
		if (window != null) {
			return window;
		}
		new AppPaths();
		delete(new File(AppPaths.dataDir));
		library = new File("target/test-library").getAbsoluteFile();
		delete(library);
		copy(new File("src/test/resources/library"), library);
		// A custom playlist must be there when the window is built for the Playlists menu to show.
		new File(AppPaths.dataDir + "playlists").mkdirs();
		new File(AppPaths.dataDir + "playlists/Party.txt").createNewFile();
		Thread main = new Thread(() -> JavaTunes.main(new String[0]));
		main.setDaemon(true);
		main.start();
		waitFor(() -> MainWindow.getInstance().isShowing());
		window = MainWindow.getInstance();
		Settings.setString("SongPath", QuoteUtil.quoteJoin(new String[] { library.getPath() }));
		later(window.reloadLastLocationItem);
		LoadSongsDialog dialog = (LoadSongsDialog) waitForWindow(LoadSongsDialog.class);
		waitFor(() -> dialog.closeButton.isEnabled());
		scanCounts = dialog.status;
		click(dialog, "Close");
		waitFor(() -> window.tabbedPane.getTabCount() == 4);
		onEdt(() -> null);
		// Random play would keep songs coming in while other tests run; tests that need it turn it on.
		Settings.setFlag("PlayRandom", false);
		return window;
	}

	/**
	 * Stops playing and empties the queue, so a test starts from a quiet player.
	 */
	static MainWindow quiet() throws Exception {
		MainWindow window = start();
		onEdt(() -> {
			window.stop();
			while (window.queueModel.getSize() > 0) {
				window.queueModel.removeItemAt(0);
			}
			return null;
		});
		return window;
	}

	static Song song(String title) {
		for (int i = 0; i < LibraryWorker.songs.size(); i++) {
			if (((Song) LibraryWorker.songs.get(i)).title.equals(title)) {
				return (Song) LibraryWorker.songs.get(i);
			}
		}
		return (Song) LibraryWorker.karaokeSongs.get(0);
	}

	/**
	 * Copies the untagged test song to target/ under the given name and inserts it into the
	 * library, as a drop of a new file does.
	 */
	static Song insertCopy(String fileName) throws Exception {
		File file = new File("target", fileName).getAbsoluteFile();
		Files.copy(new File(library, "Gamma Trio-Untagged Song.mp3").toPath(), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Song song = new TrackInfoReader().readTrackInfo(file);
		song.buildKey();
		LibraryWorker.insertSong(song);
		return song;
	}

	static void waitFor(Callable condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	static Object onEdt(Callable task) throws Exception {
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result[0];
	}

	/**
	 * Clicks without waiting, for buttons that open a modal dialog.
	 */
	static void later(AbstractButton button) {
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	static Window waitForWindow(Class type) throws Exception {
		Window[] found = new Window[1];
		waitFor(() -> {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (type.isInstance(windows[i]) && windows[i].isShowing()) {
					found[0] = windows[i];
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Waits for a JOptionPane's dialog and returns its message.
	 */
	static String message() throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		waitFor(() -> {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()) {
					pane[0] = (JOptionPane) find((JDialog) windows[i], JOptionPane.class, null);
					if (pane[0] != null) {
						return true;
					}
				}
			}
			return false;
		});
		return pane[0].getMessage().toString();
	}

	/**
	 * Clicks a button of the JOptionPane's dialog that message() found.
	 */
	static void answer(String button) throws Exception {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof JDialog && windows[i].isShowing() && find((JDialog) windows[i], JOptionPane.class, null) != null) {
				Window dialog = windows[i];
				click(dialog, button);
				waitFor(() -> !dialog.isShowing());
				// The action that showed the dialog goes on once it is closed.
				onEdt(() -> null);
				return;
			}
		}
	}

	static void click(Container root, String text) throws Exception {
		AbstractButton button = (AbstractButton) find(root, AbstractButton.class, text);
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	static Component find(Container root, Class type, String text) {
		Component[] children = root.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (text == null || text.equals(textOf(children[i])))) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A button's text, or a combo box's first item.
	 */
	static String textOf(Component component) {
		if (component instanceof AbstractButton) {
			return ((AbstractButton) component).getText();
		}
		if (component instanceof JComboBox && ((JComboBox) component).getItemCount() > 0) {
			return ((JComboBox) component).getItemAt(0).toString();
		}
		return null;
	}

	static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
