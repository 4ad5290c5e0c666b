/*
 * Runs the duplicate finder over the library plus three copies of one untagged file, named so that
 * one of them nearly matches an existing song. It then deletes one song of the found pair. While
 * the search runs on its own thread, listeners record any table or label change made off the event
 * thread. Deleting moves the file into the deleted folder and drops it from the library.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DuplicatesTest {

	/**
	 * Copies the untagged fixture under the given name, so the title comes from the file name,
	 * such as Song On. The song is then keyed and inserted into the shared library.
	 */
	private static Song add(File folder, String name) throws Exception {
		File file = new File(folder, name + ".mp3");
		TestSupport.copy(new File(TestSupport.library, "Gamma Trio-Untagged Song.mp3"), file);
		Song song = new TrackInfoReader().readTrackInfo(file);
		song.buildKey();
		LibraryWorker.insertSong(song);
		return song;
	}

	@Test
	public void nearlyEqualSongsArePairedAndDeleteMovesOneToTheDeletedFolder() throws Exception {
		MainWindow window = TestSupport.quiet();
		File folder = new File("target/duplicates").getAbsoluteFile();
		TestSupport.delete(folder);
		folder.mkdirs();
		Song songOn = add(folder, "Alpha Band-Song On");
		Song part1 = add(folder, "Alpha Band-Part 1");
		Song part2 = add(folder, "Alpha Band-Part 2");
		new File(AppPaths.deletedDir).mkdirs();
		// A file of that name already sits in the deleted folder, so the move must choose Alpha
		// Band-Song On(1).mp3.
		new File(AppPaths.deletedDir + "Alpha Band-Song On.mp3").createNewFile();
		TestSupport.later(window.findDuplicatesItem);
		DuplicateFinderDialog dialog = (DuplicateFinderDialog) TestSupport.waitForWindow(DuplicateFinderDialog.class);
		// The search runs on its own thread, but the table and the label change on the event thread.
		Vector offEdt = new Vector();
		// A Vector is used because it is synchronized and events from the search thread may add to
		// it.
		dialog.tableModel.addTableModelListener(e -> offEdt.add(SwingUtilities.isEventDispatchThread() ? null : "table"));
		dialog.statusLabel.addPropertyChangeListener("text", e -> offEdt.add(SwingUtilities.isEventDispatchThread() ? null : "label"));
		try {
			TestSupport.click(dialog, "Start");
			TestSupport.waitFor(() -> dialog.statusLabel.getText().startsWith("Process ended"));
			assertFalse(offEdt.toString(), offEdt.contains("table") || offEdt.contains("label"));
			int row = -1;
			for (int i = 0; i < dialog.tableModel.getRowCount(); i++) {
				TrackPair pair = dialog.tableModel.getItem(i);
				assertFalse(pair.first == part1 || pair.first == part2);
				// Song On must be paired with the library's Song One, whichever column holds it.
				if (pair.first == songOn || pair.second == songOn) {
					assertEquals("Song One", (pair.first == songOn ? pair.second : pair.first).title);
					row = i;
				}
			}
			int found = row;
			TestSupport.onEdt(() -> {
				dialog.table.setRowSelectionInterval(found, found);
				return null;
			});
			// The delete button must match the column that holds Song On.
			JButton delete = dialog.tableModel.getItem(row).first == songOn ? dialog.deleteFirstButton : dialog.deleteSecondButton;
			TestSupport.later(delete);
			assertTrue(TestSupport.message().startsWith("File is not deleted but is moved to"));
			TestSupport.answer("Yes");
			assertTrue(new File(AppPaths.deletedDir + "Alpha Band-Song On(1).mp3").exists());
			assertFalse(new File(songOn.path).exists());
			assertFalse(LibraryWorker.songs.contains(songOn));
		} finally {
			TestSupport.click(dialog, "Exit");
			// Song On left the library through the delete, so only the two parts are removed here.
			LibraryWorker.removeSong(part1);
			LibraryWorker.removeSong(part2);
		}
	}
}
