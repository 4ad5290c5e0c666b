/*
 * Checks how songs reach and leave the queue: double click, Enter and the Add button, the Remove
 * button and Delete key, an album queued as one entry whose row draws a dot per track, the list's
 * popup menu and letter jump, the queue size limit, and drag and drop of songs, M3U lists and
 * folders. Synthetic mouse, key and drop events are dispatched straight to the components, on the
 * event thread where they open no modal dialog. Each test starts from songsTab, which empties the
 * queue and shows the library's songs on the first tab.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class QueueTest {

	/**
	 * The queue is the first DeletableList found in the window's component tree.
	 */
	private static DeletableList queue(MainWindow window) {
		return (DeletableList) TestSupport.find(window.getContentPane(), DeletableList.class, null);
	}

	/**
	 * Dispatches a click five pixels inside the row's cell, with the given modifiers and click
	 * count, so the list's own mouse handling runs.
	 */
	private static void mouse(JList list, int row, int modifiers, int clicks) throws Exception {
		Rectangle cell = list.getCellBounds(row, row);
		TestSupport.onEdt(() -> {
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, modifiers, cell.x + 5, cell.y + 5, clicks, false));
			return null;
		});
	}

	/**
	 * Dispatches a typed character to the component, as the list's key handling would receive it.
	 */
	private static void key(JComponent list, char key) throws Exception {
		TestSupport.onEdt(() -> {
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
			return null;
		});
	}

	private static void select(JList list, int row) throws Exception {
		TestSupport.onEdt(() -> {
			list.setSelectedIndex(row);
			return null;
		});
	}

	/**
	 * Starts from a quiet player, with the whole library shown on the Songs tab.
	 */
	private static MainWindow songsTab() throws Exception {
		MainWindow window = TestSupport.quiet();
		TestSupport.onEdt(() -> {
			window.showGlobalSongs();
			window.tabbedPane.setSelectedIndex(0);
			return null;
		});
		return window;
	}

	@Test
	public void doubleClickEnterAndAddQueueTheSelectionAndRemoveTakesItOut() throws Exception {
		MainWindow window = songsTab();
		LibraryList songs = window.songList;
		select(songs, 0);
		mouse(songs, 0, 0, 2);
		select(songs, 1);
		key(songs, '\n');
		select(songs, 2);
		TestSupport.click(window.getContentPane(), "Add");
		assertEquals(Arrays.asList(songs.getModel().getElementAt(0), songs.getModel().getElementAt(1),
				songs.getModel().getElementAt(2)), Arrays.asList(window.queueModel.getElementAt(0),
				window.queueModel.getElementAt(1), window.queueModel.getElementAt(2)));
		DeletableList queue = queue(window);
		TestSupport.onEdt(() -> {
			queue.clearSelection();
			return null;
		});
		TestSupport.click(window.getContentPane(), "Remove");
		// Remove with nothing selected takes nothing out and selects row 0; the second Remove then
		// removes it, leaving two of the three.
		assertEquals(0, queue.getSelectedIndex());
		TestSupport.click(window.getContentPane(), "Remove");
		assertEquals(2, window.queueModel.getSize());
		select(queue, 0);
		// Character 127, Delete, removes the selected entry.
		key(queue, (char) 127);
		assertEquals(1, window.queueModel.getSize());
	}

	@Test
	public void anAlbumIsQueuedAsOneEntryWithADotPerTrack() throws Exception {
		MainWindow window = songsTab();
		// Tab 1 holds the albums list inside a scroll pane.
		SongList albums = (SongList) ((JScrollPane) window.tabbedPane.getComponentAt(1)).getViewport().getView();
		TestSupport.onEdt(() -> {
			window.tabbedPane.setSelectedIndex(1);
			albums.setSelectedIndex(0);
			return null;
		});
		// A double click queues the whole album as one queue entry.
		mouse(albums, 0, 0, 2);
		assertEquals(1, window.queueModel.getSize());
		Album album = (Album) window.queueModel.getElementAt(0);
		window.playNext();
		DeletableList queue = queue(window);
		// One row's height, painted off screen by the queue's own renderer.
		BufferedImage image = new BufferedImage(queue.getWidth(), BasePanel.baseSize, BufferedImage.TYPE_INT_RGB);
		TestSupport.onEdt(() -> {
			JComponent row = (JComponent) queue.getCellRenderer().getListCellRendererComponent(queue, album, 0, false, false);
			row.setSize(image.getWidth(), image.getHeight());
			row.paint(image.getGraphics());
			return null;
		});
		// The dots start at 60% of the queue's width and are five pixels apart: for a 300-pixel
		// queue the playing track's dot is at x 180, the next at 185, and x 190 is white
		// background.
		int dots = (int) (queue.getWidth() * 0.6);
		// Two tracks, two dots; the first track plays, so its dot is black.
		assertEquals(0xff000000, image.getRGB(dots, 2));
		assertEquals(0xffb4b4b4, image.getRGB(dots + 5, 2));
		assertEquals(0xffffffff, image.getRGB(dots + 10, 2));
	}

	@Test
	public void thePopupMenuPlaysQueuesAndCopiesAndALetterJumpsToIt() throws Exception {
		MainWindow window = songsTab();
		LibraryList songs = window.songList;
		// Typing g selects the first song whose artist starts with Gamma; the next check makes
		// sure the row before it is not a Gamma song.
		key(songs, 'g');
		int row = songs.getSelectedIndex();
		Song song = (Song) songs.getModel().getElementAt(row);
		assertTrue(song.artist.startsWith("Gamma"));
		assertTrue(row == 0 || !((Song) songs.getModel().getElementAt(row - 1)).artist.startsWith("Gamma"));
		// A right click, button 3, opens the list's context menu on that row.
		mouse(songs, row, InputEvent.BUTTON3_MASK, 1);
		TestSupport.click(songs.contextMenu, "Copy file path to clipboard");
		assertEquals(song.path, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		window.queueModel.addItem(TestSupport.song("Song One"));
		// Puts the song ahead of Song One, which was already queued.
		TestSupport.click(songs.contextMenu, "Add in front of playlist");
		assertEquals(song, window.queueModel.getElementAt(0));
		TestSupport.click(songs.contextMenu, "Play now");
		assertEquals(song, window.currentSong);
		// Hidden so the popup does not linger over the tests that follow.
		songs.contextMenu.setVisible(false);
	}

	@Test
	public void aFullQueueSaysSo() throws Exception {
		MainWindow window = songsTab();
		// With a limit of one and one song already queued, Add must refuse and show the size
		// message.
		Settings.setString("QueueMaxSize", "1");
		try {
			window.queueModel.addItem(TestSupport.song("Song One"));
			select(window.songList, 0);
			// later because the message dialog is modal.
			TestSupport.later((JButton) TestSupport.find(window.getContentPane(), JButton.class, "Add"));
			assertTrue(TestSupport.message().startsWith("The queue has exceeded size limit!"));
			TestSupport.answer("OK");
			assertEquals(1, window.queueModel.getSize());
		} finally {
			// Written back in finally, so a failed assertion does not leave the one-entry limit
			// for later tests.
			Settings.setString("QueueMaxSize", "0");
		}
	}

	/**
	 * Calls the component's drop target directly with a copy drop at (0, 0) that carries the given
	 * data, so no real drag gesture is needed.
	 */
	private static void drop(JComponent target, Transferable data) {
		target.getDropTarget().drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new Point(),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return data;
			}
		});
	}

	/**
	 * Offers a one-file list for any flavour, since isDataFlavorSupported answers true to all.
	 */
	private static Transferable files(File file) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return true;
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(new File[] { file });
			}
		};
	}

	@Test
	public void draggedSongsDroppedFoldersAndListsAreTaken() throws Exception {
		MainWindow window = songsTab();
		LibraryList songs = window.songList;
		TestSupport.onEdt(() -> {
			songs.setSelectedIndices(new int[] { 0, 1 });
			return null;
		});
		// The list's DragHandler is found among its mouse listeners; from the two selected rows it
		// builds a file list of two entries.
		DragHandler handler = (DragHandler) Arrays.stream(songs.getMouseListeners()).filter(l -> l instanceof DragHandler).findFirst().get();
		Transferable dragged = handler.createTransferable(songs);
		assertEquals(2, ((List) dragged.getTransferData(DataFlavor.javaFileListFlavor)).size());
		DeletableList queue = queue(window);
		drop(queue, dragged);
		assertEquals(songs.getModel().getElementAt(0), window.queueModel.getElementAt(0));
		assertEquals(songs.getModel().getElementAt(1), window.queueModel.getElementAt(1));

		// A list may name its songs relative to its folder or by their absolute path. Dropped on the
		// queue, they are queued and the library keeps them, also when tags are read again.
		File m3u = new File(TestSupport.library, "drop.m3u");
		String blue = new File(TestSupport.library, "night/blue.ogg").getAbsolutePath();
		FileWriter writer = new FileWriter(m3u);
		writer.write("album/v23.mp3\nnight/v1.mp3\n" + blue + "\n");
		writer.close();
		int known = LibraryWorker.songs.size();
		Settings.setFlag("ReReadTagsOnDragAndDrop", true);
		// The flag is set only for this drop and cleared right after, so tags are read again for
		// the M3U's songs alone.
		drop(queue, files(m3u));
		Settings.setFlag("ReReadTagsOnDragAndDrop", false);
		// Two dragged songs plus three from the list make five entries, the absolute path last.
		assertEquals(5, window.queueModel.getSize());
		assertEquals(blue, ((Song) window.queueModel.getElementAt(4)).path);
		// All three songs were already in the library, so re-reading their tags must add none.
		assertEquals(known, LibraryWorker.songs.size());

		File folder = new File("target/dropped").getAbsoluteFile();
		// Emptied first, so the folder holds just the one new file on each run.
		TestSupport.delete(folder);
		folder.mkdirs();
		File song = new File(folder, "Eta Band-Dropped Song.mp3");
		TestSupport.copy(new File(TestSupport.library, "Gamma Trio-Untagged Song.mp3"), song);
		int before = LibraryWorker.songs.size();
		// invokeLater, because the drop ends in a modal message.
		SwingUtilities.invokeLater(() -> drop(songs, files(folder)));
		assertEquals("1 new files added", TestSupport.message());
		TestSupport.answer("OK");
		assertEquals(before + 1, LibraryWorker.songs.size());
		// The copy has no title tag, so the title comes from the part of the file name after the
		// hyphen.
		assertEquals("Dropped Song", LibraryWorker.getSong(song.getPath()).title);
	}
}
