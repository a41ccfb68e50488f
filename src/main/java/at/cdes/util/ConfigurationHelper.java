/*
 * Works out where the program's configuration files live and which file types get label seeking or
 * preview. The operating system is read from the os.name system property. The instance name comes
 * from the INSTANCE environment variable, then from a system property, then a built-in default. On
 * Windows the installation directory is kept under the key "instdir" in the system Preferences
 * node for this package. setWinInstDir writes that key, clearWinInstDir removes it, and the
 * config-file-name methods read it to build paths under its etc folder; Unix paths are fixed under
 * /etc/cdes.
 */
package at.cdes.util;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

public abstract class ConfigurationHelper {
    /**
     * Same property name that getInstanceNameStatic reads, which spells it out as a literal.
     */
    public final static String INSTANCE_PROPERTY_NAME = "at.cdes.instance";


    /**
     * Get the operating system
     */
    public static OperatingSystem getOperationSystemStatic() {
        String osName = System.getProperty("os.name");
        // The match ignores case and only needs the substring, so any Windows variant maps to
        // WINDOWS and every other system maps to UNIX.
        if (osName.toLowerCase().contains("window")) {
            return OperatingSystem.WINDOWS;
        }
        return OperatingSystem.UNIX;
    }

    /**
     * Get the instance name from environment variable or property, default cdes
     */
    public static String getInstanceNameStatic() {
        String instanceName = System.getenv("INSTANCE");
        // An empty value is treated like a missing one, so INSTANCE set to "" still falls through
        // to the property and then the default.
        if (instanceName == null || instanceName.length() <= 0) {
            instanceName = System.getProperty("at.cdes.instance");
            if (instanceName == null || instanceName.length() <= 0) {
                instanceName = "cdes";
            }
        }
        return instanceName;
    }

    public static void setWinInstDir(String instdir) throws IOException {
        File dir = new File(instdir);
        // getCanonicalPath turns a relative path or ".." parts into an absolute path before
        // storing it, and it may throw IOException.
        Preferences prefs = Preferences.systemNodeForPackage(ConfigurationHelper.class);
        prefs.put("instdir", dir.getCanonicalPath());
    }

    public static void clearWinInstDir() {
        // Any Throwable is swallowed, so clearing never fails for the caller.
        try {
            Preferences prefs = Preferences.systemNodeForPackage(ConfigurationHelper.class);
            prefs.remove("instdir");
        } catch(Throwable e) {
            // ignore
        }
    }

    private static String getWinInstDir() {
        Preferences prefs = Preferences.systemNodeForPackage(ConfigurationHelper.class);
        // Without a stored value, the default below is built from the ProgramFiles environment
        // variable.
        String instdir = prefs.get("instdir", null);
        if (instdir == null) {
            instdir = System.getenv("ProgramFiles") + "\\cdes";
        }
        return instdir;
    }

    /*
     * Get the name of the global config file
     */
    public static String getGlobalConfigFileName(OperatingSystem os, String basename) {
        // For example, basename "app.conf" gives "<instdir>\etc\app.conf" on Windows and
        // "/etc/cdes/app.conf" otherwise.
        if (os == OperatingSystem.WINDOWS) {
            return getWinInstDir() + "\\etc\\" + basename;
        }
        return "/etc/cdes/" + basename;
    }

    /*
     * Get the name of the instance config file
     */
    public static String getInstanceConfigFileName(OperatingSystem os, String instance, String basename) {
        if (os == OperatingSystem.WINDOWS) {
            // The instance adds one directory level: instance "cdes" gives
            // "<instdir>\etc\cdes\app.conf" or "/etc/cdes/cdes/app.conf".
            return getWinInstDir() + "\\etc\\" + instance + "\\" + basename;
        }
        return "/etc/cdes/" + instance + "/" + basename;
    }

    /**
     * A null type gives false, and the extension check ignores case.
     */
    public static boolean isFileTypeSupportedForLabelSeeking(String type) {
        return type != null && (type.equalsIgnoreCase("hpgl") || type.equalsIgnoreCase("hpg")
                || type.equalsIgnoreCase("plt") || type.equalsIgnoreCase("pdf"));
    }

    public static boolean isFileTypeSupportedForPreview(String type) {
        return type != null && (type.equalsIgnoreCase("hpgl") || type.equalsIgnoreCase("hpg")
                || type.equalsIgnoreCase("plt") || type.equalsIgnoreCase("pdf"));
    }
}
