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
        int linelength;
        int i;
        String mystring = "";
        byte[] telldata = null;
        try {
            File f = new File(AppPaths.statFileName);

            linelength = (int) f.length();
            if (linelength == 0) {
                return;
            }

            FileInputStream is = new FileInputStream(f);

            telldata = new byte[linelength];



            RemoteStreams.readFully(is, telldata);

            is.close();

        } catch (Exception ex) {
            Log.log("Loading error : " + ex);
        }

        try {
            mystring = new String(telldata, "UTF-8");
        } catch (Exception e) {
            Log.log("Converting error : " + e);
        }

        i = 0;
        int single_lineFeed;
        String[] data;

        int plays = 0;

        while ((single_lineFeed = mystring.indexOf('\n', i)) != -1) {
            String line = mystring.substring(i, single_lineFeed);
            i = single_lineFeed + 1;

            // Split the line up: path, lyrics, play count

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
                if (song.getLyrics().equals(""))
                {
                    song.lyrics = data[1];
                }

                accumulate(song, plays);
            } else {

                //make a new song and put in stats
                Song tempSong = new Song();
                tempSong.title = "Unknown";
                tempSong.path = data[0];
                tempSong.lyrics = data[1];
                tempSong.plays = plays;
                unknownTracks.add(tempSong);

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
            song.loadLyrics();
            song.plays = howmany;
            tracks.add(song);
        }
    }

    private static void writeEntry(final Song song, final OutputStreamWriter to) throws Exception {
        String lyrics = song.getLyrics();
        String[] data = {song.path, lyrics, song.plays + ""};
        to.write(QuoteUtil.quoteJoin(data) + "\n");
    }

    public final void save() {
        if (!dirty) {
            return;
        }

        Log.log("Saving Statistic.. Count : " + tracks.size());
        int kcount = 0;
        int ucount = unknownTracks.size();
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
                while (kcount < ucount) {
                    Song t = (Song) unknownTracks.get(kcount);
                    //unknown tracks with more plays are written first
                    if (t.plays > tempSong.plays) {
                        writeEntry(t, out);
                        kcount++; //move on to the next unknown track
                    } else {
                        break; //time to write current known at bottom
                    }
                }
                writeEntry(tempSong, out);
            }
            while (kcount < ucount) {
                Song t = (Song) unknownTracks.get(kcount);
                writeEntry(t, out);
                kcount++;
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
