package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

/*this class keeps track of how often songs are played and stores the play counts
 */
final class StatisticsTracker {

    public static ArrayList tracks = new ArrayList(256);
    public static ArrayList unknownTracks = new ArrayList(256);
    private static int threshold = 2;
    public static boolean loaded = false;
    private static boolean dirty = false;

    public final void record(final Song song) {
        if (song.hasCdg) { //guard against cdg files
            return;
        }

        accumulate(song, 1);

        //see if need to move this item up the list
        if (song.plays > 1) {
            sortByCount(tracks);
        }
    }

    public static boolean isAboveThreshold(final int count) {
        if (count > threshold) {
            return true;
        } else {
            return false;
        }

    }

    public final void load() {
        loaded = true;
        // Plays counted before the file was loaded still need saving.
        boolean played = dirty;
        int fileLength;
        int i;
        String text = "";
        byte[] bytes = null;
        try {
            File f = new File(AppPaths.statFileName);

            fileLength = (int) f.length();
            if (fileLength == 0) {
                return;
            }

            FileInputStream is = new FileInputStream(f);

            bytes = new byte[fileLength];



            RemoteStreams.readFully(is, bytes);

            is.close();

        } catch (Exception ex) {
            Log.log("Loading error : " + ex);
        }

        try {
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            Log.log("Converting error : " + e);
        }

        i = 0;
        int lineEnd;
        String[] data;

        int plays = 0;

        while ((lineEnd = text.indexOf('\n', i)) != -1) {
            String line = text.substring(i, lineEnd);
            i = lineEnd + 1;

            // Split the line up: path, fingerprint, play count

            data = QuoteUtil.parseQuoted(line);
            if (data.length == 0 || data.length != 3) {
                continue;
            }

            try {
                plays = Integer.parseInt(data[2]);
            } catch (Exception exception) {
                // A count that is no number counts no plays, not the previous line's.
                plays = 0;
            }


            //if we have the song in the main cache we will use it

            Song song = LibraryWorker.getSong(data[0]);
            if (song != null) {
                if (song.getFingerprint().equals(""))
                {
                    song.fingerprint = data[1];
                }

                accumulate(song, plays);
            } else {

                //make a new song and put in stats
                Song unknownSong = new Song();
                unknownSong.title = "Unknown";
                unknownSong.path = data[0];
                unknownSong.fingerprint = data[1];
                unknownSong.plays = plays;
                unknownTracks.add(unknownSong);

            }


        }


        //the threshold is the play count in the middle of the list

        if (tracks.size() > 1) {
            threshold = ((Song) tracks.get(tracks.size() / 2)).plays;
            if (threshold < 1) {
                threshold = 1;
            }
        }


        Log.log("Uknown statistics:" + unknownTracks.size());

        sortByCount(tracks);
        dirty = played;
    }

    private static void accumulate(final Song song, final int howmany) {
        dirty = true;
        if (song.plays > 0) //we have it already
        {
            song.plays += howmany;
        } else {
            song.loadFingerprint();
            song.plays = howmany;
            tracks.add(song);
        }
    }

    private static void writeEntry(final Song song, final OutputStreamWriter to) throws Exception {
        String fingerprint = song.getFingerprint();
        String[] data = {song.path, fingerprint, song.plays + ""};
        to.write(QuoteUtil.quoteJoin(data) + "\n");
    }

    public final void save() {
        if (!dirty) {
            return;
        }

        Log.log("Saving Statistic.. Count : " + tracks.size());
        int unknownIndex = 0;
        int unknownCount = unknownTracks.size();
        OutputStreamWriter out = null;
        try {
            boolean append = false;
            if (!loaded) {
                append = true;
            } //this mean we havent loaded the stat file at all
            out = new OutputStreamWriter(new FileOutputStream(AppPaths.statFileName, append), "UTF-8");

            if (!append) {
                out.write("[JavaTunes statistic]\n");
            }

            //known and unknown tracks are merged so the file stays sorted by play count

            for (int i = 0; i < tracks.size(); i++) {
                Song tempSong = (Song) tracks.get(i);
                Log.log("Saving :" + tempSong.sortKey);
                while (unknownIndex < unknownCount) {
                    Song t = (Song) unknownTracks.get(unknownIndex);
                    //unknown tracks with more plays are written first
                    if (t.plays > tempSong.plays) {
                        writeEntry(t, out);
                        unknownIndex++; //move on to the next unknown track
                    } else {
                        break; //time to write current known at bottom
                    }
                }
                writeEntry(tempSong, out);
            }
            while (unknownIndex < unknownCount) {
                Song t = (Song) unknownTracks.get(unknownIndex);
                writeEntry(t, out);
                unknownIndex++;
            }

            out.close();

        } catch (Exception ex) {
            Log.log("Error Statistic->save: " + ex);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }

    }

    private static void sortByCount(final ArrayList songs) {

        Collections.sort(songs, new TrackComparator());
    }
}
