/*
 * Reads an ID3v1 tag from a file buffer into the inherited title, artist, album, year, track and
 * genre fields, and returns whether one was found. All fields are reset first, so a missing tag
 * leaves them empty. When the block starts with "TAG", fixed-width fields are sliced from it, and
 * the genre byte is looked up in GenreNames.
 */
package dk.cyvatec.JavaTunes;

public final class Id3v1Reader extends TrackMetadata {
   private byte genreIndex;
   boolean fixEncoding = Settings.isEnabled("FixErrorInTextEncoding");

   public final boolean readTag(FileBuffer fileBuffer) {
      this.title = "";
      this.artist = "";
      this.album = "";
      this.year = "";
      this.genre = "";
      this.track = "";
      fileBuffer.seekToTag();
      byte[] data = fileBuffer.buffer;
      // Precondition: after seekToTag, the buffer must hold at least 128 bytes, because the track
      // and genre bytes are read at indexes 126 and 127.
      if(data[0] == 'T' && data[1] == 'A' && data[2] == 'G') {
         // The fields are ISO-8859-1: hibyte 0 makes one char of each byte.
         this.title = (new String(data, 0, 3, 30)).trim();
         this.artist = (new String(data, 0, 33, 30)).trim();
         this.album = (new String(data, 0, 63, 30)).trim();
         this.year = (new String(data, 0, 93, 4)).trim();
         // The signed byte becomes decimal text, so 5 gives "5" and a zero byte gives "0", never
         // an empty string.
         this.track = "" + data[126];
         this.track = this.track.trim();
         this.genreIndex = data[127];
         if(this.fixEncoding) {
            this.title = Latin1Fixer.fix(this.title);
            this.artist = Latin1Fixer.fix(this.artist);
            this.album = Latin1Fixer.fix(this.album);
         }

         // Java bytes are signed, so stored values 128 to 255 arrive negative and fail this check,
         // leaving genre empty.
         if(this.genreIndex >= 0 && this.genreIndex < GenreNames.names.length) {
            this.genre = GenreNames.names[this.genreIndex];
         }

         return true;
      } else {
         return false;
      }
   }
}
