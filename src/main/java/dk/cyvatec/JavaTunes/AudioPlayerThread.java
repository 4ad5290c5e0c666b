package dk.cyvatec.JavaTunes;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Base for playback threads that write 16-bit PCM to a SourceDataLine.
 */
public abstract class AudioPlayerThread extends Thread {

	protected static int threadPriority = Thread.MIN_PRIORITY;
	protected boolean running = true;
	protected SourceDataLine line = null;
	/**
	 * Static, so all players share the last volume set.
	 */
	protected static double volume = 1.0d;
	protected boolean paused = false;
	protected PlaybackListener listener;

	/**
	 * Requires the line to be open.
	 */
	public final void togglePause() {
		paused = !paused;
		if (paused) {
			line.stop();
		} else {
			line.start();
		}
	}

	public final void setVolume(double volume) {
		this.volume = volume;
		if (line == null) {
			return;
		}
		FloatControl controller = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
		// Gain in dB is 20*log10(volume). For example, 0.5 gives about -6.02 dB and 1.0 gives 0
		// dB. Volume 0 gives minus infinity, so the gain stops at the control's minimum.
		float dB = (float) (Math.log(volume) / Math.log(10.0) * 20.0);
		controller.setValue(Math.max(dB, controller.getMinimum()));
	}

	public final int getPosition() {
		if (line != null) {
			return (int) (line.getMicrosecondPosition() / 1000);
		}
		return 0;
	}

	protected final void writeToLine(byte[] samples, int bytesPrepared) {
		line.write(samples, 0, bytesPrepared);
	}

	protected final void flushLine() {
		if (line != null) {
			line.flush();
		}
	}

	/**
	 * Closes the line. At a natural end, that is unless stopPlayback was called, the line plays out
	 * first and the listener is told "AudioEnded".
	 */
	protected final void endPlayback() {
		if (line != null) {
			if (running) {
				line.drain();
			}
			line.close();
		}
		if (running) {
			listener.notifyStatus(null, "AudioEnded");
		}
	}

	protected abstract String getCurrentMetadata();

	/**
	 * Only clears the flag; the thread ends when its loop checks running.
	 */
	public final void stopPlayback() {
		running = false;
	}

	protected final void initAudioLine(int channels, int sampleRate) {
		Log.log("channels: " + channels);
		Log.log("rate: " + sampleRate);
		try {
			AudioFormat audioFormat = new AudioFormat(sampleRate, 16, channels, true, false);
			DataLine.Info i = new DataLine.Info(SourceDataLine.class, audioFormat);
			int bufSize = Settings.getInt("SoundBuffer", 0);
			line = (SourceDataLine) AudioSystem.getLine(i);
			Log.log("bufferSize: " + bufSize);
			// A SoundBuffer setting of 0 or less keeps the line's default buffer size.
			if (bufSize > 0) {
				line.open(audioFormat, bufSize);
			} else {
				line.open(audioFormat);
			}
			setVolume(volume);
			line.start();
		} catch (Exception e) {
			// On failure the line can stay null.
			Log.log("initAudioLine: " + e);
			return;
		}
	}

}
