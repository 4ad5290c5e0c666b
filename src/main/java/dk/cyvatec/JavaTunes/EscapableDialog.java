/*
 * Base dialog whose subclasses supply close(); both window-close requests and the Escape key call
 * it. JDialog's constructor calls createRootPane, so these hooks are installed during super
 * construction, before subclass field initialisers run.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class EscapableDialog extends JDialog {
    
    public EscapableDialog() {
        this((Frame)null, false);
    }
    
    public EscapableDialog(Frame parent, boolean modal) {
        this(parent, null, modal);
    }
    
    public EscapableDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }
    
    protected abstract void close();

    protected JRootPane createRootPane() {
        // With DO_NOTHING_ON_CLOSE, the close box neither hides nor disposes the dialog; close()
        // decides what happens.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                close();
            }
        });
        ActionListener listener = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                close();
            }
        };
        // true binds to key release rather than key press.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
        JRootPane rootPane = new JRootPane();
        rootPane.registerKeyboardAction(listener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    }
}
