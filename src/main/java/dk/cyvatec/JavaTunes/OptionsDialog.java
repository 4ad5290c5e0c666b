/*
 * Builds an options dialog whose check boxes and text fields are bound to Settings keys. The
 * constructor lays out the controls and calls loadSettings to fill them in. OK calls saveSettings
 * and then closes, and Cancel closes without saving. The Last.fm username and password go through
 * Settings.decrypt on load and Settings.encrypt on save. The file-association button is shown only
 * on Windows, and it reports its result in a message box.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class OptionsDialog extends EscapableDialog implements ActionListener {
   JCheckBox shuffleCheck = new JCheckBox("Shuffle songs when queue is empty");
   /**
    * Disabled in the constructor and never read or written by loadSettings or saveSettings.
    */
   JCheckBox similarCheck = new JCheckBox("  . . Try to find similar songs to last added (needs internet)");
   JCheckBox coversCheck = new JCheckBox("Display album covers");
   JCheckBox hideKaraokeCheck = new JCheckBox("Hide karaoke tab (needs restart)");
   JCheckBox recoverTagsCheck = new JCheckBox("Always recover tags on drag and drop");
   JCheckBox fixEncodingCheck = new JCheckBox("Fix ISO-8859-1 ID3 tags with UTF-8 characters");
   JTextField soundBufferField = new JTextField();
   JTextField queueSizeField = new JTextField();
   JTextField fontSizeField = new JTextField();
   JTextField lastFmUserField = new JTextField();
   JPasswordField lastFmPasswordField = new JPasswordField();
   JButton okButton = new JButton("OK");
   JButton associateButton = new JButton("Associate .mp3 .ogg .m3u");
   JButton cancelButton = new JButton("Cancel");

   public OptionsDialog(Frame owner) {
      super(owner, true);
      this.setSize(400, 350);
      ComponentUtil.centerWindow(this);
      this.setTitle("Options");
      this.setResizable(false);
      JPanel queueSizePanel = ComponentUtil.labeledPanel("Max songs in queue (0 meaning no limit)", this.queueSizeField);
      JPanel fontSizePanel = ComponentUtil.labeledPanel("Font size (needs restart)", this.fontSizeField);
      JPanel soundBufferPanel = ComponentUtil.labeledPanel("Sound buffer", this.soundBufferField);
      JPanel lastFmUserPanel = ComponentUtil.labeledPanel("Last.fm Username", this.lastFmUserField);
      JPanel lastFmPasswordPanel = ComponentUtil.labeledPanel("Last.fm Password", this.lastFmPasswordField);
      JPanel optionsPanel = new JPanel();
      GridLayout gridLayout = new GridLayout();
      gridLayout.setColumns(1);
      // Zero rows with one column lets GridLayout add as many rows as needed, giving each
      // component one full-width row of equal height.
      gridLayout.setRows(0);
      optionsPanel.setLayout(gridLayout);
      optionsPanel.add(this.shuffleCheck);
      optionsPanel.add(this.similarCheck);
      optionsPanel.add(this.coversCheck);
      optionsPanel.add(this.hideKaraokeCheck);
      optionsPanel.add(this.fixEncodingCheck);
      optionsPanel.add(this.recoverTagsCheck);
      // In the grid this spacer takes a whole row, so it leaves a blank row between the check
      // boxes and the text fields.
      optionsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      optionsPanel.add(queueSizePanel);
      optionsPanel.add(fontSizePanel);
      optionsPanel.add(soundBufferPanel);
      optionsPanel.add(lastFmUserPanel);
      optionsPanel.add(lastFmPasswordPanel);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(this.okButton);
      // The button is added only on Windows, but its size and listener are set on every platform.
      if(AppPaths.isWindows) {
         buttonPanel.add(this.associateButton);
      }

      buttonPanel.add(this.cancelButton);
      ComponentUtil.setFixedSize(this.associateButton, 200, 22);
      ComponentUtil.setFixedSize(this.okButton, 80, 22);
      ComponentUtil.setFixedSize(this.cancelButton, 80, 22);
      JPanel mainPanel = new JPanel();
      // The vertical axis stacks the options above the buttons.
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      mainPanel.add(optionsPanel);
      mainPanel.add(buttonPanel);
      this.getContentPane().add(mainPanel);
      // All three buttons share this dialog as their listener, and actionPerformed tells them
      // apart by event source.
      this.associateButton.addActionListener(this);
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      this.similarCheck.setEnabled(false);
      this.loadSettings();
   }

   /**
    * Text fields show the raw setting strings. If decrypting either Last.fm value throws, neither
    * field is filled, and the exception is only logged.
    */
   private void loadSettings() {
      this.shuffleCheck.setSelected(Settings.isEnabled("PlayRandom"));
      this.coversCheck.setSelected(Settings.isEnabled("ShowAlbumCover"));
      this.hideKaraokeCheck.setSelected(Settings.isEnabled("HideKaraokeTab"));
      this.recoverTagsCheck.setSelected(Settings.isEnabled("ReReadTagsOnDragAndDrop"));
      this.fixEncodingCheck.setSelected(Settings.isEnabled("FixErrorInTextEncoding"));
      this.queueSizeField.setText(Settings.getString("QueueMaxSize"));
      this.fontSizeField.setText(Settings.getString("FontSize"));
      this.soundBufferField.setText(Settings.getString("SoundBuffer"));

      try {
         String userName = Settings.decrypt(Settings.getString("LastFmUsername"));
         String password = Settings.decrypt(Settings.getString("LastFmPassword"));
         this.lastFmUserField.setText(userName);
         this.lastFmPasswordField.setText(password);
      } catch (Exception e) {
         Log.log("ex: " + e);
      }

   }

   /**
    * Text fields are stored as typed, with no checks, so a queue size of "abc" is saved as is.
    * Both Last.fm values are encrypted before either is stored, so if either encryption fails,
    * neither is stored.
    */
   private void saveSettings() {
      Settings.setFlag("PlayRandom", this.shuffleCheck.isSelected());
      Settings.setFlag("ShowAlbumCover", this.coversCheck.isSelected());
      Settings.setFlag("HideKaraokeTab", this.hideKaraokeCheck.isSelected());
      Settings.setFlag("ReReadTagsOnDragAndDrop", this.recoverTagsCheck.isSelected());
      Settings.setFlag("FixErrorInTextEncoding", this.fixEncodingCheck.isSelected());
      Settings.setString("QueueMaxSize", this.queueSizeField.getText());
      Settings.setString("FontSize", this.fontSizeField.getText());
      Settings.setString("SoundBuffer", this.soundBufferField.getText());

      try {
         String userName = Settings.encrypt(this.lastFmUserField.getText());
         // getPassword returns a char array, which is turned into a String before encryption.
         String password = Settings.encrypt(new String(this.lastFmPasswordField.getPassword()));
         Settings.setString("LastFmUsername", userName);
         Settings.setString("LastFmPassword", password);
      } catch (Exception e) {
         Log.log("ex: " + e);
      }

   }

   protected final void close() {
      this.dispose();
   }

   /**
    * The three checks are separate ifs, but an event comes from only one button, so at most one
    * branch runs.
    */
   public final void actionPerformed(ActionEvent event) {
      if(event.getSource() == this.cancelButton) {
         this.close();
      }

      if(event.getSource() == this.okButton) {
         this.saveSettings();
         this.close();
      }

      if(event.getSource() == this.associateButton) {
         // The boolean result only chooses the message text.
         if(FileAssociations.importFileAssociations()) {
            // An information message is used for both outcomes.
            JOptionPane.showMessageDialog(this, "Succes", "Associate", JOptionPane.INFORMATION_MESSAGE);
         } else {
            JOptionPane.showMessageDialog(this, "Error", "Associate", JOptionPane.INFORMATION_MESSAGE);
         }

      }
   }
}
