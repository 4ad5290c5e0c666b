/*
 * Stand-in for the CD+G karaoke player, which is outside code that no registry serves. It decodes
 * no graphics: it only tells its observers which .cdg file it was given, and when it stops.
 */
package plugins.karaoke.cdg;

import java.util.Observable;

public final class CdgPlayer extends Observable {

	private static final CdgPlayer instance = new CdgPlayer();

	/**
	 * The .cdg file to play.
	 */
	public String cdgPath;

	/**
	 * The player to report to; typed Object since its interface is not public.
	 */
	public Object listener;

	public static CdgPlayer getInstance() {
		return instance;
	}

	/**
	 * Tells the observers the .cdg path.
	 */
	public void startPlayback() {
		setChanged();
		notifyObservers(cdgPath);
	}

	/**
	 * Tells the observers that playing stopped, with a null argument.
	 */
	public void stopPlayback() {
		setChanged();
		notifyObservers(null);
	}
}
