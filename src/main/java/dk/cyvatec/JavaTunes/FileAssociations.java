package dk.cyvatec.JavaTunes;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * Class used to associate file types with the Windows operating system.
 */
public final class FileAssociations {

	/**
	 * The location of the generated registry file.
	 */
	private static String registryFilePath = AppPaths.dataDir + "fileassociations.reg";
	
	/**
	 * Imports the file associations using REGEDIT.
	 */
	public static boolean importFileAssociations()
	{
		// On other systems nothing is done and true is returned.
		if (AppPaths.isWindows) 
		{
			// Generate a registry file
			writeRegistryFile();
			// Do regedit /S (registry file location)
			try {
				Log.log("location: " + registryFilePath);
				// The quotes keep a path with spaces as one argument. waitFor blocks until regedit
				// exits. The exit code is not read, so true only means the process ran.
				Process regeditProcess = Runtime.getRuntime().exec("regedit /S \"" + registryFilePath + "\"");
				regeditProcess.waitFor();
			} catch (Exception e) {
				Log.log("execute: " + e);
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Creates a registry file to be used to set up file associations. 
	 * The registry file is created based on a template, which resides in
	 * this class's jar file.
	 */
	private static void writeRegistryFile()
	{
		InputStream input = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		OutputStreamWriter writer = null;
		byte[] buffer;
		int bytesRead;
		
		try {
			// If the template is missing, getResourceAsStream returns null. The exception is
			// logged and no file is written.
			input = new FileAssociations().getClass().getResourceAsStream("/fileassociations.reg");
			buffer = new byte[256];
			while ((bytesRead = input.read(buffer)) > 0) {
				output.write(buffer, 0, bytesRead);
			}
			// Put the escaped install directory into the template.
			String registry = output.toString("UTF-8");
			// Backslashes are doubled as .reg string values require, e.g. C:\Apps\Tunes becomes
			// C:\\Apps\\Tunes. The result then replaces every {0}.
			registry = StringUtil.replaceAll(registry, "{0}", StringUtil.replaceAll(AppPaths.installDir, "\\", "\\\\"));
			writer = new OutputStreamWriter(new FileOutputStream(registryFilePath, false), "UTF-8");
			writer.write(registry);
			writer.close();
		}
		catch (Exception e)
		{
			Log.log("createRegistryFile: " + e);
		}
		finally {
			try { 
				if (input != null) {input.close();}
				if (writer != null) {writer.close();}
			} catch (Exception e) {}
		}
	}
	
}
