/*
 * Exercises the lock, where locking and unlocking both ask for the password in a LoginDialog.
 * While locked, an action such as playNext asks again and only goes ahead on the right password.
 * DialogLauncher.dialogsEnabled is true while locked. The finally block returns the password, the
 * lock and the remembered state to their defaults.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class LockTest {

	private static LoginDialog login() throws Exception {
		return (LoginDialog) TestSupport.waitForWindow(LoginDialog.class);
	}

	/**
	 * Types each character as a KEY_TYPED event on the event thread, then closes the dialog if it
	 * is still open.
	 */
	private static void type(LoginDialog login, String password) throws Exception {
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			TestSupport.onEdt(() -> {
				login.passwordField.dispatchEvent(new KeyEvent(login.passwordField, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
				return null;
			});
		}
		TestSupport.onEdt(() -> {
			if (login.isShowing()) {
				login.close();
			}
			return null;
		});
	}

	@Test
	public void lockingAsksForThePasswordBeforeEachActionUntilUnlocked() throws Exception {
		MainWindow window = TestSupport.quiet();
		try {
			TestSupport.later(window.lockItem);
			type(login(), "wrong");
			// A wrong password leaves the item unselected and the program unlocked.
			TestSupport.waitFor(() -> !window.lockItem.isSelected());
			assertFalse(DialogLauncher.dialogsEnabled);

			TestSupport.later(window.lockItem);
			type(login(), "changeme");
			TestSupport.waitFor(() -> DialogLauncher.dialogsEnabled);

			window.queueModel.addItem(TestSupport.song("Song One"));
			SwingUtilities.invokeLater(() -> window.playNext());
			type(login(), "nope");
			// An empty task flushes the queued events, so the queue is checked only after the
			// refusal.
			TestSupport.onEdt(() -> null);
			// The wrong password stops playNext, so the song stays queued.
			assertEquals(1, window.queueModel.getSize());

			SwingUtilities.invokeLater(() -> window.playNext());
			LoginDialog remember = login();
			remember.rememberBox.setSelected(true);
			type(remember, "changeme");
			TestSupport.waitFor(() -> window.queueModel.getSize() == 0);
			// Remembered for 20 s: the next action asks nothing.
			assertTrue(DialogLauncher.showDialogIfEnabled(window));

			TestSupport.later(window.lockItem);
			type(login(), "changeme");
			TestSupport.waitFor(() -> !DialogLauncher.dialogsEnabled);

			// A password set in settings.txt replaces the default one.
			Settings.setString("LockPassword", "opensesame");
			// Once that password is set, the default changeme is refused.
			TestSupport.later(window.lockItem);
			type(login(), "changeme");
			TestSupport.waitFor(() -> !window.lockItem.isSelected());
			assertFalse(DialogLauncher.dialogsEnabled);
			TestSupport.later(window.lockItem);
			type(login(), "opensesame");
			TestSupport.waitFor(() -> DialogLauncher.dialogsEnabled);
		} finally {
			Settings.setString("LockPassword", "changeme");
			DialogLauncher.dialogsEnabled = false;
			LoginDialog.rememberUntil = -1;
			window.stop();
		}
	}
}
