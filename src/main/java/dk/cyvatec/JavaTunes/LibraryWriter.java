package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Stack;

/**
 * Builds the song library file in the line format LibraryWorker.loadFile reads: one element a
 * line, "&amp;" the only entity.
 */
final class LibraryWriter {

	private StringBuffer text = new StringBuffer(65536);
	private Stack open = new Stack();

	public final void startElement(String name) {
		text.append("<" + name + ">\n");
		open.push(name);
	}

	public final void addElement(String name, String value) {
		text.append("<" + name + ">" + StringUtil.replaceAll(value, "&", "&amp;") + "</" + name + ">\n");
	}

	public final void endElement() {
		text.append("</" + open.pop() + ">\n");
	}

	public final void writeTo(String path) {
		try {
			new File(AppPaths.dataDir).mkdirs();
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
			out.write(text.toString());
			out.close();
		} catch (Exception e) {
			Log.log("LibraryWriter.writeTo: " + e);
		}
	}
}
