/*
 * Offers play, queue-in-front and copy-path actions for one row of the MainWindow. The caller sets
 * row before showing the menu, and each action reads it.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class SongPopupMenu extends JPopupMenu implements ActionListener {
	public int row;
	private MainWindow owner;
	JMenuItem addFrontItem = new JMenuItem("Add in front of playlist");
	JMenuItem playNowItem = new JMenuItem("Play now");
	JMenuItem copyPathItem = new JMenuItem("Copy file path to clipboard");

	public SongPopupMenu(MainWindow window) {
		this.owner = window;
		add(playNowItem);
		add(addFrontItem);
		add(copyPathItem);
		addFrontItem.addActionListener(this);
		playNowItem.addActionListener(this);
		copyPathItem.addActionListener(this);
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == copyPathItem) {
			// The copied text is whatever getSongName returns for the row.
			String fileName = owner.getSongName(row);
			StringSelection stringSel = new StringSelection(fileName);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSel, null);
		}
		if (actionEvent.getSource() == addFrontItem) {
			// Both queue actions run only when showDialogIfEnabled returns true; Play now differs
			// from Add in front only by passing true as the third argument.
			if (DialogLauncher.showDialogIfEnabled(owner)) {
				owner.queueSong(row, true, false);
			}
		} else if (actionEvent.getSource() == playNowItem) {
			if (DialogLauncher.showDialogIfEnabled(owner)) {
				owner.queueSong(row, true, true);
			}
		}
	}
}
