/*
 * Checked exception outside both visitor hierarchies. Constructors that take a cause require it to
 * be non-null and copy its stack trace, so traces point at the original failure.
 */
package at.cdes.service.exception;

public class EMailAttachmentSizeException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMailAttachmentSizeException() {
		super();
	}


	public EMailAttachmentSizeException(final Throwable e) {
		super(e.getMessage(), e);
		setStackTrace(e.getStackTrace());
	}

	public EMailAttachmentSizeException(final String message) {
		super(message);
	}

	public EMailAttachmentSizeException(final String message, final Throwable t) {
		super(message, t);
		setStackTrace(t.getStackTrace());
	}
}
