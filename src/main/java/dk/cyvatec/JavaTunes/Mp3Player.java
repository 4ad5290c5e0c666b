package dk.cyvatec.JavaTunes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Plays an MP3 file or http:// stream, decoded frame by frame with JLayer.
 */
final class Mp3Player extends AudioPlayerThread {

	/**
	 * The song's length, from the first frame header and the stream's length.
	 */
	public int totalSeconds;
	private Bitstream bitstream;
	private Decoder decoder = new Decoder();
	private Header header;

	/**
	 * Throws when the file or stream can not be opened or holds no MPEG frame.
	 */
	public Mp3Player(PlaybackListener listener, String path) throws Exception {
		this.listener = listener;
		InputStream in;
		int length;
		if (Song.isHttpUrl(path)) {
			RemoteStreams remote = new RemoteStreams();
			in = remote.openRemoteStream(path, null);
			length = remote.contentLength;
		} else {
			in = new FileInputStream(path);
			length = (int) new File(path).length();
		}
		if (in == null) {
			throw new Exception("Can not open " + path);
		}
		bitstream = new Bitstream(new BufferedInputStream(in));
		header = bitstream.readFrame();
		if (header == null) {
			bitstream.close();
			throw new Exception("No MPEG frame in " + path);
		}
		// header_pos is where the first frame starts, after any ID3v2 tag.
		totalSeconds = Math.max(0, (int) (header.total_ms(length - bitstream.header_pos()) / 1000));
	}

	public final void run() {
		try {
			while (running && header != null) {
				SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				if (line == null) {
					initAudioLine(decoder.getOutputChannels(), decoder.getOutputFrequency());
				}
				// Without a sound line the song ends as if stopped, rather than racing through the
				// queue.
				if (line == null) {
					running = false;
				}
				short[] samples = output.getBuffer();
				int count = output.getBufferLength();
				byte[] bytes = new byte[count * 2];
				for (int i = 0; i < count; i++) {
					bytes[i * 2] = (byte) samples[i];
					bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
				}
				// A stopped line would block the write, so a paused player waits here instead.
				while (paused && running) {
					Thread.sleep(100);
				}
				if (running) {
					writeToLine(bytes, bytes.length);
				}
				bitstream.closeFrame();
				header = bitstream.readFrame();
			}
		} catch (Exception e) {
			Log.log("Mp3Player: " + e);
		}
		try {
			bitstream.close();
		} catch (Exception e) {
		}
		endPlayback();
	}

	protected final String getCurrentMetadata() {
		Header current = header;
		return current == null ? null : current.bitrate() / 1000 + " kbps";
	}
}
