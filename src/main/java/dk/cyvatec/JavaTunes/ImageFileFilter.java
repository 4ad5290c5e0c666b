/*
 * Accepts a name ending, in any letter case, with .jpg, .jpeg, .png or .gif; the directory
 * argument is not consulted.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter {
	public final boolean accept(File file, String name) {
		if (!name.toLowerCase().endsWith(".jpg") && !name.toLowerCase().endsWith(".jpeg")
				&& !name.toLowerCase().endsWith(".png") && !name.toLowerCase().endsWith(".gif")) {
			return false;
		}
		return true;
	}
}
