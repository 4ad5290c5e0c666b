/*
 * Keeps the settings as string key/value pairs in one static Properties table shared by all
 * callers, read from and written to the settings file. Constructing an instance loads the file,
 * and if that fails fills in defaults and saves them. Flags are stored as "0" or "1" and numbers
 * as text. encrypt and decrypt move a string to and from hex after shifting each UTF-8 byte by
 * 'B'.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;


final class Settings {
/*Uses a flat strucure for storing settings as key/value properties
*/

public Settings(){

	// Defaults go in only when the file could not be read; setters change memory alone until
	// saveSettings runs.
	if(!loadSettings()){ //if we dont have anything in settings we have to set some default values
	setFlag("ShowAlbumCover",true);
	setFlag("PlayRandom",true);
	setString("FontSize","12"); //default font size 
	setString("QueueMaxSize","0");
	
	
	   // This second load fails again while the file is still missing, and that is what triggers
	   // the first save.
	   if(!loadSettings()){ //make sure we save this initial
	       saveSettings();
	   }
	}
	}


	private static Properties settings = new Properties();

    private static boolean loadSettings(){
	try{
		 
		 File infile = new File(AppPaths.settingsFileName);
		 FileInputStream istream = new FileInputStream(infile);
		 settings.load(istream);
		 istream.close();
		 return true;
	}catch(Exception e){}
	
	 return false;
      }
	
	public  static  boolean hasSetting(String key){
	   if(settings.getProperty(key,null) != null){
	       return true;}
		else{
       return false;
		}
  
    }

	public  static  boolean isEnabled(String key){
	   // Only the exact text "1" counts as enabled; a missing key defaults to "" and yields false.
	   if(settings.getProperty(key,"").equals("1")){
	       return true;}
		else{
       return false;
		}
  
    }
	
	public  static  String getString(String key){
	
	 return   settings.getProperty(key,null);
  
    }
	public  static  int getInt(String key,int def){
	
		 // def is returned unchanged when the key is missing (parsing null throws) or the text is
		 // not an integer.
		 try{def = Integer.parseInt(settings.getProperty(key,null));}catch(Exception e){}
	
	 return   def;
  }
	

	  public  static void setFlag(String key, boolean val){
		String mval = "0"; //0->false 1->true
		
		if(val){
			mval="1";
		}
		settings.setProperty(key, mval);
    }

	
	public  static  void setString(String key,String val){
	
	 settings.setProperty(key,val);
  
    }
	
	public  static String encrypt(String str) throws Exception {
		byte[] utf8 = str.getBytes("UTF-8");
		shiftUp(utf8);
		return bytesToHex(utf8);
	}

	public  static String decrypt(String str) throws Exception {
		byte[] utf8 = hexToBytes(str);
		shiftDown(utf8);
		
		
		return new String(utf8, "UTF-8"); 
	}
	private  static void shiftUp(byte[] d) { 
	    for(int i = 0; i < d.length; i++) { 
		// Byte addition wraps around: 'a' (97) plus 66 gives 163, which bytesToHex writes as "a3".
		d[i] += 'B';
	    } 
	} 
	private  static void shiftDown(byte[] d) { 
	    for(int i = 0; i < d.length; i++) { 
		d[i] -= 'B';
	    } 
	} 
 
	private  static byte[] hexToBytes(String d) { 
	    // Expects an even-length string of hex pairs; "a3" becomes one byte of 163, which
	    // shiftDown turns back into 97.
	    byte bytes[] = new byte[d.length()/2];

	    for(int i = 0; i < d.length(); i+=2) { 
		String j = d.substring(i, i+2);
		bytes[i/2] = (byte) Integer.parseInt(j,16);
	    }
	    return bytes; 
	} 
 

	private  static String bytesToHex(byte bt[]) {
	    StringBuffer hex = new StringBuffer(bt.length * 2);

	    for (int i = 0; i < bt.length; ++i) {
		String s2 = Integer.toHexString((int) bt[i] & 0xff);

		if (s2.length() == 1) {
		    hex.append('0');
		}
		hex.append(s2);
	    }
	    return hex.toString();
	}
	
	public  static void saveSettings(){

	try{

		
		 File dir = new File(AppPaths.dataDir);
		 // The data directory is created first so the very first save can open the file.
		 dir.mkdirs();//supports creating many nested directories
		 
		File infile = new File(AppPaths.settingsFileName);
		FileOutputStream ostream = new FileOutputStream(infile);
		// store writes the comment line before the pairs; any failure here is only logged.
		settings.store(ostream,"[JavaTunes Settings]");
		ostream.close();
	}catch(Exception e){
		Log.log("saveSettings: " + e);
	}
	}
}
