package dk.cyvatec.JavaTunes;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

//minimized UI class for just the volume slider and title

public final class MinimizedWindow extends JDialog implements ActionListener, MouseListener, PlaybackListener {

    String helperClass = "JUtil";
    Icon playIcon = new ImageIcon(ClassLoader.getSystemResource("play.gif"));

    Icon pauseIcon = new ImageIcon(ClassLoader.getSystemResource("pause.gif"));
    JButton prevButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("prev.gif")));
    JButton playPauseButton = new JButton(playIcon);
    JButton nextButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("next.gif")));
    JButton restoreButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("restore.gif")));
    JLabel titleLabel = new JLabel();
    VolumeSlider volumeSlider = new VolumeSlider(this);
    MainWindow mainWindow;
    int width = 400;
    int height = 18;



    //contruct a ui based on parentwindow
    public MinimizedWindow(final MainWindow mainWindow, final boolean isPlaying) {
        super();
        new AppPaths();
        this.mainWindow = mainWindow;
        setSize(width, height);
        getContentPane().setLayout(null); //we want no layout ...

        prevButton.setBounds(0, 0, 19, height);
        playPauseButton.setBounds(19, 0, 19, height);
        nextButton.setBounds(38, 0, 19, height);
        titleLabel.setBounds(62, 0, (width - 57 - 10) - 19 - 19, height);
        volumeSlider.setBounds(width - 38, 0, 19, height);
        restoreButton.setBounds(width - 19, 0, 19, height);


        if (isPlaying) {
            playPauseButton.setIcon(pauseIcon);
        }

        getContentPane().add(prevButton);
        getContentPane().add(playPauseButton);
        getContentPane().add(nextButton);
        getContentPane().add(volumeSlider);

        getContentPane().add(restoreButton);
        getContentPane().add(titleLabel);

        volumeSlider.setVertical();

        //synchronize the volume between the slider in the main window and this
        volumeSlider.setVolume(mainWindow.player.getVolume()); //setup minimized volume


        prevButton.addActionListener(this);
        playPauseButton.addActionListener(this);
        nextButton.addActionListener(this);
        restoreButton.addActionListener(this);


        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2, 0);
        setTitle("JavaTunes Minimized");
        if (AppPaths.javaVersion > 13) {
            setUndecorated(true);
        } else {
            setSize(width + 8, height + 27);
        }
        addMouseListener(this);

        updateTitle();

    }

    @Override
    public final void notifyStatus(final Object volume, final String type) {
        mainWindow.setVolume(((Integer) volume).intValue());
    }

//we update title when changing song
    public final void updateTitle() {

        Song song = mainWindow.currentSong;

        if (song != null) {
            titleLabel.setText(song.displayText());
        }

        repaint();

    }

    private void extractHelperDll() {
        if (AppPaths.dllExtracted) {
            return;
        }
        AppPaths.dllExtracted = true;

        File f = new File(AppPaths.dllPath);

        if (f.exists()) {
            return;
        }

        InputStream ins = null; // Create an input stream to read from the jar file.
        FileOutputStream outs = null;
        boolean copied = false;
        try {
            int cnt = 0;
            ins = getClass().getResourceAsStream("/JUtil.dll");
            outs = new FileOutputStream(AppPaths.dllPath);
            byte[] buffer = new byte[4096];

            while ((cnt = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, cnt);
                Thread.sleep(5);
            }
            copied = true;


        } catch (Exception e) {
            Log.log("createDll Error: " + e);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (outs != null) {
                    outs.close();
                }
            } //we close the sources
            catch (Exception e) {
            }
            // A copy that failed partway is removed, so the next run extracts it again.
            if (!copied) {
                f.delete();
            }
        }
    }

    private int findWindowHandle() {

        int hwnd = 0;
        try {
            //the helper class is loaded by reflection


            Class[] sig = new Class[]{String.class};
            Class classObject = Class.forName(helperClass);
            Object helper = classObject.newInstance(); //load dll  ..make object
            Method method = helper.getClass().getMethod("getHwnd", sig);  //get method

            Object[] arg = new Object[1];
            arg[0] = "JavaTunes Minimized"; //set dll to work on the right window
            hwnd = ((Integer) method.invoke(helper, arg)).intValue(); //call method with argument


        } catch (Exception e) {
            Log.log("setOnTop : " + e);
        }

        return hwnd;
    }

//find the window handle and use that for setting always on top!

    public final void applyAlwaysOnTop() {

        try {

            if (AppPaths.javaVersion >= 15) //we are on java 5 or greater
            {
                setAlwaysOnTop(true);
            } else {
                //on other platforms than windows no ontop for now
                if (!AppPaths.isWindows) {
                    return;
                }

                setOnTopNative();
            }

        } catch (Exception e) {
            Log.log("setOnTop : " + e);
        }

    }

    private void setOnTopNative() {
        extractHelperDll();

        try {
            //the helper class is loaded by reflection
            Class[] sig = new Class[]{int.class, boolean.class};

            Class classObject = Class.forName(helperClass);
            Object helper = classObject.newInstance(); //load dll  ..make object
            Method method = helper.getClass().getMethod("setWindowAlwaysOnTop", sig);
            Object[] arg = new Object[2];
            arg[0] = new Integer(findWindowHandle()); //set dll to work on th e right window
            arg[1] = new Boolean(true); //value

            method.invoke(helper, arg);

        } catch (Exception e) {
            System.out.println("setOnTopNative : " + e);
        }

    }

//if we clicked on ui

    @Override
    public final void mouseClicked(final MouseEvent e) {
        if (e.getClickCount() > 1) {
            mainWindow.volumeSlider.setVolume(mainWindow.player.getVolume()); //sync with current volume
            mainWindow.setVisible(true);
            this.dispose();
        }
    }

    @Override
    public final void mouseEntered(final MouseEvent e) {
    }

    @Override
    public final void mouseExited(final MouseEvent e) {
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
    }

    @Override
    public final void actionPerformed(final ActionEvent ev) {
        if (ev.getSource() == prevButton) {
            playPauseButton.setIcon(pauseIcon);
            mainWindow.playPrevious();
        } else if (ev.getSource() == restoreButton) {
            mainWindow.setVisible(true);
            dispose();
        } else if (ev.getSource() == playPauseButton) {
            playPauseButton.setIcon(((mainWindow.togglePlay()) ? pauseIcon : playIcon));
        } else if (ev.getSource() == nextButton) {
            playPauseButton.setIcon(pauseIcon);
            mainWindow.playNext();
        }

    }
}
