/*
 * Plays one track at a time through a single shared instance. It picks an Ogg or MP3 playback
 * thread by the song's format, and starts a CDG karaoke player when a matching .cdg file lies
 * beside the track. Status messages from both players pass through notifyStatus, which clears
 * playing and forwards them to the listener given to the latest play call. Volume is kept as a
 * fraction from 0 to 1 and is applied to each new thread before it starts.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.InputStream;

import plugins.karaoke.cdg.CdgPlayer;

public final class Player implements PlaybackListener {

	private static final Player instance = new Player();
	private PlaybackListener listener;
	private double volume = 1.0;
	private AudioPlayerThread audioThread;
	private CdgPlayer karaokePlayer;

	public boolean playing = false, paused = false;
	boolean oggMode = false;
	public Song currentTrack;
	public String currentPath;

	public static Player getInstance() {
		return instance;
	}

	protected Player() {
	}

	public synchronized boolean play(PlaybackListener listener, Song newTrack, boolean doEdits) {
		Log.log("Play: " + newTrack);
		newTrack.duration = 0;
		this.listener = listener;
		// stop takes the same lock, which Java monitors allow, and ends the previous thread and
		// karaoke before any new state is set.
		stop();
		playing = true;

		stopKaraoke();
		this.currentTrack = newTrack;
		currentPath = newTrack.path;

		oggMode = newTrack.format() == 2;
		if (oggMode) {
			if (!playOgg(newTrack)) {
				playing = false;
				return false;
			}
		} else {
			if (!playMp3()) {
				playing = false;
				return false;
			}
		}
		audioThread.setVolume(volume);
		audioThread.start();
		startKaraoke();
		return true;
	}

	public final boolean hasKaraoke() {
		return karaokePlayer != null;
	}

	private void stopKaraoke() {
		if (karaokePlayer != null) {
			karaokePlayer.stopPlayback();
		}
		karaokePlayer = null;
	}

	private void startKaraoke() {
		try {
			// Swaps the last four characters for .cdg, so /music/song.mp3 looks for
			// /music/song.cdg.
			String karFile = currentPath.substring(0, currentPath.length() - 4) + ".cdg";
			if (fileExists(karFile)) {
				karaokePlayer = CdgPlayer.getInstance();
				karaokePlayer.cdgPath = karFile;
				karaokePlayer.listener = this;
				karaokePlayer.startPlayback();
			}
		} catch (Exception e) {
			Log.log("startKaraoke : " + e);
		}
	}

	public final void updateTrackPosition() {
		int duration = refreshPosition();
		if (duration > 0 && currentTrack != null) {
			currentTrack.duration = duration;
		}
	}

	public final int getPosition() {
		if (playing && audioThread != null)
			return audioThread.getPosition();
		return 0;
	}

	private int refreshPosition() {
		if (playing && audioThread != null) {
			String meta = audioThread.getCurrentMetadata();
			if (meta != null)
				currentTrack.comment = meta;
			// Milliseconds divided by 1000 give whole seconds, the unit stored in the track's
			// duration.
			return audioThread.getPosition() / 1000;
		}
		return 0;
	}

	public final synchronized void stop() {
		paused = false;
		stopKaraoke();
		if (audioThread != null) {
			audioThread.stopPlayback();
			// The old thread is only told to stop; it is dropped here without waiting for it to
			// end.
			audioThread = null;
		}
		playing = false;
	}

	private boolean playOgg(Song song) {
		try {
			AudioLengthReader reader = new AudioLengthReader();
			InputStream in = reader.openStream(song);
			if (in == null) {
				return false;
			}
			song.skips = (int) reader.length;
			song.score = reader.granuleCount;
			audioThread = new OggPlayer(in, song, this);
		} catch (Exception e) {
			Log.log("Error playOgg : " + e);
			return false;
		}
		return true;
	}

	private boolean playMp3() {
		try {
			Mp3Player t = new Mp3Player(this, currentPath);
			// MP3 specific song info
			currentTrack.totalSeconds = t.totalSeconds;
			audioThread = t;
		} catch (Exception e) {
			Log.log("Error playMp3 : " + e);
			return false;
		}
		return true;
	}

	public final void togglePause() {
		if (audioThread != null) {
			paused = !paused;
			audioThread.togglePause();
		}
	}

	private static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public final int getVolume() {
		return (int) (volume * 100);
	}

	public final void setVolume(int volume) {
		// Percent to fraction: 50 gives 0.5, and getVolume turns it back into 50.
		this.volume = ((double) volume) / 100;
		if (playing && audioThread != null) {
			audioThread.setVolume(this.volume);
		}
	}

	public final void notifyStatus(Object src, String s) {
		playing = false;
		if (listener != null) {
			listener.notifyStatus(src, s);
		}
	}

}
