package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** 
 * Panel that shows the current song, or otherwise the album entry with its track dots.
 */
final class NowPlayingPanel extends BasePanel 
{

	public final void paint(Graphics g) {
		Dimension d = this.getSize();
		// The text baseline sits 3 pixels above the bottom edge.
		int baseline = d.height - 3;
		drawBackground(g);
		g.setColor(textColor);

		if (song != null) {
			// The columns split at 30% and 60% of the width. At 500 pixels, artist runs from 20 to
			// 150, album from 150 to 300, and title from 300 to the edge.
			int column1 =  (int)(panelWidth * 0.30);
			int column2 = (int)(panelWidth * 0.6);
			if (song.hasCdg) {
				g.drawImage(ImageResources.micImage,0,0,null);
			}
			else {
				g.drawImage(ImageResources.nodeImage,0,0,null);
			}
			g.drawString(fitText(song.artist, column1 - 20, g), 20, baseline);
			g.drawString(fitText(song.album, column2 - column1, g), column1, baseline);
			g.drawString(fitText(song.title, panelWidth - column2, g), column2, baseline);
		}
		else {
			int column1 =  (int)(panelWidth * 0.30);
			int column2 = (int)(panelWidth * 0.6);
			g.drawImage(ImageResources.cdImage,0,0,null);
			g.drawString(fitText(albumEntry.artist, column1 - 20, g), 20, baseline);
			g.drawString(fitText(albumEntry.album, column2 - column1, g), column1, baseline);
			// A score of -1 draws no dots.
			if (albumEntry.score != -1) { 
				drawTrackDots(g, column2, albumEntry.rank, albumEntry.score);
			}
		}
	}

	/**
	 * Draws one dot per track of an album.
	 * 
	 * @param g The graphics object to use.
	 * @param x The left edge of the dots.
	 * @param trackCount The number of dots to draw.
	 * @param current The index of the dot drawn in black, the track playing.
	 */
	private final static void drawTrackDots(Graphics g, int x, int trackCount, int current)
	{
		// At most 30 dots are drawn, in 3 rows of 10 at a 5 pixel pitch. A count above 30 still
		// shows 30, and a count of 0 or less shows none. The dot index is col + 10 * row, so
		// current 12 blackens the third dot of the second row.
		int dot;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 10; col++) {
				dot = col + (10 * row);
				if (dot > trackCount - 1) {
					return;
				}
				if (dot == current) {
					g.setColor(new Color(0, 0, 0));
				}
				else {
					g.setColor(new Color(180, 180, 180));
				}
				g.drawRect(x + (col * 5), 2 + (row * 5), 3, 3);
			}

		}
	}
}
