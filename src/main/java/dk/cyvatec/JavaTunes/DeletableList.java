/*
 * A list view whose Delete key removes the selected rows from its ArrayListModel, then selects a
 * nearby row so deletion can go on from the keyboard.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

final class DeletableList extends JList implements KeyListener {

	public DeletableList(PlaybackListener browser, ListModel model) {
		super(model);
		addKeyListener(this);
	}

	public final void keyTyped(KeyEvent e) {
		char keyChar = Character.toLowerCase(e.getKeyChar());
		switch (keyChar) {
		case KeyEvent.VK_DELETE:
			removeSelected();
			break;
		}
	}

	public final void keyPressed(KeyEvent e) {
	}

	public final void keyReleased(KeyEvent e) {
	}

	/**
	 * Returning -1 turns off the list's built-in jump to an item by typed prefix.
	 */
	public final int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
		return -1;
	}

	public final void removeSelected() {
		ArrayListModel model = (ArrayListModel) getModel();
		if (model.getSize() > 0) {
			int[] indices = getSelectedIndices();
			int index = getSelectedIndex();
			if (indices.length > 0) {
				model.removeItems(indices);
				// The selection stays at its old position, clamped to the new last row: deleting
				// index 4 of 5 rows leaves 4 rows and selects index 3.
				if (index > model.getSize() - 1) {
					index = model.getSize() - 1;
				}
				if (index >= 0) {
					setSelectedIndex(index);
					ensureIndexIsVisible(index);
				}
			}
		}
		if (model.getSize() == 0) {
			clearSelection();
		}
	}
}
