package dk.cyvatec.JavaTunes;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * A class to hold all the images used in the application.
 */
final class ImageResources
{	
	/**
	 * The CD image (cd.gif).
	 */
	public static Image cdImage;
	
	/**
	 * The node image (node.gif).
	 */
	public static Image nodeImage;
	
	/**
	 * The stat image (stat.gif).
	 */
	public static Image statImage;
	
	/**
	 * The icon image (icon.gif).
	 */
	public static Image iconImage;
	
	/**
	 * The image that shows that the file is a karaoke track.
	 */
	public static Image micImage;

	/**
	 * The star image (star.gif).
	 */
	public static Image starImage;
	
	/**
	 * Constructor. Creating any instance of ImageResources will 
	 * load the images into the static variables.
	 */
	public ImageResources()
	{
		// Images are looked up at the class path root through the system class loader. The static
		// fields stay null until the first instance is created, and every new instance reloads all
		// six.
		cdImage = new ImageIcon(ClassLoader.getSystemResource("cd.gif")).getImage();
		nodeImage = new ImageIcon(ClassLoader.getSystemResource("node.gif")).getImage();
		statImage = new ImageIcon(ClassLoader.getSystemResource("stat.gif")).getImage();
		iconImage = new ImageIcon(ClassLoader.getSystemResource("icon.gif")).getImage();
		micImage = new ImageIcon(ClassLoader.getSystemResource("mic.gif")).getImage();
		starImage = new ImageIcon(ClassLoader.getSystemResource("star.gif")).getImage();
	}

}
