/*
 * Names the file repositories the system stores into, each carrying a key string and a short
 * prefix string. toPrefix maps a constant to its prefix and fromPrefix maps a prefix back to a
 * constant, so a stored prefix can be turned into a repository again. getKey returns the string
 * given to the constructor.
 */
package at.cdes.bo.data.file;

import at.cdes.service.exception.FileHandleException;

public enum CDESFileRepository {
	PLANREPOSITORY("planRepository"),TEMPREPOSITORY("tempRepository"),ATTACHMENTREPOSITORY("attachmentRepository"),
	LABELREPOSITORY("labelRepository"),ORIGINALDOCUMENTSREPOSITORY("originalDocumentsRepository"),DOCUMENTREFSREPOSITORY("documentRefsRepository"),
	PLANNINGNOTIFICATIONREPOSITORY("planningNotificationRepository"),PLANNINGNOTIFICATIONATTACHMENTREPOSITORY("planningNotificationAttachmentRepository");

	private final String key;
	private CDESFileRepository(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public String toPrefix() {
		switch(this) {
		case PLANREPOSITORY:
			return "final";
		case TEMPREPOSITORY:
			return "upload";
		case ATTACHMENTREPOSITORY:
			return "attachment";
		case LABELREPOSITORY:
			return "label";
		case ORIGINALDOCUMENTSREPOSITORY:
			return "original";
		case DOCUMENTREFSREPOSITORY:
			return "documentRef";
		case PLANNINGNOTIFICATIONREPOSITORY:
			return "planningNotification";
		case PLANNINGNOTIFICATIONATTACHMENTREPOSITORY:
			return "planningNotificationAttachmentPath";
		default:
			// Reached only if a constant has no case above.
			throw new InternalError("The repository "+this+" is unimplemented.");
		}
	}
	/**
	 * Each test calls equals on the literal, so a null prefix is safe here and falls through to
	 * the exception. Any string not matched below, including null, throws FileHandleException with
	 * the prefix in the message.
	 */
	public static CDESFileRepository fromPrefix(final String  prefix) throws FileHandleException {
		if("final".equals(prefix))
			return PLANREPOSITORY;
		if("upload".equals(prefix))
			return TEMPREPOSITORY;
		if("attachment".equals(prefix))
			return ATTACHMENTREPOSITORY;
		if("label".equals(prefix))
			return LABELREPOSITORY;
		if("original".equals(prefix))
			return ORIGINALDOCUMENTSREPOSITORY;
		if("documentRef".equals(prefix))
			return DOCUMENTREFSREPOSITORY;
		throw new FileHandleException("The repository prefix ["+prefix+"] is unimplemented.");
	}
}
