/*
 * Looks up a MIME source by its name.
 */
package at.cdes.bo.mime;

import at.cdes.api.mime.VisitlessMimeSource;

public interface MimeSourceFactory {
	public VisitlessMimeSource getMimeSource(String name);
}
