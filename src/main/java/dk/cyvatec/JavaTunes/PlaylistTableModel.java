/*
 * Shows a Vector of TrackPair items as a two-column table, with the first track's display text in
 * column 0 and the second's in column 1.
 */
package dk.cyvatec.JavaTunes;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

final class PlaylistTableModel extends AbstractTableModel {

	private Vector items;
	private String[] columnNames = new String[] { "File 1", "File 2" };

	public PlaylistTableModel(Vector items) {
		this.items = items;
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final String getColumnName(int i) {
		return columnNames[i];
	}

	public final int getRowCount() {
		return items.size();
	}

	public final TrackPair getItem(int index) {
		return (TrackPair) items.get(index);
	}

	public final void removeItem(TrackPair t) {
		items.remove(t);
	}

	public final void clear() {
		items.clear();
	}

	public final void addItem(TrackPair pair) {
		items.add(pair);
		// The appended row is at the end, so the event covers the single index size - 1.
		fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	public final Object getValueAt(int row, int column) {
		TrackPair pair = (TrackPair) items.get(row);
		if (column == 0) {
			return pair.first.displayText();
		}
		// Any column other than 0 returns the second track's text.
		return pair.second.displayText();
	}
}
