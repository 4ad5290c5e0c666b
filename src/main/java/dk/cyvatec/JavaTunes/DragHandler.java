package dk.cyvatec.JavaTunes;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Lets the selected entries of a song list be dragged out as a Java file list, an Album as the
 * files of its tracks, so the drop targets take them as they take files from a file manager.
 */
final class DragHandler extends TransferHandler implements MouseListener, MouseMotionListener {

	/**
	 * Hooked into the list once the mouse is over it, so that the list's own drag gesture, a press
	 * on the selection and a move, exports through this handler.
	 */
	private void install(MouseEvent event) {
		JList list = (JList) event.getSource();
		if (list.getTransferHandler() != this) {
			list.setTransferHandler(this);
			list.setDragEnabled(true);
		}
	}

	public final int getSourceActions(JComponent component) {
		return COPY;
	}

	protected final Transferable createTransferable(JComponent component) {
		Object[] values = ((JList) component).getSelectedValues();
		final ArrayList files = new ArrayList();
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Album) {
				Album album = (Album) values[i];
				for (int j = 0; j < album.tracks.size(); j++) {
					files.add(new File(((Song) album.tracks.get(j)).path));
				}
			} else if (!((Song) values[i]).isRemote()) {
				files.add(new File(((Song) values[i]).path));
			}
		}
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return files;
			}
		};
	}

	public final void mouseEntered(MouseEvent event) {
		install(event);
	}

	public final void mousePressed(MouseEvent event) {
		install(event);
	}

	public final void mouseMoved(MouseEvent event) {
		install(event);
	}

	public final void mouseDragged(MouseEvent event) {
	}

	public final void mouseClicked(MouseEvent event) {
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}
}
