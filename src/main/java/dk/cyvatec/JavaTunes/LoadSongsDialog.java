/*
 * Lets the user pick song folders, save them in the SongPath setting as a quoted list, and run a
 * LibraryScanner thread over them with the options from the check boxes. The dialog passes itself
 * to the scanner, which reports progress through notifyStatus. Those updates reach the StatsPanel
 * on the event thread, and the "end" event restores the buttons. Start stays disabled until saved
 * folders have been read.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class LoadSongsDialog extends EscapableDialog implements ActionListener, PlaybackListener {
	/**
	 * Non-null only while a scan runs; resetControls and close clear it.
	 */
	private volatile LibraryScanner scanner;
	StatsPanel status = new StatsPanel();
	JPanel checkPanel;
	JPanel buttonPanel;
	JButton startButton;
	JButton stopButton;
	JButton browseButton;
	JButton closeButton;
	JCheckBox removeDeleted;
	JCheckBox searchNew;
	JCheckBox calcMd5;
	/**
	 * Set on each Start click, including the automatic one from startNow; nothing here resets it.
	 */
	public boolean started;
	/**
	 * Null until SongPath has been read; Browse replaces it with the chosen folders.
	 */
	File songDirs[];

	public LoadSongsDialog(Frame owner, boolean modal, boolean startNow) {
		super(owner, modal);
		checkPanel = new JPanel();
		buttonPanel = new JPanel();
		startButton = new JButton("Start");
		stopButton = new JButton("Stop");
		browseButton = new JButton("Browse");
		closeButton = new JButton("Close");
		removeDeleted = new JCheckBox("Remove deleted files");
		searchNew = new JCheckBox("Search for new files");
		calcMd5 = new JCheckBox("Calculate MD5");
		started = false;
		songDirs = null;
		setSize(360, 420);
		// The MD5 box is disabled and unselected here, so the user cannot turn it on from this
		// dialog.
		calcMd5.setEnabled(false);
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
		checkPanel.add(removeDeleted);
		checkPanel.add(searchNew);
		checkPanel.add(calcMd5);
		removeDeleted.setSelected(false);
		searchNew.setSelected(true);
		calcMd5.setSelected(false);
		buttonPanel.add(browseButton);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(closeButton);
		ComponentUtil.setFixedSize(browseButton, 80, 22);
		ComponentUtil.setFixedSize(startButton, 80, 22);
		ComponentUtil.setFixedSize(stopButton, 80, 22);
		ComponentUtil.setFixedSize(closeButton, 80, 22);
		stopButton.setEnabled(false);
		startButton.setEnabled(false);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints layout = new GridBagConstraints();
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.gridx = 0;
		layout.gridy = 0;
		// Each of the three rows gets a third of any extra height.
		layout.weighty = 0.33;
		layout.weightx = 1.0;
		layout.insets = new Insets(2, 2, 0, 0);
		getContentPane().add(status, layout);
		layout.gridy = 1;
		getContentPane().add(checkPanel, layout);
		layout.gridy = 2;
		getContentPane().add(buttonPanel, layout);
		loadSavedPaths();
		browseButton.addActionListener(this);
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		closeButton.addActionListener(this);
		ComponentUtil.centerWindow(this);
		setTitle("Load songs");
		setResizable(false);
		// With startNow set, a scan starts at once, but only if saved folders were found.
		if (startNow && songDirs != null) {
			startButton.doClick();
		}
	}

	protected final void close() {
		if (scanner != null) {
			// Only the flag is cleared; the dialog is disposed without waiting for the scanner
			// thread to finish.
			scanner.running = false;
		}
		scanner = null;
		dispose();
	}

	private void loadSavedPaths() {
		String paths;
		if ((paths = Settings.getString("SongPath")) == null) {
			return;
		}
		// The setting holds a quoted, comma-joined list in the form QuoteUtil writes.
		String parsedPaths[] = QuoteUtil.parseQuoted(paths);
		songDirs = new File[parsedPaths.length];
		for (int i = 0; i < parsedPaths.length; i++) {
			songDirs[i] = new File(parsedPaths[i]);
		}
		// The sixth value shown is the first saved folder's path; all counts start at "0".
		status.setCounts("0", "0", "0", "0", "0", parsedPaths[0], "0", "0", "0", "0", "0", "0");
		startButton.setEnabled(true);
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == startButton) {
			started = true;
			startScan();
			return;
		}
		if (actionEvent.getSource() == closeButton) {
			close();
			return;
		}
		// With no scan running, Stop does nothing.
		if (actionEvent.getSource() == stopButton) {
			if (scanner != null) {
				scanner.running = false;
				return;
			}
		} else if (actionEvent.getSource() == browseButton) {
			String pathString = "";
			if (songDirs != null) {
				// The chooser opens in the first current folder, or with an empty path when none
				// is saved.
				pathString = songDirs[0].getPath();
			}
			JFileChooser dirChooser = new JFileChooser();
			dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			dirChooser.setCurrentDirectory(new File(pathString));
			dirChooser.setMultiSelectionEnabled(true);
			dirChooser.setDialogTitle("Choose directory or directories...");
			dirChooser.setApproveButtonText("Choose directory");
			if (dirChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				songDirs = dirChooser.getSelectedFiles();
				String dirPaths[] = new String[songDirs.length];
				for (int i = 0; i < dirPaths.length; i++) {
					dirPaths[i] = songDirs[i].getPath();
				}
				String joinedPaths = QuoteUtil.quoteJoin(dirPaths);
				Settings.setString("SongPath", joinedPaths);
				// Re-reading the just-saved setting rebuilds songDirs from it, refreshes the
				// status line and enables Start.
				loadSavedPaths();
			}
		}
	}

	private void startScan() {
		// Browse, Start and Close stay disabled until the "end" event, so songDirs cannot change
		// and the Close button cannot be used while the scanner runs.
		browseButton.setEnabled(false);
		startButton.setEnabled(false);
		closeButton.setEnabled(false);
		stopButton.setEnabled(true);
		scanner = new LibraryScanner(this, songDirs);
		scanner.scanFolders = searchNew.isSelected();
		scanner.searchDeleted = removeDeleted.isSelected();
		scanner.calculateMd5 = calcMd5.isSelected();
		scanner.setPriority(Thread.MIN_PRIORITY);
		scanner.start();
	}

	private void resetControls() {
		browseButton.setEnabled(true);
		startButton.setEnabled(true);
		closeButton.setEnabled(true);
		stopButton.setEnabled(false);
		// Dropping the finished scanner means Stop and close leave it alone.
		scanner = null;
	}

	/**
	 * The "end" event carries the deleted count as a String; any other event must carry a String[]
	 * of at least 12 counts. The scanner calls this from its thread, so the labels, the buttons and
	 * the scanner field change on the event thread.
	 */
	public final void notifyStatus(final Object obj, final String type) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A null type, like any type other than "end", is treated as a count update.
				if (type != null && type.equals("end")) {
					status.setDeletedCount((String) obj);
					resetControls();
					return;
				}
				String stringVals[] = (String[]) obj;
				status.setCounts(stringVals[0], stringVals[1], stringVals[2], stringVals[3], stringVals[4], stringVals[5],
						stringVals[6], stringVals[7], stringVals[8], stringVals[9], stringVals[10], stringVals[11]);
			}
		});
	}
}
