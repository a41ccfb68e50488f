/*
 * Unchecked exception with a message and optional cause; it takes no part in visitor dispatch.
 */
package at.cdes.service.exception;

public class ActionException extends RuntimeException{

	static final long serialVersionUID = 1L;


	public ActionException(String message) {

		super(message);

	}
	
	public ActionException(String message, Throwable cause) {

		super(message, cause);

	}

}
