/*
 * Background thread that walks the given folders recursively, reads tags from each listed file
 * into a Song, and merges it into LibraryWorker's library. It counts added, changed, karaoke and
 * unreadable files. Afterwards it runs optional LibraryWorker passes one after another: remove
 * deleted songs, compute MD5, then save if the library changed. Finally it rebuilds albums and
 * sends the removed count tagged "end". Clearing running stops the walk, but these later steps
 * still run.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public final class LibraryScanner extends Thread {

	private int karaokeCount = 0;
	private int addedCount = 0;
	private int scannedCount = 0;
	private int updatedCount = 0;

	private PlaybackListener listener;

	private long startTime;

	/**
	 * Checked after each top-level folder and before each folder entry.
	 */
	public volatile boolean running = true;

	/**
	 * These flags default to false and must be set before start(); with scanFolders false the walk
	 * is skipped entirely.
	 */
	public boolean scanFolders;
	public boolean searchDeleted;
	public boolean calculateMd5;

	private File[] folders;
	/**
	 * Keys are .cdg paths without their extension. Sorting puts "x.cdg" before "x.mp3" or "x.ogg",
	 * so the graphics file is recorded before its song in the same folder.
	 */
	Hashtable cdgNames = new Hashtable();

	TrackInfoReader stats = new TrackInfoReader();

	public LibraryScanner(PlaybackListener listener, File[] folders) {

		this.listener = listener;
		this.folders = folders;
		this.running = true;

	}

	public final void run() {
		startTime = System.currentTimeMillis();
		runTasks();
	}

	private void runTasks() {
		int i;
		if (scanFolders) {
			for (i = 0; i < folders.length; i++) {
				scanFolder(folders[i].getPath());
				if (!running)
					break;
			}
		}

		// Files per second since run began: 500 scanned in 20000 ms gives 25.0. Zero elapsed time
		// gives Infinity, or NaN with nothing scanned.
		double perSecond = (double) scannedCount
				/ ((double) (System.currentTimeMillis() - startTime) / 1000d);
		// Fixed 12-slot layout shared with the in-walk updates; slot 5, which holds the current
		// folder there, is "-" in this final summary.
		String[] statusText = {
				stats.id3v1Count + "",
				stats.id3v23Count + "",
				stats.id3v24Count + "",
				stats.oggCount + "",
				stats.unreadableCount + "",
				"-",
				addedCount + "",
				updatedCount + "",
				stats.embeddedImageCount + "",
				scannedCount + "",
				perSecond + "",
				karaokeCount + ""};

		listener.notifyStatus(statusText, null);
		LibraryWorker lw;
		SplashWindow sw;

		sw = new SplashWindow("Searching deleted songs...");
		sw.setVisible(true);
		if (searchDeleted) {
			lw = new LibraryWorker();
			lw.setPriority(Thread.MIN_PRIORITY);
			lw.progressListener = sw;
			lw.mode = "remove";
			lw.start();

			// Polls every 100 ms until the worker reports finished, so the passes never overlap.
			while (!lw.finished) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
		}
		if (calculateMd5) {
			lw = new LibraryWorker();
			lw.setPriority(Thread.MIN_PRIORITY);
			lw.progressListener = sw;
			sw.setProgressText("Calculating MD5...");
			sw.notifyStatus(new Integer(0), null);
			lw.mode = "MD5";
			lw.start();

			while (!lw.finished) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
		}
		// Set in scanFolder when an existing song's tags change.
		if (LibraryWorker.libraryChanged) {

			lw = new LibraryWorker();
			lw.setPriority(Thread.MIN_PRIORITY);
			lw.progressListener = sw;
			sw.setProgressText("Saving songs...");
			sw.notifyStatus(new Integer(0), null);
			lw.mode = "save";
			lw.start();

			while (!lw.finished) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
		}
		sw.setVisible(false);
		lw = new LibraryWorker();
		// rebuildAlbums runs directly on this thread rather than as a started worker.
		lw.rebuildAlbums();
		listener.notifyStatus(LibraryWorker.removedCount + "", "end");
	}

	/**
	 * Any exception outside the per-file tag read, such as list returning null for an unreadable
	 * folder, ends only this folder; the caller's loop continues.
	 */
	private void scanFolder(String rootFolder) {
		String[] allFiles;
		ArrayList files = new ArrayList();
		File file;
		File entry;
		String fileName = "";
		try {

			file = new File(rootFolder);
			allFiles = file.list(new MediaFileFilter());
			double perSecond;
			Arrays.sort(allFiles);
			for (int i = 0; i < allFiles.length; i++) {

				if (!running)
					return;

				fileName = rootFolder + AppPaths.fileSeparator
						+ allFiles[i];
				// On Windows the whole path is lowercased, so paths stored in songs and cdg keys
				// are lowercase there.
				if (AppPaths.isWindows)
					fileName = fileName.toLowerCase();

				if (fileName.toLowerCase().endsWith(".cdg")) {
					cdgNames.put(fileName.substring(0, fileName.length() - 4),
							"");
				}

				entry = new File(fileName);
				if (entry.isDirectory()) {
					scanFolder(fileName);
				} else {
					// A status update goes out only when a file's index in the sorted listing is a
					// multiple of 20.
					if (i % 20 == 0) {
						perSecond = (double) scannedCount
								/ ((double) (System.currentTimeMillis() - startTime) / 1000d);
						String[] statusText = {
								stats.id3v1Count + "",
								stats.id3v23Count + "",
								stats.id3v24Count + "",
								stats.oggCount + "",
								stats.unreadableCount + "",
								rootFolder + "",
								addedCount + "",
								updatedCount + "",
								stats.embeddedImageCount + "",
								scannedCount + "",
								perSecond + "",
								karaokeCount + ""};

						listener.notifyStatus(statusText, null);
					}
					Song song;
					// A file whose tags can not be read is skipped; the rest of the folder is still
					// scanned.
					try {
						song = stats.readTrackInfo(entry);
					} catch (Exception ex) {
						System.out.println("Error reading tags of " + fileName + ": " + ex);
						continue;
					}
					if (song == null)
						continue;

					// If it has a karaoke graphics file also
					if (cdgNames
							.get(fileName.substring(0, fileName.length() - 4)) != null) {
						// The four-character cut fits three-letter extensions only: "a.flac"
						// becomes "a.f", which never matches a cdg key.
						karaokeCount++;
						song.hasCdg = true;
					}
					scannedCount++;
					// Songs are matched by path. A new one gets its key built before it is added,
					// and an existing one is marked checked.
					Song oldSong = LibraryWorker.getSong(song.path);
					// New song
					if (oldSong == null) {
						song.buildKey();
						LibraryWorker.addSong(song);
						addedCount++;
					}
					// Old song
					else {
						oldSong.checked = true;

						// Only a real difference copies the new tags, rebuilds the key and marks
						// the library for saving.
						if (!oldSong.album.equals(song.album)
								|| !oldSong.artist.equals(song.artist)
								|| !oldSong.title.equals(song.title)
								|| !oldSong.year.equals(song.year)
								|| !oldSong.genre.equals(song.genre)
								|| !oldSong.track.equals(song.track)
								|| oldSong.hasEmbeddedImage != song.hasEmbeddedImage
								|| oldSong.hasCdg != song.hasCdg) {
							oldSong.album = song.album;
							oldSong.artist = song.artist;
							oldSong.title = song.title;
							oldSong.year = song.year;
							oldSong.genre = song.genre;
							oldSong.track = song.track;
							oldSong.hasEmbeddedImage = song.hasEmbeddedImage;
							oldSong.hasCdg = song.hasCdg;
							oldSong.buildKey();
							LibraryWorker.libraryChanged = true;
							updatedCount++;
						}
					}
				}
			}
		} catch (Exception ey) {
			System.out.println("fileName:" + fileName);
			System.out.println("Error reading tag list:"
					+ stackTraceToString(ey));
		}
	}

	/**
	 * Wraps the trace in dashed lines; falls back to a fixed string if printing fails.
	 */
	private static String stackTraceToString(Exception exe) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exe.printStackTrace(pw);
			return "------\r\n" + sw.toString() + "------\r\n";
		} catch (Exception exee) {
		}
		return "bad stack2string";

	}

}
