package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A result option of a review position.
 */
public class ReviewOptionDTO implements Serializable {

	private static final long serialVersionUID = -4034043573555599739L;

	public ReviewOptionDTO() {
	}
}
