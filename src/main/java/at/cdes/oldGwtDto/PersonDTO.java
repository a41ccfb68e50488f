/*
 * Declares no fields, so an instance carries no person data of its own.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A person.
 */
public class PersonDTO implements Serializable {

	private static final long serialVersionUID = -4531540329019801238L;

	public PersonDTO() {
	}
}
