package at.cdes.api.service;

import java.io.InputStream;

/**
 * Access to documents kept in SharePoint.
 */
public interface MspService {

	/**
	 * Opens the content of the document at the given SharePoint link.
	 */
	public InputStream readDocumentContent(String link);
}
