/*
 * Builds a queue of songs by artists that Last.fm, through LastFmCache, reports as similar to the
 * playing song's artist; pickSong serves that queue before random library picks. Each run takes a
 * new runId from the shared runCounter, and a run that sees a newer id after a sleep stops without
 * publishing. All state but runId and song is static, so instances share one queue, listener and
 * current song. A finished run replaces pendingSongs whole, and takePending consumes it by nulling
 * entries in place.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

final class SimilarSongFinder extends Thread {

   /**
    * Incremented under the class lock, so concurrent runs get distinct ids.
    */
   private static volatile int runCounter = 0;
   /**
    * Caps how many artists one run considers; perSongLimit caps the songs taken from each artist.
    */
   private static int maxResults = 1000;
   private static int perSongLimit = 5;
   private static boolean deepSearch = false;
   /**
    * Null until clearPending or the first completed run.
    */
   private static ArrayList pendingSongs = null;
   private static PlaybackListener status;
   private static Song currentSong;
   private int runId;
   public Song song;

   public SimilarSongFinder(PlaybackListener playFrame) {

      status = playFrame;

   }

   public static void clearPending() {
      Log.log("clearSimilar");
      pendingSongs = new ArrayList();
   }

   /**
    * Sends "artist (count)" tagged "similar", or nothing if no run has set currentSong.
    */
   private static void reportCount(int count) {
      if (currentSong != null)
         status.notifyStatus(currentSong.artist + " (" + count + ")", "similar");
   }

   /**
    * Returns a pending song first. Otherwise it makes up to 1000 random picks, skipping the
    * current song and any whose lowercased genre (empty becomes "not taged") is a key in
    * exceptedGenres. Returns null for an empty library or when all picks fail.
    */
   public static Song pickSong(Song currentSong, Hashtable exceptedGenres) {

      Song ret;

      if ((ret = takePending()) != null) {
         return ret;
      }

      int songCount = LibraryWorker.songs.size();

      if (songCount > 0) {
         // Picks are independent and may repeat: with a one-song library holding only the current
         // song, all 1000 picks fail and null is returned.
         for (int i = 0; i < 1000; i++) {
            int c = (int) (Math.random() * songCount);

            ret = (Song) LibraryWorker.songs.get(c);
            String g = ret.genre.toLowerCase();
            if (g.equals(""))
               g = "not taged";

            Log.log("genre: " + g);

            if (ret != currentSong && (exceptedGenres.get(g) == null)) {
               return ret;

            }
         }
      }
      return null;

   }

   /**
    * Entries before the first non-null one are already consumed. The reported count is the entries
    * after it: size 10 with i = 3 reports 6.
    */
   private static Song takePending() {
      if (pendingSongs != null && pendingSongs.size() > 0) {
         for (int i = 0; i < pendingSongs.size(); i++) {
            Song ret;

            if (pendingSongs.get(i) != null) {
               ret = (Song) pendingSongs.get(i);
               pendingSongs.set(i, null);
               reportCount(pendingSongs.size() - (i + 1));
               return ret;
            }
         }
      }

      return null;
   }

   /**
    * song must be set before start; currentSong is updated before the new runId is taken.
    */
   public final void run() {

      currentSong = song;
      synchronized (SimilarSongFinder.class) {
         runId = ++runCounter;
      }

      // A null reply makes findSimilar return, leaving the previous queue in place.
      String data = LastFmCache.getSimilarArtists(song.artist);

      findSimilar(data, song);

   }

   private void findSimilar(String data, Song currentPlayingSong) {

      if (data == null)
         return;

      ArrayList pending = new ArrayList();
      // The current artist goes last, so with more than maxResults names, e.g. 1200, it falls past
      // the cap and is skipped.
      ArrayList all = extractTags(data, "name");
      all.add(currentPlayingSong.artist);
      int ii = all.size();
      if (ii > maxResults)
         ii = maxResults;
      for (int i = 0; i < ii; i++) {
         // Fresh for each artist, so titles are de-duplicated only within one artist.
         Hashtable songUsedHash = new Hashtable();
         String artist = (String) all.get(i);
         int added = 0;
         if (deepSearch) {
            data = LastFmCache.getTopTracks(artist);
            ArrayList topSongs = extractTags(data, "name");
            for (int j = 0; j < topSongs.size(); j++)
               if (added < perSongLimit) {
                  Song foundSong = LibraryWorker.findByArtistAndTitle(artist, (String) topSongs.get(j));
                  if (foundSong != null && foundSong != currentPlayingSong
                        && songUsedHash.get(foundSong.title) == null) {
                     songUsedHash.put(foundSong.title, "");
                     pending.add(foundSong);
                     added++;
                  }
               }
         }
         // Slots left after the top tracks are filled from that artist's library songs in shuffled
         // order.
         if (added < perSongLimit) {
            ArrayList songs = LibraryWorker.findByArtist(artist);
            shuffle(songs);
            for (int j = 0; j < songs.size(); j++) {
               if (added < perSongLimit) {
                  Song foundSong = (Song) songs.get(j);
                  if (foundSong != currentPlayingSong && songUsedHash.get(foundSong.title) == null) {
                     songUsedHash.put(foundSong.title, "");
                     pending.add(foundSong);
                     added++;
                  }
               }
            }
         }
         // Sleeps 10 s per artist in deep mode and 50 ms otherwise, then checks for a newer run.
         // An interrupted sleep is logged and the loop goes on.
         try {

            if (deepSearch) {
               Thread.sleep(1000 * 10);
            }
            else {
               Thread.sleep(50);
            }

            // A newer search has started; abandon this one
            if (this.runId != runCounter) {
               Log.log("Kill : " + this.runId);
               return;
            }
         }
         catch (Exception exex) {
            Log.log("ex: " + exex);
         }
      }
      reportCount(pending.size());
      shuffle(pending);

      Log.log("SUM " + pending.size());

      // Published only after all artists are done, and the whole list replaces the old queue.
      pendingSongs = pending;

   }

   /**
    * Minimal tag scan: returns the text of every element named tagName, e.g. "<name>Foo</name>"
    * gives "Foo". Only "&amp;" is decoded. Null data gives an empty list.
    */
   private static ArrayList extractTags(String data, String tagName) {

      boolean endTag = false;
      boolean inTag = false;
      String tempTag = "";
      String content = "";
      ArrayList ret = new ArrayList();
      if (data == null)
         return ret;
      int length = data.length();
      // Stops one short of the end so charAt(i + 1) stays in range; the last character is never
      // examined.
      for (int i = 0; i < length - 1; i++) {

         if (data.charAt(i) == '<') {
            // endTag stays set until the next '<', so text after a closing tag is not collected.
            // At "</name>", tempTag still holds the opening tag's name, so "<name>Foo</name>"
            // yields "Foo". An opening tag with attributes never matches.
            endTag = data.charAt(i + 1) == '/';

            if (endTag) {

               if (tempTag.equals(tagName)) {
                  content = StringUtil.replaceAll(content, "&amp;", "&");
                  ret.add(content);
               }
            }
            tempTag = "";
            inTag = true;
            continue;
         }

         if (data.charAt(i) == '>') {
            inTag = false;
            content = "";
            continue;
         }

         if (inTag)
            tempTag += data.charAt(i);

         if (!inTag && !endTag)
            content += data.charAt(i);
      }
      return ret;
   }

   /**
    * Swaps each position with an index chosen anywhere in the list; empty and one-element lists
    * are unchanged.
    */
   private static void shuffle(ArrayList tempa) {
      Random generator = new Random();

      for (int current = 0; current < tempa.size(); current++) {
         int r = generator.nextInt(tempa.size());

         Object tempObject = tempa.get(current);
         tempa.set(current, tempa.get(r));
         tempa.set(r, tempObject);
      }
   }
}
