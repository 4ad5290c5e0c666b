package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * A list model over an ArrayList. setItems shares the given list, so changes made here are made
 * to that list too.
 */
final class ArrayListModel extends AbstractListModel {

	private ArrayList items = new ArrayList();

	public final int getSize() {
		return items.size();
	}

	public final Object getElementAt(int index) {
		return items.get(index);
	}

	public final void setItems(ArrayList list) {
		items = list;
		fireContentsChanged(this, 0, Integer.MAX_VALUE);
	}

	public final void addItem(Object item) {
		items.add(item);
		fireIntervalAdded(this, items.size() - 1, items.size() - 1);
	}

	public final void insertItem(int index, Object item) {
		items.add(index, item);
		fireIntervalAdded(this, index, index);
	}

	public final void removeItemAt(int index) {
		items.remove(index);
		fireIntervalRemoved(this, index, index);
	}

	/**
	 * Removes the rows at the given ascending indices, last first so the others keep their place.
	 */
	public final void removeItems(int[] indices) {
		for (int i = indices.length - 1; i >= 0; i--) {
			removeItemAt(indices[i]);
		}
	}

	public final void fireIntervalAdded(int index0, int index1) {
		fireIntervalAdded(this, index0, index1);
	}
}
