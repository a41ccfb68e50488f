package at.cdes.api.document.compositeDto;

/**
 * Outcome of label seeking. Apart from PENDING each constant carries the label status value of
 * at.cdes.bo.data.document.BaseDocumentVersion (LABEL_STATUS_*).
 */
public enum LabelStatus {

	/**
	 * Seeking did not finish in time; the status is not known yet.
	 */
	PENDING(null),
	OUTSIDE(-3),
	IGNORED(-2),
	UNKNOWN(-1),
	PERFECT(0),
	GOOD(1),
	DOUBTFUL(2),
	BAD(3),
	NOT_FOUND(4);

	private final Integer value;

	private LabelStatus(Integer value) {
		this.value = value;
	}

	/**
	 * Maps a LABEL_STATUS_* value of a document version onto its constant.
	 * 
	 * @throws IllegalArgumentException for a value no constant carries
	 */
	public static LabelStatus fromValue(int value) {
		for (LabelStatus status : values()) {
			if (status.value != null && status.value.intValue() == value) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown label status [" + value + "]");
	}
}
