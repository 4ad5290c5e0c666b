package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Shows the cover of one track. Covers load on AlbumArtLoader threads, and the image is only drawn
 * while imageVisible is true.
 */
final class CoverPanel extends JPanel
{
	// Used to track if the cover has changed.
	String currentPath = "";
	
	/**
	 * Parent component.
	 */
	public Component parent;
	
	/**
	 * The loader that loads the cover image for this panel in a separate thread
	 */
	AlbumArtLoader loader;
	
	/**
	 * The image currently shown on this panel.
	 */
	Image image = null;
	
	/**
	 *  The current track
	 */
	Song track;

	/**
	 * Whether an image should be shown.
	 */
	boolean imageVisible;

	
	
	/**
	 * Constructor.  
	 */
	public CoverPanel(Component parent)
	{	
		super();
		this.parent = parent;
		
		this.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180))); 
		// Minimum and preferred size are both 10 x 1000, so layouts that honor the minimum will
		// not go below it.
		this.setMinimumSize(new Dimension(10,1000));
		this.setPreferredSize(new Dimension(10,1000));
		
		// Add a mouse listener, so that a click shows the next cover of the current track.
		this.addMouseListener( 
			new MouseAdapter() 
			{
				public final void mousePressed (MouseEvent e) {
				}
				
				public final void mouseClicked (MouseEvent e) {
					// Each click passes initial = false, so the track moves on to its next cover
					// instead of starting over.
					refresh();	
				}
			}
		);
	}

	/**
	 * Refreshes the cover for the current track.
	 */
	public final void refresh() 
	{
		if (track != null) {
			loadTrack(track, false);
		}
	}
	
	/**
	 * Sets the current track and loads its cover,
	 * unless the track is null or already set.
	 */
	public final void setTrack(Song track) 
	{
		// The check is by reference: the same Song object does not reload, but a distinct object
		// with equal fields does.
		if (track == null || track == this.track) {
			return;
		}
		this.track = track;
		loadTrack(track, true);
	}
	
	/**
	 * Loads the cover of the given track
	 */
	private void loadTrack(Song track, boolean initial)
	{
		String path;
		// A null path falls through to the embedded image and hidden cases below.
		if ((path = track.nextCover(initial)) != null) {
			// The cover panel will be visible.
			imageVisible = true;
			// If the path matches the last load, the current image is reused and no other loader
			// is started.
			if (path.equals(currentPath)) {
				setImage(image);
			}
			else {
				// currentPath is updated before the loader starts, so a repeat request for this
				// path will not start a second loader.
				currentPath = path;
				loader = new AlbumArtLoader(this);
				loader.setPriority(Thread.MIN_PRIORITY);
				loader.filePath = path;
				loader.start();
			}
		}
		else if (track.hasEmbeddedImage)
		{
			imageVisible = true;
			loader = new AlbumArtLoader(this);
			loader.setPriority(Thread.MIN_PRIORITY);
			loader.filePath = track.path;
			loader.start();
			// null never equals a later path, so the next cover always starts a loader.
			currentPath = null;
		}
		else {
			// With no path and no flag, the old image stays in memory but is not painted.
			imageVisible = false;
			parent.repaint();
		}
	}
	
	
	/**
	 * Sets the image on this cover panel
	 */
	public final void setImage(Image image)
	{
		this.image = image;
		parent.repaint();
		// This drops the reference to the loader thread that has just finished.
		loader = null;
	}

	
	/**
	 * Paints the cover image, scaled down to fit inside the panel.
	 */
	public final void paintComponent(Graphics g) {
		
		
		// image stays null until setImage has been called.
		if (imageVisible && image != null) 
		{
			int imageWidth, imageHeight, parentWidth, parentHeight;
			double scale = 0;
			
			// Get the maximum width and height of the cover panel and subtract 20 for the margins.
			parentWidth = this.getWidth() - 20;
			parentHeight = this.getHeight() - 20;
			
			// Get the unscaled size of the image.
			imageWidth = image.getWidth(parent) + 20;
			imageHeight = image.getHeight(parent) + 20;
			
			// Scale the image if it does not fit within the cover panel area.
			if (imageWidth > parentWidth) {
				// Width is fitted first, and the height test then uses the already scaled size, so
				// the aspect ratio is kept. Example: a 220 x 620 panel and a 380 x 580 image give
				// 400 x 600, which scales by 0.5 to 200 x 300 and fits.
				scale = (double)parentWidth / (double)imageWidth;
				imageWidth = (int)(scale * imageWidth);
				imageHeight = (int)(scale * imageHeight);
			}
			if (imageHeight > parentHeight) {
				scale = (double)parentHeight / (double)imageHeight;
				imageWidth = (int)(scale * imageWidth);
				imageHeight = (int)(scale * imageHeight);
			}

			// Finally, draw the image.
			g.drawImage(image, 10, 10, imageWidth, imageHeight, null);
		}
	}

}
