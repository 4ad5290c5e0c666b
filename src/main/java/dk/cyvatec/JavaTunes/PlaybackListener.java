/*
 * Receives playback status text, such as "AudioEnded" when a track finishes.
 */
package dk.cyvatec.JavaTunes;

interface PlaybackListener {

	public void notifyStatus(Object o, String text);

}
