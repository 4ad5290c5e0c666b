/*
 * Shows a list whose model elements are JCheckBox objects and lets a mouse press toggle them. The
 * renderer reuses each element itself as its cell component, restyling it from the list's colors,
 * font and enabled state. The mouse listener flips the checkbox of the pressed row and repaints so
 * the change shows at once.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class CheckBoxList extends JList {
	/**
	 * Unselected rows get this 1-pixel border in place of the look-and-feel focus highlight
	 * border.
	 */
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

	public CheckBoxList() {
		setCellRenderer(new ListCellRenderer() {
			public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Any element that is not a JCheckBox makes this cast throw.
				JCheckBox checkBoxItem = (JCheckBox) value;
				checkBoxItem.setBackground(isSelected ? getSelectionBackground() : getBackground());
				checkBoxItem.setForeground(isSelected ? getSelectionForeground() : getForeground());
				checkBoxItem.setEnabled(isEnabled());
				checkBoxItem.setFont(getFont());
				checkBoxItem.setFocusPainted(false);
				checkBoxItem.setBorderPainted(true);
				checkBoxItem.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder")
						: CheckBoxList.emptyBorder);
				return checkBoxItem;
			}
		});
		addMouseListener(new MouseAdapter() {
			public final void mousePressed(MouseEvent mouseEvent) {
				// Swing returns -1 only for an empty list; a press below the last row maps to the
				// nearest row and toggles it.
				int idx = locationToIndex(mouseEvent.getPoint());
				if (idx != -1) {
					JCheckBox checkBoxItem = (JCheckBox) getModel().getElementAt(idx);
					checkBoxItem.setSelected(!checkBoxItem.isSelected());
					repaint();
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public final Insets getInsets() {
		// Fixed 5-pixel insets on every side, whatever border is set.
		return new Insets(5, 5, 5, 5);
	}
}
