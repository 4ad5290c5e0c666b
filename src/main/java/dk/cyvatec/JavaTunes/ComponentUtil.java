package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Small layout helpers shared by the windows and dialogs.
 */
final class ComponentUtil {

	/**
	 * Centres the window on the screen and returns the screen size.
	 */
	public static Dimension centerWindow(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
		return screen;
	}

	/**
	 * Pins the minimum, preferred and maximum size to width x height.
	 */
	public static void setFixedSize(JComponent component, int width, int height) {
		Dimension size = new Dimension(width, height);
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
	}

	/**
	 * A panel with the label on the left and the field filling the rest.
	 */
	public static JPanel labeledPanel(String label, JComponent field) {
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(new JLabel(label), BorderLayout.WEST);
		panel.add(field, BorderLayout.CENTER);
		return panel;
	}
}
