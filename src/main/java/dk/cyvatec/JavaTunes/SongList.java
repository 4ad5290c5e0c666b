/*
 * A type-ahead song list that forwards user actions to the main window. Pressing the mouse or
 * releasing a key updates the window's current song. A double click or Enter adds the selection to
 * the queue.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

final class SongList extends TypeAheadList {

    public MainWindow mainWindow;

    public SongList(MainWindow mainWindow, ListModel model) {
        super(model);
        this.mainWindow = mainWindow;

        addMouseListener(new MouseAdapter() {

            // Runs on every press, including the first press of a double click.
            public final void mousePressed(MouseEvent e) {
                updateCurrentSong();
            }

            public final void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() > 1)
                    onDoubleClick();
            }
        });
    }

    public final void updateCurrentSong() {
        mainWindow.updateCurrentSong();
    }

    public final void onDoubleClick() {
        mainWindow.addSelectedToQueue();
    }

    public final void onEnter() {
        onDoubleClick();
    }

    public final void onKeyReleased() {
        updateCurrentSong();
    }
}
