package at.cdes.util;

/**
 * Enumeration describing operating systems 
 *
 */
public enum OperatingSystem {
    /**
     * Only two values. ConfigurationHelper maps every non-Windows system to UNIX.
     */
    WINDOWS, UNIX
};
