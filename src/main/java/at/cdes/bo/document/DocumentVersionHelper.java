/*
 * Static helpers around a DocumentVersion loaded through ReviewOperations. One makes sure the
 * version's bounding-box corners are filled in before it is returned, and the other derives a
 * Locale from the owning project.
 */
package at.cdes.bo.document;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.UncheckedWrapperException;

import java.util.Locale;

import org.apache.log4j.Logger;

public abstract class DocumentVersionHelper {
	private static final Logger log = Logger.getLogger(DocumentVersionHelper.class);

	public static DocumentVersion getDocumentVersionWithBoundingBox(ReviewOperations ro, 
			Integer id) {
		DocumentVersion dv = ro.getDocumentVersion(id);
		// A missing corner on either side triggers a recalculation through the service. The
		// returned object replaces dv, so the caller gets the updated coordinates. A
		// FrontendException is logged and rethrown unchecked.
		if(dv.getLlx() == null || dv.getLly() == null ||
		   dv.getUrx() == null || dv.getUry() == null) {
			try {
				log.info("Reclculating bounding box of document version [id=" + dv.getId() +
				         ",name=" + dv.getName() + "].");
				dv = ro.updateDocumentVersionBoundingBox(dv);				
			}catch(FrontendException e) {
				log.error("Failed to reclculate bounding box of document version [id=" + dv.getId() +
				         ",name=" + dv.getName() + "].", e);
				throw new UncheckedWrapperException(e);
			}
		}		
		return dv;
	}

	public static Locale getProjectLocaleFromDocumentVersion(DocumentVersion dv) {
		// Walks from the version up through document, list, subproject and project to the
		// localisation country, and passes its two-letter code as the only Locale argument.
		return new Locale(dv.getDocument().getDocumentList().getSubProject().getProject().getLocalisation().getCountry().getCode2());
	}
}
