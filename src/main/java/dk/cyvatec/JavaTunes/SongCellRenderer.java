package dk.cyvatec.JavaTunes;

import java.awt.Graphics;

/**
 * Row of the Songs, Albums and Karaoke lists: a note (a microphone for karaoke) and the song's
 * text, or a CD with artist and album for an Album.
 */
final class SongCellRenderer extends BasePanel {

	public final void paint(Graphics g) {
		int baseline = getHeight() - 3;
		drawBackground(g);
		g.setColor(textColor);
		if (song != null) {
			g.drawImage(song.hasCdg ? ImageResources.micImage : ImageResources.nodeImage, 0, 0, null);
			g.drawString(fitText(song.displayText(), panelWidth - 20, g), 20, baseline);
		} else {
			g.drawImage(ImageResources.cdImage, 0, 0, null);
			g.drawString(fitText(albumEntry.artist + " : " + albumEntry.album, panelWidth - 20, g), 20, baseline);
		}
	}
}
