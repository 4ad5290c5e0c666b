/*
 * Offers every playlist except the first in a single-selection list and preselects the first one
 * offered. Both buttons go through actionPerformed, which records the choice only for OK and then
 * disposes the dialog. Because the dialog is modal, the caller reads selectedPlaylist once the
 * dialog has closed.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal choice of a custom playlist. OK sets selectedPlaylist; Cancel or Escape leaves it null.
 */
final class PlaylistDialog extends EscapableDialog implements ActionListener {

	public Playlist selectedPlaylist = null;
	JList playlistList;
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public PlaylistDialog(Frame owner, PlaylistManager manager) {
		super(owner, true);
		setTitle("Add to playlist");
		setSize(300, 300);
		ComponentUtil.centerWindow(this);
		// The first playlist is the whole library, so only the custom ones are offered.
		Vector custom = new Vector(manager.playlists.subList(1, manager.playlists.size()));
		// The list shows a copy of the playlists, so playlists added while the dialog is open do
		// not appear.
		playlistList = new JList(custom);
		playlistList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (custom.size() > 0) {
			playlistList.setSelectedIndex(0);
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(new JScrollPane(playlistList), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	protected final void close() {
		dispose();
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			// With no custom playlists nothing is selected, so this stays null even after OK.
			selectedPlaylist = (Playlist) playlistList.getSelectedValue();
		}
		close();
	}
}
