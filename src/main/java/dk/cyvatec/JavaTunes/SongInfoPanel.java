/*
 * Shows the tags, time and format of one song as a vertical stack of labels. updateSongInfo sets
 * every tag label and then calls updateTimeAndFormat, which can also be called alone to refresh
 * the time line. A null song blanks all values but keeps the captions.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class SongInfoPanel extends JPanel {
	JLabel songLabel = new JLabel();
	JLabel artistLabel = new JLabel();
	JLabel albumLabel = new JLabel();
	JLabel yearLabel = new JLabel();
	JLabel genreLabel = new JLabel();
	JLabel timeLabel = new JLabel();
	JLabel formatLabel = new JLabel();
	JLabel trackLabel = new JLabel();
	JLabel fileLabel = new JLabel();

	public SongInfoPanel(boolean showFile) {
		setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Filling the labels before they are added lets the minimum size below come from captions
		// with empty values.
		updateSongInfo(null);
		add(artistLabel);
		add(albumLabel);
		add(songLabel);
		add(genreLabel);
		add(yearLabel);
		add(trackLabel);
		add(timeLabel);
		add(formatLabel);
		// The file label is added only with showFile, but updateSongInfo sets its text either way.
		if (showFile) {
			add(fileLabel);
		}
		setMinimumSize(getPreferredSize());
	}

	public final Insets getInsets() {
		return new Insets(7, 10, 7, 10);
	}

	private static String formatTime(int seconds) {
		// For example, 125 seconds gives 2 minutes and "5", padded to "2:05".
		int minutes = seconds / 60;
		String string;
		if ((string = "" + (seconds - minutes * 60)).length() == 1) {
			string = "0" + string;
		}
		return minutes + ":" + string;
	}

	public final void updateTimeAndFormat(Song song) {
		String time = "";
		String fmt = "";
		if (song != null) {
			// Player keeps the elapsed seconds in duration and the length in totalSeconds.
			time = formatTime(song.duration);
			// A length of zero or less shows the elapsed time alone.
			if (song.totalSeconds > 0) {
				time = time + " of " + formatTime(song.totalSeconds);
			}
			// Format 2 shows as Ogg Vorbis; every other format value shows as MP3.
			fmt = song.format() == 2 ? "Ogg Vorbis" : "MP3";
			if (song.comment.length() > 0) {
				fmt = fmt + " - " + song.comment;
			}
			// The rate is appended as its raw number only when it differs from 44100.
			if (song.sampleRate != 44100) {
				fmt = fmt + " - " + song.sampleRate + " khz";
			}
		}
		timeLabel.setText("Time: " + time);
		formatLabel.setText("Format: " + fmt);
	}

	public final void updateSongInfo(Song song) {
		String title = "";
		String artist = "";
		String album = "";
		String genre = "";
		String year = "";
		String track = "";
		String path = "";
		if (song != null) {
			title = song.title;
			artist = song.artist;
			album = song.album;
			genre = song.genre;
			year = song.year;
			track = song.track;
			path = song.path;
		}
		songLabel.setText("Song: " + title);
		artistLabel.setText("Artist: " + artist);
		albumLabel.setText("Album: " + album);
		yearLabel.setText("Year: " + year);
		genreLabel.setText("Genre: " + genre);
		trackLabel.setText("Track: " + track);
		fileLabel.setText("File: " + path);
		updateTimeAndFormat(song);
	}
}
