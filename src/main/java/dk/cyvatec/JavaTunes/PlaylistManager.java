package dk.cyvatec.JavaTunes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the playlists: first the virtual one over the whole library, then the custom ones, one
 * file each in the data dir's playlists folder.
 */
final class PlaylistManager {

	public static String playlistDir = "playlists";

	/**
	 * True when custom playlists exist; MainWindow then shows the Playlists menu.
	 */
	public static boolean listChanged = false;

	public ArrayList playlists = new ArrayList();

	/**
	 * The library's playlist is there from the start, since the menu is built before the songs are
	 * set.
	 */
	public PlaylistManager() {
		playlists.add(new Playlist("Library"));
		String[] files = new File(AppPaths.dataDir + playlistDir).list();
		listChanged = files != null && files.length > 0;
	}

	public final Playlist setGlobalPlaylist(ArrayList songs) {
		Playlist global = (Playlist) playlists.get(0);
		global.songs = songs;
		return global;
	}

	public final void loadPlaylists() {
		String[] files = new File(AppPaths.dataDir + playlistDir).list();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i];
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			playlists.add(new Playlist(name, playlistDir + AppPaths.fileSeparator + files[i]));
		}
	}

	public final Playlist findPlaylist(String name) {
		for (int i = 0; i < playlists.size(); i++) {
			if (((Playlist) playlists.get(i)).name.equals(name)) {
				return (Playlist) playlists.get(i);
			}
		}
		return null;
	}

	public final boolean hasUnsavedChanges() {
		for (int i = 1; i < playlists.size(); i++) {
			if (((Playlist) playlists.get(i)).modified) {
				return true;
			}
		}
		return false;
	}

	public final void savePlaylists() {
		for (int i = 1; i < playlists.size(); i++) {
			((Playlist) playlists.get(i)).save();
		}
	}
}
