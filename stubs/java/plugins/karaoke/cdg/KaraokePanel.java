/*
 * Stand-in for the CD+G karaoke panel, which is outside code that no registry serves. It draws no
 * karaoke graphics: it shows the name of the .cdg file the player is playing.
 */
package plugins.karaoke.cdg;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class KaraokePanel extends JPanel implements Observer {

	public JLabel label = new JLabel("Karaoke");

	public KaraokePanel(boolean large) {
		add(label);
	}

	public void update(Observable player, Object cdgPath) {
		label.setText(cdgPath == null ? "Karaoke stopped" : "Karaoke: " + new File((String) cdgPath).getName());
	}
}
