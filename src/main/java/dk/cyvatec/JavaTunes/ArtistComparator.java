/*
 * Orders Song objects alphabetically by artist, ignoring upper and lower case.
 */
package dk.cyvatec.JavaTunes;

import java.util.Comparator;

final class ArtistComparator implements Comparator {

	public final int compare(Object o1, Object o2) {
		Song t0 = (Song) o1;
		Song t1 = (Song) o2;
		return t0.artist.toLowerCase().compareTo(t1.artist.toLowerCase());
	}
}
