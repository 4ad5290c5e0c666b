package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A named list of songs kept in a file under the data directory. A virtual playlist, made by the
 * name-only constructor, is marked loaded and never reads its file.
 */
final class Playlist {

    public ArrayList songs = new ArrayList();
    private ArrayList unresolved = new ArrayList();

    public boolean loaded = false;
    public boolean modified = false;
    /**
     * Set when the file could not be read to its end. Such a playlist is not saved, so the entries
     * that were not read stay in its file.
     */
    private boolean readFailed = false;

    public String name;
    public String fileName;
    public boolean virtual = false;

    public int[] songIndices = null;
    public int position = 0;

    Playlist(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    Playlist(String name) {
        this.name = name;
        loaded = true;
        virtual = true;
    }

    public final String toString() {
        return name;
    }

    public final ArrayList getSongs() {
        load();
        return songs;
    }

    /**
     * Duplicates are rejected with contains. For Song that means the same object, since Song does
     * not override equals.
     */
    public final boolean addSong(Object songObj) {
        if (!songs.contains(songObj)) {
            songs.add(songObj);
            modified = true;
            return true;
        }
        return false;
    }

    public final void addSongs(Object[] songs) {
        for (int i = 0; i < songs.length; i++)
            addSong(songs[i]);
    }

    public final void removeSong(Object songObj) {
        songs.remove(songObj);
        modified = true;
    }

    /**
     * Does nothing unless modified. Loads first so entries still on disk are written back along
     * with added ones. A failed write keeps modified, so a later save tries again.
     */
    public final void save() {
        if (!modified)
            return;

        if (!loaded)
            load();

        if (readFailed) {
            Log.log("Playlist " + name + " is not saved: its file could not be read");
            return;
        }

        // Sorted by sortKey, so every song needs buildKey before saving.
        Collections.sort(songs);

        Log.log("Saving playlist");
        String[] row = new String[2];
        BufferedWriter out = null;
        try {
            String path = AppPaths.dataDir + AppPaths.fileSeparator
                    + fileName;

            out = new BufferedWriter(new FileWriter(path),
                    8192);

            // Each line holds a quoted path and fingerprint pair. Lines are separated by newlines, with
            // none after the last.
            for (int i = 0; i < songs.size(); i++) {
                row[0] = ((Song) songs.get(i)).path;
                row[1] = ((Song) songs.get(i)).getFingerprint();
                if (i > 0)
                    out.write("\n");

                out.write(QuoteUtil.quoteJoin(row));
            }

            // Paths of entries not found in the library are kept as they were read
            for (int i = 0; i < unresolved.size(); i++) {
                row[0] = (String) unresolved.get(i);
                row[1] = "";
                // A separator is needed before the first unresolved path too when song lines came
                // before it.
                if (i > 0 || songs.size() > 0)
                    out.write("\n");

                out.write(QuoteUtil.quoteJoin(row));
            }

            out.close();
            modified = false;
        } catch (Exception e) {
            Log.log("save : " + e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first column, the path, is read. Paths unknown to the library go to unresolved so a
     * later save does not drop them. loaded is set even when reading fails, so a failed load is
     * not retried; readFailed then keeps the file from being saved over.
     */
    private void load() {
        if (loaded)
            return;

        Log.log("Loading playlist");

        BufferedReader in = null;
        try {

            String path = AppPaths.dataDir + AppPaths.fileSeparator
                    + fileName;
            in = new BufferedReader(new FileReader(path),
                    8192);
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = QuoteUtil.parseQuoted(line);

                Song song = LibraryWorker.getSong(parts[0]);
                if (song != null)
                    songs.add(song);
                else
                    unresolved.add(parts[0]);
            }

            in.close();

        } catch (Exception e) {
            Log.log("load : " + e);
            readFailed = true;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }
        loaded = true;
    }
}
