/*
 * Handles files dropped on the main window by turning each dropped file, folder (searched
 * recursively) or M3U playlist into songs. In quiet mode the songs only go to the play queue.
 * Otherwise they go into the library and the current playlist. drop resets the counter and reads
 * the reread-tags setting before walking the list, so addFile sees both for the whole drop.
 * Afterwards the window title is refreshed and, when not quiet, the count is shown and the song
 * views are updated.
 */
package dk.cyvatec.JavaTunes;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

final class FileDropListener implements DropTargetListener {

    public MainWindow mainWindow;
    /**
     * When true, songs go only to the queue and the library is left unchanged.
     */
    private boolean quiet;
    private TrackInfoReader songReader = new TrackInfoReader();
    /**
     * Counts new library songs plus existing songs newly put on the current playlist during one
     * drop.
     */
    private int addedCount = 0;
    private boolean rereadTags = false;

    public FileDropListener(MainWindow mainWindow, boolean quiet) {
        this.mainWindow = mainWindow;

        this.quiet = quiet;
    }

    /**
     * Recurses into subfolders; each non-folder entry goes to addFile, which decides whether it
     * yields a song.
     */
    private void addDirectory(File dir) {
        String[] children = dir.list();
        // A folder that can not be listed adds nothing.
        if (children == null)
            return;
        for (int i = 0; i < children.length; i++) {
            File child = new File(dir, children[i]);
            if (child.isDirectory()) {
                addDirectory(child);
            } else {
                addFile(child, null);
            }
        }
    }

    /**
     * Takes either a file, looked up in the library by absolute path, or a ready song from an M3U
     * with file null. A ready song keeps newSong true, so it is inserted and counted like an
     * unknown file.
     */
    private void addFile(File file, Song song) {

        boolean newSong = true;

        if (file != null) {
            // Tags are read only for files not yet in the library, or for known ones when
            // rereadTags is on and the drop is not quiet.
            song = LibraryWorker.getSong(file.getAbsolutePath());

            newSong = song == null;

            // With rereadTags an existing entry is removed first, so the library keeps only the
            // freshly read copy. Quiet drops leave the library alone.
            if(newSong || rereadTags && !quiet){

                if(song != null)
                    LibraryWorker.removeSong(song);

                song = songReader.readTrackInfo(file);
            }
        }

        if (song != null) {
            song.buildKey();
            song.checkCdg();

            if (quiet) {
                mainWindow.queueModel.addItem(song);
            } else {
                // A known song is inserted again only after rereadTags removed it above. Only
                // unknown songs are counted at this point.
                if (newSong || rereadTags) {
                    if (song.hasCdg)
                        LibraryWorker.insertKaraoke(song);
                    else
                        LibraryWorker.insertSong(song);

                    if (newSong)
                        addedCount++;
                }

                // Virtual playlists are not filled by drops. For others, a known song counts as
                // added only if addSong reports it was not already on the playlist.
                if (!mainWindow.currentPlaylist.virtual) {

                    boolean added = mainWindow.currentPlaylist.addSong(song);

                    if (!newSong && added)
                        addedCount++;
                }
            }
        }
    }

    public final void drop(DropTargetDropEvent ev) {
        rereadTags = Settings.isEnabled("ReReadTagsOnDragAndDrop");

        try {
            Transferable tr = ev.getTransferable();

            // Only file lists are accepted; any other drop is rejected.
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                addedCount = 0;
                ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                List fileList = (List) tr
                        .getTransferData(DataFlavor.javaFileListFlavor);

                Iterator iterator = fileList.iterator();
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();

                    // An M3U contributes plain file paths, looked up like dropped files, and ready
                    // songs, which are passed straight to addFile.
                    if (file.isDirectory()) {
                        addDirectory(file);
                    } else if (M3uReader.isM3u(file)) {
                        M3uReader m3u = new M3uReader();
                        m3u.read(file);

                        ArrayList fileNames = m3u.files;
                        for (int i = 0; i < fileNames.size(); i++)
                            addFile(new File((String) fileNames.get(i)), null);

                        ArrayList songs = m3u.songs;
                        for (int i = 0; i < songs.size(); i++)
                            addFile(null, (Song) songs.get(i));
                    } else
                        addFile(file, null);
                }

                // Completion is reported before the modal message dialog is shown.
                ev.getDropTargetContext().dropComplete(true);

                mainWindow.updateTitle();

                if (!quiet) {
                    JOptionPane.showMessageDialog(mainWindow,
                            addedCount + " new files added");

                    mainWindow.addKaraokeTab();
                    mainWindow.showGlobalSongs();
                }
            } else {
                ev.rejectDrop();
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        }
    }

    public final void dragEnter(DropTargetDragEvent ev) {
    }

    public final void dragExit(DropTargetEvent ev) {
    }

    public final void dragOver(DropTargetDragEvent ev) {
    }

    public final void dropActionChanged(DropTargetDragEvent ev) {
    }
}
