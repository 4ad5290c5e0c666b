/*
 * Sets options in the dialog, presses OK, and checks that Settings holds them, with the Last.fm
 * name and password stored encrypted and decrypting back, including a non-ASCII letter. Reopening
 * the dialog shows the decoded name, and Cancel keeps the saved queue size. The finally block puts
 * the defaults back.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void okKeepsTheOptionsWithTheLastFmLoginEncodedAndCancelKeepsTheOldOnes() throws Exception {
		MainWindow window = TestSupport.quiet();
		try {
			TestSupport.later(window.optionsItem);
			OptionsDialog dialog = (OptionsDialog) TestSupport.waitForWindow(OptionsDialog.class);
			TestSupport.onEdt(() -> {
				dialog.coversCheck.setSelected(false);
				dialog.queueSizeField.setText("7");
				dialog.lastFmUserField.setText("alice");
				dialog.lastFmPasswordField.setText("p\u00e5ss");
				return null;
			});
			TestSupport.click(dialog, "OK");
			assertFalse(Settings.isEnabled("ShowAlbumCover"));
			assertEquals("7", Settings.getString("QueueMaxSize"));
			assertFalse(Settings.getString("LastFmUsername").equals("alice"));
			assertEquals("alice", Settings.decrypt(Settings.getString("LastFmUsername")));
			assertEquals("p\u00e5ss", Settings.decrypt(Settings.getString("LastFmPassword")));

			TestSupport.later(window.optionsItem);
			OptionsDialog again = (OptionsDialog) TestSupport.waitForWindow(OptionsDialog.class);
			assertEquals("alice", again.lastFmUserField.getText());
			TestSupport.onEdt(() -> {
				again.queueSizeField.setText("9");
				return null;
			});
			TestSupport.click(again, "Cancel");
			assertEquals("7", Settings.getString("QueueMaxSize"));
		} finally {
			// Restores the defaults that the other tests read.
			Settings.setFlag("ShowAlbumCover", true);
			Settings.setString("QueueMaxSize", "0");
			Settings.setString("LastFmUsername", Settings.encrypt(""));
		}
	}
}
