/*
 * Plays a song and minimizes to the MinimizedWindow bar. It checks that the bar's title follows
 * the playing song and that its next button plays the queued song. It also checks that restore
 * shows the main window again and hides the bar.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MinimizeTest {

	@Test
	public void theMinimizedBarShowsTheSongDrivesPlayingAndRestores() throws Exception {
		MainWindow window = TestSupport.quiet();
		Song first = TestSupport.song("Song One");
		Song next = TestSupport.song("Blue Night");
		// Runs on the event thread, waits there for the bar, and hands the bar out for the restore
		// step.
		MinimizedWindow bar = (MinimizedWindow) TestSupport.onEdt(() -> {
			window.queueModel.addItem(first);
			window.playNext();
			window.minimizeItem.doClick();
			MinimizedWindow shown = (MinimizedWindow) TestSupport.waitForWindow(MinimizedWindow.class);
			assertEquals(first.displayText(), shown.titleLabel.getText());
			window.queueModel.addItem(next);
			shown.nextButton.doClick();
			assertEquals(next, window.currentSong);
			assertEquals(next.displayText(), shown.titleLabel.getText());
			return shown;
		});
		assertFalse(window.isVisible());
		TestSupport.onEdt(() -> {
			bar.restoreButton.doClick();
			return null;
		});
		assertTrue(window.isVisible());
		assertFalse(bar.isShowing());
		window.stop();
	}
}
