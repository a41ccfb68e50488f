package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A statutory duty that a planning notification order can be subject to.
 */
public class StatutoryDutyDTO implements Serializable {

	private static final long serialVersionUID = -3094568073826622061L;

	public StatutoryDutyDTO() {
	}
}
