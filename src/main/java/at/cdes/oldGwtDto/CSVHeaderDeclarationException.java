package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * This exception is used to signal an invalid CSV file
 */
public class CSVHeaderDeclarationException extends Exception implements Serializable {

	private static final long serialVersionUID = 5024696301332302785L;

	/**
	 * This form leaves the message null.
	 */
	public CSVHeaderDeclarationException() {
		super();
	}

	/**
	 * This constructor, which contains a message, can be used to state the
	 * header line.
	 * 
	 * @param msg
	 */
	public CSVHeaderDeclarationException(String msg) {
		super(msg);
	}

}
