/*
 * Holds one shared string constant used as a URL parameter name.
 */
package at.cdes.oldGwtDto;

public class UrlConstants {
    public static final String TAB_SESSION_PARAMETER = "ts";
}
