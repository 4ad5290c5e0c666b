package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Base of the list row renderers. Each row hands its value over as song (a Song) or, for an Album,
 * as albumEntry: a Song standing for the album, with rank its track count and score its cursor.
 * Subclasses paint the row from these fields.
 */
class BasePanel extends JPanel implements ListCellRenderer {

	/**
	 * Row height, set by JavaTunes from the font size.
	 */
	public static int baseSize = 16;

	Song song;
	Song albumEntry = new Song();
	Color textColor;
	Color backgroundColor;
	int panelWidth;

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		song = null;
		if (value instanceof Song) {
			song = (Song) value;
		} else if (value instanceof Album) {
			Album album = (Album) value;
			albumEntry.artist = album.artist;
			albumEntry.album = album.albumName;
			albumEntry.rank = album.trackCount;
			albumEntry.score = album.cursor;
		}
		textColor = isSelected ? list.getSelectionForeground() : list.getForeground();
		backgroundColor = isSelected ? list.getSelectionBackground() : list.getBackground();
		panelWidth = list.getWidth();
		setFont(list.getFont());
		// A narrow preferred width lets the list follow the width of its scroll pane.
		setPreferredSize(new Dimension(10, baseSize));
		return this;
	}

	final void drawBackground(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Cuts text from the end until it is no wider than width.
	 */
	final String fitText(String text, int width, Graphics g) {
		FontMetrics metrics = g.getFontMetrics();
		while (text.length() > 0 && metrics.stringWidth(text) > width) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}
}
