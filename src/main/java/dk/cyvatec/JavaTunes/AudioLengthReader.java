/*
 * Opens a song's audio as a stream, from a local file or over HTTP, and records its byte length in
 * the length field. For songs whose play time is still unknown, it also reads the last bytes into
 * tailBytes before reopening the stream from the start. openStream then searches that tail for the
 * last Ogg page header and stores its granule value in granuleCount.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class AudioLengthReader {

    public int granuleCount;
    public long length;    

    /**
     * Number of tail bytes fetched; openFile overwrites it with the count actually read.
     */
    private int tailLength = 6500;
    private byte[] tailBytes;    
    
    private InputStream openAndProbe(String url, boolean detectLength) {

        InputStream is = null;

        try {

            RemoteStreams rs = new RemoteStreams();                

            // The tail comes from an HTTP range request for the last tailLength bytes. A second
            // request then opens the whole resource for playback.
            if (detectLength) {
                tailBytes = new byte[tailLength];

                is = rs.openRemoteStream(url, "bytes=-" + tailLength);
                
                // The tail is read only when the server reported a positive content length.
                if (rs.contentLength > 0) {
                    RemoteStreams.readFully(is, tailBytes);
                    Log.log("Detecting PlayLength");
                }
                if (is != null)
                    is.close();
            }

            is = rs.openRemoteStream(url, null);
            // length comes from the second, full request, not from the range request.
            length = rs.contentLength;

        } catch (Exception e) {
            Log.log("OggReader.read: " + e);
            is = null;
        }

        return is;
    }

    public final InputStream openStream(Song song) {

        // Length detection runs only for songs whose totalSeconds is still zero.
        boolean detectLength = song.totalSeconds == 0;
        InputStream is = null;

        if (song.isRemote()) {
            is = openAndProbe(song.path, detectLength);
        } else {
            is = openFile(song.path, detectLength);
        }

        // A song that could not be opened has no tail to search.
        if (detectLength && is != null) {
            int i;
            // Search backwards for the last "OggS" page header
            for (i = tailLength - 3; i >= 0; i--) {
                if (tailBytes[i] == 'O' && tailBytes[i + 1] == 'g'
                        && tailBytes[i + 2] == 'g' && tailBytes[i + 3] == 'S') {
                    
                    // The scan runs from the end, so the last page header found wins. Its granule
                    // position starts 6 bytes into the header, and only its low 32 bits are read,
                    // little-endian.
                    granuleCount = readIntLE(tailBytes, i+6);
                    
                    break;
                }
            }
        }

        return is;
    }

    private InputStream openFile(String fileName, boolean detectLength) {

        InputStream is = null;

        try {
            File f = new File(fileName);
            length = f.length();

            if (detectLength) {
                is = new FileInputStream(f);

                tailBytes = new byte[tailLength];

                BufferedInputStream bis = new BufferedInputStream(is);
                // A file shorter than the tail is read from its start.
                if (length > tailLength)
                    bis.skip(length - tailLength);                        

                // tailLength becomes the number of bytes actually read, and the search in
                // openStream uses that value.
                tailLength = bis.read(tailBytes, 0, tailLength);
                bis.close();
                Log.log("Detecting PlayLength");
            }

            is = new FileInputStream(f);

        } catch (Exception e) {
            Log.log("readFile " + e);
            is = null;
        }

        return is;
    }    

    /**
     * Widens a signed byte to 0..255, so -1 becomes 255.
     */
    private static int toUnsigned(byte b) {
        return ((int) b) & 0x000000ff;
    }

    /**
     * Assembles four bytes little-endian: the bytes 01 02 03 04 give 0x04030201.
     */
    private int readIntLE(byte[] buf, int pos) {
        return toUnsigned(buf[pos]) | ((toUnsigned(buf[pos + 1])) << 8)
                & 0x0000ff00 | (toUnsigned(buf[pos + 2])) << 16 & 0x00ff0000
                | toUnsigned(buf[pos + 3]) << 24 & 0xff000000;
    }
}
