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

/**
 * Every model element must be a JCheckBox, since both the renderer and the click handler cast to
 * it.
 */
public final class CheckBoxList extends JList {
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

	public CheckBoxList() {
		setCellRenderer(new ListCellRenderer() {
			private final CheckBoxList outer;

			{
				outer = CheckBoxList.this;
			}

			// The checkbox itself is the rendered component, so its colors, font and border are
			// reset on every call.
			public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JCheckBox checkBoxItem;
				(checkBoxItem = (JCheckBox) value).setBackground(isSelected ? outer.getSelectionBackground() : outer
						.getBackground());
				checkBoxItem.setForeground(isSelected ? outer.getSelectionForeground() : outer.getForeground());
				checkBoxItem.setEnabled(outer.isEnabled());
				checkBoxItem.setFont(outer.getFont());
				checkBoxItem.setFocusPainted(false);
				checkBoxItem.setBorderPainted(true);
				checkBoxItem.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder")
						: CheckBoxList.emptyBorder);
				return checkBoxItem;
			}
		});
		addMouseListener(new MouseAdapter() {
			private final CheckBoxList outer;

			{
				outer = CheckBoxList.this;
			}

			// locationToIndex gives the nearest row, so a press below the last row toggles that
			// row; -1 comes back only for an empty list. The repaint is needed because the model
			// is not told of the change.
			public final void mousePressed(MouseEvent mouseEvent) {
				int idx;
				if ((idx = outer.locationToIndex(mouseEvent.getPoint())) != -1) {
					JCheckBox checkBoxItem;
					(checkBoxItem = (JCheckBox) outer.getModel().getElementAt(idx)).setSelected(!checkBoxItem.isSelected());
					outer.repaint();
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public final Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}
}
