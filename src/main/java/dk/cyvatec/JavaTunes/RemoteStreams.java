package dk.cyvatec.JavaTunes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Provides a method that can be used to open a connection using a remote locator.
 */
public final class RemoteStreams {
	
	/**
	 * The length of the current remote stream
	 */
	public int contentLength;


	/**
	 * Waits at increasing intervals for the connection to be established.
	 * 
	 * @return true if the connection has been fully established
	 */
	private static boolean waitForConnection(URLConnection connection) {
		
		// Start the length checker thread.
		int sleepDuration;
		// The checker thread sets connected once the connection is up; this method only polls that
		// flag.
		UrlLengthChecker checker = new UrlLengthChecker(connection);
		checker.start();
		
		// The system is allowed to connect for
		// 50 + 150 + 250 + 350 + 450 + 550 + 650 + 750 + 850 + 950 sleep durations.
		for (int i = 0; i < 10; i++)
		{
			try {
				// Each sleep is 100 ms longer than the last, from 50 ms, for 5000 ms in all. The
				// flag is read after each sleep, so a connection is seen no sooner than 50 ms. An
				// interrupted sleep is ignored.
				sleepDuration = 50 + (i * 100);
				Thread.sleep(sleepDuration);
				if (checker.connected) {
					break;
				}
			}
			catch (Exception e) {}
		}
		
		// Either we have been connected or the timeout has been reached.
		return checker.connected;
	}
	

	
	/**
	 * Posts a string to a remote stream and returns
	 * the response from the stream.
	 */
	public static InputStream postToRemoteStream(String fileLocation, String postData) {
		
		// Returns null on any failure, including a malformed URL or a refused connection.
		InputStream result = null;
		try {
			// Create a new connection with POST.
			URL url = new URL(fileLocation);
			URLConnection con = url.openConnection();
		    con.setDoInput(true);
		    con.setDoOutput(true);
		    // Add post data
		    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		    // writeBytes keeps only the low eight bits of each char, so postData should be
		    // single-byte text.
		    wr.writeBytes(postData);
		    wr.flush();
		    wr.close();
		    // The response stream is left open for the caller to close.
		    result = con.getInputStream();
		} catch (Exception e) {
			System.out.println("postToRemoteStream: " + e);
		}

	    return result;
	}
	
	
	/**
	 * Fetches a stream to the file at location. Each try waits about 5 seconds for the connection.
	 * 
	 * @param location      The URL of the location.
	 * @param byteRange     The range of bytes that should be fetched. Pass null and all bytes will be returned.
	 * @return              The input stream open at the remote location. If the connection is not established
	 *                      in time or both tries fail, null will be returned.
	 */
	public final InputStream openRemoteStream(String location, String byteRange)
	{
		URL url;
		URLConnection connection;
		InputStream inputStream = null;
		String remoteLocation;
		
		remoteLocation = location.replace('\\', '/');
		// Only backslashes and spaces are changed; no other character is URL-encoded.
		remoteLocation = StringUtil.replaceAll(remoteLocation, " ", "%20");
		// Give this thing a try twice.
		for (int i = 0; i < 2; i++)
		{
			try {
				// On second try sleep 1 second between tries.
				if (i > 0) {
					Thread.sleep(1000); 
				}
				
				url = new URL(remoteLocation);
				connection = url.openConnection();
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty( "User-Agent", AppPaths.appName  + " " + AppPaths.version );
				if (byteRange != null) {
					// byteRange is sent as the whole header value, e.g. "bytes=0-1023".
					connection.setRequestProperty("Range", byteRange);
				}
				
				// A timeout returns null at once. Only an exception leads to the second try, after
				// a 1 second pause.
				if (waitForConnection(connection))
				{
					// contentLength changes only on a successful connection. getContentLength
					// gives -1 when the length is unknown.
					contentLength = connection.getContentLength();
					inputStream = connection.getInputStream();
				}
				else {
					return null;
				}
				break;
			}
			catch (Exception e) {
				System.out.println("Remote Connection Failed: " + e);
			}
		}

		// null is returned, if nothing can be established.
		return inputStream;
	}

	
	  /**
	   * Reads all lines from the given remote input stream.
	   * 
	   * @param input  An InputStream object on which to open a reader.
	   * @param charSet The character set that we expect to receive on the stream.
	   * @return  String[] : The lines (String) of text in the input stream are returned 
	   * as a String array, where each String is a line of text.
	   */
	public static String[] readLines(InputStream input, String charSet) throws IOException
	{
		BufferedReader reader;
		ArrayList lines = new ArrayList();
		String line;
		
		// Create a reader and read all lines.
		reader = new BufferedReader(new InputStreamReader(input, charSet));
		// Line terminators are stripped. After a full read, both the reader and the input are
		// closed.
		while ( (line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		input.close();
		
		// Convert the lines to a String array
		return (String[])lines.toArray(new String[0]);
	}

	
	/**
	 * Reads from the input stream until the buffer is full or the stream ends. 
	 * 
	 * @param input The input stream to use.
	 * @param buffer  A buffer with the length of the file.
	 */
	public static void readFully(InputStream input, byte[] buffer)
	{
		int bytesRead, totalRead = 0;
		int bufferLength = buffer.length;
		
		try {
			// Read input data until the buffer is full or the stream ends.
			do {
				// A read of 0 bytes loops again; -1 ends the loop.
				bytesRead = input.read(buffer, totalRead, bufferLength - totalRead);
				if (bytesRead > 0) {
					totalRead = totalRead + bytesRead;
				}
				
			} while (totalRead < bufferLength && bytesRead != -1);
		}
		catch (Exception e) {
			Log.log("Ex: " + e);
		}
		
		// A short read is only logged, and the caller gets a partly filled buffer with no error.
		if (totalRead < bufferLength) {
			Log.log("[ERORR reading full buffer : " + totalRead + "]");
		}
	}
	
	/**
	 * Reads all data as bytes from the input stream.
	 * 
	 * @param input The input stream to use.
	 * @return All the bytes that could be read from the input stream.
	 */
	public static byte[] readAllBytes(InputStream input)
	{
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try {
			byte buffer[] = new byte[4096];
			// Copy input data until the stream ends.
			while ( (bytesRead = input.read(buffer)) > 0) 
			{
				output.write(buffer, 0, bytesRead);
			}
		}
		catch (Exception e) 
		{
			Log.log("Ex: " + e);
		}
		
		return output.toByteArray();
	}
	
}
