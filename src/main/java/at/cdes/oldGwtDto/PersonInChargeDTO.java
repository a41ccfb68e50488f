package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A person in charge that a planning notification order can name.
 */
public class PersonInChargeDTO implements Serializable {

	private static final long serialVersionUID = -1090135567097003711L;

	public PersonInChargeDTO() {
	}
}
