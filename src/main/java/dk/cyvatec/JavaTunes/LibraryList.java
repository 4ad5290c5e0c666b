/*
 * Puts a type-ahead library song list in front of MainWindow. A mouse press and a key release
 * refresh the current song. A double click and Enter add the selection to the queue. Delete
 * removes the selected songs, then selects a neighbouring row. A right click selects the row under
 * the pointer and opens the song popup menu for it.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

final class LibraryList extends TypeAheadList {

    public MainWindow mainWindow;
    final SongPopupMenu contextMenu;


    //Initialize reference to parent and add listeners

    public LibraryList(final MainWindow mainWindow, final ListModel model) {
        super(model);

        this.mainWindow = mainWindow;
        contextMenu = new SongPopupMenu(mainWindow);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                updateCurrentSong();
            }

            @Override
            public void mouseClicked(final MouseEvent e) {


                // Only a right-button click opens the menu. The double-click test below runs for
                // every button.
                if ((e.getModifiers() &
                        InputEvent.BUTTON3_MASK) != 0) {


                    LibraryList list = (LibraryList) e.getComponent();
                    // Below the last row this gives the nearest row. On an empty list it gives -1,
                    // and the menu then carries -1 as its row.
                    int index = list.locationToIndex(e.getPoint());
                    contextMenu.row = index;
                    list.setSelectedIndex(index);
                    contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }

                if (e.getClickCount() > 1) {
                    onDoubleClick();
                }
            }
        });
    }

    //update info when selector moves to other song
    public final void updateCurrentSong() {
        mainWindow.updateCurrentSong();
    }

    public final void onDoubleClick() {
        mainWindow.addSelectedToQueue();
    }

    //remove song

    @Override
    public final void onDelete() {

        int index = this.getMinSelectionIndex();
        mainWindow.removeSelectedSongs();
        setSelectedIndex(index);

        // Example: with five rows and row 2 deleted, four are left, so index 2 now selects the
        // song after the deleted one. With row 4 deleted, index equals the new size 4, so row 3 is
        // chosen.
        int size = model.getSize();
        if (size > 0) {    //Nothing left, don't try to move selection

            if (index == size) {    //removed item in last position	   //Otherwise, select previous index.
                index--;
            }
            setSelectedIndex(index);   //Set selection and make it visible
            ensureIndexIsVisible(index);
        }
    }

    @Override
    public final void onEnter() {
        onDoubleClick();
    }

    //update info
    @Override
    public final void onKeyReleased() {
        updateCurrentSong();
    }
}
