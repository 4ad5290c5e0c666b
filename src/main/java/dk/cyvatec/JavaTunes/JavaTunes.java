/*
 * Starts the player when the single-instance listener starts. It then applies settings and fonts,
 * loads the library on a worker thread behind a splash window, and builds and shows the main
 * window. After that it drives the window with a one-second update loop forever. When listening
 * fails, it only forwards any command-line arguments with sendToRunningInstance and leaves main.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class JavaTunes {
	public static void main(String[] args) {
		new AppPaths();
		SingleInstanceServer server;
		if ((server = new SingleInstanceServer()).startListening()) {
			server.start();
			new Settings();
			new ImageResources();
            // Only the list, label and pane fonts follow the FontSize setting; menu fonts stay at
            // 12 points.
            int fontSize = Settings.getInt("FontSize", 12);
            Log.debugToFile = Settings.isEnabled("DebugToFile");
			FontUIResource baseFont = new FontUIResource("Dialog", Font.PLAIN, fontSize);
			FontUIResource menuFont = new FontUIResource("Dialog", Font.PLAIN, 12);
			UIManager.put("List.font", baseFont);
			UIManager.put("Label.font", baseFont);
			UIManager.put("Pane.font", baseFont);
			UIManager.put("Menu.font", menuFont);
			UIManager.put("MenuItem.font", menuFont);
			UIManager.put("CheckBoxMenuItem.font", menuFont);
			// Integer division: a size of 12 gives 12 + 4 = 16, and a size of 10 gives 10 + 3 =
			// 13.
			BasePanel.baseSize = fontSize + fontSize / 3;
			SplashWindow splash = new SplashWindow("Loading songs...");
			splash.setVisible(true);
			LibraryWorker worker = new LibraryWorker();
			worker.progressListener = splash;
			worker.mode = "load";
			worker.setPriority(Thread.MIN_PRIORITY);
			worker.start();
			long currentTimeMillis = System.currentTimeMillis();
			// The main thread polls every 75 ms until the splash's done flag is set; years, genres
			// and the static song lists are read only after that.
			while (!splash.done) {
				try {
					Thread.sleep(75L);
				} catch (Exception ex) {
				}
			}
			Object[] years = worker.getYears();
			Object[] genres = worker.getGenres();
			System.out.println(System.currentTimeMillis() - currentTimeMillis);
			splash.notifyStatus(new Integer(0), null);
			splash.setProgressText("Initializing");
			MainWindow mainWindow = MainWindow.getInstance();
			mainWindow.buildLayout();
			mainWindow.setSongs(LibraryWorker.songs, LibraryWorker.albums, LibraryWorker.karaokeSongs);
			mainWindow.refreshLibrary(genres, years);
			mainWindow.addListeners();
			mainWindow.setSize(800, 600);
			mainWindow.setIconImage(ImageResources.iconImage);
			// The extended state is changed only when the returned screen size is narrower than
			// 1000.
			if (ComponentUtil.centerWindow(mainWindow).width < 1000) {
				mainWindow.setExtendedState(mainWindow.getExtendedState() | Frame.MAXIMIZED_BOTH);
			}
			splash.notifyStatus(new Integer(100), null);
			mainWindow.setVisible(true);
			splash.setVisible(false);
			if (args.length > 0) {
				// Only the first argument is opened; any further ones are ignored here.
				mainWindow.loadPath(args[0], false);
			}
			// Never returns: an exception from periodicUpdate is logged and the one-second loop
			// resumes, so the forwarding below runs only when listening fails.
			while (true) {
				try {
					while (true) {
						Thread.sleep(1000L);
						mainWindow.periodicUpdate();
					}
				} catch (Exception ex2) {
					Log.log("Main: " + ex2);
				}
			}
		}
		if (args.length > 0) {
			SingleInstanceServer.sendToRunningInstance(args);
		}
	}
}
