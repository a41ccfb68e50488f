/*
 * Checked exception that callers must catch or declare. The cause-only constructor takes its
 * message from the cause's toString, following Throwable's rules.
 */
package at.cdes.service.exception;

public class CDESCertificateException extends Exception{

	static final long serialVersionUID = 1L;

	public CDESCertificateException(String message) {

		super(message);

	}
	
	public CDESCertificateException(String message, Throwable cause) {

		super(message, cause);

	}
	
	public CDESCertificateException(Throwable cause) {

		super(cause);

	}

}
