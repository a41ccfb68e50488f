/*
 * Unchecked exception with a message and optional cause. It is outside both visitor hierarchies,
 * so handlers must catch it by type.
 */
package at.cdes.service.exception;

public class ConsortiumNoOrganisationException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public ConsortiumNoOrganisationException(String message) {

		super(message);

	}

	public ConsortiumNoOrganisationException(String message, Throwable cause) {

		super(message, cause);

	}

}
