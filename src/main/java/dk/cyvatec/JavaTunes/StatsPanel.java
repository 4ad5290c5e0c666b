/*
 * Shows library scan statistics as a two-column grid of captions and right-aligned values, which
 * callers fill in as ready-made strings through setCounts and setDeletedCount. The constructor
 * adds each caption followed by its value label, so the grid pairs them row by row, with empty
 * labels as spacer rows. Each setter only replaces label texts and then repaints; no counting is
 * done here.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Represents a panel (table) of statistics about the player.
 */
final class StatsPanel extends JPanel {
	
	JLabel oggLabel 		= new JLabel("Ogg Vorbis");
	JLabel id3v1Label 		= new JLabel("MP3 Id3v1");
	JLabel id3v23Label 		= new JLabel("MP3 Id3v23");
	JLabel id3v24Label 		= new JLabel("MP3 Id3v24");
	JLabel karaokeLabel 	= new JLabel("Karaoke");
	JLabel unknownLabel 	= new JLabel("Unknown");
	JLabel totalLabel		= new JLabel("Total");
	JLabel newLabel			= new JLabel("New");
	JLabel updatedLabel		= new JLabel("Updated");
	JLabel deletedLabel		= new JLabel("Deleted");
	JLabel folderLabel		= new JLabel("Folder");
	JLabel filesPerSecondLabel;
	JLabel embeddedImageLabel;
	
	/**
	 * Value labels start at "0" and are right-aligned so the numbers line up against the right
	 * edge of the panel.
	 */
	JLabel oggCount 		= new JLabel("0",JLabel.RIGHT);
	JLabel id3v1Count 		= new JLabel("0",JLabel.RIGHT);
	JLabel id3v23Count 		= new JLabel("0",JLabel.RIGHT);
	JLabel id3v24Count 		= new JLabel("0",JLabel.RIGHT);
	JLabel karaokeCount 	= new JLabel("0",JLabel.RIGHT);
	JLabel unknownCount 	= new JLabel("0",JLabel.RIGHT);
	JLabel totalCount		= new JLabel("0",JLabel.RIGHT);
	JLabel newCount			= new JLabel("0",JLabel.RIGHT);
	JLabel updatedCount		= new JLabel("0",JLabel.RIGHT);
	JLabel deletedCount		= new JLabel("0",JLabel.RIGHT);
	JLabel folderCount		= new JLabel("0",JLabel.RIGHT);
	JLabel filesPerSecond;
	JLabel embeddedImageCount;
	
	
	/**
	 * Constructs a new StatsPanel.
	 *
	 */
	public StatsPanel()
	{	
		super();
		
		filesPerSecondLabel = new JLabel("Files/second");
		embeddedImageLabel = new JLabel("Embedded Image");
		filesPerSecond = new JLabel("", JLabel.RIGHT);
		embeddedImageCount = new JLabel("0", JLabel.RIGHT);
		
		this.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180))); 
		// Zero rows lets the grid grow as labels are added; labels must go in caption-value pairs,
		// or every later row shifts by one cell.
		this.setLayout(new GridLayout(0,2));
		this.add(oggLabel);
		this.add(oggCount);
		this.add(id3v1Label);
		this.add(id3v1Count);
		this.add(id3v23Label);
		this.add(id3v23Count);
		this.add(id3v24Label);
		this.add(id3v24Count);
		this.add(karaokeLabel);
		this.add(karaokeCount);
		this.add(unknownLabel);
		this.add(unknownCount);
		// Two empty labels fill one whole row, leaving a blank gap between the per-format counts
		// and the totals.
		this.add(new JLabel());
		this.add(new JLabel());
		this.add(totalLabel);
		this.add(totalCount);
		this.add(newLabel);
		this.add(newCount);
		this.add(updatedLabel);
		this.add(updatedCount);
		this.add(deletedLabel);
		this.add(deletedCount);
		this.add(embeddedImageLabel);
		this.add(embeddedImageCount);
		this.add(new JLabel());
		this.add(new JLabel());
		this.add(folderLabel);
		this.add(folderCount);
		this.add(filesPerSecondLabel);
		this.add(filesPerSecond);

		// The minimum size is fixed from the preferred size of the starting texts, so longer
		// values set later do not raise it.
		this.setMinimumSize(this.getPreferredSize());
	}

	/**
	 * Returns the insets for this panel. We override it here
	 * to always add an extra margin for the inside of this panel.
	 */
	public final Insets getInsets() {
		// Returns a 10 pixel margin on every side in place of the line border's own width, so the
		// labels sit inside the border with space around them.
		return new Insets(10, 10, 10, 10);
	}	
	
	/**
	 * Sets the deleted count on this stats panel.
	 */
	public final void setDeletedCount(String deleted) 
	{
		deletedCount.setText(deleted);
		this.repaint();
	}
	
	/**
	 * Sets the counts on this stats panel.
	 */
	public final void setCounts(String id3v1Text, String id3v23Text, String id3v24Text, String oggText, 
			String unknownText, String folderText, String newText, String updatedText, 
			String embeddedImageText, String totalText, String filesPerSecondText, String karaokeText)
	{
		// Just show the first 5 characters of the files per second value
		if (filesPerSecondText.length() > 5) {
			// For example "123.456789" becomes "123.4"; characters are cut, not rounded, and a
			// null value throws here.
			filesPerSecondText = filesPerSecondText.substring(0, 5);
		}
		oggCount.setText(oggText);
		id3v1Count.setText(id3v1Text);
		id3v23Count.setText(id3v23Text);
		id3v24Count.setText(id3v24Text);
		karaokeCount.setText(karaokeText);
		unknownCount.setText(unknownText);
		totalCount.setText(totalText);
		newCount.setText(newText);
		updatedCount.setText(updatedText);
		folderCount.setText(folderText);
		filesPerSecond.setText(filesPerSecondText);
		embeddedImageCount.setText(embeddedImageText);
		this.repaint();
	}
	
	
}
