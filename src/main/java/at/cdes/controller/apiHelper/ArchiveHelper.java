package at.cdes.controller.apiHelper;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;

import java.io.File;

import org.xnap.commons.i18n.I18n;

/**
 * Builds relative paths inside an archive. Directory names pass through i18n.tr, so every path
 * depends on the locale. All parts use File.separator except the "../" prefix.
 */
public class ArchiveHelper {

	/**
	 * default css file path
	 */
	public static final String CSS_PATH = "archive.css";
	/**
	 * default script file path
	 */
	public static final String SCRIPT_PATH = "table.js";
	
	/**
	 * image file name for the review protocol
	 */
	public static final String IMG_REVIEW_PROTOCOL = "pruefprotokoll.gif";
	/**
	 * image file name for the pdf preview files
	 */
	public static final String IMG_PDF_PREVIEW = "planvorschau_pdf.gif";
	/**
	 * image file for the document version
	 */
	public static final String IMG_DOCUMENT_VERSION = "speichern.gif";
	
	/**
	 * archive type with included documents in their original form
	 */
	public static final int ARCHIVE_TYPE_ORIGINAL = 0;
	/**
	 * archive type with included documents converted to pdf
	 */
	public static final int ARCHIVE_TYPE_PDF = 1;
	/**
	 * archive type with included documents in original form and converted to pdf
	 */
	public static final int ARCHIVE_TYPE_BOTH = 2;
	
	/**
	 * indicates that the path is relative to the review protocoll
	 */
	public static final int PATH_RELATIVE_TO_REVIEW_PROTOCOLL = 0;
	/**
	 * indicates that the path is relative to the index of the archive (including the project history)
	 */
	public static final int PATH_RELATIVE_TO_INDEX_WITH_HISTORY = 1;
	/**
	 * indicates that the path is relative to the index of the archive (without project history)
	 */
	public static final int PATH_RELATIVE_TO_INDEX_NO_HISTORY = 2;
	
	/**
	 * generates the path to the base directory of the archive files.
	 * @param i18n I18n
	 * @return the base path
	 */
	private static String getBasePath(I18n i18n) {
		// Every path that starts at the archive base begins with tr("Dateien") followed by a
		// separator.
		StringBuilder bp = new StringBuilder()
			.append(i18n.tr("Dateien"))
			.append(File.separator);

		return bp.toString();
	}
	
	/**
	 * retrieves the path from the base directory to the specific resource file. Note that the file-name
	 * includes the extension
	 * @param i18n
	 * @param fileName name of the resource file
	 * @return path of the resource file
	 */
	public static String getHTMLRessourcePath(I18n i18n, String fileName) {
		// For example, with "/" as separator, "archive.css" gives tr("Dateien") +
		// "/ressources/archive.css".
		return getBasePath(i18n) + "ressources" + File.separator + fileName;
	}

	/**
	 * retrieves the base path to files of a document version
	 * @param dv DocumentVersion
	 * @param i18n I18n
	 * @return base path to the files of the specified documentVersion
	 */
	private static String getDocumentVersionBasePath(DocumentVersion dv, I18n i18n) {
		// Gives base + object code + separator + document name + separator. Versions of one
		// document therefore share this directory.
		return getBasePath(i18n) + dv.getDocument().getObjectPlanner().getObject().getCode() + File.separator + dv.getDocument().getName() + File.separator;
	}
	
	/**
	 * Gets the correct textual prefix according to the initialPoint required.
	 * @param initialPoint
	 * @param i18n I18n
	 * @param dv The DocumentVersion
	 * @return path prefix relative to either the review protocoll or the index
	 * 		   with or without project history; null for an unknown initialPoint.
	 */
	private static String getPathPrefix(int initialPoint, DocumentVersion dv, I18n i18n) {
		// An unknown initialPoint leaves null here. Callers concatenate the result, so their path
		// then begins with the text "null".
		String path = null;
		switch(initialPoint) {
			case ArchiveHelper.PATH_RELATIVE_TO_REVIEW_PROTOCOLL:
				// One level up from the review protocol's directory.
				path = "../";
				break;
			case ArchiveHelper.PATH_RELATIVE_TO_INDEX_WITH_HISTORY:
				// The variant with history nests paths under the object code and document name.
				path = ArchiveHelper.getDocumentVersionBasePath(dv, i18n);
				break;
			case ArchiveHelper.PATH_RELATIVE_TO_INDEX_NO_HISTORY:
				// The variant without history starts directly at the localized folder.
				path = "";
				break;
		}
		return path;
	}
	
	/**
	 * generates the relative path to a given attachment.
	 * @param att Attachment to create the filename for
	 * @param dv DocumentVersion that is currently being processed
	 * @param i18n the locale
	 * @param initialPoint Flag to determine the filename to return: either relative to 
	 * 		  the .html for the ReviewProtocoll or relative to the 
	 * 		  index in the base folder of the archive file.
	 * @return The relative path to the filename of the given attachment.
	 */
	public static String getAttachmentFilename(Attachment att, DocumentVersion dv, I18n i18n, int initialPoint) {
		// For example, id 42 with type "pdf" and initialPoint 0 gives "../" + tr("Dateianhaenge")
		// + "/42.pdf". A null type adds no extension.
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Dateianhaenge") + File.separator + att.getId() + (att.getFileType() != null ? "." + att.getFileType() : "");
	}
	
	/**
	 * generates the relative path to a given DocumentRef.
	 * @param ref DocumentRef to create the filename for
	 * @param dv DocumentVersion that is currently being processed
	 * @param i18n the locale
	 * @param initialPoint Flag to determine the filename to return: either relative to 
	 * 		  the .html for the ReviewProtocoll or relative to the 
	 * 		  index in the base folder of the archive file.
	 * @return The relative path to the filename of the given DocumentRef
	 */
	public static String getDocumentReferenceFilename(DocumentRef ref, DocumentVersion dv, I18n i18n, int initialPoint) {
		// This is built the same way as attachments but under tr("Unterlagen"). It uses
		// getAttachmentFiletype for the extension.
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Unterlagen") + File.separator + ref.getId() + (ref.getAttachmentFiletype() != null ? "." + ref.getAttachmentFiletype() : "");
	}
	
	/**
	 * retrieves the relative path to the redlining-file relative to
	 * either the index or the review-protocoll .html
	 * @param dv DocumentVersion
	 * @param i18n I18n
	 * @param initialPoint Flag to determine the filename to return: either relative to 
	 * 		  the .html for the ReviewProtocoll or relative to the 
	 * 		  index in the base folder of the archive file.
	 * @return Relative path to redlining file of dv
	 */
	public static String getRedliningFilename(DocumentVersion dv, I18n i18n, int initialPoint) {
		// A deleted version gets "_" + id appended. For example, name "A" with id 7 becomes
		// "A_7.pdf", so it cannot clash with a live "A.pdf".
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Redlining") + File.separator + dv.getName() + (dv.isDeleted() ? "_" + dv.getId() : "") + ".pdf";
	}
	
	/**
	 * generates the file path of the review protocol of given documentVersion.
	 * The name of the protocol is taken from the attached document.
	 * @param dv The DocumentVersion which the protocol is generated for
	 * @param i18n the locale
	 * @param initialPoint Flag to determine the filename to return: either relative to 
	 * 		  the .html for the ReviewProtocoll or relative to the 
	 * 		  index in the base folder of the archive file.
	 * @return The relative path to the filename of the given DocumentVersion's protocol.
	 */
	public static String getReviewProtocollFilename(DocumentVersion dv, I18n i18n, int initialPoint) {
		// The name comes from the document, not the version, so all versions of one document map
		// to the same file. No folder is inserted after the prefix.
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Pruefprotokoll") + "_" + dv.getDocument().getName() + ".pdf";
	}
	
	/**
	 * retrieves the relative path to the file of dv.
	 * This is either the pdf preview or the original file
	 * @param dv DocumentVersion
	 * @param i18n I18n
	 * @param initialPoint Flag to determine the filename to return: either relative to 
	 * 		  the .html for the ReviewProtocoll or relative to the 
	 * 		  index in the base folder of the archive file.
	 * @param pdfPreview whether the path of the pdf preview is requested
	 * @return Relative path to file of dv
	 */
	public static String getDocumentVersionFilename(DocumentVersion dv, I18n i18n, int initialPoint, boolean pdfPreview) {
		// A deleted version carries "_" + tr("geloescht") + "_" + id. For example, "Plan" with id
		// 12 and type "dwg" becomes "Plan_" + tr("geloescht") + "_12.dwg". A live version stays
		// "Plan.dwg".
		String postfix = "";
		if(dv.isDeleted()) {
			postfix = "_" + i18n.tr("geloescht") + "_" + dv.getId();
		}
		// For a pdf preview, ".pdf" replaces the version's own file type.
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Dokumente") + File.separator + dv.getName() + postfix + (pdfPreview ? ".pdf" : "." + dv.getFileType());
	}
	
	/**
	 * generates the path to the directory from which the documentVersion
	 * is linked in the archive.
	 * @return the directory path
	 */
	public static String getDocumentVersionDirectoryPath(DocumentVersion dv, I18n i18n, int initialPoint) {
		// This is the folder used by getDocumentVersionFilename, ending with a separator.
		return getPathPrefix(initialPoint, dv, i18n) + i18n.tr("Dokumente") + File.separator;
	}

	
}
