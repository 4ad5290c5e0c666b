/*
 * Decodes Ogg Vorbis into 16-bit little-endian PCM for the sound line. The constructor feeds pages
 * through syncState and streamState until three header packets have filled info. From these it
 * stores the rate and length on the song. Pages read past the headers stay buffered in these
 * shared objects, and run goes on from them. Run decodes each packet, converts the floats to
 * interleaved bytes, and writes them to the line. It stops on stop, end of input or an
 * end-of-stream page, then closes the input and calls endPlayback.
 */
package dk.cyvatec.JavaTunes;

import java.io.InputStream;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Plays an Ogg Vorbis stream, decoded with JOrbis. The three Vorbis headers are read when it is
 * made, so a stream that is not Vorbis fails there.
 */
final class OggPlayer extends AudioPlayerThread {

	private InputStream in;
	private SyncState syncState = new SyncState();
	private StreamState streamState = new StreamState();
	private Page page = new Page();
	private Packet packet = new Packet();
	private Info info = new Info();
	private Comment comment = new Comment();

	public OggPlayer(InputStream in, Song song, PlaybackListener listener) throws Exception {
		this.in = in;
		this.listener = listener;
		syncState.init();
		info.init();
		comment.init();
		int headers = 0;
		while (headers < 3) {
			if (syncState.pageout(page) != 1) {
				if (!readMore()) {
					throw new Exception("No Vorbis headers");
				}
				continue;
			}
			if (headers == 0) {
				streamState.init(page.serialno());
			}
			streamState.pagein(page);
			// The count check keeps any audio packet that follows the third header in streamState
			// for run.
			while (headers < 3 && streamState.packetout(packet) == 1) {
				if (info.synthesis_headerin(comment, packet) < 0) {
					throw new Exception("Not Vorbis");
				}
				headers++;
			}
		}
		song.sampleRate = info.rate;
		// score holds the granule count of the last page, that is the length in samples.
		if (song.score > 0) {
			// Integer division: 441000 samples at 44100 Hz give 10 seconds, and 66150 give 1. A
			// score of zero or less leaves totalSeconds as it was.
			song.totalSeconds = song.score / info.rate;
		}
	}

	/**
	 * Asks SyncState for 4096 bytes of room and fills it from the stream. It returns false at end
	 * of input, which ends the header search or playback.
	 */
	private boolean readMore() throws Exception {
		int index = syncState.buffer(4096);
		int bytes = in.read(syncState.data, index, 4096);
		if (bytes <= 0) {
			return false;
		}
		syncState.wrote(bytes);
		return true;
	}

	public final void run() {
		try {
			DspState dspState = new DspState();
			Block block = new Block(dspState);
			dspState.synthesis_init(info);
			block.init(dspState);
			initAudioLine(info.channels, info.rate);
			if (line == null) {
				// Without a sound line the song ends as if stopped.
				running = false;
			}
			float[][][] pcm = new float[1][][];
			int[] index = new int[info.channels];
			// 4096 samples per channel at two bytes each, the same cap that count applies below.
			byte[] bytes = new byte[8192 * info.channels];
			boolean more = true;
			while (running && more) {
				if (syncState.pageout(page) != 1) {
					more = readMore();
					continue;
				}
				streamState.pagein(page);
				while (running && streamState.packetout(packet) == 1) {
					if (block.synthesis(packet) == 0) {
						dspState.synthesis_blockin(block);
					}
					int samples;
					while (running && (samples = dspState.synthesis_pcmout(pcm, index)) > 0) {
						int count = Math.min(samples, 4096);
						for (int c = 0; c < info.channels; c++) {
							for (int i = 0; i < count; i++) {
								// Scales a float in -1 to 1 to a short, clamping overshoot: 1.2
								// gives 39320, which becomes 32767.
								int value = (int) (pcm[0][c][index[c] + i] * 32767);
								value = Math.max(-32768, Math.min(32767, value));
								// Interleaved frames, low byte first: in stereo, sample 1 of
								// channel 1 starts at byte (1*2+1)*2 = 6.
								int at = (i * info.channels + c) * 2;
								bytes[at] = (byte) value;
								bytes[at + 1] = (byte) (value >> 8);
							}
						}
						// A stopped line would block the write, so a paused player waits here.
						while (paused && running) {
							Thread.sleep(100);
						}
						if (running) {
							writeToLine(bytes, count * info.channels * 2);
						}
						// Marks only count samples as used, so any rest above 4096 comes back on
						// the next pcmout.
						dspState.synthesis_read(count);
					}
				}
				if (page.eos() != 0) {
					more = false;
				}
			}
		} catch (Exception e) {
			Log.log("OggPlayer: " + e);
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		endPlayback();
	}

	protected final String getCurrentMetadata() {
		return null;
	}
}
