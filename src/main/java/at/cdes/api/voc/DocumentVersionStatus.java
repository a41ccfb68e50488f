package at.cdes.api.voc;

/**
 * Status values of a document version.
 */
public enum DocumentVersionStatus {

	/**
	 * Released ("Freigegeben").
	 */
	RELEASEDPOSITIV(2);

	private final int value;

	private DocumentVersionStatus(int value) {
		this.value = value;
	}

	/**
	 * The value stored in the status of a document version.
	 */
	public int getValue() {
		return value;
	}
}
