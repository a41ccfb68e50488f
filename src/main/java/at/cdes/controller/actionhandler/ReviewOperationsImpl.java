package at.cdes.controller.actionhandler;

import at.cdes.api.service.GwtDelegateService;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.cycle.listener.ReviewCycleNodeActionListenerRegistry;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentListDAO;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.db.dao.MetaTagDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowActivityNotificationSnippetDAO;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.db.dao.WorkflowNodeDAO;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.db.dao.WorkflowNodeTemplateDAO;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.CertificateOperations;
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.activation.DataSource;
import org.apache.log4j.Logger;
import org.clazzes.util.io.IOUtil;
import org.clazzes.util.lang.Pair;

public class ReviewOperationsImpl implements ReviewOperations
{

	private DocumentRefDAO documentRefDAO;

	private DocumentDAO documentDAO;

	private DocumentVersionDAO documentVersionDAO;

	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;

	private ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO;

	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;

	private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;

	private UploadFileHandler uploadFileHandler;

	private DigestCalculatorFactory digestCalculatorFactory;

	private SignatureCalculatorFactory signatureCalculatorFactory;

	private FileFinder fileFinder;

	private OgnlNumberCalculator ognlNumberCalculator;

	private DigestCalculatorDAO digestCalculatorDAO;

	private OrganisationPersonDAO organisationPersonDAO;

	private ProjectDAO projectDAO;

	private ProjectParticipantDAO projectParticipantDAO;

	private SignatureDAO signatureDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private ReviewCyclePositionDAO reviewCyclePositionDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;

	private RealmDAO realmDAO;

	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;

	private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;

	private ProjectParticipationDAO projectParticipationDAO;

	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

	private ObjectDAO objectDAO;

	private EMailDAO mailDAO;

	private TaskOperations taskOperations;

	private AttachmentOperations attachmentOperations;

	private ObjectOperations objectOperations;

	private ReviewCycleNodeActionListenerRegistry listenerRegistry;

	private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;

	private ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter;
	
	private IHPGLRenderer hpglRenderer;
	
	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;

	private SubProjectDAO subProjectDAO;

	private DocumentListDAO documentListDAO;

	private AttachmentDAO attachmentDAO;

	private HolidayCalculatorFactory holidayCalculatorFactory;
	
	private String hibernateDialect;
	
	private CertificateOperations certificateOperations; 
	
	private PlanningNotificationDAO planningNotificationDAO;
	
	private WorkflowEntityDAO workflowEntityDAO;
	
	private MetaInformationDAO metaInformationDAO;
	
	private MetaTagDAO metaTagDAO;
	
	private WorkflowDAO workflowDAO;
	
	private WorkflowNodeDAO workflowNodeDAO;
	
	private WorkflowNodePositionDAO workflowNodePositionDAO;
	
	private NetworkDAO networkDAO;
	
	private LabelDAO labelDAO;
	
	private WorkflowTemplateDAO workflowTemplateDAO;
	
	private WorkflowTokenDAO workflowTokenDAO;
	
	
	public void setDigestCalculatorFactory(DigestCalculatorFactory digestCalculatorFactory) {
		this.digestCalculatorFactory = digestCalculatorFactory;
	}
	
	private WorkflowActivityDAO workflowActivityDAO;
	
	private WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO;
	
	private WorkflowEntityStatusDAO workflowEntityStatusDAO;
	
	private WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO;
	
	private WorkflowNodeTemplateDAO workflowNodeTemplateDAO;
	
	private OrderOperations orderOperations;
	
	private MailOperations mailOperations;
	
	private GwtDelegateService gwtDelegateService;

	

	public void setReviewCycleStatusSearchInterpreter(ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter) {
		this.reviewCycleStatusSearchInterpreter = reviewCycleStatusSearchInterpreter;
	}


	public void setMailOperations(MailOperations mailOperations) {
		this.mailOperations = mailOperations;
	}

	public void setOrderOperations(OrderOperations orderOperations) {
		this.orderOperations = orderOperations;
	}

	public void setWorkflowNodeTemplateDAO(WorkflowNodeTemplateDAO workflowNodeTemplateDAO) {
		this.workflowNodeTemplateDAO = workflowNodeTemplateDAO;
	}

	public void setGwtDelegateService(GwtDelegateService gwtDelegateService) {
		this.gwtDelegateService = gwtDelegateService;
	}

	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);


	/**
	 * Stores the uploaded stream as a temporary file for the document and returns that file's
	 * absolute path.
	 */
	@Override
	public String uploadTmp(Document document, String fileExtension, IMimeInputStream fis)
	{
		// The document is reloaded by id, so only the id of the argument is used.
		document = documentDAO.get(document.getId());
		try
		{
			log.info("uploadTmp: uploading document '" + document.getName() + "' streamsize=[" + fis.getStreamSize() + "]");
			DataSource ds = DataSourceHelper.toDataSource(fis);
			log.info("uploadTmp: finished upload of document '" + document.getName() + "'");
			return uploadFileHandler.saveUploaded(document, ds.getInputStream(), fileExtension).getAbsolutePath();
		}
		catch (FileHandleException e)
		{
			throw new ActionException("upload tmp", e);
		}
		catch (IOException e){
			throw new ActionException("IOException upload tmp ", e);
		}
		catch (IOError t)
		{
			throw new ActionException("IOError upload tmp ", t);
		}
		finally
		{
			// The stream is closed on every path. A close failure here is thrown as an
			// ActionException, which replaces both the returned path and any exception already
			// being thrown.
			try
			{
				fis.close();
			}
			catch (Throwable t)
			{
				throw new ActionException("IOError upload tmp ", t);
			}
		}
	}

	/**
	 * Replaces a previously uploaded temporary file and returns the new file name.
	 */
	@Override
	public String replaceTmp(Document document, String fileExtension, IMimeInputStream fis, String oldFileName)
	{
		// As in uploadTmp, only the id of the argument is used.
		document = documentDAO.get(document.getId());
		try
		{
			DataSource ds = DataSourceHelper.toDataSource(fis);
			String newFileName = uploadFileHandler.replaceUploaded(document, ds.getInputStream(), fileExtension, oldFileName);
			return newFileName;
		}
		catch (FileHandleException e)
		{
			throw new ActionException("Replace uploaded ", e);
		}
		catch (IOError t)
		{
			throw new ActionException("IOError Replace uploaded ", t);
		} catch (IOException e) {
			throw new ActionException("IOException Replace uploaded ", e);
		}finally
		{
			// Unlike uploadTmp, a close failure here is only logged, so the new file name is still
			// returned.
			try
			{
				fis.close();
			}
			catch (Throwable t)
			{
				log.warn("IOError Replace uploaded - close IMimeInputStream ", t);
			}
		}
	}


	/**
	 * Creates one status mail snippet per active participant of each object planner position whose
	 * definition asks to be notified of the version's current status.
	 */
	private void createObjectPlannerDefinitionEMailSnippets(DocumentVersion dv, ObjectPlanner objectPlanner, Calendar now)
	{
		// Only document versions with status 2, 3, 4, 5 or 7 produce notifications; any other
		// status returns here before the positions are read.
		if (dv.getStatus() != 7 && dv.getStatus() != 5 
				&& dv.getStatus() != 4 
				&& dv.getStatus() != 3 
				&& dv.getStatus() != 2){
			return;
		}
		Map<Integer, ObjectPlannerPosition> positions = objectPlanner.getPositions();
		if(positions == null)
			return;
		boolean isRevision = false;
		
		// A status 4 version counts as a revision only when its last revision had status 2; this
		// decides both the mask bit and the snippet type below.
		if(dv.getStatus() == 4 && dv.getLastDocumentVersionRevision()!=null && 
				dv.getLastDocumentVersionRevision().getStatus() == 2)
			isRevision = true;
		
		// bit in the position definition's status notification flags for the current status
		int mask = 1;
		// Status 2 keeps mask 1. For example, a definition with notification flags 6 (2 | 4) is
		// notified for status 3 and a non-revision status 4, but not for status 2, 5, 7 or a
		// revision.
		if (dv.getStatus() == 3)
			mask = 2;
		else if (dv.getStatus() == 4 && !isRevision)
			mask = 4;
		else if (dv.getStatus() == 5)
			mask = 8;
		else if (dv.getStatus() == 7)
			mask = 16;
		else if(isRevision)
			mask = 32;
			
		for (ObjectPlannerPosition position : positions.values())
		{
			int check = (position.getObjectPlannerPositionDefinition().getStatusNotification() & mask);
			if (log.isDebugEnabled())
				log.debug("checking for notification: ObjectPlannerPositionDefinition#" + position.getObjectPlannerPositionDefinition().getId()
						+ ", mask=" + mask + ", check=" + check + ".");
			if (check == 0)
				continue;
			ProjectParticipation pp = position.getProjectParticipation();
			// Participations without participants, or that have been invalidated, get neither
			// snippets nor the attachment mail.
			if (pp.getAllParticipants() == null || pp.isInvalidated())
				continue;

			int snippet_type;
			// Snippet types do not follow the status numbers: 2 maps to 1 and 3 maps to 7, while 4
			// and 5 keep their numbers and 7 maps to 6.
			switch (dv.getStatus())
			{
			case 2:
				snippet_type = 1;
				break;
			case 3:
				snippet_type = 7;
				break;
			case 4:
				snippet_type = 4;
				break;
			case 5:
				snippet_type = 5;
				break;
			case 7:
				snippet_type = 6;
				break;
			default:
				continue;
			}
			
			// A revision is sent as type 8 instead of 4, matching the separate mask bit 32 above.
			if(snippet_type == 4 && isRevision)
				snippet_type = 8;
			
			
			for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values())
			{
				// Inactive persons are skipped, but the attachment mail below is still created for
				// the participation even when every person is inactive.
				if (p.getOrganisationPerson().isInActive())
					continue;
				StatusEMailSnippet snippet = new StatusEMailSnippet();
				if (log.isDebugEnabled())
					log.debug("creating status snippet: OrganisationPerson#" + p.getOrganisationPerson().getId() + ", snippet_type=" + snippet_type
							+ ".");
				snippet.setDocumentVersion(dv);
				snippet.setOrganisationPersonId(p.getOrganisationPerson().getId());
				snippet.setSendTime(now);
				snippet.setType(snippet_type);
				mailDAO.insertSnippet(snippet);
			}
			// Runs once per notified position, so a participation on several matching positions
			// gets one attachment mail for each.
			mailOperations.createAttachmentMailForProjectParticipation(dv, pp);
		}
	}

	
	/**
	 * Creates and stores a new document version from a temporary upload and attaches it to the
	 * released node instance of the cell's first node. Returns the new version with that node
	 * instance.
	 */
	public Pair<DocumentVersion, ReviewCycleNodeInstanceRelease> insertDocumentVersion(TemporaryDocumentVersion tdv, ReviewCycleCell cell, Integer status)
	{
		DocumentVersion version = new DocumentVersion();
		Document document = documentDAO.get(tdv.getDocumentId());
		version.setDocument(document);
		// The same instant is used for upload and issue time, the status change date and the
		// snippet send time.
		Calendar now = new GregorianCalendar();
		version.setUploaded(now.getTime());
		version.setIssued(now.getTime());
		version.setName(tdv.getName());
		// A null status defaults to 1.
		if (status == null)
		{
			version.setStatus(1);
		}
		else
			version.setStatus(status);
		version.setVersionPartA(tdv.getVersionPartA());
		version.setVersionPartB(tdv.getVersionPartB());
		version.setVersionPartSeperator(cell.getReviewCycle().getDocumentNumberVersionPart().getSeperator());
		version.setFileName(tdv.getFileName());
		version.setFileType(tdv.getFileType());
		// A missing alternative name is stored as an empty string.
		version.setAlternativeName(tdv.getAlternativeName() != null ? tdv.getAlternativeName() : "");
		version.setPreviewRotation(tdv.getPreviewRotation());
		// When the label is ignored, no label position or content fields are copied.
		if(!tdv.isLabelIgnored()){
			version.setLabelCorrelation(tdv.getLabelCorrelation());
			version.setLabelOverlap(tdv.getLabelOverlap());
			version.setLabelSeparation(tdv.getLabelSeparation());
			version.setLabelXOffset(tdv.getLabelXOffset());
			version.setLabelYOffset(tdv.getLabelYOffset());
			version.setLabelContentId(tdv.getLabelContentId());
		}

		version.setLlx(tdv.getLlx());
		version.setLly(tdv.getLly());
		version.setUrx(tdv.getUrx());
		version.setUry(tdv.getUry());
		version.setUserUnit(tdv.getUserUnit());
		version.setNativeRotation(tdv.getNativeRotation());
		version.setNumberOfPages(tdv.getNumberOfPages());
		
		ReviewCycleNode node = cell.getFirstReviewCycleNode();
		// The node instance is looked up through the planner released in the subproject's active
		// object list, not through the document's own planner.
		ReleasedObjectList activeObjectList = document.getDocumentList().getSubProject().getActiveObjectList();
		
		// The document's object planner must be an ObjectPlannerImpl, otherwise this cast throws.
		ObjectPlannerImpl impl = (ObjectPlannerImpl) document.getObjectPlanner();
		ObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), impl.getId());
		ReviewCycleNodeInstanceRelease actualNodeInstance = reviewCycleNodeInstanceDAO.getReleased(op.getReviewCycleInstance().getId(), node.getId());
		version.setActualReviewCycleNodeInstance(actualNodeInstance.getReviewCycleNodeInstance());
		document.setVersionSet(true);

		// The version is saved before the file is copied, so the saved file name is the temporary
		// one until the copy below replaces it on the object.
		documentVersionDAO.save(version);
		documentDAO.update((DocumentImpl) document);
		try
		{
			log.info("copying uploaded file from temp. rep. deleting the old file with filename=[" + tdv.getFileName() + "] for docVersion=[" + tdv.getName() + "]");
			// The copy returns the permanent file name, which replaces the temporary name taken
			// from tdv.
			version.setFileName(uploadFileHandler.copyUploadedDocumentVersion(document, tdv.getFileName()));
		}
		catch (FileHandleException e)
		{
			throw new ActionException("Insert document Version ", e);
		}
		// The file type is taken from the copied file's extension and overrides the type copied
		// from tdv.
		version.setFileType(IOUtil.getFileExtension(version.getFileName()));
		document.setVersionSet(true);
		
		DocumentVersionStatusChange change = new DocumentVersionStatusChange();
		change.setChangeDate(now);
		// This uses the version id, so it must run after the version is saved.
		change.setDocumentVersionId(version.getId());
		change.setFileName(version.getFileName());
		change.setName(version.getName());
		change.setNewStatus(version.getStatus());
		documentVersionDAO.saveStatusChange(change);
		
		// Notifications are created last, after the version and its status change have been
		// stored.
		createObjectPlannerDefinitionEMailSnippets(version, op, now);
		return new Pair<DocumentVersion, ReviewCycleNodeInstanceRelease>(version, actualNodeInstance);
	}




	@Override
	public DocumentVersion getDocumentVersion(Integer id) {
		return documentVersionDAO.get(id);
	}

	@Override
	public void saveDocumentVersion(DocumentVersion documentVersion) {
		documentVersionDAO.save(documentVersion);
	}
}
