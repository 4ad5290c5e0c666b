package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

/**
 * Searches the library for duplicate songs in a separate thread.
 */
final class DuplicateFinder extends Thread
{

	ArrayList tracks;
	DuplicateFinderDialog listener;
	boolean running = true;
	
	/**
	 * This copies LibraryWorker.songs, so a song moved to the trash during the search does not
	 * shift the list under it; the songs are shared, so resetting rank here changes the library's
	 * own songs.
	 */
	public DuplicateFinder(DuplicateFinderDialog listener) 
	{
		this.listener = listener;	
		
		// Get all the songs from the library worker.
		this.tracks = new ArrayList(LibraryWorker.songs);
		
		// Sets rank = 0, so that when we search for doubles 
		// we can set rank = 1 for similar tracks.
		for (int i = 0; i < tracks.size(); i++) {
			Song track = (Song)tracks.get(i);
			track.rank = 0;
		}
	}
	
	
	/**
	 * Checks whether two different names only differ in their digits,
	 * e.g. numbered parts of the same work.
	 * 
	 * @return true if the names are not equal and all differences are digits.
	 */
	private static boolean isSimilarName(String one, String two)
	{
		int i;
		char c1, c2;
		
		// Compare the values of the characters in the two strings 
		// and return false if we don't find any similarity.
		int len = one.length();
		if (two.length() < len) { len = two.length(); }
		
		// Equal names return false. "track1"/"track2" and "part1"/"part12" give true;
		// "songa"/"songb" gives false.
		if (one.equals(two)) {
			return false;
		}
		
		// Compare the names up to the length of the shortest string.
		for (i = 0; i < len; i++)
		{
			c1 = one.charAt(i);
			c2 = two.charAt(i);
			if (c1 != c2) {
				// Managed to find a difference, but one of them 
				// is not a digit, so no similarity could be found.
				if (!(Character.isDigit(c1) && Character.isDigit(c2))) {
					return false;
				}
			}
		}
		
		
		// The remaining characters of the longer name must be digits too.
		for (; i < one.length(); i++) {
			c1 = one.charAt(i);
			if (!Character.isDigit(c1)) {
				return false;
			}
		}
		for (; i < two.length(); i++) {
			c1 = two.charAt(i);
			if (!Character.isDigit(c1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Overrides run() and does the song searching in a separate thread.
	 */
	public final void run() 
	{
		Song one, two;
		int similarity, duplicatesFound = 0;
		try {
			
			int trackCount = tracks.size();
			for (int i = 0; i < trackCount; i++)
			{
				for (int j = i + 1; j < trackCount; j++)
				{
					one = (Song)tracks.get(i);
					two = (Song)tracks.get(j);
					// A second track already marked rank 1 is never paired again. A first track
					// with an empty title or artist is skipped, and so is a second with both empty.
					if (two.rank == 1 || one.title.equals("") || one.artist.equals("")
							|| two.title.equals("") && two.artist.equals("")) {
						continue;
					}
					String artistTitleOne = one.artist + one.title;
					String artistTitleTwo = two.artist + two.title;
					// Leaves the inner loop at the first later track whose artist+title starts
					// with a different letter, so only the following run that shares the first
					// letter is compared.
					if (!artistTitleOne.substring(0, 1).equalsIgnoreCase(artistTitleTwo.substring(0, 1))) {
						break;
					}
					// Make the sort key much more fail safe, by removing all spaces from the
					// sort key, and compensate by using a Levenshtein distance algorithm.
					String name1 = StringUtil.replaceAll(artistTitleOne, " ", "").toLowerCase();
					String name2 = StringUtil.replaceAll(artistTitleTwo, " ", "").toLowerCase();

					int l1 = name1.length();
					int l2 = name2.length();
					// The edit distance is at least the length difference, so these pairs could
					// never score below 3. Skipping them avoids building the table.
					if (l1 - l2 > 3 || l1 - l2 < -3) {
						continue;
					}
					
					// A distance below 3 counts as a match; "beatles" and "beetles" give 1.
					if ((similarity = levenshteinDistance(name1, name2)) < 3) {
						// Names that only differ in their digits are not duplicates.
						if (!isSimilarName(name1, name2)) {
							// Mark as having duplicates.
							duplicatesFound++;
							two.rank = 1;
							String info = (i + 1) + " out of " + trackCount  + ". Duplicates found: " + duplicatesFound;
							listener.addDuplicatePair(one, two, info);
						}
					}
					
					// Update the information label.
					if (i % 4 == 0) {
						listener.addDuplicatePair(null, null, (i + 1) + " out of " + trackCount  + ". Duplicates found: " + duplicatesFound);
					}
									
					// Means that the song search has been interrupted.
					if (running == false) 
					{
						return;
					}
				}
			}
			
		} catch (Exception se) {
			// Any exception ends the whole search, which is then reported with the count found so
			// far.
			System.out.println("DUP Error: " + se);
		}
			
		// Inform that the current search has ended and how many doubles were found
		listener.searchEnded(duplicatesFound);
		
	}
	
	/**
	 * Computes the Levenshtein distance between two strings.
	 *
	 * @return 	the edit distance (a non-negative int)
	 */
	private static int levenshteinDistance (String name1, String name2)
	{
		// Check distance between artist+title and artist+title
		int[][] distance = new int[name1.length() + 1][];
		// Builds the full (m + 1) x (n + 1) table. Row 0 and column 0 hold the cost of inserting
		// or deleting a prefix. Example: "kitten" and "sitting" give 3.
		int n, m;
		m = name1.length();
		n = name2.length();
		for (int i = 0; i < m + 1; i++) {
			distance[i] = new int[n + 1];
		}
		distance[0][0] = 0;
		
		for (int j = 1; j <= n; j++) {
			distance[0][j] = distance[0][j - 1] + 1;
		}
		
		for (int i = 1; i <= m; i++)
		{
			distance[i][0] = distance[i-1][0] + 1;
			
			for (int j = 1; j <= n; j++)
			{
				int cost = distance[i - 1][j - 1];
				if (name1.charAt(i - 1) != name2.charAt(j - 1)) {
					cost++;
				}
				
				// The distance is the cheapest of substitution (diagonal),
				// deletion (up) and insertion (left).
				distance[i][j] = Math.min(cost, 
						Math.min(distance[i - 1][j] + 1, distance[i][j - 1] + 1));
			}
		}				
		
		return distance[name1.length()][name2.length()];
	}

}
