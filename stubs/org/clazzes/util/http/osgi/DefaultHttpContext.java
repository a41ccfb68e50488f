// Replaces org.clazzes.util.http.osgi.DefaultHttpContext of the org.clazzes.util library (not
// available); written from its callers in this tree. Only the MIME type lookup is used.
package org.clazzes.util.http.osgi;

import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Locale;

/**
 * MIME types by file name, from the JDK's file name map.
 */
public class DefaultHttpContext {

	private static final DefaultHttpContext instance = new DefaultHttpContext();

	private final FileNameMap fileNameMap = URLConnection.getFileNameMap();

	public static DefaultHttpContext getInstance() {
		return instance;
	}

	/**
	 * @return The MIME type for the extension of fileName, e.g. application/pdf for "plan.PDF",
	 *         or application/octet-stream if the extension is unknown.
	 */
	public String getMimeType(String fileName) {
		String mimeType = this.fileNameMap.getContentTypeFor(fileName.toLowerCase(Locale.ROOT));
		return mimeType != null ? mimeType : "application/octet-stream";
	}
}
