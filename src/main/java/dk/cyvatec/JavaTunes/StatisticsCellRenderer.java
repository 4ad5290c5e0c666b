package dk.cyvatec.JavaTunes;

import java.awt.Graphics;

/**
 * Row of the Statistic list: the play count and the song, with a star on often played songs.
 */
final class StatisticsCellRenderer extends BasePanel {

	public final void paint(Graphics g) {
		int baseline = getHeight() - 3;
		drawBackground(g);
		g.setColor(textColor);
		if (song != null) {
			if (StatisticsTracker.isAboveThreshold(song.plays)) {
				g.drawImage(ImageResources.starImage, 0, 0, null);
			}
			g.drawString(song.plays + "", 20, baseline);
			g.drawString(fitText(song.displayText(), panelWidth - 60, g), 60, baseline);
		}
	}
}
