package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A subject area of planning notification orders.
 */
public class SubjectAreaDTO implements Serializable {

	private static final long serialVersionUID = 909340640709284856L;

	public SubjectAreaDTO() {
	}
}
