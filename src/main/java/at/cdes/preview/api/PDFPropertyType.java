package at.cdes.preview.api;

/**
 * What a {@link PDFProperty} sets in a rendered PDF.
 */
public enum PDFPropertyType {
	/**
	 * The document title.
	 */
	TITLE,
	/**
	 * A note on the document, e.g. that it was produced automatically.
	 */
	ANNOTATION,
	/**
	 * A message shown to the reader when the document is opened.
	 */
	SUBMIT_MSG,
	/**
	 * A JavaScript run when the reader saves the document ("will save").
	 */
	WS_SCRIPT
}
