/*
 * Queues one played track per run as a numbered entry in a shared post body and sends every queued
 * entry to the scrobbling server. A caller sets title, album, artist, duration and offsetMillis,
 * then starts the thread. Each run appends its entry, performs a handshake that yields a challenge
 * and a submission URL, and then posts the user name, a hashed answer and all queued entries.
 */
package dk.cyvatec.JavaTunes;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
submits played tracks to last.fm
entries are kept until a submission succeeds
*/

final class ScrobbleSubmitter extends Thread {

	public String title;
	public String album;
	public String artist;
	public String duration;
	/**
	 * Milliseconds subtracted from the current time in buildEntry to get the moment the play is
	 * stamped with.
	 */
	public long offsetMillis;

	private String
	clientId = "your-client-id",
	clientVersion = "0.1",
	username,
	password,
	submissionUrl = "",
	challenge;

	/**
	 * Entries accumulate here as "&a[n]=..." groups, so one post can carry several tracks numbered
	 * from 0 upward.
	 */
	private static String data = ""; //keep static so works even between new submitter objects
	private static int counter = 0; //keep this one too

	/**
	 * One submitter at a time, since the entries and their counter are shared.
	 */
	public final void run(){
		// The lock is needed because data and counter are shared by every submitter.
		synchronized(ScrobbleSubmitter.class){
			scrobble();
		}
	}

	private void scrobble(){
		try{
			if(!Settings.hasSetting("LastFmUsername")){
				return;
			}

			if(!Settings.hasSetting("LastFmPassword")){
				return;
			}

			username = Settings.decrypt(Settings.getString("LastFmUsername"));
            password=Settings.decrypt(Settings.getString("LastFmPassword"));

			// The entry is appended before the handshake, so it stays queued even when the network
			// steps fail.
			data+=buildEntry(counter);
			Log.log("data: "+data);
			counter++;
		}
		catch(Exception e){
			Log.log("ex: "+e);
		}

		if(username.equals("")){
			return;
		}

		if(handshake()){
			submit();
		}
	}

	private boolean submit(){

		try{

			// The answer to the challenge is the hex MD5 of (hex MD5 of the password followed by
			// the challenge).
			String md5hash1=toHex(md5Bytes(password));
			byte[] md5bytes=md5Bytes(md5hash1+challenge);

            String md5hash2=toHex(md5bytes);

			String postData =
			"u="+URLEncoder.encode(username,"UTF-8")
			+ "&s="+md5hash2;
			postData+=data;

			RemoteStreams r = new RemoteStreams();
			InputStream is = r.postToRemoteStream(submissionUrl,postData);
			if(is != null){
			String[]	resp = r.readLines(is,"UTF-8");
			// Only an "OK" first line clears the queue; any other reply leaves data and counter as
			// they are, so the next run resends them.
			if(resp.length > 0 && resp[0].equals("OK")){//other responses BADSESSION
				data = "";
				counter = 0;
			}
			Log.log("Last.fm Response: "+resp[0]);
			}
		}
		catch(Exception e){
			Log.log("submit: "+e);
		}
		return false;
	}

	private boolean handshake(){
		try{

			String location =
			"http://post.audioscrobbler.com/?hs=true&p=1.1"
			+ "&c="+URLEncoder.encode(clientId,"UTF-8")
			+ "&v="+URLEncoder.encode(clientVersion,"UTF-8")
			+ "&u="+URLEncoder.encode(username,"UTF-8");

			Log.log("location: "+location);

			RemoteStreams r = new RemoteStreams();
 			InputStream is = r.openRemoteStream(location,null);//no proxy
 			if(is == null){
 				return false;
			}

	        String[] resp = r.readLines(is, "UTF-8");

	        // An "UPTODATE" reply carries the challenge on its second line and the submission URL
	        // on its third; fewer than three lines counts as failure.
	        if((resp.length > 2) && (resp[0].equals("UPTODATE"))){
			challenge = resp[1];
			submissionUrl = resp[2];
			return true;
		}
		}catch(Exception e){
			Log.log("ex" + e);
		}
		return false;
	}

	private String buildEntry(int index) throws UnsupportedEncodingException {
  		 Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //the protocol takes UTC
 		cal.setTime(new Date(new Date().getTime() - offsetMillis));
 
  		String submitTime =
 		Integer.toString(cal.get(Calendar.YEAR))+"-"
 		+padTwoDigits(cal.get(Calendar.MONTH) + 1)+"-"
 		+padTwoDigits(cal.get(Calendar.DAY_OF_MONTH))+" "
   		+padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))+":"
 		+padTwoDigits(cal.get(Calendar.MINUTE))+":"
	 	+padTwoDigits(cal.get(Calendar.SECOND));

		// For index 2 the keys become a[2], t[2], b[2], m[2], l[2] and i[2]; m is always sent
		// empty.
		String entry = "[" + index + "]";
		return 		
		"&a"+entry+"="+URLEncoder.encode(artist,"UTF-8")
		+"&t"+entry+"="+URLEncoder.encode(title,"UTF-8")
		+"&b"+entry+"="+URLEncoder.encode(album,"UTF-8")
		+"&m"+entry+"="
		+"&l"+entry+"="+URLEncoder.encode(duration,"UTF-8")
		+"&i"+entry+"="+URLEncoder.encode(submitTime,"UTF-8");
	}

	//misc util methods

	private static String padTwoDigits(int input){
		String result = Integer.toString(input);
		// Keeps each date field two digits wide: 7 becomes "07" while 12 stays "12".
		if(input < 10){
			result = "0"+result;
		}
		return result;
	}

	private static byte[] md5Bytes(String input) throws Exception {
		byte[] bytes = input.getBytes();
		MessageDigest digest=MessageDigest.getInstance("MD5");
		digest.update(bytes);
		return digest.digest();
	}

	private static String toHex(byte[] buf){
		StringBuffer strbuf = new StringBuffer();
		for (int i=0; i<buf.length; i++) {
			// Masking to 0..255 gives the unsigned value; a byte of 10 becomes "0a" thanks to the
			// added leading zero.
			int j=buf[i]&0xFF;
			if (j<16) strbuf.append("0");
			strbuf.append(Integer.toHexString(j));
		}
		return strbuf.toString();
	}
}
