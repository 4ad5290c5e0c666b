/*
 * Shows the modal login dialog and reports whether the password was correct; the conditional
 * variant lets the caller pass without asking when dialogs are off or a login is remembered.
 */
package dk.cyvatec.JavaTunes;

import javax.swing.JFrame;

/**
 * Shows the login dialog, always or only when dialogs are enabled.
 */
public final class DialogLauncher {
	
	public static boolean dialogsEnabled = false;
	
	static boolean showDialog(JFrame parent) {
		LoginDialog dialog = new LoginDialog(parent, true);
		dialog.setVisible(true);
		return dialog.isPasswordCorrect();
	}
	
	static boolean showDialogIfEnabled(JFrame parent) {
		if (dialogsEnabled == false) {
			return true;
		}
		
		LoginDialog dialog = new LoginDialog(parent, true);
		if (LoginDialog.isRemembered()) {
			return true;
		}
		dialog.setVisible(true);
		return dialog.isPasswordCorrect();
	}

}
