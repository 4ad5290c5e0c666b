package dk.cyvatec.JavaTunes;

/**
 * A plain tag holder: all fields are null until set, and hasEmbeddedImage starts false.
 */
public class TrackMetadata
{
	/**
	 * The title.
	 */
	String title;
	
	/**
	 * The artist.
	 */
	String artist;
	
	/**
	 * The album.
	 */
	String album;
	
	/**
	 * The year.
	 */
	String year;
	
	/** 
	 * The genre of this track.
	 */
	String genre;
	
	/**
	 * The track number.
	 */
	String track;

	/**
	 * Whether the tag holds a picture (an APIC frame).
	 */
	boolean hasEmbeddedImage = false;

}
