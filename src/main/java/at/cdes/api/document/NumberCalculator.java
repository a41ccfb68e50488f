/*
 * Declares id-keyed lookups of document numbers as plain strings, as full result objects, per
 * review-cycle option or connection, and in file-name form; six of its eight methods declare
 * NumberCalculatorException.
 */
package at.cdes.api.document;

/**
 * Id based access to the document number calculation.
 */
public interface NumberCalculator {

	public String getNumber(Long unreleasedDocumentId, Long reviewCycleCellId) throws NumberCalculatorException;

	public NumberCalculatorFullResult getFull(Long unreleasedDocumentId, Long reviewCycleCellId) throws NumberCalculatorException;

	/**
	 * Same as the two-id overload, but the caller also passes two version-part strings.
	 */
	public NumberCalculatorFullResult getFull(Long unreleasedDocumentId, Long reviewCycleCellId, String versionPartA, String versionPartB) throws NumberCalculatorException;

	/**
	 * Keyed by a document version id rather than an unreleased document id, with the separator
	 * supplied by the caller.
	 */
	public NumberCalculatorFullResult getNumberForOption(Long documentVersionId, Long reviewCycleResultOptionId, String separator) throws NumberCalculatorException;

	public String getNumberForFileName(Long documentVersionId) throws NumberCalculatorException;

	/**
	 * Returns a boxed Boolean and declares no checked exception.
	 */
	public Boolean fileNameIncludesAllParts(Long documentVersionId);

	public NumberCalculatorFullResult getConnectionFull(Long reviewCycleCellConnectionId, Long reviewCycleCellResultId, Long projectId) throws NumberCalculatorException;

	public String getLastSeperator(Long projectId);
}
