/*
 * Runs the player's main Swing window as a singleton. It holds the library tabs (songs, albums, an
 * optional karaoke tab and statistics), the play queue, the year, genre and search filters, the
 * info and cover panels, and the menus. One `actionPerformed` handles every button, combo and menu
 * item. Playback always moves through `playIndex`, which takes the head of `queueModel`, settles
 * the outgoing song into statistics, scrobbling, history and the previous stack, and then starts
 * the new song. The call order matters: the constructor only creates components, then
 * `buildLayout` and `addListeners` wire them, `setSongs` must run before `refreshLibrary` or
 * `updateTitle`, and `periodicUpdate` must be called repeatedly for the idle filter reset and the
 * cover revert to happen.
 */
package dk.cyvatec.JavaTunes;

import java.awt.AWTEvent;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import plugins.karaoke.cdg.CdgPlayer;
import plugins.karaoke.cdg.KaraokePanel;

/**
 * Serves as its own listener for every event type: actions from buttons, combos and menu items,
 * tab changes, search-field edits, and `notifyStatus` callbacks from playback.
 */
final class MainWindow extends JFrame implements ActionListener, ChangeListener,
        DocumentListener, PlaybackListener {
    /**
     * A stack of songs that have left playback. `playIndex` pushes onto the end when `keepHistory`
     * is true, and `playPrevious` pops from the end.
     */
    private ArrayList previousSongs;


    /**
     * The instance is created eagerly when the class loads. Layout, listeners and library data are
     * added later through `buildLayout`, `addListeners` and `setSongs`.
     */
    private static final MainWindow instance = new MainWindow();

    /**
     * The fraction of a track that must be played before it counts in statistics. `buildLayout`
     * sets it from the StatisticThreshold percentage divided by 100, so the default 75 gives 0.75.
     * Until then it is 0.0, and any positive played duration would count.
     */
    private double statisticThreshold;


    public Player player;
    /**
     * Shows the song that is playing. `playIndex` updates it, and `periodicUpdate` refreshes its
     * time display.
     */
    SongInfoPanel infoPanel;
    /**
     * Shows the row last selected in a library tab, as set by `updateCurrentSong`.
     */
    SongInfoPanel trackInfoPanel;
    CoverPanel albumCoverPanel;
    KaraokePanel karaokePanel;
    private JButton previousButton;
    private JButton playPauseButton;
    private JButton nextButton;
    private JButton removeButton;
    private JButton addButton;
    private JComboBox yearFilter;
    private JComboBox genreFilter;
    JTextField searchField;
    public JSplitPane splitPane;
    JTabbedPane tabbedPane;
    public VolumeSlider volumeSlider;
    JMenuBar menuBar;
    JMenu fileMenu;
    JMenu functionsMenu;
    JMenu playlistsMenu;
    JMenu historyMenu;
    JMenu aboutMenu;
    JMenuItem addSelectedItem;
    JMenuItem removeSelectedItem;
    JMenuItem administratePlaylistsItem;
    JMenuItem loadSongsItem;
    JMenuItem reloadLastLocationItem;
    JCheckBoxMenuItem lockItem;
    JCheckBoxMenuItem lockWindowsItem;
    JMenuItem minimizeItem;
    JMenuItem playSimilarItem;
    JMenuItem clearSimilarItem;
    JMenuItem findDuplicatesItem;
    JMenuItem exceptionListItem;
    JMenuItem optionsItem;
    JMenuItem aboutItem;
    /**
     * `allSongsModel` holds either the whole of `currentSongs` or the filtered subset built by
     * `filterSongs`.
     */
    ArrayListModel allSongsModel;
    ArrayListModel karaokeSongsModel;
    ArrayListModel albumsModel;
    ArrayListModel queueModel;
    ArrayListModel statisticsModel;
    public LibraryList songList;
    public LibraryList karaokeList;
    private SongList albumList;
    private DeletableList queueList;
    private SongList statisticsList;
    private JScrollPane songScrollPane;
    private JScrollPane albumScrollPane;
    private JScrollPane karaokeScrollPane;
    private JScrollPane queueScrollPane;
    private JScrollPane statisticsScrollPane;
    /**
     * The playlist whose songs are shown in the Songs tab. `selectPlaylist` and
     * `removeSelectedSongs` dereference it, so `setSongs` must have set it first.
     */
    Playlist currentPlaylist;
    /**
     * The Songs-tab selection saved when a search starts. -1 means nothing is saved; `applySearch`
     * fills it on the first keystroke and restores it once the search text is empty again.
     */
    int savedSelectionIndex;
    /**
     * The songs of `currentPlaylist`, which is the source list that `filterSongs` filters.
     */
    public ArrayList currentSongs;
    public ArrayList karaokeSongs;
    public ArrayList albums;
    PlaylistManager playlistManager;
    /**
     * Kept index-aligned with the items of `historyMenu`: `addToHistory` appends to both and drops
     * entry 0 from both at 20 entries, and `removeHistoryItem` removes the same index from both.
     */
    private Vector historySongs;

    // filtering and update
    private Object[] genreNames;
    /**
     * Used as a set: keys are lowercased excluded genre names and values are empty strings. It is
     * handed to `SimilarSongFinder.pickSong` when a random song is chosen.
     */
    private Hashtable exceptGenres;
    /**
     * True while `allSongsModel` shows a subset. `removeSelectedSongs` then removes songs by value
     * rather than by row index.
     */
    private boolean filtered;
    /**
     * Set to the current time by the AWT listener installed in `buildLayout` on every key or
     * mouse-motion event. `periodicUpdate` measures idleness from it.
     */
    long lastActivityTime;
    /**
     * The time a selected row's cover was put on screen. `periodicUpdate` reverts to the playing
     * track 10 s later and then sets it to 0.
     */
    private long albumCoverShownTime;
    private Song lastSelectedSong;
    public Song currentSong;
    /**
     * A re-entrancy guard. While it is true, `actionPerformed` returns at once, so combo events
     * fired by programmatic `setSelectedIndex` calls during filter updates are ignored.
     */
    private boolean updatingFilter;
    /**
     * Stays null until the Minimize item is used. `playIndex` then keeps its title in step with
     * the playing song.
     */
    private MinimizedWindow minimizedWindow;

    /**
     * Only builds the components and models; nothing is laid out or wired here. The constructor is
     * private, so `getInstance` is the only way to reach the window.
     */
    private MainWindow() {
        previousSongs = new ArrayList();


        player = Player.getInstance();
        infoPanel = new SongInfoPanel( false );
        trackInfoPanel = new SongInfoPanel( false );
        albumCoverPanel = new CoverPanel(this);
        karaokePanel = new KaraokePanel( false );
        previousButton = new JButton("<<");
        playPauseButton = new JButton(">");
        nextButton = new JButton(">>");
        removeButton = new JButton("Remove");
        addButton = new JButton("Add");
        yearFilter = new JComboBox();
        genreFilter = new JComboBox();
        searchField = new JTextField();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        tabbedPane = new JTabbedPane();
        volumeSlider = new VolumeSlider(this);

        menuBar = new JMenuBar();
        fileMenu = new JMenu("File");
        functionsMenu = new JMenu("Functions");
        playlistsMenu = new JMenu("Playlists");
        historyMenu = new JMenu("History");
        aboutMenu = new JMenu("About");
        addSelectedItem = new JMenuItem( "Add selected songs" );
        removeSelectedItem = new JMenuItem( "Remove selected songs" );
        administratePlaylistsItem = new JMenuItem("Administrate playlists");
        loadSongsItem = new JMenuItem( "Load Songs ..." );
        reloadLastLocationItem = new JMenuItem( "Reload Last Location ...");
        lockItem = new JCheckBoxMenuItem( "Lock" );
        lockWindowsItem = new JCheckBoxMenuItem( "Lock Windows" );
        minimizeItem = new JMenuItem( "Minimize" );
        playSimilarItem = new JMenuItem("Play Similar");
        clearSimilarItem = new JMenuItem("Clear Similar");
        findDuplicatesItem = new JMenuItem("Find Duplicates ...");
        exceptionListItem = new JMenuItem("Exception List ...");
        optionsItem = new JMenuItem("Options ...");
        aboutItem = new JMenuItem( "About" );

        allSongsModel = new ArrayListModel();
        karaokeSongsModel = new ArrayListModel();
        albumsModel = new ArrayListModel();
        queueModel = new ArrayListModel();
        statisticsModel = new ArrayListModel();
        songList = new LibraryList(this, allSongsModel);
        karaokeList = new LibraryList(this, karaokeSongsModel);
        albumList = new SongList(this, albumsModel);
        queueList = new DeletableList(this, queueModel);
        statisticsList = new SongList(this, statisticsModel);
        songScrollPane = new JScrollPane(songList);
        albumScrollPane = new JScrollPane(albumList);
        karaokeScrollPane = new JScrollPane(karaokeList);
        queueScrollPane = new JScrollPane(queueList);
        statisticsScrollPane = new JScrollPane(statisticsList);
        currentPlaylist = null;
        savedSelectionIndex = -1;
        playlistManager = new PlaylistManager();
        historySongs = new Vector();



        exceptGenres = new Hashtable();
        filtered = false;
        lastActivityTime = 0L;
        albumCoverShownTime = 0L;
        lastSelectedSong = null;
        currentSong = null;
        updatingFilter = false;
        minimizedWindow = null;
    }

    public static MainWindow getInstance() {
        return instance;
    }

    /**
     * Refreshes the playing position, clears any active filter after 30 s without key or
     * mouse-motion activity, and puts the playing track back on the cover panel.
     */
    public final void periodicUpdate() {
        if (player.playing) {
            player.updateTrackPosition();
            infoPanel.updateTimeAndFormat(currentSong);
        }
        // Combo index 0 is the "no filter" entry, as the `yearFilter` and `genreFilter` branches
        // of `actionPerformed` treat it. Example: the last key press was at t=0, the search text
        // is "ab" and this runs at t=31000; 31000 > 30000, so all three filters are cleared.
        if (System.currentTimeMillis() - lastActivityTime > 30000L
            && (searchField.getText().length() > 0
                ||  yearFilter.getSelectedIndex() > 0
                ||  genreFilter.getSelectedIndex() > 0)) {
            // Clearing non-empty text fires `removeUpdate`, which already runs `applySearch`. The
            // `filterSongs` call below then shows the unfiltered list again and selects the Songs
            // tab.
            searchField.setText("");
            yearFilter.setSelectedIndex(0);
            genreFilter.setSelectedIndex(0);
            filterSongs("", "", "");
            songList.requestFocus();
        }
        // When `albumCoverShownTime` is reset to 0, the elapsed time is always more than 10 s.
        // Every later call therefore re-shows the playing track until `updateCurrentSong` sets a
        // new timestamp.
        if (Settings.isEnabled("ShowAlbumCover")
            && System.currentTimeMillis() - albumCoverShownTime > 10000L) {
            Song song = player.currentTrack;
            albumCoverPanel.setTrack(song);
            albumCoverShownTime = 0L;
        }
    }

    public final void setVolume(int volume) {
        player.setVolume(volume);
    }

    /**
     * The ">" label it sets is what `togglePlay` reads as "nothing is playing".
     */
    private void stopPlayback() {
        player.stop();
        infoPanel.updateSongInfo(null);
        playPauseButton.setText(">");
    }

    /**
     * Records the play through a new `StatisticsTracker`, then fires an interval change over the
     * whole statistics model so that the list redraws.
     */
    private void recordPlay(Song song) {
        if ( song != null) {
            StatisticsTracker tracker = new StatisticsTracker();
            tracker.record(song);
            statisticsModel.fireIntervalAdded(0, statisticsModel.getSize());
        }
    }

    /**
     * `playIndex` calls this for the song being replaced, whether it ran to its end or was
     * skipped. `duration` is the played time in seconds, as its use for `offsetMillis` shows.
     */
    private void onSongEnded(Song song) {
        // Only non-remote songs are counted. With the default threshold 0.75 and totalSeconds 200,
        // duration must exceed 150.
        if (!song.isRemote()
            && song.duration > song.totalSeconds * statisticThreshold) {
            recordPlay(song);
        }
        // Submits only when totalSeconds is at least 30 and duration exceeds 240 or half of
        // totalSeconds. For example, totalSeconds 300 passes with duration 160 (more than 150).
        if (song.totalSeconds >= 30
            && (song.duration > 240
                || song.duration > song.totalSeconds * 0.5D)) {
            // The total length is sent as text in seconds. The offset is the played seconds times
            // 1000; for example, 160 s played gives 160000.
            ScrobbleSubmitter submitter = new ScrobbleSubmitter();
            submitter.title = song.title;
            submitter.album = song.album;
            submitter.artist = song.artist;
            submitter.duration = song.totalSeconds + "";
            submitter.offsetMillis = song.duration * 1000L;
            submitter.start();
        }
    }

    /**
     * Plays the head of the queue. attempts counts failed starts: each failure retries the next
     * entry recursively, and the call gives up once attempts exceeds 10, so there are at most 11
     * tries. keepHistory decides whether the finished song goes into history and the "previous"
     * stack.
     */
    private void playIndex(int attempts, boolean fromManualAction,
                           boolean keepHistory) {
        // Once more than 10 tries are used up, only the button is reset. Entries consumed by the
        // failed tries are not put back.
        if (attempts <= 10) {
            int queueSize = queueModel.getSize();
            // In random mode, an empty queue first receives one pick. The size is read again
            // afterwards, so playback stops only if `pickRandomSong` added nothing.
            if (Settings.isEnabled("PlayRandom")) {
                if (queueSize == 0) {
                    pickRandomSong();
                }
                queueSize = queueModel.getSize();
            }
            // The outgoing song is settled before anything new starts. A song whose start failed
            // is never settled, because `currentSong` is nulled on failure.
            if (currentSong != null) {
                onSongEnded(currentSong);
                if (keepHistory) {
                    addToHistory(currentSong);
                    previousSongs.add(currentSong);
                    if (previousSongs.size() > 0) {
                        previousButton.setEnabled(true);
                    }
                }
                currentSong = null;
            }
            if (queueSize > 0) {
                Object obj = queueModel.getElementAt(0);
                // An album keeps its single queue slot while it still has tracks. Each call takes
                // the next track, and the slot is removed only when the last track is taken, so a
                // three-track album takes three calls.
                if (obj instanceof Album) {
                    Album album = (Album) obj;
                    currentSong = album.nextTrack();
                    if (!album.hasNext()) {
                        queueModel.removeItemAt(0);
                    }
                    queueList.repaint();
                } else {
                    // A plain song entry leaves the queue at once.
                    currentSong = (Song) obj;
                    queueList.clearSelection();
                    queueModel.removeItemAt(0);
                }
                // The third argument is true only for the automatic advance triggered by
                // "AudioEnded" in `notifyStatus`. Manual play, next and previous pass false.
                if (player.play(this, currentSong, !fromManualAction)) {
                    // The karaoke panel and the cover panel share the right side; only one of them
                    // is made visible for each song.
                    if (player.hasKaraoke()) {
                        showKaraokePanel();
                    } else {
                        showAlbumCoverPanel();
                    }
                    if (minimizedWindow != null) {
                        minimizedWindow.updateTitle();
                    }
                    infoPanel.updateSongInfo(currentSong);
                    if (Settings.isEnabled("ShowAlbumCover")) {
                        albumCoverPanel.setTrack(currentSong);
                    }
                    playPauseButton.setText("| |");
                } else {
                    // After a failed start, the next entry is tried. `keepHistory` is false
                    // because no song is current any more.
                    currentSong = null;
                    ++attempts;
                    playIndex(attempts, fromManualAction, false);
                }
            } else {
                playPauseButton.setText(">");
                stopPlayback();
            }
        } else {
            playPauseButton.setText(">");
        }
    }

    /**
     * `togglePause` flips `player.paused`; the label shows ">" when paused and "| |" while
     * playing.
     */
    private void updatePlayButton() {
        player.togglePause();
        playPauseButton.setText(player.paused ? ">" : "| |");
    }

    /**
     * Picks from the playing song and `exceptGenres`. A null result leaves the queue as it was.
     */
    private void pickRandomSong() {
        Song song = SimilarSongFinder.pickSong(currentSong, exceptGenres);
        if (song != null) {
            queueModel.addItem(song);
        }
    }

    /**
     * A missing ExceptGenres setting leaves the current table untouched. Otherwise the table is
     * replaced by the parsed names, lowercased.
     */
    private void loadExceptGenres() {
        String s = Settings.getString("ExceptGenres");
        if (s == null) {
            return;
        }
        String[] names = QuoteUtil.parseQuoted(s);
        exceptGenres.clear();
        for (int i = 0; i < names.length; i++) {
            exceptGenres.put(names[i].toLowerCase(), "");
        }
    }

    /**
     * Switching playlists first saves the old playlist's selection and scroll offset, then
     * restores the new one's. Clearing the search text and combos first keeps filters from one
     * playlist carrying over to the next.
     */
    private void selectPlaylist(Playlist playlist) {
        if (currentPlaylist != playlist) {
            searchField.setText("");
            yearFilter.setSelectedIndex(0);
            genreFilter.setSelectedIndex(0);
            // This must happen before `currentPlaylist` is reassigned below, or the state would be
            // stored on the new playlist.
            currentPlaylist.songIndices = songList.getSelectedIndices();
            currentPlaylist.position = songScrollPane.getViewport()
                                           .getViewPosition().y;
            currentSongs = playlist.getSongs();
            currentPlaylist = playlist;
            filterSongs("", "", "");
            if (currentPlaylist.songIndices != null) {
                songList.setSelectedIndices(currentPlaylist.songIndices);
            }
            songScrollPane.getViewport().setViewPosition(
                new Point(0, currentPlaylist.position));
        }
    }

    /**
     * Only one filter applies, in priority order: genre filter, then year filter, then search
     * text. The result replaces the Songs tab model, and the Songs tab is selected.
     */
    private void filterSongs(String yearFilter, String genreFilter, String searchFilter) {
        ArrayList list = new ArrayList();
        // The Songs tab is selected first so that the result is visible.
        tabbedPane.setSelectedIndex(0);
        int size = currentSongs.size();
        // Genre and year use exact, case-sensitive equality with the combo text.
        if (!genreFilter.equals("")) {
            for (int i = 0; i < size; i++) {
                if ( ((Song)currentSongs.get( i )).genre
                    .equals(genreFilter)) {
                    list.add( currentSongs.get( i ) );
                }
            }
        } else if (!yearFilter.equals("")) {
            for (int i = 0; i < size; i++) {
                if (((Song)currentSongs.get( i )).year
                    .equals(yearFilter)) {
                    list.add( currentSongs.get( i ) );
                }
            }
        } else {
            // An empty search shows `currentSongs` itself and marks the view as unfiltered, so
            // `removeSelectedSongs` removes rows by index.
            if (searchFilter.equals("")) {
                songList.clearSelection();
                allSongsModel.setItems(currentSongs);
                filtered = false;
                return;
            }
            // The search text is lowercased and matched as a substring of each song's `sortKey`.
            // For example, "ab" keeps every song whose `sortKey` contains "ab".
            String s2 = searchFilter.toLowerCase();
            for (int i = 0; i < size; i++) {
                if (((Song) currentSongs.get( i )).sortKey.indexOf(s2)
                    != -1) {
                    list.add( currentSongs.get( i ) );
                }
            }
        }
        songList.clearSelection();
        filtered = true;
        allSongsModel.setItems(list);
    }

    /**
     * A single dispatcher compares the event source against each control. `updatingFilter` is held
     * for the whole call, so events fired by nested changes are dropped. Exceptions are logged,
     * and the guard is always cleared afterwards because that step sits outside the try.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        try {
            Object obj = actionevent.getSource();
            if (updatingFilter) {
                return;
            }
            updatingFilter = true;
            Log.log("source" + obj.getClass().getName() + " - "
                + obj.hashCode());
            // Both items open the same dialog; the flag tells it which item was chosen. If loading
            // started, the library is refreshed with null filters so that the year and genre
            // combos are rebuilt.
            if (obj == loadSongsItem || obj == reloadLastLocationItem) {
                if (DialogLauncher.showDialogIfEnabled(this)) {
                    LoadSongsDialog loadSongsDialog = new LoadSongsDialog(
                        this, true, obj == reloadLastLocationItem);
                    loadSongsDialog.setVisible(true);
                    if (loadSongsDialog.started) {
                        addKaraokeTab();
                        refreshLibrary(null, null);
                    }
                    // The Reload item is shown once a SongPath setting exists.
                    if (Settings.hasSetting("SongPath")) {
                        reloadLastLocationItem.setVisible(true);
                    }
                }
            } else if ( obj == previousButton) {
                playPrevious();
            } else if ( obj == nextButton) {
                playNext();
            } else if ( obj == playPauseButton) {
                togglePlay();
            } else if ( obj == removeButton) {
                removeSelectedFromQueue();
            } else if ( obj == minimizeItem) {
                // The playing state (playing and not paused) is captured for the minimized window
                // before this window is hidden.
                boolean playing = player.playing && !player.paused;
                minimizedWindow = new MinimizedWindow(this, playing);
                minimizedWindow.setVisible(true);
                setVisible( false );
                minimizedWindow.applyAlwaysOnTop();
            } else if ( obj == playSimilarItem) {
                // This needs a playing song. The item label shows its artist, and Clear Similar is
                // made visible.
                if (currentSong != null) {
                    SimilarSongFinder similarSongFinder = new SimilarSongFinder(this);
                    similarSongFinder.song = currentSong;
                    similarSongFinder.start();
                    playSimilarItem.setText("Play Similar : "
                        + currentSong.artist);
                    clearSimilarItem.setVisible(true);
                }
            } else if ( obj == clearSimilarItem) {
                // Restores the plain label, which `notifyStatus` checks to decide whether later
                // "similar" results are still wanted.
                playSimilarItem.setText("Play Similar");
                clearSimilarItem.setVisible(false);
                SimilarSongFinder.clearPending();
            } else if ( obj == exceptionListItem) {
                if (DialogLauncher.showDialogIfEnabled(this)) {
                    ExceptionListDialog exceptionListDialog = new ExceptionListDialog(this,
                        true, genreNames);
                    exceptionListDialog.setVisible(true);
                    // ExceptGenres is re-read once the dialog returns, so that random picks use
                    // the edited list.
                    loadExceptGenres();
                }
            } else if ( obj == aboutItem) {
                String s = AppPaths.appName + " version " + AppPaths.version;
                s += "\n";
                s += "\nReleased :  " + AppPaths.releaseDate;
                // `javaVersion` is divided by 10 for display; for example, 16 prints as 1.6.
                s += "\nInstalled JRE : " + AppPaths.javaVersion / 10D;
                s += "\nAuthor : Jamie Example";
                s += "\nWebsite : http://www.tunes-home.example/projects/javatunes";
                s += "\n";
                s += "\nMp3 decoder by Javazoom : http://www.javazoom.net";
                s += "\nOgg decoder by JCraft : http://www.jcraft.com";
                s += "\nCDG decoder by Robin Sample";
                JOptionPane.showMessageDialog(this, s, "About", JOptionPane.INFORMATION_MESSAGE);
            } else if ( obj == lockItem) {
                // Each direction of the toggle is gated by `DialogLauncher.showDialog`. If that
                // returns false, the checkbox is put back to its previous state. Checking sets
                // `dialogsEnabled` to true, and unchecking sets it to false.
                if (lockItem.isSelected()) {
                    Log.log("mnuItemLockWindows");
                    if (DialogLauncher.showDialog(this)) {
                        DialogLauncher.dialogsEnabled = true;
                    } else {
                        lockItem.setSelected(false);
                    }
                } else if (DialogLauncher.showDialog(this)) {
                    DialogLauncher.dialogsEnabled = false;
                } else {
                    lockItem.setSelected(true);
                }
            } else if ( obj == lockWindowsItem) {
                // Runs the external lock program with a start or stop argument. Failures are only
                // logged, and the checkbox keeps its new state.
                try {
                    if (lockWindowsItem.getState()) {
                        Runtime.getRuntime().exec(
                            AppPaths.lockPath + " start");
                    } else {
                        Runtime.getRuntime().exec(
                            AppPaths.lockPath + " stop");
                    }
                } catch (Exception ex) {
                    Log.log("ex:" + ex);
                }
            } else if ( obj == optionsItem) {
                if (DialogLauncher.showDialogIfEnabled(this)) {
                    OptionsDialog optionsDialog = new OptionsDialog(this);
                    optionsDialog.setVisible(true);
                }
            } else if ( obj == findDuplicatesItem) {
                if (DialogLauncher.showDialogIfEnabled(this)) {
                    // Random play is turned off while the dialog is open and then restored to its
                    // previous value.
                    boolean playRandom = Settings.isEnabled("PlayRandom");
                    Settings.setFlag("PlayRandom", false);
                    DuplicateFinderDialog duplicateFinderDialog = new DuplicateFinderDialog(
                        this);
                    duplicateFinderDialog.setVisible(true);
                    Settings.setFlag("PlayRandom", playRandom);
                }
            } else if ( obj == removeSelectedItem) {
                removeSelectedSongs();
            } else if ( obj == addSelectedItem) {
                // Nothing happens without a selection. A null `selectedPlaylist` means no
                // destination was chosen.
                if (songList.getSelectedValues().length > 0) {
                    PlaylistDialog playlistDialog = new PlaylistDialog(
                        this, playlistManager);
                    playlistDialog.setVisible(true);
                    Playlist destination = playlistDialog.selectedPlaylist;
                    if (destination != null) {
                        destination.addSongs(songList.getSelectedValues());
                    }
                }
            } else if ( obj == yearFilter) {
                // Index 0 is "no filter". The genre combo reset below fires an event that the
                // `updatingFilter` guard drops, so only the year filter applies.
                String year = (String) yearFilter.getSelectedItem();
                if (yearFilter.getSelectedIndex() == 0) {
                    year = "";
                }
                filterSongs(year, "", "");
                genreFilter.setSelectedIndex(0);
            } else if ( obj == genreFilter) {
                String genre = (String) genreFilter.getSelectedItem();
                if (genreFilter.getSelectedIndex() == 0) {
                    genre = "";
                }
                filterSongs("", genre, "");
                yearFilter.setSelectedIndex(0);
            } else if ( obj == addButton) {
                addSelectedToQueue();
            } else {
                // Any other source may be a history menu item. Clicking one moves that song from
                // history to the end of the queue.
                for (int i = 0; i < historyMenu.getItemCount(); i++) {
                    if (obj == historyMenu.getItem(i)) {
                        removeHistoryItem( i );
                    }
                }

            }
            // Playlist radio items fall through the chain above without a match and are handled
            // here by looking up the playlist by its label.
            if ( obj instanceof JRadioButtonMenuItem) {
                String name = ((JRadioButtonMenuItem) obj).getText();
                selectPlaylist(playlistManager.findPlaylist(name));
            }
        } catch (Exception ex) {
            Log.log("actionPerformed: " + ex);
        }
        updatingFilter = false;
    }

    /**
     * A ">" label while not paused means nothing is playing, so the queue head is started.
     * Otherwise pause is toggled. The return value is true when not paused, and it is also
     * returned unchanged when the dialog gate refuses.
     */
    public final boolean togglePlay() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            if (playPauseButton.getText().equals(">")
                && !player.paused) {
                playIndex(0, true, true);
            } else {
                updatePlayButton();
            }
        }
        return !player.paused;
    }

    /**
     * Pops the most recent finished song onto the queue head and plays it. keepHistory is false so
     * the song is not pushed straight back onto the stack.
     */
    public final void playPrevious() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            if (previousSongs.size() > 0) {
                int lastIndex = previousSongs.size() - 1;
                // The song goes in front of the queue before it is removed from the stack. When
                // `lastIndex` is 0, the stack is now empty and the button is disabled.
                queueModel.insertItem(0, previousSongs.get(lastIndex));
                previousSongs.remove(lastIndex);
                playIndex(0, true, false);
                if (lastIndex == 0) {
                    previousButton.setEnabled(false);
                }
            }
        }
    }

    public final void playNext() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            playIndex(0, true, true);
        }
    }

    public final void stop() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            stopPlayback();
        }
    }

    /**
     * Only attribute changes arrive here; text edits come through `insertUpdate` and
     * `removeUpdate`.
     */
    public final void changedUpdate(DocumentEvent documentevent) {
    }

    public final void insertUpdate(DocumentEvent documentevent) {
        applySearch();
    }

    public final void removeUpdate(DocumentEvent documentevent) {
        applySearch();
    }

    /**
     * Loads a dropped or passed path. An M3U file always appends its entries. A single file is
     * appended when append is true and put at the queue head otherwise. Playback starts unless
     * something is playing and the items were appended.
     */
    public final void loadPath(String path, boolean append) {
        if (path != null) {
            File file = new File(path);
            if (M3uReader.isM3u( file ) ) {
                // Playlist entries are always appended. Entries read as songs are queued as they
                // are, and plain file paths are first read through `TrackInfoReader`.
                append = true;

                TrackInfoReader trackInfoReader = new TrackInfoReader();
                M3uReader m3uReader = new M3uReader();

                m3uReader.read( file );

                for (int i = 0; i < m3uReader.songs.size(); i++) {
                    queueModel.addItem(m3uReader.songs.get( i ));
                }
                for (int i = 0; i < m3uReader.files.size(); i++) {
                    Song song = trackInfoReader.readTrackInfo(
                        new File((String) m3uReader.files.get( i)));
                    queueModel.addItem(song);
                }
            } else {
                // -1 marks an unsupported format; nothing is queued or played.
                int ret = Song.formatOf(path);
                if (ret == -1) {
                    return;
                }
                TrackInfoReader trackInfoReader = new TrackInfoReader();
                Song song = trackInfoReader.readTrackInfo(file);
                if (append) {
                    queueModel.addItem(song);
                } else {
                    queueModel.insertItem(0, song);
                }
            }
            // Example: a single file dropped while a song plays with `append` true is only queued.
            // With `append` false it becomes the queue head and starts at once.
            if (!player.playing || !append) {
                playIndex(0, true, true);
            }
        }
    }

    /**
     * The guard stops the combo resets below from re-running their filter branches. The selection
     * is saved only on the first keystroke, while the saved index is -1, so the pre-search row
     * comes back when the text is emptied. Example: row 42 is selected, "ab" is typed (42 is
     * saved), both characters are deleted, and row 42 is selected again with the saved index reset
     * to -1.
     */
    private void applySearch() {
        updatingFilter = true;
        String s = searchField.getText();
        if (savedSelectionIndex == -1) {
            savedSelectionIndex = songList.getSelectedIndex();
        }
        filterSongs("", "", s);
        genreFilter.setSelectedIndex(0);
        yearFilter.setSelectedIndex(0);
        if (savedSelectionIndex > -1 && s.equals("")) {
            songList.setSelectedIndex(savedSelectionIndex);
            songList.ensureIndexIsVisible(savedSelectionIndex);
            savedSelectionIndex = -1;
        }
        updatingFilter = false;
    }

    /**
     * Maps the logical tab index from `selectedTabIndex` to its model: 0 Songs, 1 Albums, 2
     * Karaoke. Any other index gives Statistics.
     */
    private ArrayListModel currentList() {
        int tabIndex = selectedTabIndex();
        if ( tabIndex == 0 ) {
            return allSongsModel;
        } else if ( tabIndex == 1 ) {
            return albumsModel;
        } else if ( tabIndex == 2 ) {
            return karaokeSongsModel;
        }
        return statisticsModel;
    }

    /**
     * Statistics are loaded lazily, the first time the statistics tab is shown.
     * `StatisticsTracker.loaded` is static, so this happens only once.
     */
    public final void stateChanged(ChangeEvent changeevent) {
        if ( !StatisticsTracker.loaded && selectedTabIndex() == 3) {
            StatisticsTracker statisticsTracker = new StatisticsTracker();
            statisticsTracker.load();
            statisticsModel.setItems( StatisticsTracker.tracks);
        }
    }

    /**
     * After a yes answer, the karaoke tab removes rows by index and marks the library changed. In
     * the Songs tab, a filtered view removes each selected song by value, either from the library
     * when the playlist is virtual or from the custom playlist. An unfiltered view removes by
     * index from the library, or marks a custom playlist modified. In every non-karaoke case, the
     * rows are then removed from `allSongsModel`.
     */
    public final void removeSelectedSongs() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            boolean karaoke = selectedTabIndex() == 2;
            String name = karaoke ? "the Karaoke Playlist" : currentPlaylist.name;
            int ret = JOptionPane.showConfirmDialog(
                    this, "Remove selected songs from " + name + "?",
                    AppPaths.appName, JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                int selectionIndex[];
                if (karaoke) {
                    selectionIndex = karaokeList.getSelectedIndices();
                    karaokeSongsModel.removeItems(selectionIndex);
                    LibraryWorker.libraryChanged = true;
                } else {
                    selectionIndex = songList.getSelectedIndices();
                    if (filtered) {
                        Object selectedValues[] = songList
                                .getSelectedValues();
                        if (currentPlaylist.virtual) {
                            for (int i = 0; i < selectedValues.length; i++) {
                                LibraryWorker.removeSong(selectedValues[i]);
                            }

                        } else {
                            for (int i = 0; i < selectedValues.length; i++) {
                                currentPlaylist.removeSong(selectedValues[i]);
                            }
                        }
                    } else if (currentPlaylist.virtual) {
                        LibraryWorker.libraryChanged = true;
                        LibraryWorker.removeSongs(selectionIndex);
                    } else {
                        currentPlaylist.modified = true;
                    }
                    allSongsModel.removeItems(selectionIndex);
                }
            }
        }
    }

    /**
     * With no selection, the first press only selects the queue head; a second press removes it.
     */
    private void removeSelectedFromQueue() {
        if (DialogLauncher.showDialogIfEnabled(this)) {
            if (queueList.getSelectedIndex() == -1
                    && queueList.getModel().getSize() > 0) {
                queueList.setSelectedIndex(0);
                queueList.ensureIndexIsVisible(0);
            } else {
                queueList.removeSelected();
            }
        }
    }

    /**
     * The same index is removed from the song list and from the menu to keep them aligned. The
     * song is appended to the queue.
     */
    private void removeHistoryItem(int index) {
        Song song = (Song)historySongs.get(index );
        historySongs.remove( index );
        historyMenu.remove( index );
        queueModel.addItem(song);
    }

    /**
     * Reads the row at `index` in the current tab's model and casts it to `Song`.
     */
    public final String getSongName(int index) {
        return ((Song) currentList().getElementAt(index)).path;
    }

    /**
     * inFront true puts the entry at the queue head, and false appends it. play starts the head
     * immediately.
     */
    public final void queueSong(int index, boolean inFront, boolean play) {
        // The row comes from whichever model `currentList` picks for the selected tab.
        Object obj = currentList().getElementAt(index);
        if (inFront) {
            queueModel.insertItem(0, obj);
        } else {
            queueModel.addItem(obj);
        }
        if (play) {
            playIndex(0, true, true);
        }
    }

    public final void addSelectedToQueue() {
        // A limit of 0 or less means there is no limit. For example, with a limit of 5 and 5
        // entries queued, the message is shown and nothing is added.
        int maxSize = Settings.getInt("QueueMaxSize", 0);
        if (maxSize > 0) {
            if (queueModel.getSize() + 1 > maxSize) {
                JOptionPane.showMessageDialog(this,
                    "The queue has exceeded size limit!\n Wait for the next song to end.",
                    AppPaths.appName, JOptionPane.ERROR_MESSAGE );
                return;
            }
        }

        Object tracks[];
        // The selected rows are read from the list of the visible tab, using the same logical
        // indices as `currentList`.
        if ( selectedTabIndex() == 0) {
            tracks = songList.getSelectedValues();
        } else if ( selectedTabIndex() == 1) {
            tracks = albumList.getSelectedValues();
        } else if ( selectedTabIndex() == 2) {
            tracks = karaokeList.getSelectedValues();
        } else {
            tracks = statisticsList.getSelectedValues();
        }
        for (int i = 0; i < tracks.length; i++) {
            queueModel.addItem(tracks[i]);
        }
    }

    /**
     * Uses the highest selected row. An album stands for its first track, and other element types
     * return without changes. The timestamp holds this cover for 10 s before `periodicUpdate`
     * reverts it.
     */
    public final void updateCurrentSong() {
        int maxSelectionIndex = -1;
        ListModel model = currentList();
        if (selectedTabIndex() == 0) {
            maxSelectionIndex = songList.getMaxSelectionIndex();
        } else if (selectedTabIndex() == 1) {
            maxSelectionIndex = albumList.getMaxSelectionIndex();
        } else if (selectedTabIndex() == 2) {
            maxSelectionIndex = karaokeList.getMaxSelectionIndex();
        } else if (selectedTabIndex() == 3) {
            maxSelectionIndex = statisticsList.getMaxSelectionIndex();
        }
        if (maxSelectionIndex >= 0) {
            Object element = model.getElementAt(maxSelectionIndex);
            if (element instanceof Song) {
                lastSelectedSong = (Song) element;
                if (Settings.isEnabled("ShowAlbumCover")) {
                    albumCoverPanel.setTrack((Song) element);
                }
            } else if (element instanceof Album) {
                Album album = (Album) element;
                lastSelectedSong = album.firstTrack();
                if (Settings.isEnabled("ShowAlbumCover")) {
                    albumCoverPanel.setTrack(album.firstTrack());
                }
            } else {
                return;
            }
            albumCoverShownTime = System.currentTimeMillis();
            trackInfoPanel.updateSongInfo(lastSelectedSong);
        }
    }

    private void addToHistory(Song song) {
        JMenuItem menuitem;
        // At 20 entries, the oldest entry is dropped from both the menu and the list before the
        // new one is added.
        if (historySongs.size() == 20) {
            historyMenu.remove(0);
            historySongs.remove(0);
        }
        menuitem = new JMenuItem();
        // The item reports to `actionPerformed`, whose fallback loop finds it by its position in
        // `historyMenu`.
        menuitem.addActionListener(this);
        menuitem.setText(song.displayText() );
        historyMenu.add(menuitem);
        historySongs.add(song);
    }

    public final void showGlobalSongs() {
        filterSongs("", "", "");
        karaokeSongsModel.setItems(karaokeSongs);
    }

    /**
     * Also inserts the karaoke tab when it is allowed and missing.
     */
    private void showAlbums() {
        filterSongs("", "", "");
        albumsModel.setItems( albums);
        karaokeSongsModel.setItems(karaokeSongs);
        addKaraokeTab();
    }

    /**
     * Replaces every entry with the given strings and selects entry 0, which the handlers treat as
     * "no filter". Each item is cast to `String`.
     */
    private void fillGenreFilter(Object items[]) {
        genreFilter.removeAllItems();
        for (int i = 0; i < items.length; i++) {
            genreFilter.addItem((String) items[i]);
        }
        if (items.length > 0) {
            genreFilter.setSelectedIndex(0);
        }
    }

    /**
     * Rebuilds the year combo the same way, with entry 0 selected.
     */
    private void fillYearFilter(Object items[]) {
        yearFilter.removeAllItems();
        for (int i = 0; i < items.length; i++) {
            yearFilter.addItem((String) items[i]);
        }
        if (items.length > 0) {
            yearFilter.setSelectedIndex(0);
        }
    }

    public final void updateTitle() {
        String title = AppPaths.appName + " " + AppPaths.version;
        // Both currentSongs and karaokeSongs must be set (by setSongs) before this is called.
        title += " - Song Count : " + (currentSongs.size() + karaokeSongs.size());
        title += " - Album Count : " + albums.size();
        setTitle(title);
    }

    /**
     * Registers `songs` as the global playlist and makes it the shown playlist. This must run
     * before `updateTitle`, `refreshLibrary` or `selectPlaylist`.
     */
    public final void setSongs(ArrayList songs, ArrayList albums, ArrayList karaokeSongs) {
        currentPlaylist = playlistManager.setGlobalPlaylist(songs);
        this.albums = albums;
        currentSongs = songs;
        this.karaokeSongs = karaokeSongs;
    }

    /**
     * Null filters are rebuilt from the library, genres for the genre combo and years for the
     * year combo. The genre array is also kept for the exception list dialog.
     */
    public final void refreshLibrary(Object genres[], Object years[]) {
        // ExceptGenres is re-read and the title, albums and karaoke list are refreshed before the
        // filters are rebuilt.
        loadExceptGenres();
        updateTitle();
        showAlbums();
        if (genres == null) {
            LibraryWorker libraryWorker = new LibraryWorker();
            // The static songs list must be assigned before rebuildFilters reads it; it is the
            // library's own playlist, not a custom playlist that may be shown.
            LibraryWorker.songs = ((Playlist) playlistManager.playlists.get(0)).songs;
            libraryWorker.rebuildFilters();
            genres = libraryWorker.getGenres();
            years = libraryWorker.getYears();
        }
        fillGenreFilter(genres);
        fillYearFilter(years);
        genreNames = genres;
    }

    /**
     * Registers this window on each control. Every call adds another registration, so it should
     * run once, or each event would be handled more than once. The previous button starts disabled
     * until a song enters the previous stack.
     */
    public final void addListeners() {
        previousButton.addActionListener(this);
        playPauseButton.addActionListener(this);
        nextButton.addActionListener(this);
        previousButton.setEnabled( false );
        removeButton.addActionListener(this);
        addButton.addActionListener(this);
        yearFilter.addActionListener(this);
        genreFilter.addActionListener(this);
        searchField.getDocument().addDocumentListener(this);
        tabbedPane.addChangeListener(this);
        minimizeItem.addActionListener(this);
        playSimilarItem.addActionListener(this);
        clearSimilarItem.addActionListener(this);
        exceptionListItem.addActionListener(this);
        loadSongsItem.addActionListener(this);
        reloadLastLocationItem.addActionListener(this);
        findDuplicatesItem.addActionListener(this);
        optionsItem.addActionListener(this);
        lockWindowsItem.addActionListener(this);
        lockItem.addActionListener(this);
        removeSelectedItem.addActionListener(this);
        addSelectedItem.addActionListener(this);
        administratePlaylistsItem.addActionListener(this);
        aboutItem.addActionListener(this);
        playlistsMenu.addActionListener(this);

        fileMenu.setMnemonic( 'f');
        functionsMenu.setMnemonic( 'u');
        playlistsMenu.setMnemonic( 'p');
        historyMenu.setMnemonic( 'h');
        aboutMenu.setMnemonic( 'a');

    }

    private void showKaraokePanel() {
        karaokePanel.setVisible( true );
        albumCoverPanel.setVisible( false );
    }

    private void showAlbumCoverPanel() {
        karaokePanel.setVisible( false );
        albumCoverPanel.setVisible( true );

    }

    // without the karaoke tab, the third visible tab is the statistics tab (index 3)
    private int selectedTabIndex() {
        // Example: with the tabs Songs, Albums and Statistic, visual index 2 becomes 3. Once
        // Karaoke is inserted at index 2, the visual and logical indices match.
        int selectedTabIndex = tabbedPane.getSelectedIndex();
        if( tabbedPane.getTabCount() == 3 && selectedTabIndex == 2 ) {
            selectedTabIndex++;
        }
        return selectedTabIndex;
    }
    /**
     * A tab count of 3 means the karaoke tab is not there yet, so it is inserted at most once. It
     * is added only when the library has karaoke songs and the HideKaraokeTab setting is off.
     */
    public final void addKaraokeTab() {
        if (!Settings.isEnabled("HideKaraokeTab")
            && tabbedPane.getTabCount() == 3
                &&     LibraryWorker.karaokeSongs.size() > 0) {
            tabbedPane.insertTab(" Karaoke", new ImageIcon( ImageResources.micImage), karaokeScrollPane,
                                 "Shows karaoke songs", 2);
        }
    }


    /**
     * Builds the whole window: tabs, the left song panel with the queue, the right info panel, the
     * menus, the close handling, the stored volume and threshold, the drop targets and the
     * activity tracking.
     */
    public final void buildLayout() {
        tabbedPane.addTab(" Songs", new ImageIcon(ImageResources.nodeImage), songScrollPane,
                          "Shows all songs");
        tabbedPane.addTab(" Albums", new ImageIcon(ImageResources.cdImage), albumScrollPane,
                          "Shows songs grouped by albums");
        tabbedPane.addTab(" Statistic", new ImageIcon(ImageResources.statImage), statisticsScrollPane,
                          "Shows the most played songs");
        // The minimum size is fixed to the preferred size of the three tabs as they stand before
        // any karaoke tab is inserted.
        tabbedPane.setMinimumSize(tabbedPane.getPreferredSize());
        tabbedPane.setBorder(null);
        songScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        albumScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        karaokeScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        statisticsScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        queueScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        songList.setCellRenderer(new SongCellRenderer());
        albumList.setCellRenderer(new SongCellRenderer());
        karaokeList.setCellRenderer(new SongCellRenderer());
        statisticsList.setCellRenderer(new StatisticsCellRenderer());
        queueList.setCellRenderer(new NowPlayingPanel());
        // The search field and volume slider take their size from the genre combo so that the
        // right-hand column lines up.
        searchField.setPreferredSize(genreFilter.getPreferredSize());
        searchField.setMinimumSize(genreFilter.getPreferredSize());
        volumeSlider.setPreferredSize(genreFilter.getPreferredSize());
        volumeSlider.setMinimumSize(genreFilter.getPreferredSize());
        queueScrollPane.setMinimumSize(
            queueScrollPane.getPreferredSize());
        JPanel songsPanel = new JPanel();
        // This local panel hides the field of the same name. The song info panel is reached as
        // `this.infoPanel` further down.
        JPanel infoPanel = new JPanel();
        splitPane.setLeftComponent(songsPanel);
        splitPane.setRightComponent(infoPanel);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(400);
        splitPane.setResizeWeight(.5);
        getContentPane().add(splitPane);
        songsPanel.setLayout(new GridBagLayout());
        infoPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.fill = GridBagConstraints.BOTH;


        ComponentUtil.setFixedSize(nextButton, 1, 22);
        ComponentUtil.setFixedSize(previousButton, 1, 22);
        ComponentUtil.setFixedSize(playPauseButton, 1, 22);

        ComponentUtil.setFixedSize(addButton, 1, 22);
        ComponentUtil.setFixedSize(removeButton, 1, 22);
        ComponentUtil.setFixedSize(yearFilter, 1, 22);
        ComponentUtil.setFixedSize(genreFilter, 1, 22);
        ComponentUtil.setFixedSize(searchField, 1, 22);
        ComponentUtil.setFixedSize(volumeSlider, 1, 22);

        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        // Extra height is split 0.9 to the tabs and 0.1 to the queue in row 2; the button row in
        // between does not grow.
        gridbagconstraints.weighty = 0.9D;
        gridbagconstraints.gridwidth = 2;
        songsPanel.add(tabbedPane, gridbagconstraints);
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridx = 0;
        songsPanel.add(addButton, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        songsPanel.add(removeButton, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 0.1D;
        gridbagconstraints.gridwidth = 2;
        songsPanel.add(queueScrollPane, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.insets = new Insets(0, 0, 0, 0);



        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.weighty = 0.D;
        infoPanel.add( trackInfoPanel, gridbagconstraints);

        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        infoPanel.add( yearFilter, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        infoPanel.add( genreFilter, gridbagconstraints);
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 2;
        infoPanel.add( searchField, gridbagconstraints);

        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridy = 3;
        gridbagconstraints.weighty = 1.D;
        // Rows 3 and 4 hold the karaoke panel and the cover panel. `showKaraokePanel` and
        // `showAlbumCoverPanel` keep only one of them visible.
        infoPanel.add( karaokePanel, gridbagconstraints);
        karaokePanel.setVisible( false );

        // The karaoke panel is registered with the CDG player so that it receives its updates.
        CdgPlayer.getInstance().addObserver( karaokePanel );
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridy = 4;
        gridbagconstraints.weighty = 1.D;
        infoPanel.add( albumCoverPanel, gridbagconstraints);

        JPanel mediaControlPanel = new JPanel();
        // `GridLayout` ignores the constraints passed with these buttons; they are simply placed
        // in three equal columns.
        mediaControlPanel.setLayout(new GridLayout(0, 3));
        mediaControlPanel.add(previousButton, gridbagconstraints);
        mediaControlPanel.add(playPauseButton, gridbagconstraints);
        mediaControlPanel.add(nextButton, gridbagconstraints);
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridy = 5;
        gridbagconstraints.gridwidth = 2;
        gridbagconstraints.gridx = 0;
        infoPanel.add( mediaControlPanel, gridbagconstraints);
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 6;
        gridbagconstraints.gridwidth = 2;
        infoPanel.add( this.infoPanel, gridbagconstraints);
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 7;
        gridbagconstraints.gridwidth = 2;
        infoPanel.add( volumeSlider, gridbagconstraints);






        setJMenuBar(menuBar);
        menuBar.add(fileMenu);
        menuBar.add(functionsMenu);
        // The Playlists menu is added, and the playlists are loaded, only when
        // `PlaylistManager.listChanged` is set.
        if (PlaylistManager.listChanged) {
            menuBar.add(playlistsMenu);
        }
        menuBar.add(historyMenu);
        menuBar.add(aboutMenu);
        fileMenu.add( loadSongsItem);
        fileMenu.add( reloadLastLocationItem);
        functionsMenu.add( minimizeItem);
        functionsMenu.add( playSimilarItem);
        functionsMenu.add( clearSimilarItem);
        clearSimilarItem.setVisible(false);
        functionsMenu.addSeparator();
        functionsMenu.add( exceptionListItem);
        functionsMenu.add( findDuplicatesItem);
        functionsMenu.add( optionsItem);
        functionsMenu.addSeparator();
        functionsMenu.add( lockItem);
        functionsMenu.add( lockWindowsItem);
        aboutMenu.add( aboutItem);
        if (PlaylistManager.listChanged) {
            playlistManager.loadPlaylists();
            buildPlaylistMenu();
        }
        // The Lock Windows item is hidden when the lock program file is missing.
        if (!new File(AppPaths.lockPath).exists()) {
            lockWindowsItem.setVisible( false );
        }
        if ( !Settings.hasSetting("SongPath")) {
            reloadLastLocationItem.setVisible( false );
        }

        // Closing is handled manually: the dialog gate can cancel it, and otherwise the state is
        // saved and the process exits.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE );
        addWindowListener(
                new WindowAdapter() {
                    public final void windowClosing(WindowEvent windowevent) {

                        if (!DialogLauncher.showDialogIfEnabled(null)) {
                            return;
                        }
                        saveOnExit();
                        setVisible(false);
                        System.exit(0);
                    }
                });

        // For example, the default setting of 75 gives a threshold of 0.75.
        statisticThreshold = Settings.getInt("StatisticThreshold", 75) / 100D;
        volumeSlider.setStringPainted( true );
        // The stored volume, 100 by default, is applied to both the slider and the player.
        int volume = Settings.getInt("Volume", 100);
        volumeSlider.setVolume(volume);
        setVolume(volume);
        // Files can be dropped on both library lists and on the queue. The queue's listener gets
        // true and the library lists get false.
        new DropTarget(songList,
                       DnDConstants.ACTION_COPY_OR_MOVE,
                       new FileDropListener(this, false));
        new DropTarget(karaokeList,
                       DnDConstants.ACTION_COPY_OR_MOVE,
                       new FileDropListener(this, false));
        new DropTarget(queueList,
                       DnDConstants.ACTION_COPY_OR_MOVE,
                       new FileDropListener(this, true));
        // Key and mouse-motion events anywhere in the application refresh `lastActivityTime` for
        // the idle reset in `periodicUpdate`.
        AWTEventListener awteventlistener = new AWTEventListener() {
            public final void eventDispatched(AWTEvent awtevent) {
                lastActivityTime = System.currentTimeMillis();
            }
        };
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.addAWTEventListener(awteventlistener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Escape stops playback, and Space plays the next song unless the search field has focus. Both
     * act on key release anywhere in the window, which is disabled while the action runs.
     */
    protected final JRootPane createRootPane() {
        ActionListener escapeListener = new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                setEnabled(false);
                stop();
                setEnabled(true);
            }
        };
        ActionListener spaceListener = new ActionListener() {
            public final void actionPerformed(ActionEvent actionevent) {
                if (!searchField.hasFocus()) {
                    setEnabled(false);
                    playNext();
                    setEnabled(true);
                }
            }
        };
        JRootPane rootPane = new JRootPane();
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
        KeyStroke playKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true);
        rootPane.registerKeyboardAction(escapeListener, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        rootPane.registerKeyboardAction(spaceListener, playKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

        return rootPane;
    }

    private void buildPlaylistMenu() {
        JRadioButtonMenuItem menuItem;
        // One radio item per playlist, all in one button group, with the first selected.
        // `actionPerformed` finds the playlist again by the item's label.
        ButtonGroup buttonGroup = new ButtonGroup();
        ArrayList playlists = playlistManager.playlists;
        for (int i = 0; i < playlists.size(); i++) {
            String name = ((Playlist) playlists.get(i)).name;
            menuItem = new JRadioButtonMenuItem(name, i == 0);
            playlistsMenu.add(menuItem);
            menuItem.addActionListener(this);
            buttonGroup.add(menuItem);
        }
        // The playlist editing items follow a separator below the playlist names.
        playlistsMenu.addSeparator();
        playlistsMenu.add(addSelectedItem);
        playlistsMenu.add(removeSelectedItem);
        playlistsMenu.add(administratePlaylistsItem);
    }


    /**
     * Handles playback callbacks by tag: "volume" carries an `Integer`, "similar" carries an
     * artist name, and "AudioEnded" advances automatically through `playIndex` with
     * `fromManualAction` false.
     */
    public final void notifyStatus(Object obj, String s) {
        if (s.equals("volume")) {
            setVolume(((Integer) obj).intValue());
        } else if (s.equals("similar")) {
            // If the item label has been reset by Clear Similar, the result is unwanted and
            // pending work is cleared. Otherwise the label shows the artist.
            if (playSimilarItem.getText().equals("Play Similar")) {
                SimilarSongFinder.clearPending();
            } else {
                playSimilarItem.setText("Play Similar : " + (String) obj);
            }
        } else if ( s.equals("AudioEnded") ) {
            Log.log( "AudioEnded" );
            playIndex(0, false, true);
        }
    }

    private void saveVolume() {
        // The volume is saved as text, and the settings are written at once.
        Settings.setString("Volume", "" + volumeSlider.getVolume());
        Settings.saveSettings();
    }

    /**
     * Runs in this order: save the volume, offer to save changed custom playlists, always save
     * statistics, then offer to save a changed library.
     */
    void saveOnExit() {
        saveVolume();
        if (playlistManager.hasUnsavedChanges()) {
            int ret = JOptionPane.showConfirmDialog(
                    this, "The customized playlists has been changed. Save changes?",
                    AppPaths.appName, JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                playlistManager.savePlaylists();
            }
        }
        StatisticsTracker statisticsTracker = new StatisticsTracker();
        statisticsTracker.save();
        if (LibraryWorker.libraryChanged) {
            int ret = JOptionPane.showConfirmDialog(
                    this, "The global playlist has been changed. Save changes?",
                    AppPaths.appName, JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                LibraryWorker library = new LibraryWorker();
                // saveFile writes the static songs list, so it is pointed at the library's own
                // playlist first, not at a custom playlist that may be shown.
                LibraryWorker.songs = ((Playlist) playlistManager.playlists.get(0)).songs;
                library.saveFile();
            }
        }
    }
}
