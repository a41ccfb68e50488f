/*
 * Resolves ids to entities through the injected DAOs, delegates the calculation to
 * OgnlNumberCalculator and packages the outcome as a NumberCalculatorFullResult. Most methods pass
 * a fresh TemporaryDocumentVersion as a scratch version and read the version parts and separator
 * back from it once the calculator returns. getNumberForOption reads them from the stored document
 * version instead. None of the dependencies is checked for null, so each method needs the ones it
 * uses set through the setters before it is called.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculator;
import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.document.NumberCalculatorFullResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.project.Project;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;

public class NumberCalculatorImpl implements NumberCalculator {

	private DocumentDAO documentDAO;
	private ProjectDAO projectDAO;
	private ReviewCycleCellDAO reviewCycleCellDAO;
	private OgnlNumberCalculator ognlNumberCalculator;
	private DocumentVersionDAO documentVersionDAO;
	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;
	private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;					
	
	
	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}


	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}


	public void setReviewCycleCellDAO(ReviewCycleCellDAO reviewCycleCellDAO) {
		this.reviewCycleCellDAO = reviewCycleCellDAO;
	}

	public void setOgnlNumberCalculator(OgnlNumberCalculator ognlNumberCalculator) {
		this.ognlNumberCalculator = ognlNumberCalculator;
	}


	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}


	public void setReviewCycleResultOptionDAO(ReviewCycleResultOptionDAO reviewCycleResultOptionDAO) {
		this.reviewCycleResultOptionDAO = reviewCycleResultOptionDAO;
	}


	public void setReviewCycleCellConnectionDAO(ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO) {
		this.reviewCycleCellConnectionDAO = reviewCycleCellConnectionDAO;
	}


	public void setReviewCycleCellResultDAO(ReviewCycleCellResultDAO reviewCycleCellResultDAO) {
		this.reviewCycleCellResultDAO = reviewCycleCellResultDAO;
	}

	/**
	 * Returns only the plan number; the version parts that getFull collects are discarded.
	 */
	public String getNumber(Long unreleasedDocumentId, Long reviewCycleCellId) throws NumberCalculatorException {
		return getFull(unreleasedDocumentId, reviewCycleCellId).getPlanNumber();
	}

	public NumberCalculatorFullResult getFull(Long unreleasedDocumentId, Long reviewCycleCellId) throws NumberCalculatorException {
		// Scratch version handed to the calculator; its getters are read only after the call, so
		// the result reflects whatever the calculator stored there.
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		DocumentImpl document = documentDAO.get(unreleasedDocumentId.intValue());
		// The project is reached from the document through its list and sub-project, so the
		// document must have both.
		String planNumber = ognlNumberCalculator.getNumber(document, document.getDocumentList().getSubProject().getProject(), reviewCycleCellDAO.get(Integer.valueOf(reviewCycleCellId.intValue())), tdv);
		NumberCalculatorFullResult ret = new NumberCalculatorFullResult();
		ret.setPlanNumber(planNumber);
		ret.setVersionPartA(tdv.getVersionPartA());
		ret.setVersionPartB(tdv.getVersionPartB());
		ret.setVersionPartSeperator(tdv.getVersionPartSeperator());
		return ret;
	}

	/**
	 * Same as the two-id getFull, but the given version parts are stored on the scratch version
	 * first. A null argument leaves that part at the default of a new TemporaryDocumentVersion.
	 */
	public NumberCalculatorFullResult getFull(Long unreleasedDocumentId, Long reviewCycleCellId, String versionPartA, String versionPartB) throws NumberCalculatorException {
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		if (versionPartA != null) tdv.setVersionPartA(versionPartA);
		if (versionPartB != null) tdv.setVersionPartB(versionPartB);
		DocumentImpl document = documentDAO.get(unreleasedDocumentId.intValue());
		String planNumber = ognlNumberCalculator.getNumber(document, document.getDocumentList().getSubProject().getProject(), reviewCycleCellDAO.get(Integer.valueOf(reviewCycleCellId.intValue())) , tdv);
		NumberCalculatorFullResult ret = new NumberCalculatorFullResult();
		ret.setPlanNumber(planNumber);
		ret.setVersionPartA(tdv.getVersionPartA());
		ret.setVersionPartB(tdv.getVersionPartB());
		ret.setVersionPartSeperator(tdv.getVersionPartSeperator());
		return ret;
	}
	
	/**
	 * Works on an existing document version and a result option rather than a cell, and passes the
	 * separator through to the calculator, whose return value is ignored.
	 */
	public NumberCalculatorFullResult getNumberForOption(Long documentVersionId, Long reviewCycleResultOptionId, String separator) throws NumberCalculatorException {
		DocumentVersion version = documentVersionDAO.get(documentVersionId.intValue());
		ReviewCycleResultOption option = reviewCycleResultOptionDAO.get(reviewCycleResultOptionId.intValue());
		// the following call ensures the recalculation of the version parts
		ognlNumberCalculator.getNumber(version.getDocument(), version.getDocument().getDocumentList().getSubProject().getProject(), option, version, separator);
		NumberCalculatorFullResult ret = new NumberCalculatorFullResult();
		// The plan number is the version's name after the call, not a string returned by the
		// calculator.
		ret.setPlanNumber(version.getName());
		ret.setVersionPartA(version.getVersionPartA());
		ret.setVersionPartB(version.getVersionPartB());
		ret.setVersionPartSeperator(version.getVersionPartSeperator());
		return ret;
	}

	public String getNumberForFileName(Long documentVersionId) throws NumberCalculatorException {
		return ognlNumberCalculator.getNumberForFileName(documentVersionId);
	}

	public Boolean fileNameIncludesAllParts(Long documentVersionId) {
		return ognlNumberCalculator.fileNameIncludesAllParts(documentVersionId);
	}

	/**
	 * Connection-based counterpart of getFull: the cell connection, cell result and project are
	 * each loaded by id, and the scratch version collects the parts.
	 */
	public NumberCalculatorFullResult getConnectionFull(Long reviewCycleCellConnectionId, Long reviewCycleCellResultId, Long projectId) throws NumberCalculatorException {
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		String planNumber = ognlNumberCalculator.getNumber(reviewCycleCellConnectionDAO.get(Integer.valueOf(reviewCycleCellConnectionId.intValue())), reviewCycleCellResultDAO.get(Integer.valueOf(reviewCycleCellResultId.intValue())), projectDAO.get(Integer.valueOf(projectId.intValue())), tdv);
		NumberCalculatorFullResult ret = new NumberCalculatorFullResult();
		ret.setPlanNumber(planNumber);
		ret.setVersionPartA(tdv.getVersionPartA());
		ret.setVersionPartB(tdv.getVersionPartB());
		ret.setVersionPartSeperator(tdv.getVersionPartSeperator());
		return ret;
	}

	/**
	 * Asks for the project's last separator without a document. A NumberCalculatorException is
	 * printed and turned into a null return, so callers must expect null on failure.
	 */
	public String getLastSeperator(Long projectId) {
		Project project = projectDAO.get(projectId.intValue());
		try {
			return ognlNumberCalculator.getLastSeperator(null,project);
		} catch (NumberCalculatorException e) {
			e.printStackTrace();
		}
		return null; 
	}
}
