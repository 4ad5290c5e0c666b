package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FilenameFilter;

/** 
 * A FilenameFilter used when searching for media files, only
 * directories and files with an extension of .cdg, .mp3 or .ogg need apply.
 */
final class MediaFileFilter implements FilenameFilter
{

	/**
	 * Checks to see whether a file in the given directory is a .cdg, .ogg
	 * or .mp3 file or a directory.  If this is not the case, the method returns false, if
	 * it is, the method return true.
	 */
	public final boolean accept(File dir, String name) 
	{
		// Extensions match in any case. isDirectory touches the file system and only runs when no
		// extension matches.
		if (name.toLowerCase().endsWith(".cdg") || name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".ogg") || new File(dir, name).isDirectory()) 
		{ 
			return true; 
		}
		return false;
	}
	
}
