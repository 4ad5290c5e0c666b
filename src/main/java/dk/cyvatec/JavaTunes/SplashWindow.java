package dk.cyvatec.JavaTunes;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * A window with a progress bar that shows that the application is loading
 */
public final class SplashWindow extends JWindow implements PlaybackListener
{
	JProgressBar progressBar = new JProgressBar();
	public boolean done = false;
	
	public SplashWindow(String title)
	{
		this.getContentPane().add(progressBar);
		progressBar.setStringPainted(true);
		progressBar.setString(title);
		this.setSize(400, 40);
		ComponentUtil.centerWindow(this);
		if (AppPaths.javaVersion >= 15) {
			this.setAlwaysOnTop(true);
		}
	}
	
	public final void setProgressText(String text) {
		progressBar.setString(text);
	}

	/**
	 * Implementation of the interface method. The first argument carries the percentage
	 * done, which is shown on the progress bar; at 100 the window is marked done.
	 */
	public final void notifyStatus(Object percent, String type) {
		// percent must be an Integer, or the cast throws. type is ignored, and done turns
		// true only at exactly 100.
		Integer value = (Integer)percent;
		progressBar.setValue(value.intValue());
		if (value.intValue() == 100) {
			done = true;
		}
	}

}
