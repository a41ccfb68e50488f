/*
 * Builds SVG markup for small review-cycle summaries, review protocols and upload statistics, and
 * turns SVG text into PNG bytes. Each render method writes through an XMLWriter into an in-memory
 * CharArrayWriter, hands that writer to a newly built renderer object, then copies the buffer text
 * into the returned SvgDataContainer. The renderer objects get their collaborators from the fields
 * set through the setters, so those setters must run before any render call. The Batik renderer
 * field is used both by the review protocol renderer and by the PNG conversion.
 */
package at.cdes.controller.actionhandler;

import at.cdes.batik.BatikSvgException;
import at.cdes.batik.BatikSvgRendererOperations;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.svg.SvgDataContainer;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.db.dao.PersonDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.SvgOperations;
import at.cdes.service.TaskOperations;
import at.cdes.svg.ReviewProtocollSvgRenderer;
import at.cdes.svg.SmallReviewCycleSvgRenderer;
import at.cdes.svg.UploadStatisticSvgRenderer;
import at.cdes.svg.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Holds no per-call state: every render call builds its own buffers and renderer, and the fields
 * only carry injected collaborators.
 */
public class SvgOperationsImpl implements SvgOperations {
	
	final static Logger logger = Logger.getLogger(SvgOperationsImpl.class);
	
	private ReviewOperations reviewOperations;
	private ReviewCycleOperations reviewCycleOperations;
	private TaskOperations taskOperations;
	private PlanDeliverCatalogueOperations planDeliveryCatalogueOperations;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private ProjectOperations projectOperations;
	private ObjectOperations objectOperations;
	private PersonDAO personDAO;
	
	private BatikSvgRendererOperations renderer;

	
	
	@Override
	public SvgDataContainer renderSmallReviewSummary(int height, int width, Integer documentId, boolean withNodeDurationLabel, boolean withNodeDelayLabelExtended, boolean withCycleDelayLabel, boolean onlyCurrentNode, Integer taskId, boolean oOOMode, Integer personId) {
		if(logger.isDebugEnabled()) {
			logger.debug("renderSmallReviewSummary starting ...");
		}
    	// Two separate buffers are kept because the renderer writes the SVG markup and the popup
    	// data in one pass to different writers.
    	CharArrayWriter w = new CharArrayWriter();
    	PrintWriter pw = new PrintWriter(w);
		XMLWriter xw = new XMLWriter(pw);

    	CharArrayWriter popupW = new CharArrayWriter();
    	PrintWriter popupPW = new PrintWriter(popupW);
		XMLWriter popupXW = new XMLWriter(popupPW);
    	    	    	
    	// The renderer receives every collaborator except the Batik renderer; each call builds a
    	// new instance.
    	SmallReviewCycleSvgRenderer r = new SmallReviewCycleSvgRenderer(reviewOperations, reviewCycleOperations, taskOperations, planDeliveryCatalogueOperations, objectOperations, holidayCalculatorFactory, projectOperations, personDAO);
    	
    	r.render(xw, popupXW, height, width, documentId, withNodeDurationLabel, withNodeDelayLabelExtended, withCycleDelayLabel, onlyCurrentNode, taskId, oOOMode, personId);
    	
    	// Both XML writers are closed after render returns and before either buffer is turned into
    	// a string.
    	xw.close();    	
    	popupXW.close();
    	
    	if(logger.isDebugEnabled()) {
        	logger.debug("Rendered svg: [" + w.toString() + "]");
    	}
    	
    	/* return svg */
    	SvgDataContainer ret = new SvgDataContainer(w.toString(), null);

    	/* return popup data */
    	String popupdata = popupW.toString();
    	ret.setPopupData(popupdata);
    	
    	if(logger.isDebugEnabled()) {
    		logger.debug("renderSmallReviewSummary finished");
    	}
		return ret;
	}
	
    public SvgDataContainer renderReviewProtocollGWT(int height, int width, Integer docVersionId) {
    	CharArrayWriter w = new CharArrayWriter();
    	PrintWriter pw = new PrintWriter(w);
    	XMLWriter xw = new XMLWriter(pw);
    	    	    	
    	DocumentVersion docVersion = reviewOperations.getDocumentVersion(docVersionId);
    	// Cell results are loaded for the whole document that owns the version, not only for the
    	// version itself.
    	List<ReviewCycleCellResult> rccResults = reviewOperations.getReviewCycleCellResults(docVersion.getDocument());
    	
    	ReviewProtocollSvgRenderer r = new ReviewProtocollSvgRenderer(reviewOperations, taskOperations, planDeliveryCatalogueOperations, objectOperations, holidayCalculatorFactory);
    	// The protocol renderer needs the Batik renderer, so it must be set before render runs.
    	r.setRenderer(renderer);
    	
    	// The renderer returns the container itself; its SVG text is then replaced with what was
    	// written to the buffer.
    	SvgDataContainer svgData = r.render(xw, height, width, docVersion, rccResults);
    	    	
    	svgData.setSvgData(w.toString());
    	// The header is computed after setSvgData, so the container passed in already holds the
    	// rendered markup.
    	svgData.setSvgHeader(r.getSvgHeaderGWT(svgData));
    			
		return svgData;
    	
	}

	/**
	 * Unlike the GWT variant, no SVG header is set, and the full markup is logged at debug level.
	 */
	@Override
	public SvgDataContainer renderReviewProtocoll(int height, int width,	Integer docVersionId) {
		if(logger.isDebugEnabled()) {
			logger.debug("renderReviewProtocoll...");
		}
    	CharArrayWriter w = new CharArrayWriter();
    	PrintWriter pw = new PrintWriter(w);
    	XMLWriter xw = new XMLWriter(pw);
    	    	    	
    	DocumentVersion docVersion = reviewOperations.getDocumentVersion(docVersionId);
    	List<ReviewCycleCellResult> rccResults = reviewOperations.getReviewCycleCellResults(docVersion.getDocument());
    	
    	ReviewProtocollSvgRenderer r = new ReviewProtocollSvgRenderer(reviewOperations, taskOperations, planDeliveryCatalogueOperations, objectOperations, holidayCalculatorFactory);
    	r.setRenderer(renderer);
    	
    	SvgDataContainer svgData = r.render(xw, height, width, docVersion, rccResults);
    	svgData.setSvgData(w.toString());

    	if(logger.isDebugEnabled()) {
    		logger.debug("Writing svg data: ["+w.toString()+"]");
    	}
    	
		return svgData;
	}

	@Override
	public SvgDataContainer renderUploadStatistic(int height, int width,	Integer projectId, Integer personId, boolean showAll) {
		if(logger.isDebugEnabled()) {
			logger.debug("renderUploadStatistic...");
		}
    	CharArrayWriter w = new CharArrayWriter();
    	PrintWriter pw = new PrintWriter(w);
		XMLWriter xw = new XMLWriter(pw);
		    	    	    	
		// Collects the sub-projects of the project, then every document version in them, as the
		// statistic's input.
		List<SubProject> currentProjectSubProjects = projectOperations.getAllProjectsSubProjects(projectId);
    	List<DocumentVersion> allDocuments = planDeliveryCatalogueOperations.getAllDocumentsOfSubproject(currentProjectSubProjects);
                		
    	Person person = personDAO.get(personId);
    	// The person's stored user-locale string picks the I18n instance used for the chart's
    	// texts.
    	Locale locale = new Locale(person.getPersonVariables(false).getUserLocale());
    	I18n i18n = I18nFactory.getI18n(locale);
		
    	UploadStatisticSvgRenderer r = new UploadStatisticSvgRenderer();
    	r.render(xw, height, width, showAll, allDocuments, i18n);
    	
    	SvgDataContainer ret = new SvgDataContainer(w.toString(), null);
    	ret.setPopupData("Choke me!");

    	return ret;
	}

	
    @Override
    public SvgDataContainer renderReviewProtocollGWT(Integer documentId) {
    	DocumentImpl document = reviewOperations.getDocument(documentId);
    	DocumentVersion documentVersion = document.getLastDocumentVersion();
    	
    	return renderReviewProtocollGWT(250,1050, documentVersion.getId());
	}

	@Override
	public byte[] convertSvgToPng(String svg, double width, double height, double resolution) throws BatikSvgException {		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The string is encoded with the platform default charset, and the PNG is collected
		// entirely in memory.
		renderer.renderPng(new ByteArrayInputStream(svg.getBytes()), os, width, height, resolution);
		return os.toByteArray();
	}
	
	// getters and setters
	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}
	

	public void setTaskOperations(TaskOperations taskOp) {
		this.taskOperations = taskOp;
	}

	public void setPlanDeliveryCatalogueOperations(PlanDeliverCatalogueOperations planOp) {
		this.planDeliveryCatalogueOperations = planOp;
	}

	public void setHolidayCalculatorFactory(
			HolidayCalculatorFactory holiFact) {
		this.holidayCalculatorFactory = holiFact;
	}

	public void setProjectOperations(ProjectOperations proOp) {
		this.projectOperations = proOp;
	}

	public void setObjectOperations(ObjectOperations oOp) {
		this.objectOperations = oOp;
	}

	public void setRenderer(BatikSvgRendererOperations renderer) {
		this.renderer = renderer;
	}

	public void setReviewCycleOperations(ReviewCycleOperations reviewCycleOperations) {
		this.reviewCycleOperations = reviewCycleOperations;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public PersonDAO getPersonDAO() {
		return personDAO;
	}
	
}
