/*
 * Reads title, artist, album, year, genre, track and whether a picture is present from an ID3v2
 * tag at the start of a file buffer. parse checks the header and reads as much of the tag as its
 * size field names. It then finds each frame ID by text search over the tag decoded as ISO-8859-1
 * and passes each text frame to readText. The fields tagBytes, size, offset and encoding are
 * shared between parse and readText.
 */
package dk.cyvatec.JavaTunes;

public final class ID3v2Reader extends TrackMetadata {

    public int version;
    /**
     * The index of an ID in this array selects which field parse fills when that frame is found.
     */
    String[] frameIds = { "TIT2", "TPE1", "TALB", "TYER", "TCON", "TRCK",
            "APIC", "RGAD" };
    byte[] tagBytes;
    int size, offset, encoding;
    boolean fixEncoding = Settings.isEnabled("FixErrorInTextEncoding");

    private String readText(int frameOffset, int frameSize, int lastByte,
            int frameEncoding) throws Exception {

        // Compares against the shared field size, which parse has set equal to frameSize before
        // calling.
        if (frameOffset + size >= lastByte)
            return "";

        // ISO-8859-1 | UTF-16, bigger precedence on UTF-16
        String encodingStr = null;

        // [0][1] mark the start of a UCS-2 or UTF-16 string
        if ((tagBytes[frameOffset] == -1 && tagBytes[frameOffset + 1] == -2)
                || (tagBytes[frameOffset] == -2 && tagBytes[frameOffset + 1] == -1))
            encodingStr = "UTF-16";
        else

        // $01 UCS-2
        if (frameEncoding == 1)
            encodingStr = "UCS-2";
        else
        // $02 UTF-16BE [UTF-16] without BOM
        if (frameEncoding == 2)
            encodingStr = "UTF-16BE";
        else
        // $03 UTF-8 [UTF-8]
        if (frameEncoding == 3)
            encodingStr = "UTF-8";
        // Encoding not found, default to ISO-8859-1
        else
            encodingStr = "ISO-8859-1";

        // For "UTF-16" the byte-order mark stays in the bytes handed to the decoder, which uses it
        // to pick the byte order.
        String s = new String(tagBytes, frameOffset, frameSize, encodingStr);

        // Optionally repair text that was wrongly stored as Latin-1
        if (fixEncoding && encodingStr.equals("ISO-8859-1")) {
            s = Latin1Fixer.fix(s);
        }
        return s;
    }

    public final boolean parse(FileBuffer buf) {
        title = "";
        artist = "";
        album = "";
        year = "";
        genre = "";
        track = "";
        hasEmbeddedImage = false;

        tagBytes = buf.buffer;
        try {
            if (tagBytes[0] != 'I' || tagBytes[1] != 'D' || tagBytes[2] != '3') {
                return false;
            }

            // Byte 3 is the major version; only 2, 3 and 4 are accepted.
            version = tagBytes[3];

            if (version != 2 && version != 3 && version != 4)
                return false;

            // Bytes 6 to 9 give the tag size at 7 bits per byte, and 10 is added for the header.
            // For example, 00 00 02 01 gives 2*128 + 1 + 10 = 267.
            size = syncSafeInt(tagBytes[6], tagBytes[7], tagBytes[8],
                    tagBytes[9]) + 10;

            // The value returned here bounds every later frame read.
            int lastByte = buf.readUpTo(size);

            // ISO-8859-1 maps each byte to one char, so a char index found in s is the same byte
            // index in tagBytes.
            String s = new String(tagBytes, 0, lastByte - 1, "ISO-8859-1");

            int ln = frameIds.length;
            for (int i = 0; i < ln; i++) {

                // Only the first occurrence of each ID is used.
                offset = s.indexOf(frameIds[i]);

                if (offset != -1) {

                    // After the 10-byte frame header comes the encoding byte at offset 10, then
                    // the text at 11.
                    encoding = tagBytes[offset + 10];

                    // Only header byte 7, the lowest size byte, is used, less one for the encoding
                    // byte, so a frame size of 12 gives 11 text bytes.
                    size = tagBytes[offset + 7] - 1;
                    offset += 11;

                    // Frame reaches past the data read, skip it
                    if (offset + size >= lastByte)
                        continue;

                    if (i == 0)
                        title = readText(offset, size, lastByte, encoding);
                    else if (i == 1)
                        artist = readText(offset, size, lastByte, encoding);
                    else if (i == 2)
                        album = readText(offset, size, lastByte, encoding);
                    else if (i == 3)
                        year = readText(offset, size, lastByte, encoding);
                    else if (i == 4)
                        genre = resolveGenre(readText(offset, size, lastByte,
                                encoding));
                    else if (i == 5)
                        track = readText(offset, size, lastByte, encoding);
                    else if (i == 6)
                        hasEmbeddedImage = true;
                    else if (i == 7)
                        Log.log("RGAD");

                }
            }
        } catch (Exception parseError) {
            // Any failure, such as an index past the buffer, makes the whole parse report false
            // even when some fields were already filled.
            Log.log("Exception Parse ID3: " + parseError);
            return false;
        }

        return true;
    }

    /**
     * Replaces a numbered genre in brackets with its name from GenreNames, so "(17)" gives entry
     * 17. Text lacking either bracket, or holding a number that does not parse or index, is
     * returned unchanged.
     */
    private static String resolveGenre(String genre) {
        int openPos = genre.indexOf("(");
        int closePos = genre.indexOf(")");
        if (openPos > -1 && closePos > -1) {
            try {
                String gIdx = genre.substring(openPos + 1, closePos);
                return GenreNames.names[Integer.parseInt(gIdx)];
            } catch (Exception e) {
                return genre;
            }
        }
        return genre;
    }

    /**
     * Each byte carries 7 bits: b1*2^21 + b2*2^14 + b3*2^7 + b4.
     */
    private static int syncSafeInt(byte b1, byte b2, byte b3, byte b4) {
        return b1 * 2097152 + b2 * 16384 + b3 * 128 + b4;
    }
}
