package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * A dialog with a list of genres, where the checked ones are
 * saved as the exceptions for random play.
 */
public final class ExceptionListDialog extends EscapableDialog implements ActionListener 
{
	CheckBoxList genreList = new CheckBoxList();
	JButton saveButton = new JButton("Save");
	JButton selectAllButton = new JButton("Select All");
	JButton cancelButton = new JButton("Cancel");
	JScrollPane scrollPane;
	private boolean allSelected = true;
		
	int dialogWidth = 400;
	int dialogHeight = 500;
	
	/**
	 * list holds genre names as Strings, and its first entry is never shown. Stored exceptions
	 * match case-insensitively. On save, the list's spelling replaces the stored one.
	 */
	public ExceptionListDialog(Frame parent, boolean modal, Object[] list)
	{
		super(parent, modal);
		new AppPaths();
		
		// Use absolute positioning for this dialog
		this.getContentPane().setLayout(null);
		this.setSize(dialogWidth, dialogHeight);

		scrollPane = new JScrollPane(genreList);
		// Absolute layout on a 400 x 500 dialog: the list fills 360 x 380 at (20, 20), and the
		// three 110 pixel buttons share one row at y = 420.
		scrollPane.setBounds(20, 20, dialogWidth - 40, dialogHeight - 120);
		saveButton.setBounds(30, dialogHeight - 80, 110, 22);
		selectAllButton.setBounds(145, dialogHeight - 80, 110, 22);
		cancelButton.setBounds(260, dialogHeight - 80, 110, 22);
		this.getContentPane().add(saveButton);
		this.getContentPane().add(selectAllButton);
		this.getContentPane().add(cancelButton);
		this.getContentPane().add(scrollPane);
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		selectAllButton.addActionListener(this);
		
		ComponentUtil.centerWindow(this);
		this.setTitle("Playing Random - Exception List");
		this.setResizable(false);
		
		String exceptions = Settings.getString("ExceptGenres");
		// A missing setting is treated as an empty exception list.
		if (exceptions == null) {
			exceptions = "";
		}
		
		Vector userExceptions = new Vector();
		JCheckBox checkBox;
		boolean checked;
		String[] exceptGenres = QuoteUtil.parseQuoted(exceptions);
		for (int i = 1; i < list.length; i++)
		{
			checked = false;
			// The loop continues after a match; any match checks the box.
			for (int j = 0; j < exceptGenres.length; j++) {
				if (exceptGenres[j].compareToIgnoreCase((String)list[i]) == 0) {
					checked = true;
				}
			}
			
			checkBox = new JCheckBox((String)list[i]);
			checkBox.setSelected(checked);
			checkBox.setMargin(new Insets(50,50,50,50));
			userExceptions.add(checkBox);
		}
		
		genreList.setListData(userExceptions.toArray());
	}
	
	
	/**
	 * Used to override the default close function that is called when
	 * the user presses escape.
	 */
	protected final void close() {
		// Escape and Cancel both end here, so unsaved check changes are discarded.
		this.dispose();
	}
	
	
	/**
	 * Method that gets fired if a button is clicked.
	 */
	public final void actionPerformed(ActionEvent ae)
	{
		Object source = ae.getSource();
		JCheckBox checkBox;
		// Button save was pressed.
		if (source == saveButton)
		{
			// Construct the new exception list.
			ListModel model = genreList.getModel();
			ArrayList genres = new ArrayList();
			
			// We iterate over the entire list and add the checked entries to a new list.
			for (int i = 0; i < model.getSize(); i++)
			{
				checkBox = (JCheckBox)model.getElementAt(i);
				if (checkBox.isSelected()) {
					genres.add(checkBox.getText());
				}
			}
			
			// Update the exception list.
			Settings.setString("ExceptGenres", QuoteUtil.quoteJoin(genres.toArray()));
			// Only Save writes the setting.
			this.close();
		}
		
		// Select all button was clicked
		else if (source == selectAllButton) 
		{
			// allSelected holds the next action. The first click checks every box and relabels the
			// button "Deselect All"; the next click clears them.
			if (allSelected) {
				selectAllButton.setText("Deselect All");
			} else {
				selectAllButton.setText("Select All");
			}
			
			ListModel model = genreList.getModel();
			// We iterate over the entire list to set the selected state.
			for (int i = 0; i < model.getSize(); i++)
			{
				checkBox = (JCheckBox)model.getElementAt(i);
				checkBox.setSelected(allSelected);
			}
			allSelected = !allSelected;
			genreList.repaint();
		}
		
		// Cancel button was pressed.
		else if (source == cancelButton)
		{
			this.close();
		}
	}

	
	
}
