/*
 * Plays the first karaoke song, whose CDG file lies beside it, and checks that the karaoke panel
 * replaces the cover. It then plays a plain song and checks that karaoke turns off and the cover
 * returns.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KaraokeTest {

	@Test
	public void aSongWithACdgBesideItPlaysWithTheKaraokePanel() throws Exception {
		MainWindow window = TestSupport.quiet();
		Song karaoke = (Song) LibraryWorker.karaokeSongs.get(0);
		assertEquals(karaoke, window.karaokeSongsModel.getElementAt(0));
		TestSupport.onEdt(() -> {
			window.queueModel.addItem(karaoke);
			window.playNext();
			assertTrue(window.player.hasKaraoke());
			assertEquals("Karaoke: karaoke.cdg", window.karaokePanel.label.getText());
			assertTrue(window.karaokePanel.isVisible());
			assertFalse(window.albumCoverPanel.isVisible());
			window.queueModel.addItem(TestSupport.song("Song One"));
			window.playNext();
			assertFalse(window.player.hasKaraoke());
			assertTrue(window.albumCoverPanel.isVisible());
			return null;
		});
	}
}
