/*
 * Modal dialog that starts a DuplicateFinder thread and lists the song pairs it reports in a
 * single-selection table, showing a selected row's two songs side by side. The search thread calls
 * back through addDuplicatePair and searchEnded, and both pass their work to the event thread.
 * Selecting a row sets currentPair and enables the play and delete buttons.
 * setButtonsEnabled(false) nulls currentPair and current, so those buttons must stay disabled
 * whenever no pair is selected. A one-second Swing timer refreshes the playing song's panel, and
 * delete moves the file into AppPaths.deletedDir.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class DuplicateFinderDialog extends EscapableDialog implements ActionListener {

   
   /**
    * Song most recently started from this dialog. updatePanels compares it by reference with the
    * selected pair's songs, so it can outlive a change of row.
    */
   Song current = null;
   TrackPair currentPair = null;
   /**
    * Tells which side of currentPair current came from, and so which panel the timer refreshes.
    */
   boolean playingFirst = true;

   Player player = Player.getInstance();

   /**
    * Replaced on each start. stopSearch only clears the thread's running flag and drops this
    * reference; it does not wait for the thread to end.
    */
   private volatile DuplicateFinder searchThread;

   private Timer timer;
   private ActionListener timerListener;

   JLabel statusLabel = new JLabel();

   JButton startButton = new JButton("Start");

   JButton exitButton = new JButton("Exit");

   JButton playFirstButton = new JButton("Play");

   JButton deleteFirstButton = new JButton("Delete");

   JButton playSecondButton = new JButton("Play");

   JButton deleteSecondButton = new JButton("Delete");

   SongInfoPanel firstPanel = new SongInfoPanel(true);

   SongInfoPanel secondPanel = new SongInfoPanel(true);

   /**
    * Rows are TrackPair objects added by addDuplicatePair and removed by moveToTrash.
    */
   PlaylistTableModel tableModel = new PlaylistTableModel(new Vector());

   JTable table = new JTable(tableModel);

   JScrollPane scrollPane = new JScrollPane(table);

   public DuplicateFinderDialog(Frame parent) {

      // Modal; EscapableDialog sends both Escape and window-close requests to close().
      super(parent, true);

      ComponentUtil.setFixedSize(playFirstButton, 80, 22);
      ComponentUtil.setFixedSize(deleteFirstButton, 80, 22);
      ComponentUtil.setFixedSize(playSecondButton, 80, 22);
      ComponentUtil.setFixedSize(deleteSecondButton, 80, 22);
      ComponentUtil.setFixedSize(startButton, 80, 22);
      ComponentUtil.setFixedSize(exitButton, 80, 22);

      setSize(700, 500);
      setTitle("Finding duplicates...");

      ComponentUtil.centerWindow(this);

      timerListener = new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            updatePanels();
         }
      };
      // Fires every 1000 ms on the event thread and is stopped only in close().
      timer = new Timer(1000, timerListener);
      timer.start();

      // With single selection, getMinSelectionIndex in the listener below is the one selected row.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JPanel secondActionPanel;
      JPanel buttonPanel;
      JPanel firstActionPanel;

      this.getContentPane().setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // One constraints object is reused, so a field keeps its last value until reset: weightx
      // stays 0.5 from the song panels down through the action and button rows.
      gridBagConstraints.fill = GridBagConstraints.BOTH;

      // Status label
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.weighty = 0;
      this.getContentPane().add(statusLabel, gridBagConstraints);

      // Search results
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      // Only the table row has vertical weight, so it takes all the extra height when the dialog
      // grows.
      gridBagConstraints.weighty = 1;
      gridBagConstraints.weightx = 1.0;
      this.getContentPane().add(scrollPane, gridBagConstraints);

      // First song info panel
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weighty = 0;
      gridBagConstraints.weightx = 0.5;
      this.getContentPane().add(firstPanel, gridBagConstraints);

      // Second song info panel
      gridBagConstraints.gridx = 1;
      // Reuses gridy 2, width 1 and weightx 0.5 from the first panel, so the two panels split the
      // row evenly.
      this.getContentPane().add(secondPanel, gridBagConstraints);

      // First action panel
      firstActionPanel = new JPanel();
      firstActionPanel.add(playFirstButton);
      firstActionPanel.add(deleteFirstButton);

      // Second action panel
      secondActionPanel = new JPanel();
      secondActionPanel.add(playSecondButton);
      secondActionPanel.add(deleteSecondButton);

      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weighty = 0;
      this.getContentPane().add(firstActionPanel, gridBagConstraints);

      gridBagConstraints.gridx = 1;
      this.getContentPane().add(secondActionPanel, gridBagConstraints);

      // Start and exit buttons
      buttonPanel = new JPanel();
      buttonPanel.add(startButton);
      buttonPanel.add(exitButton);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.weighty = 0;
      this.getContentPane().add(buttonPanel, gridBagConstraints);

      startButton.addActionListener(this);
      exitButton.addActionListener(this);
      playFirstButton.addActionListener(this);
      deleteFirstButton.addActionListener(this);
      playSecondButton.addActionListener(this);
      deleteSecondButton.addActionListener(this);
      
      // Also leaves currentPair and current null until a row is picked.
      setButtonsEnabled(false);

      // Ask to be notified of selection changes.
      ListSelectionModel rowSM = table.getSelectionModel();
      rowSM.addListSelectionListener(new ListSelectionListener() {

         public final void valueChanged(ListSelectionEvent e) {

            // Skips the intermediate events sent while a selection is still being dragged.
            if (e.getValueIsAdjusting()) {
               return;
            }

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // clearSelection also fires this listener, with an empty selection; no row is fetched
            // then.
            if (!lsm.isSelectionEmpty()) {
               int selectedRow = lsm.getMinSelectionIndex();
               onRowSelected(selectedRow);
            }
         }
      });

   }

   /**
    * Asks the player to refresh its position, then updates only the playing side's panel. After
    * another row is selected, current may still be the old song; the reference check then fails,
    * and the new pair's panels are not overwritten.
    */
   private void updatePanels() {
      if (current != null) {
         player.updateTrackPosition();

         if (playingFirst) {
            if (currentPair.first != current)
               return;
         }
         else {
            if (currentPair.second != current)
               return;
         }
         if (playingFirst) {
            firstPanel.updateTimeAndFormat(current);
         }
         else {
            secondPanel.updateTimeAndFormat(current);
         }
      }

   }

   private void stopSearch() {
      if (searchThread != null)
         searchThread.running = false;
      searchThread = null;
   }

   /**
    * The search is stopped and the timer halted before dispose, so updatePanels no longer fires
    * after the dialog is gone.
    */
   protected final void close() {
      stopSearch();
      timer.stop();
      dispose();
   }

   /**
    * The handlers are independent if blocks that are matched on the source component. Play and
    * delete read currentPair, which is non-null only while those buttons are enabled.
    */
   public final void actionPerformed(ActionEvent e) {

      if (e.getSource() == exitButton) {

         close();
      }

      if (e.getSource() == startButton) {
         // The button's label doubles as the search state; searchEnded sets it back to "Start"
         // when the thread finishes.
         if (startButton.getText().equals("Start")) {
            startButton.setText("Stop");
            // Clearing the selection and the model before a new search removes the old pairs and,
            // through setButtonsEnabled, the stale currentPair.
            table.clearSelection();
            tableModel.clear();
            repaint();
            setButtonsEnabled(false);

            firstPanel.updateSongInfo(null);
            secondPanel.updateSongInfo(null);
            startSearch();
         }
         else {
            startButton.setText("Start");
            stopSearch();
         }

      }
      if (e.getSource() == playFirstButton) {
         playingFirst = true;
         // current is set before play, so the timer tracks this song; if play returns false, the
         // panel is not updated.
         current = currentPair.first;
         boolean ok = player.play(null, current, false);
         if (!ok) {
            JOptionPane.showMessageDialog(this, "File does not exists!");
            return;
         }
         firstPanel.updateTimeAndFormat(current);

      }
      if (e.getSource() == playSecondButton) {
         playingFirst = false;
         current = currentPair.second;
         boolean ok = player.play(null, current, false);
         if (!ok) {
            JOptionPane.showMessageDialog(this, "File does not exists!");
            return;
         }
         secondPanel.updateTimeAndFormat(current);
      }

      if (e.getSource() == deleteFirstButton) {

         // moveToTrash returns false on cancel or on a failed move, and the selection and buttons
         // then stay as they were.
         if (!moveToTrash(currentPair.first))
            return;

         // The pair's row is already gone from the model; disabling the buttons nulls currentPair,
         // so no handler reaches the removed pair.
         table.clearSelection();
         setButtonsEnabled(false);
         firstPanel.updateSongInfo(null);
         secondPanel.updateSongInfo(null);
         this.repaint();

      }

      if (e.getSource() == deleteSecondButton) {

         if (!moveToTrash(currentPair.second))
            return;

         table.clearSelection();
         setButtonsEnabled(false);
         firstPanel.updateSongInfo(null);
         secondPanel.updateSongInfo(null);
         this.repaint();

      }
   }

   /**
    * Copies in 1 KB chunks and then deletes the source, so it also works across drives where a
    * rename would fail. If the copy throws, the source file is left in place; if the source can not
    * be deleted, the copy is removed again and the move fails.
    */
   private static void moveFile(File sourceFile, File destFile) throws Exception {
      FileInputStream source = null;
      FileOutputStream destination = null;
      byte[] buffer;
      int bytesRead;

      buffer = new byte[1024];

      try {
         source = new FileInputStream(sourceFile);
         destination = new FileOutputStream(destFile);

         while ((bytesRead = source.read(buffer)) != -1) {
            destination.write(buffer, 0, bytesRead);
         }
      } finally {
         if (source != null)
            source.close();
         if (destination != null)
            destination.close();
      }

      if (!sourceFile.delete()) {
         destFile.delete();
         throw new Exception("Could not delete " + sourceFile);
      }
   }

   /**
    * Asks for confirmation, then stops playback and moves the file under a free name. "song.mp3"
    * tries deletedDir + "song.mp3", then "song(1).mp3", "song(2).mp3" and so on until one does not
    * exist. The name is appended straight to AppPaths.deletedDir, so that path must end with a
    * separator. The library and the table change only after the move succeeds.
    */
   private boolean moveToTrash(Song moving) {
      int choice = JOptionPane.showConfirmDialog(this, "File is not deleted but is moved to\n" + AppPaths.deletedDir + "\nContinue?", AppPaths.appName, JOptionPane.YES_NO_OPTION);
      if (choice != JOptionPane.YES_OPTION)
         return false;

      player.stop();
      try {
         String post = "";

         File sourceFile = new File(moving.path);
         String fileName = sourceFile.getName();

         int k;
         // k > 0 keeps a leading dot from counting as an extension. With no extension, post stays
         // empty and the name ends in a bare dot, so "track" becomes "track.".
         if ((k = fileName.lastIndexOf(".")) > 0) {
            post = fileName.substring(k + 1);
            fileName = fileName.substring(0, k);
         }

         int i = 0;
         File destFile;
         new File(AppPaths.deletedDir).mkdirs();
         do {
            String destFileName = AppPaths.deletedDir + fileName;
            if (i > 0) {
               destFileName += "(" + i + ")";
            }
            destFileName += "." + post;
            i++;
            destFile = new File(destFileName);
         } while (destFile.exists());

         moveFile(new File(moving.path), destFile);

      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(this, "Something went wrong \n\n" + ex);
         return false;
      }
      LibraryWorker.removeSong(moving);
      // Removes the selected pair, so the row disappears even though only one of its songs was
      // moved.
      tableModel.removeItem(currentPair);
      return true;
   }

   /**
    * A null first song means a status-only update; the message is shown either way. The search
    * thread calls this, so the table and label change on the event thread.
    */
   public final void addDuplicatePair(final Song first, final Song second, final String msg) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {

            if (first != null) {

               TrackPair pair = new TrackPair(first, second);

               tableModel.addItem(pair);
               table.repaint();
               repaint();

            }
            statusLabel.setText(msg);
         }
      });

   }

   /**
    * Resets the label so the next click starts a new search. Called by the search thread, it runs
    * on the event thread.
    */
   public final void searchEnded(final int duplicatesFound) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            statusLabel.setText("Process ended. Duplicates found : " + duplicatesFound);
            startButton.setText("Start");
         }
      });

   }

   /**
    * A new thread is made for each search and this reference is replaced, so stopSearch affects
    * only the latest one.
    */
   private void startSearch() {
      searchThread = new DuplicateFinder(this);
      searchThread.start();
   }

   /**
    * Disabling also resets the selection state; enabling leaves current untouched, so a song from
    * an earlier pair can still be playing.
    */
   private void setButtonsEnabled(boolean enabled) {
      playFirstButton.setEnabled(enabled);
      deleteFirstButton.setEnabled(enabled);
      playSecondButton.setEnabled(enabled);
      deleteSecondButton.setEnabled(enabled);
      if (!enabled) {
         currentPair = null;
         current = null;
      }
   }

   /**
    * Negative rows are ignored. The pair is read from the model, and both panels are filled before
    * the buttons are enabled.
    */
   public final void onRowSelected(int row) {

      if (row >= 0) {

         currentPair = tableModel.getItem(row);

         firstPanel.updateSongInfo(currentPair.first);

         secondPanel.updateSongInfo(currentPair.second);
         setButtonsEnabled(true);

      }

   }

}
