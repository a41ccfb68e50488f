/*
 * Checked exception for review cycle failures that carries an int type code next to the optional
 * message, so callers can branch on getType() rather than parse text. Constructors given no type
 * set TYPE_UNDEFINED (0), and no setter changes the type later.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class ReviewCycleException extends Exception implements Serializable {

	private static final long serialVersionUID = 208785309931925540L;

	public static int TYPE_UNDEFINED = 0;
	public static int TYPE_NUMBER_CALCULATOR = 1;
	public static int TASKEMPTY = 2;

	public static int REVIEWCYCLENODERULEERROR = 9;

	public static int ATTACHMENTHANDLINGERROR = 11;

	public static final int REVIEWCYCLENOCELLFOUNDERROR = 12;

	private int type;

	public ReviewCycleException() {
		this.type = TYPE_UNDEFINED;
	}

	public ReviewCycleException(int type) {
		this.type = type;
	}

	public ReviewCycleException(String msg) {
		super(msg);
		this.type = TYPE_UNDEFINED;
	}

	public ReviewCycleException(String msg, int type) {
		super(msg);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
