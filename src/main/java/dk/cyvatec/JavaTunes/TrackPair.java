package dk.cyvatec.JavaTunes;

/**
 * Represents two paired tracks in the database that are considered to be duplicates.
 */
final class TrackPair 
{
	public Song first;		// The first track in the pair
	public Song second;		// The second track in the pair
	
	public TrackPair(Song first, Song second) {
		this.first = first;
		this.second = second;
	}
	
	/**
	 * toString and debugging
	 */
	public final String toString() {
		// Both tracks must be non-null, or this throws.
		return first.sortKey + " = " + second.sortKey;
	}
	
}
