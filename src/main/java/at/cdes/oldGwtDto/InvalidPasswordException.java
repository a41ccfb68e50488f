/*
 * Checked exception with only the implicit constructor, so it carries no message.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class InvalidPasswordException extends Exception implements Serializable {


	private static final long serialVersionUID = 1712964898013761369L;

}
