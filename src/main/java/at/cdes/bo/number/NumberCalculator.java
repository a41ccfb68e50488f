package at.cdes.bo.number;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.document.BaseDocumentVersion;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;

import java.io.Serializable;

/**
 * Contract for computing document and revision numbers from a document, project and review cycle
 * data. It extends Serializable, so implementations and their non-transient fields must be
 * serializable. All lookups report failure through NumberCalculatorException.
 */
public interface NumberCalculator extends Serializable { 
	
	/**
	 * script the number against a document, the project and a cell of the document review cycle.
	 * @param doc the document that shall be planned
	 * @param proj the project, where the document shall be planned at
	 * @param cell the document review cycle cell
	 * @return a number for the filename and for the revision file
	 */
	public String getNumber(Document doc, Project proj,
			ReviewCycleCell cell) throws NumberCalculatorException;

	/**
	 * same as above, using the given document version
	 * @param doc
	 * @param proj
	 * @param cell
	 * @param baseVersion
	 * @return
	 * @throws NumberCalculatorException
	 */
	public String getNumber(Document doc, Project proj,
			ReviewCycleCell cell, BaseDocumentVersion baseVersion) throws NumberCalculatorException;
	/**
	 * get number including version parts A and B for a given connection and result if existing 
	 * 
	 * @param connection
	 * @param result
	 * @param project
	 * @return
	 * @throws NumberCalculatorException 
	 */
	public String getNumber(ReviewCycleCellConnection connection, ReviewCycleCellResult result, Project project) throws NumberCalculatorException;

	/**
	 * Connection and result based numbering, like the three-argument variant, with an additional
	 * document version argument.
	 */
	public String getNumber(ReviewCycleCellConnection connection, ReviewCycleCellResult result, Project project, BaseDocumentVersion version) throws NumberCalculatorException;
	
	/**
	 * This method is used to calculate a number template
	 * 
	 * @param doc	Document 
	 * @param proj	Project
	 * @param includeLastSeperator	if true the last separator of the parts is appended
	 * @param versionPartA  The part A of a revision
	 * @param versionPartB  The part B of a revision
	 * @param asPartOfFileName	if true the number is calculated for a file name
	 * @return	number template
	 * @throws NumberCalculatorException
	 */
	public String calculateNumber(Document doc, Project proj, boolean includeLastSeperator, String versionPartA, String versionPartB, boolean asPartOfFileName) throws NumberCalculatorException;
	
	/**
	 * Check if the numbers of the document have to be recalculated.
	 *
	 * @param project
	 * @return
	 */
	public boolean isRecalculateNumber(Project project) ;
	
	/**
	 * get entry "VersionPartA" from list .
	 * this shall only be called within a transaction.
	 * @param cell	cell which we want to get the ncode
	 * @return
	 */
	public String getVersionPartAEntry(ReviewCycleCell cell) throws NumberCalculatorException;

	/**
	 * get entry "VersionPartB" from list .
	 * this shall only be called within a transaction.
	 * @param cell	cell which we want to get the ncode
	 * @return
	 */
	public String getVersionPartBEntry(ReviewCycleCell cell) throws NumberCalculatorException;

	/**
	 * get the correct version part A based on the connection and result
	 * 
	 * @param connection
	 * @param result
	 * @return
	 * @throws NumberCalculatorException 
	 */
	public String getVersionPartA(ReviewCycleCellConnection connection, ReviewCycleCellResult result) throws NumberCalculatorException;
	
	/**
	 * get the correct version part B based on the connection and result
	 * 
	 * @param connection
	 * @param result
	 * @return
	 * @throws NumberCalculatorException 
	 */
	public String getVersionPartB(ReviewCycleCellConnection connection, ReviewCycleCellResult result) throws NumberCalculatorException;
	
	/**
	 * get a documents real last seperator
	 * 
	 * @param document
	 * @param project
	 * @return
	 * @throws NumberCalculatorException
	 */
	public String getLastSeperator(Document document, Project project) throws NumberCalculatorException;
	
	/**
	 * calculate the number based on a released object planner
	 * 
	 * @param doc
	 * @param proj
	 * @param rop
	 * @param includeLastSeperator	if true the last separator of the parts is appended
	 * @return
	 * @throws NumberCalculatorException
	 */
	public String calculateNumberByReleasedObjectPlanner(Document doc, Project proj, ReleasedObjectPlanner rop, boolean includeLastSeperator) throws NumberCalculatorException;
	
	/**
	 * just get a number (including both versions A and B) for file name output
	 * 
	 * @param documentVersionId
	 * @return
	 * @throws NumberCalculatorException 
	 */
	public String getNumberForFileName(Long documentVersionId) throws NumberCalculatorException;
	
	/**
	 * shortcut for connection based document versions
	 *
	 * @param dvId
	 * @return
	 * @throws NumberCalculatorException 
	 */
	public String getNumberByDocumentVersionId(Long dvId) throws NumberCalculatorException;
	
	/**
	 * @param dvId
	 * @return
	 */
	public Boolean fileNameIncludesAllParts(Long dvId);
}
