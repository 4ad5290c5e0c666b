/*
 * Loads, saves or prunes the music library on a background thread, and the mode string picks which
 * of these run performs. The library lives in static shared state: the songs and karaokeSongs
 * lists, a path-keyed map holding both, and albums built from consecutive songs. loadFile parses a
 * text file with one tag per line into Song objects, saveFile writes the same tags back through
 * LibraryWriter, and removeMissing drops songs whose local files are gone. Progress goes to the
 * listener in steps and always ends with 100, after which finished is set. The artist lookups
 * binary-search songs, so songs must stay ordered consistently with ArtistComparator.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

final class LibraryWorker extends Thread {
   public PlaybackListener progressListener = null;
   public int progress;
   /**
    * A report is sent only when progress passes this threshold, which then moves 5 beyond it; for
    * example, progress 3 reports and sets 8, so the next report comes at 9 or more.
    */
   private int nextReport;
   /**
    * Keyed by Song.path and holds both regular and karaoke songs, so every add or remove in either
    * list must also update this map.
    */
   public static HashMap songsByFileName = new HashMap(1024);
   public static ArrayList songs = new ArrayList(1024);
   public static ArrayList karaokeSongs = new ArrayList(1024);
   public static ArrayList albums = new ArrayList(256);
   public static int removedCount = 0;
   /**
    * Any value other than "load", "save" or "remove" makes run do nothing except send the final
    * 100 report.
    */
   public String mode = "load";
   /**
    * Both tables are used as sets: only the keys matter, and every value is "".
    */
   private Hashtable years = new Hashtable();
   private Hashtable genres = new Hashtable();
   /**
    * Set by every static add or remove and by removeMissing, and cleared only after saveFile has
    * written the file.
    */
   public static boolean libraryChanged = false;
   public boolean finished = false;

   public final void run() {
      this.progress = 0;
      this.nextReport = 0;
      this.finished = false;
      if(this.mode.equals("load")) {
         this.loadFile();
      } else if(this.mode.equals("save")) {
         this.saveFile();
      } else if(this.mode.equals("remove")) {
         this.removeMissing();
      }

      // The final 100 report is sent whatever the mode, even when a step sent nothing earlier.
      if(this.progressListener != null) {
         this.progressListener.notifyStatus(new Integer(100), null);
      }

      this.finished = true;
   }

   // Strips the 4-character opening tag and the 5-character closing tag from a line.
   private static String parseValue(String line) {
      // Example: "<ti>A &amp; B</ti>" gives "A & B". Only the &amp; entity is unescaped.
      return StringUtil.replaceAll(line.substring(4, line.length() - 5), "&amp;", "&");
   }

   /**
    * The empty key is seeded so that after sorting it lands at index 0, where getYears and
    * getGenres replace it with their prompt text.
    */
   public final void rebuildFilters() {
      this.years.clear();
      this.genres.clear();
      this.years.put("", "");
      this.genres.put("", "");
      int count = songs.size();

      for(int index = 0; index < count; ++index) {
         Song song = (Song)songs.get(index);
         if(this.years.get(song.year) == null) {
            this.years.put(song.year, "");
         }

         if(this.genres.get(song.genre) == null) {
            this.genres.put(song.genre, "");
         }
      }

   }

   /**
    * Only songs with genre, album and artist all non-empty join an album. Consecutive matching
    * songs share the last album, so grouping depends on song order.
    */
   private static void addToAlbums(Song song) {
      if(song.genre.length() > 0 && song.album.length() > 0 && song.artist.length() > 0) {
         Album newAlbum = new Album(song.artist, song.album, song.track);
         // With an empty list, the new album is added first so that get(size - 1) below has an
         // element; it is then compared with itself.
         if(albums.size() == 0) {
            albums.add(newAlbum);
         }

         Album target;
         Album lastAlbum;
         if((lastAlbum = (Album)albums.get(albums.size() - 1)) != null && lastAlbum.sameAs(newAlbum)) {
            target = lastAlbum;
         } else {
            albums.add(newAlbum);
            target = newAlbum;
         }

         target.addTrack(song);
      }
   }

   private static void removeEmptyAlbums() {
      int count = albums.size();

      for(int index = 0; index < count; ++index) {
         Album album;
         // After a removal, index and count step back so that the element shifted into the freed
         // slot is checked next.
         if(!(album = (Album)albums.get(index)).isComplete()) {
            albums.remove(index);
            --index;
            --count;
         }
      }

   }

   public final void rebuildAlbums() {
      // Albums are rebuilt in the current order of songs, so the grouping follows whatever sort
      // songs has now.
      albums.clear();
      int count = songs.size();

      for(int index = 0; index < count; ++index) {
         Song song = (Song)songs.get(index);
         addToAlbums(song);
      }

      removeEmptyAlbums();
   }

   public final Object[] getYears() {
      Object[] keys = new Object[this.years.size()];
      Enumeration elements = this.years.keys();
      int index = 0;

      while(elements.hasMoreElements()) {
         keys[index] = elements.nextElement();
         ++index;
      }

      // "" sorts before any non-empty string, so the seeded empty key is always at index 0 when it
      // is overwritten.
      Arrays.sort(keys);
      keys[0] = "Choose Year";
      return keys;
   }

   public final Object[] getGenres() {
      Object[] keys = new Object[this.genres.size()];
      Enumeration elements = this.genres.keys();
      int index = 0;

      while(elements.hasMoreElements()) {
         keys[index] = elements.nextElement();
         ++index;
      }

      Arrays.sort(keys);
      keys[0] = "Choose Genre";
      return keys;
   }

   private void loadFile() {
      this.years.put("", "");
      this.genres.put("", "");
      String text = "";
      byte[] data = null;

      try {
         File file;
         int fileLength;
         // File.length gives 0 for a missing file as well as an empty one, so in both cases no
         // songs are loaded.
         if((fileLength = (int)(file = new File(AppPaths.songsFileName)).length()) == 0) {
            return;
         }

         FileInputStream in = new FileInputStream(file);
         data = new byte[fileLength];

         while(in.read(data) != -1) {
            ;
         }

         in.close();
      } catch (Exception e) {
         System.out.println("Loading error : " + e);
      }

      // If reading failed, data is still null, the String constructor throws, and text stays "",
      // so the parse loop below finds no lines.
      try {
         text = new String(data, "UTF-8");
      } catch (Exception e) {
         System.out.println("Error decoding byte array : " + e);
      }

      int length = text.length();
      int position = 0;
      Song song = new Song();

      int lineEnd;
      // Only lines ended by '\n' are parsed, so a final line without a newline is ignored.
      while((lineEnd = text.indexOf('\n', position)) != -1) {
         String line = text.substring(position, lineEnd);
         position = lineEnd + 1;
         // "</so>" closes a record: the song is registered and a fresh Song collects the next
         // lines.
         if(line.startsWith("</so>")) {
            if(this.years.get(song.year) == null) {
               this.years.put(song.year, "");
            }

            if(this.genres.get(song.genre) == null) {
               this.genres.put(song.genre, "");
            }

            if(!song.hasCdg) {
               song.buildKey();
               songs.add(song);
               songsByFileName.put(song.path, song);
               addToAlbums(song);
            } else {
               song.buildKey();
               songsByFileName.put(song.path, song);
               karaokeSongs.add(song);
            }

            // Progress comes from the character offset; for example, lineEnd 500 in a
            // 2000-character text gives 25.
            this.progress = (int)((double)lineEnd / (double)length * 100.0D);
            if(this.nextReport < this.progress) {
               this.nextReport = this.progress + 5;
               if(this.progressListener != null) {
                  this.progressListener.notifyStatus(new Integer(this.progress), null);
               }
            }

            song = new Song();
         } else if(line.startsWith("<fi>")) {
            song.path = parseValue(line);
         } else if(line.startsWith("<ti>")) {
            song.title = parseValue(line);
         } else if(line.startsWith("<ar>")) {
            song.artist = parseValue(line);
         } else if(line.startsWith("<al>")) {
            song.album = parseValue(line);
         } else if(line.startsWith("<ge>")) {
            song.year = parseValue(line);
         } else if(line.startsWith("<ye>")) {
            song.track = parseValue(line);
         } else if(line.startsWith("<tn>")) {
            song.genre = parseValue(line);
         } else if(line.startsWith("<md>")) {
            song.fingerprint = parseValue(line);
         } else if(line.startsWith("<ec>")) {
            song.hasEmbeddedImage = true;
         } else if(line.startsWith("<ka>")) {
            song.hasCdg = true;
         }
      }

      // Albums were filled during the loop above by addToAlbums, so the incomplete ones are
      // dropped only once all songs are read.
      removeEmptyAlbums();
   }

   /**
    * Scans only the regular songs list and skips songs that are marked checked or are remote; each
    * removed song increments removedCount.
    */
   private void removeMissing() {
      removedCount = 0;
      int count = songs.size();

      for(int index = 0; index < count; ++index) {
         Song song;
         if(!(song = (Song)songs.get(index)).checked && !song.isRemote() && !(new File(song.path)).exists()) {
            ++removedCount;
            libraryChanged = true;
            // index and count step back so the song that shifts into this slot is not skipped.
            songs.remove(index);
            --count;
            --index;
         }

         // Uses the reduced count, so removals make the percentage jump forward.
         this.progress = (int)((double)index / (double)count * 100.0D);
         if(this.nextReport < this.progress) {
            this.nextReport = this.progress + 5;
            if(this.progressListener != null) {
               this.progressListener.notifyStatus(new Integer(this.progress), null);
            }
         }
      }

   }

   /**
    * Sorts both lists in place, then writes regular songs followed by karaoke songs. Empty text
    * fields are omitted. Fingerprints are written whenever they are non-null, even if empty.
    */
   public final void saveFile() {
      LibraryWriter writer = new LibraryWriter();
      writer.startElement("items");
      ArrayList allSongs = new ArrayList();
      Collections.sort(songs);
      Collections.sort(karaokeSongs);
      allSongs.addAll(songs);
      allSongs.addAll(karaokeSongs);
      int count = allSongs.size();

      for(int index = 0; index < count; ++index) {
         Song song = (Song)allSongs.get(index);
         writer.startElement("so");
         writer.addElement("fi", song.path);
         if(!song.title.equals("")) {
            writer.addElement("ti", song.title);
         }

         if(!song.artist.equals("")) {
            writer.addElement("ar", song.artist);
         }

         if(!song.album.equals("")) {
            writer.addElement("al", song.album);
         }

         if(!song.year.equals("")) {
            writer.addElement("ge", song.year);
         }

         if(!song.track.equals("")) {
            writer.addElement("ye", song.track);
         }

         if(!song.genre.equals("")) {
            writer.addElement("tn", song.genre);
         }

         if(song.fingerprint != null) {
            writer.addElement("md", song.fingerprint);
         }

         if(song.hasEmbeddedImage) {
            writer.addElement("ec", "1");
         }

         if(song.hasCdg) {
            writer.addElement("ka", "1");
         }

         writer.endElement();
         // Progress is computed only when a listener is set.
         if(this.progressListener != null) {
            this.progress = (int)((double)index / (double)count * 100.0D);
            if(this.nextReport < this.progress) {
               this.nextReport = this.progress + 5;
               this.progressListener.notifyStatus(new Integer(this.progress), null);
            }
         }
      }

      writer.endElement();
      writer.writeTo(AppPaths.songsFileName);
      libraryChanged = false;
   }

   public static Song getSong(String path) {
      // On Windows the path is lowercased first, so it matches only keys that were stored in lower
      // case.
      if(AppPaths.isWindows) {
         path = path.toLowerCase();
      }

      Object found;
      if((found = songsByFileName.get(path)) != null) {
         return (Song)found;
      } else {
         return null;
      }
   }

   /**
    * Removes only the path-map entries of the songs at these indexes; the songs list itself is
    * left unchanged. Each index must be valid in songs.
    */
   public static void removeSongs(int[] indices) {
      int index = indices.length - 1;

      for(; index != -1; --index) {
         String path = ((Song)songs.get(indices[index])).path;
         songsByFileName.remove(path);
      }

   }

   public static void removeSong(Object song) {
      libraryChanged = true;
      if(((Song)song).hasCdg) {
         karaokeSongs.remove(song);
      } else {
         songs.remove(song);
      }

      songsByFileName.remove(((Song)song).path);
   }

   /**
    * Inserts before the first element that compares greater, so the song goes after any equal
    * ones. Looping to count inclusive appends at the end; for example, with [A, C], B goes to
    * index 1 and D to index 2.
    */
   public static void insertKaraoke(Song song) {
      libraryChanged = true;
      int count = karaokeSongs.size();

      for(int index = 0; index < count + 1; ++index) {
         if(index == count || song.compareTo(karaokeSongs.get(index)) < 0) {
            karaokeSongs.add(index, song);
            songsByFileName.put(song.path, song);
            return;
         }
      }

   }

   /**
    * Same ordered insert as insertKaraoke, applied to songs, which keeps the order the artist
    * binary search relies on.
    */
   public static void insertSong(Song song) {
      libraryChanged = true;
      int count = songs.size();

      for(int index = 0; index < count + 1; ++index) {
         if(index == count || song.compareTo(songs.get(index)) < 0) {
            songs.add(index, song);
            songsByFileName.put(song.path, song);
            return;
         }
      }

   }

   /**
    * Appends at the end without keeping the list sorted.
    */
   public static void addSong(Song song) {
      libraryChanged = true;
      if(song.hasCdg) {
         karaokeSongs.add(song);
      } else {
         songs.add(song);
      }

      songsByFileName.put(song.path, song);
   }

   // Drops bracketed parts, turns dashes into spaces and removes dots and apostrophes.
   private static String normalizeTitle(String title) {
      String result = "";
      int insideBrackets = 0;

      int index;
      for(index = 0; index < title.length(); ++index) {
         if(title.charAt(index) != '(' && title.charAt(index) != '[') {
            if(title.charAt(index) != ')' && title.charAt(index) != ']') {
               // Brackets are tracked with a flag, not a counter, so "(a(b)c)" keeps "c". Example:
               // "Song (Live) - Mr. X" becomes "Song    Mr X", with the inner spaces kept.
               if(insideBrackets == 0) {
                  result = result + title.charAt(index);
               }
            } else {
               insideBrackets = 0;
            }
         } else {
            insideBrackets = 1;
         }
      }

      String normalized = StringUtil.replaceAll(result, "-", " ");
      normalized = StringUtil.replaceAll(normalized, ".", "");
      normalized = StringUtil.replaceAll(normalized, "'", "");
      return normalized.trim();
   }

   public static Song findByArtistAndTitle(String artist, String title) {
      String normalizedTitle = normalizeTitle(title);
      int count = songs.size();
      int start;
      // Scanning starts at the first song by the artist and stops at the first song by another
      // artist (compared ignoring case); titles match when their normalized forms are equal
      // ignoring case.
      if((start = findArtistIndex(artist)) > -1) {
         for(int index = start; index < count; ++index) {
            Song song;
            if(!(song = (Song)songs.get(index)).artist.equalsIgnoreCase(artist)) {
               return null;
            }

            if(normalizeTitle(song.title).equalsIgnoreCase(normalizedTitle)) {
               return song;
            }
         }
      }

      return null;
   }

   public static ArrayList findByArtist(String artist) {
      ArrayList result = new ArrayList();
      int count = songs.size();
      int start;
      if((start = findArtistIndex(artist)) > -1) {
         for(int index = start; index < count; ++index) {
            Song song;
            if(!(song = (Song)songs.get(index)).artist.equalsIgnoreCase(artist)) {
               // Songs by one artist are contiguous in sort order, so the first mismatch ends the
               // run.
               break;
            }

            result.add(song);
         }
      }

      return result;
   }

   // Returns the index of the first song by the artist, or a negative value if there is none.
   private static int findArtistIndex(String artist) {
      Song key = new Song();
      key.artist = artist;
      int index;
      // binarySearch can return any one of several matches, so the loop walks back to the first
      // one. A negative result is returned unchanged.
      if((index = Collections.binarySearch(songs, key, new ArtistComparator())) > -1) {
         while(index > 0 && ((Song)songs.get(index - 1)).artist.equalsIgnoreCase(artist)) {
            --index;
         }
      }

      return index;
   }
}
