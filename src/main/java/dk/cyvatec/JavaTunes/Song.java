/*
 * Represents one library track: its tags, play statistics and path, plus helpers derived from the
 * path. These tell whether it is remote, its audio format, whether a matching .cdg karaoke file
 * exists and which images its folder holds. Ordering and toString both use sortKey, so buildKey
 * must run before a song is sorted, compared or shown. Cover images are listed once per song and
 * then handed out one at a time in a cycle.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;

public final class Song implements Comparable {

    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
    public String track = "";
    public String genre = "";
    public String path;
    public boolean hasCdg = false;
    public boolean hasEmbeddedImage = false;
    public boolean checked = false;
    public int plays = 0;
    public int skips = 0;
    public int score = 0;
    public int rank = 0;
    public int sampleRate = 44100;
    public String comment = "";
    public int totalSeconds = 0;
    public int duration;
    public String fingerprint = null;
    /**
     * Null until buildKey runs.
     */
    public String sortKey;

    /**
     * Index of the next cover to return; it wraps to 0 after the last one.
     */
    private byte coverIndex = 0;
    private String[] coverFiles = null;
    private String coverDir;
        
    public final String toString() {
        return sortKey;
    }

    public static boolean isHttpUrl(String path) {
        if (path.toLowerCase().indexOf("http://") == 0)
            return true;

        return false;
    }

    /**
     * Format code by extension: 2 for .ogg, 1 for .mp3, -1 for anything else.
     */
    public static byte formatOf(String path) {

        if (path.toLowerCase().endsWith(".ogg"))
            return 2;

        if (path.toLowerCase().endsWith(".mp3"))
            return 1;

        return -1;
    }

    public final boolean isRemote() {
        return isHttpUrl(path);
    }

    public final byte format() {
        return formatOf(path);
    }

    /**
     * Joins the non-empty parts with " : ", so artist "A", album "" and title "T" give "A : T".
     */
    public final String displayText() {
        String text = artist;

        if (text.length() > 0 && album.length() > 0)
            text = text + " : ";

        text = text + album;

        if (text.length() > 0 && title.length() > 0)
            text = text + " : ";

        text = text + title;

        return text;
    }

    public final int compareTo(Object song2) {
        return sortKey.compareTo(((Song) song2).sortKey);
    }

    public final boolean checkCdg() {
        // Replaces the last four characters, the dot and extension, so "song.mp3" checks for
        // "song.cdg".
        String p = path.substring(0, path.length() - 4) + ".cdg";
        hasCdg = new File(p).exists();
        return hasCdg;
    }

    /**
     * The key is "artist|album|track|title" lower-cased, so ordering ignores case.
     */
    public final void buildKey() {
        StringBuffer sb = new StringBuffer();
        sb.append(artist);
        sb.append("|");
        sb.append(album);
        sb.append("|");
        sb.append(track);
        sb.append("|");
        sb.append(title);
        sortKey = sb.toString().toLowerCase();
    }
    
    /**
     * Returns the fingerprint, or an empty string when none is set.
     */
    public final String getFingerprint(){
        if(fingerprint == null)
            return "";
        
        return fingerprint;
    }        
    
    /**
     * Computed once for local files and kept in fingerprint. Remote songs return null.
     */
    public final String loadFingerprint(){
        if(fingerprint == null && !this.isRemote()){
            fingerprint = new FingerprintCalculator().fingerprint(path);            
        }
        return fingerprint;
    }

    /**
     * Each call returns the next image path in the song's folder, cycling through them; reset
     * starts again at the first. The folder is listed only on the first call that gets that far.
     */
    public final String nextCover(boolean reset) {

        if (isRemote())
            return null;

        int fileCount;

        if (reset) {
            coverIndex = 0;
        }

        if (coverFiles == null) {

            // A path without a separator has no folder to search.
            int cut = path.lastIndexOf(AppPaths.fileSeparator);

            if (cut == -1)
                return null;

            coverDir = path.substring(0, cut);

            coverFiles = new File(coverDir).list(new ImageFileFilter());

            if(coverFiles == null)
                return null;

            fileCount = coverFiles.length;

            // Move the first image named "front" to the beginning
            if (fileCount > 1) {
                for (int i = 0; i < fileCount; i++) {
                    String fileName = coverFiles[i].toString().toLowerCase();
                    if (fileName.indexOf("front") >= 0) {
                        // Swapping rather than shifting keeps every other file in the list, only
                        // in a different order.
                        if (i > 0) {
                            String front = coverFiles[i];
                            coverFiles[i] = coverFiles[0];
                            coverFiles[0] = front;
                        }
                        break;
                    }
                }
            }
        }

        // An empty listing makes every call return null without listing the folder again, since
        // coverFiles stays an empty array.
        if (coverFiles != null && coverFiles.length > 0) {

            String next = coverDir + AppPaths.fileSeparator
                    + coverFiles[coverIndex];

            // With 3 images the index runs 0, 1, 2, 0 and so on.
            coverIndex++;
            if (coverIndex > coverFiles.length - 1)
                coverIndex = 0;

            return next;
        }

        return null;
    }
}
