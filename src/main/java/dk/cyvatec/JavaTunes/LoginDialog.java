/*
 * Shows a small password dialog that closes as soon as the typed text matches the lock password,
 * checking after every key with no Enter needed. Ticking the box stores an expiry time 20 seconds
 * ahead in a static field. isRemembered compares that field with the clock.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

public final class LoginDialog extends EscapableDialog implements KeyListener {

    public static long rememberUntil = -1;
    JPasswordField passwordField = new JPasswordField();
    JCheckBox rememberBox = new JCheckBox("Remember login for 20 seconds");
    /**
     * The lock password is the LockPassword setting of settings.txt, "changeme" while none is set.
     */
    private String password = Settings.hasSetting("LockPassword") ? Settings.getString("LockPassword") : "changeme";

    public LoginDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setSize(300, 70);
        ComponentUtil.centerWindow(this);
        setTitle("Login");

        passwordField.addKeyListener(this);

        getContentPane().add(passwordField, BorderLayout.PAGE_START);
        getContentPane().add(rememberBox, BorderLayout.PAGE_END);
    }

    /**
     * True only while the clock is before rememberUntil; the initial -1 always lies in the past.
     */
    public static boolean isRemembered() {
        long diff = rememberUntil - System.currentTimeMillis();
        if (diff > 0)
            return true;

        return false;
    }

    private boolean checkPassword(String typed) {
        return password.equals(typed);
    }

    public final boolean isPasswordCorrect() {
        return checkPassword(new String(passwordField.getPassword()));
    }

    protected final void close() {
        dispose();
    }

    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
    }

    /**
     * Escape clears the field. The character is lower-cased before it is compared or appended.
     */
    public final void keyTyped(KeyEvent e) {
        char ch = Character.toLowerCase(e.getKeyChar());
        if (ch == KeyEvent.VK_ESCAPE)
            passwordField.setText("");
        else {

            // The typed character is not yet part of the field's text
            String typed = new String(passwordField.getPassword());
            // keyTyped runs before the field inserts the character, so it is appended by hand to
            // test the full input.
            if (checkPassword(typed + ch)) {

                // Expiry is 20 000 ms from now.
                if (rememberBox.isSelected())
                    rememberUntil = System.currentTimeMillis() + 1000 * 20;

                dispose();
            }
        }
    }

}
