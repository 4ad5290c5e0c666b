/*
 * Holds application-wide names, paths and platform flags in static fields, and makes the relative
 * file names absolute the first time an AppPaths is constructed. The constructor finds the install
 * directory from where the code was loaded. It then prefixes the data directory onto the files
 * inside it. Other classes read these fields directly, so they hold only bare names until the
 * first construction. The initialized flag makes later constructions change nothing.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.net.URI;
import java.security.CodeSource;

public final class AppPaths {
    public static String fileSeparator = System.getProperty("file.separator");
    public static String appName = "JavaTunes";
    public static String version = "2.14";
    public static String releaseDate = "2006-03-19";
    public static String installDir;
    public static String songsFileName = "songs.xml";
    public static String statFileName = "stat.txt";  
    public static String settingsFileName = "settings.txt";
    public static String dataDir = "data";
    public static String lastFmCacheDir = "lastfmcache";
    public static String deletedDir = "deleted";
    public static String dllPath = "JUtil.dll";
    public static String lockPath = "lock.exe";
    public static boolean isWindows = false;
    public static boolean dllExtracted = false;
    public static int javaVersion;
    private static boolean initialized = false;

    /**
     * Uses the parent folder of the location the Settings class was loaded from, so a jar at
     * /opt/jt/app.jar gives "/opt/jt/". Any failure falls back to the working directory. The
     * result always ends in a separator.
     */
    private static void resolveInstallDir() {
        try {
            CodeSource source = Settings.class.getProtectionDomain().getCodeSource();
            URI location = new URI(source.getLocation().toString());
            File pathAbs = new File(location);

            AppPaths.installDir = pathAbs.getParentFile().getAbsolutePath()
                    + AppPaths.fileSeparator;
        } catch (Exception e) {
            AppPaths.installDir = System.getProperty("user.dir")
                    + AppPaths.fileSeparator;
        }
    }

    public AppPaths() {
        if (!initialized) {
            resolveInstallDir();

            // Order matters: dataDir must be made absolute before the names below are prefixed
            // with it.
            dataDir = installDir + dataDir + fileSeparator;
            lockPath = dataDir + lockPath;
            lastFmCacheDir = dataDir + lastFmCacheDir + fileSeparator;
            deletedDir = dataDir + deletedDir + fileSeparator;
            songsFileName = dataDir + songsFileName;
            statFileName = dataDir + statFileName;
            settingsFileName = dataDir + settingsFileName;
            // The library path is built from installDir, not dataDir.
            dllPath = installDir + dllPath;

            String os = System.getProperty("os.name").toLowerCase();

            if (os.indexOf("windows") > -1)
                isWindows = true;

            initialized = true;
            
            // Starts at 11 and is overwritten by the matching prefix, so "1.5.0_06" gives 15.
            // Version strings that start with none of 1.2 to 1.6 keep 11.
            javaVersion = 11;
            if(System.getProperty("java.version").startsWith("1.2"))
                javaVersion = 12;
            if(System.getProperty("java.version").startsWith("1.3"))
                javaVersion = 13;
            if(System.getProperty("java.version").startsWith("1.4"))
                javaVersion = 14;
            if(System.getProperty("java.version").startsWith("1.5"))
                javaVersion = 15;
            if(System.getProperty("java.version").startsWith("1.6"))
                javaVersion = 16;
        }
    }
}
