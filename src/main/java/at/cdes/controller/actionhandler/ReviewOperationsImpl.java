package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.dto.StatutoryDuty;
import at.cdes.api.service.GwtDelegateService;
import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.cycle.listener.ReviewCycleNodeActionListenerRegistry;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultDateComparator;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.ReviewCycleStatementResult;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResultCommentGroup;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeActionListenerType;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.document.AsBuiltDocumentTO;
import at.cdes.bo.data.document.CompactReviewStatus;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionComparator;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.meta.MetaTag;
import at.cdes.bo.data.meta.PlanningNotificationDateMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkNameComparator;
import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipantDateHistoryPart;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.review.ReviewCyclePositionEntry;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.bo.data.review.ReviewCycleStatusTO;
import at.cdes.bo.data.search.ReferenceDocumentVersionSearch;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.bo.data.workflow.WorkflowActionEntityStatusChange;
import at.cdes.bo.data.workflow.WorkflowActionListener;
import at.cdes.bo.data.workflow.WorkflowActionNodeEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionPrecondition;
import at.cdes.bo.data.workflow.WorkflowActionTokenDeletion;
import at.cdes.bo.data.workflow.WorkflowActionTokenEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionTokenTransition;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippet;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.bo.service.ReviewCycleNodeActionListener;
import at.cdes.bo.service.ReviewCycleNodeActionListenerProperty;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.controller.helper.CompactReviewStatusResultList;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.controller.helper.ResultListImpl;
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
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.msp.SharepointFileClient;
import at.cdes.oldGwtDto.BBoxWithPage;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.DocumentVersionDTO;
import at.cdes.oldGwtDto.FileUploadException;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.MissingSignatureRightsException;
import at.cdes.oldGwtDto.MissingSignerCertificateException;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PNFilterDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationDateMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTaskDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.PlanningNotificationTextMetaInformationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ProjectParticipantDTO;
import at.cdes.oldGwtDto.ProjectParticipationDTO;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleCommentResultNodeDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeInstanceDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeResultDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.oldGwtDto.UploadResultDTO;
import at.cdes.oldGwtDto.VersionStatementDTO;
import at.cdes.oldGwtDto.WorkflowActivityDTO;
import at.cdes.oldGwtDto.WorkflowActivityHistoryEntryDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.DRMError;
import at.cdes.preview.api.HPGSError;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.api.Timeout;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.CertificateOperations;
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.DefaultException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;
import at.cdes.service.exception.ReviewException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.DateHelper;
import at.cdes.util.ResultList;
import at.cdes.util.TapestryI18nHelper;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.activation.DataSource;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.io.IOUtil;
import org.clazzes.util.lang.Pair;
import org.clazzes.util.lang.Triple;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.xnap.commons.i18n.I18n;

@SuppressWarnings("rawtypes")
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
		if (dv.getStatus() != DocumentVersion.DELETED && dv.getStatus() != DocumentVersion.INVALIDATEDALL 
				&& dv.getStatus() != DocumentVersion.INVALIDATEDVERSION 
				&& dv.getStatus() != DocumentVersion.RELEASEDNEGATIV 
				&& dv.getStatus() != DocumentVersion.RELEASEDPOSITIV){
			return;
		}
		Map<Integer, ObjectPlannerPosition> positions = objectPlanner.getPositions();
		if(positions == null)
			return;
		boolean isRevision = false;
		
		// A status 4 version counts as a revision only when its last revision had status 2; this
		// decides both the mask bit and the snippet type below.
		if(dv.getStatus() == DocumentVersion.INVALIDATEDVERSION && dv.getLastDocumentVersionRevision()!=null && 
				dv.getLastDocumentVersionRevision().getStatus() == DocumentVersion.RELEASEDPOSITIV)
			isRevision = true;
		
		// bit in the position definition's status notification flags for the current status
		int mask = 1;
		// Status 2 keeps mask 1. For example, a definition with notification flags 6 (2 | 4) is
		// notified for status 3 and a non-revision status 4, but not for status 2, 5, 7 or a
		// revision.
		if (dv.getStatus() == DocumentVersion.RELEASEDNEGATIV)
			mask = 2;
		else if (dv.getStatus() == DocumentVersion.INVALIDATEDVERSION && !isRevision)
			mask = 4;
		else if (dv.getStatus() == DocumentVersion.INVALIDATEDALL)
			mask = 8;
		else if (dv.getStatus() == DocumentVersion.DELETED)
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
			switch (dv.getStatus())
			{
			case DocumentVersion.RELEASEDPOSITIV:
				snippet_type = StatusEMailSnippet.STATUS_RELEASED;
				break;
			case DocumentVersion.RELEASEDNEGATIV:
				snippet_type = StatusEMailSnippet.STATUS_DOCUMENT_RELEASE_DENIED;
				break;
			case DocumentVersion.INVALIDATEDVERSION:
				snippet_type = StatusEMailSnippet.STATUS_DOCUMENT_VERSION_INVALIDATED;
				break;
			case DocumentVersion.INVALIDATEDALL:
				snippet_type = StatusEMailSnippet.STATUS_DOCUMENT_INVALIDATED;
				break;
			case DocumentVersion.DELETED:
				snippet_type = StatusEMailSnippet.STATUS_DOCUMENT_VERSION_DELETED;
				break;
			default:
				continue;
			}
			
			// A revision is sent as a revised notice instead of an invalidated one, matching the
			// separate mask bit 32 above.
			if(snippet_type == StatusEMailSnippet.STATUS_DOCUMENT_VERSION_INVALIDATED && isRevision)
				snippet_type = StatusEMailSnippet.STATUS_DOCUMENT_VERSION_REVISED;
			
			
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
			version.setStatus(DocumentVersion.INREVIEW);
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

	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#updateDocumentVersionBoundingBox(at.cdes.bo.data.document.DocumentVersion)
	 */
	@Override
	public DocumentVersion updateDocumentVersionBoundingBox(DocumentVersion dv)
			throws MimeSeekIOError, MimeHPGSError, MimeDRMError, MimeSeekTimeout {
		// When all four corners are already set, the version is returned as is, without reading
		// the file or writing to the DAO. If any one corner is null, all six fields below are
		// computed again.
		if (dv.getLlx() != null && dv.getLly() != null && dv.getUrx() != null && dv.getUry() != null)
			return dv;
	
		// Declared outside the try so that the finally block can close the stream even when the
		// renderer throws.
		FileMimeInputStream stream = null;
		try {
			File file = fileFinder.findFile(dv.getFileName(),CDESFileRepository.PLANREPOSITORY);
			String unique = fileFinder.makeUniqueName(dv.getFileName(),CDESFileRepository.PLANREPOSITORY);
	
			// The display name is name and file type joined by a dot, so name "Plan" with type
			// "plt" gives "Plan.plt". The MIME type is taken from the stored file name.
			stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(),DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));
			BoundingBoxWithAngle bbox = hpglRenderer.getBoundingBox(stream);
			
			// The corners, user unit and angle are all set together, so the check at the top finds
			// a complete box on the next call.
			dv.setLlx(bbox.getLlx());
			dv.setLly(bbox.getLly());
			dv.setUrx(bbox.getUrx());
			dv.setUry(bbox.getUry());
			dv.setUserUnit(bbox.getUserUnit());
			dv.setNativeRotation(bbox.getAngle());
			
		} catch (Timeout e) {
			// Each renderer error is logged and rethrown as the matching declared Mime exception,
			// with the original kept as the cause.
			log.error("Timeout fetching bounding box of document version ["+dv.getId()+"]",e);
			throw new MimeSeekTimeout("Timeout fetching bounding box of document version ["+dv.getId()+"]",e);
		} catch (HPGSError e) {
			log.error("HPGSError fetching bounding box of document version ["+dv.getId()+"]",e);
			throw new MimeHPGSError("HPGSError fetching bounding box of document version ["+dv.getId()+"]",e);
		} catch (DRMError e) {
			log.error("DRMError fetching bounding box of document version ["+dv.getId()+"]",e);
			throw new MimeDRMError("DRMError fetching bounding box of document version ["+dv.getId()+"]",e);
		} catch (PreviewException e) {
			log.error("IOError fetching bounding box of document version ["+dv.getId()+"]",e);
			throw new MimeSeekIOError("IOError fetching bounding box of document version ["+dv.getId()+"]",e);
		} catch (FileHandleException e) {
			// A failure to find the file or make its unique name is reported as an IO error.
			log.error("FileHandleException seeking label: ",e);
			throw new MimeSeekIOError("FileHandleException seeking label",e);
		} finally {
			// A failure on close is only logged. It never replaces an exception from the try
			// block, and it never replaces a successful result.
			try {
				if (stream != null)
					stream.close();
			} catch (Throwable e) {
				log.warn("Unexpected IOError when closing MimeStream",e);
			}
		}
		
		
		
		// Reached only when the box was computed. The caller gets back whatever the DAO update
		// returns.
		return documentVersionDAO.update(dv);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#getReviewCycleCellConnection(java.lang.Integer)
	 */
	@Override
	public ReviewCycleCellConnection getReviewCycleCellConnection(Integer id){
		return reviewCycleCellConnectionDAO.get(id);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#evaluateConnection(at.cdes.bo.data.document.DocumentVersion, at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection)
	 */
	@Override
	public boolean evaluateConnection(DocumentVersion version, ReviewCycleCellConnection connection){
		// The stored cell result is found by the cell of the version's actual node together with
		// the version id.
		ReviewCycleCellResult res = reviewCycleCellResultDAO.get(version.getActualReviewCycleNode().getReviewCycleCell().getId(), version.getId());
		return evaluateConnection2(res, connection);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#evaluateConnection2ForDojoImpl(at.cdes.bo.data.document.DocumentVersion, at.cdes.bo.data.cycle.ReviewCycleResultOption, at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection)
	 */
	@Override
	public boolean evaluateConnection2ForDojoImpl(DocumentVersion documentVersion,
			ReviewCycleResultOption resultOption, ReviewCycleCellConnection connection) {
		// A transient result that holds only the version and the chosen option. It is not saved
		// here, so it can test a connection for an option before any result exists.
		ReviewCycleCellResult cellResult = new ReviewCycleCellResultImpl();
		cellResult.setDocumentVersion(documentVersion);
		cellResult.setReviewCycleResultOption(resultOption);
		return evaluateConnection2(cellResult, connection);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#evaluateConnection2(at.cdes.bo.data.cycle.cell.ReviewCycleCellResult, at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection)
	 */
	@Override
	public boolean evaluateConnection2(ReviewCycleCellResult cellResult,
			ReviewCycleCellConnection connection){
			// Only EvaluationException is wrapped into an ActionException. Other runtime
			// exceptions pass through unchanged.
			try {
				
				// Get the released ReviewCycleInstance via the released object planner of the active ObjectList
				ReleasedObjectList activeObjectList = cellResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getActiveObjectList();
				// Needs an active object list on the subproject and an object planner on the
				// document.
				ReleasedObjectPlanner objectPlannerRelease = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), cellResult.getDocumentVersion().getDocument().getObjectPlanner().getId());
				ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) objectPlannerRelease.getReviewCycleInstance();
				//Test if there does Exist a ReviewCycleInstance and ReviewCycleCellInstance for these connection
				ReviewCycleCellInstanceRelease destinationCellInstRel = getReleasedReviewCycleCellInstance(connection.getDestinationCell().getId(),
						cycleInstanceRel.getId());
				
				// The check runs before the evaluator is called. Without a released instance of
				// the destination cell in this cycle instance, the answer is false.
				if(destinationCellInstRel == null)
					return false; // There exists no Reviewcycleinstance To our ReviewCycleCell and so no possible Connection
				
				return reviewCycleCellConnectionEvaluator.evaluateConnection(cellResult, connection);
			} catch (EvaluationException e) {
				throw new ActionException("Evaluate Connection",e);
			}
	}
	
	/* (non-Javadoc)
	 * Analyze the current document version in Review Cycle.
	 * Check if a re-invalidation (e.g. for upload a new file version) is possible,
	 * by evaluating the ReviewCycleCellConnection and excluding the lock 
	 * of the document version
	 */
	@Override
	public boolean evaluateConnectionForInvalidationUpload(Integer cellResultId, Integer cellConnectionId){
		ReviewCycleCellResult cellResult = reviewCycleCellResultDAO.get(cellResultId);
		ReviewCycleCellConnection connection = reviewCycleCellConnectionDAO.get(cellConnectionId);
		
		// Decouple the cellResult from the orginal one, so dont persist it
		ReviewCycleCellResultImpl dummyResult = new ReviewCycleCellResultImpl();
		// The copy carries the stored result's state into the evaluation. Only the result option
		// is replaced, so the stored result is never changed or saved.
		dummyResult.setDocumentArrivalDate(cellResult.getDocumentArrivalDate());
		dummyResult.setDocumentDepartureDate(cellResult.getDocumentDepartureDate());
		dummyResult.setDocumentVersion(cellResult.getDocumentVersion());
		dummyResult.setFinished(cellResult.isFinished());
		dummyResult.setNextReviewCycleCell(cellResult.getNextReviewCycleCell());
		dummyResult.setPreviousReviewCycleCell(cellResult.getPreviousReviewCycleCell());
		dummyResult.setReviewCycleCell(cellResult.getReviewCycleCell());
		dummyResult.setReviewCycleNodeResults(cellResult.getReviewCycleNodeResults());
		// Evaluate with the invalidation option of the review cycle as result option
		dummyResult.setReviewCycleResultOption(cellResult.getReviewCycleCell().getReviewCycle().getDocumentVersionInvalidationOption());
	
		return evaluateConnection2(dummyResult,connection);
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#evaluateEntryCondition(at.cdes.bo.data.cycle.cell.ReviewCycleCell)
	 */
	@Override
	public boolean evaluateEntryCondition(ReviewCycleCell destinationCell) {
		try {
			// The rule, part A and part B must all be non-null and non-empty. If any one is
			// missing, the answer is false and the evaluator is not called.
			if(destinationCell.getReviewCycleEntryCondition() == null ||
				destinationCell.getReviewCycleEntryCondition().getRule() == null ||
				destinationCell.getReviewCycleEntryCondition().getRule().length() <= 0 ||
				destinationCell.getReviewCycleEntryCondition().getPartARule() == null||
				destinationCell.getReviewCycleEntryCondition().getPartARule().length() <= 0||
				destinationCell.getReviewCycleEntryCondition().getPartBRule() == null||
				destinationCell.getReviewCycleEntryCondition().getPartBRule().length() <= 0)
				return false;
			
			return reviewCycleCellConnectionEvaluator.evaluateEntryCondition(destinationCell.getReviewCycleEntryCondition());
		} catch (EvaluationException e) {
			throw new ActionException("Evaluate EntryCondition",e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#evaluateEntryCondition2(at.cdes.bo.data.cycle.ReviewCycleInstanceRelease, at.cdes.bo.data.cycle.cell.ReviewCycleCell)
	 */
	@Override
	public boolean evaluateEntryCondition2(ReviewCycleInstanceRelease cycleInstanceRel,
			ReviewCycleCell destinationCell) {
		try {
			
			//Test if there does Exist a ReviewCycleInstance and ReviewCycleCellInstance for these connection
			ReviewCycleCellInstanceRelease destinationCellInstRel = getReleasedReviewCycleCellInstance(destinationCell.getId(),
					cycleInstanceRel.getId());
			
			// The same rule check as in evaluateEntryCondition follows, but only after the
			// destination cell is confirmed to have a released instance.
			if(destinationCellInstRel == null)
				return false; // There exists no Reviewcycleinstance To our ReviewCycleCell and so no possible Connection
			
			if(destinationCell.getReviewCycleEntryCondition() == null ||
				destinationCell.getReviewCycleEntryCondition().getRule() == null ||
				destinationCell.getReviewCycleEntryCondition().getRule().length() <= 0 ||
				destinationCell.getReviewCycleEntryCondition().getPartARule() == null||
				destinationCell.getReviewCycleEntryCondition().getPartARule().length() <= 0||
				destinationCell.getReviewCycleEntryCondition().getPartBRule() == null||
				destinationCell.getReviewCycleEntryCondition().getPartBRule().length() <= 0)
				return false;
			
			return reviewCycleCellConnectionEvaluator.evaluateEntryCondition(destinationCell.getReviewCycleEntryCondition());
		} catch (EvaluationException e) {
			throw new ActionException("Evaluate EntryCondition",e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#signReviewCycleCellChange(java.util.List, at.cdes.bo.data.project.ProjectParticipant, java.lang.String, at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection, at.cdes.bo.data.document.TemporaryDocumentVersion, at.cdes.bo.data.document.DocumentVersion, at.cdes.bo.data.task.SelectCellConnectionTask, at.cdes.bo.data.certificate.CDESCertificate, java.util.List, java.util.Collection, at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease)
	 */
	@Override
	public DocumentVersion signReviewCycleCellChange(List temporaryComments, ProjectParticipant signer,
			String password, ReviewCycleCellConnection connection,
			TemporaryDocumentVersion tempVersion, DocumentVersion oldDocumentVersion, SelectCellConnectionTask selectCellConnectionTask, 
			CDESCertificate cert, List<ReviewCycleCellConnectionStatementResult> statements, 
			Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR) 
		throws WrongPasswordException,FrontendException {
		// The signer's locale is used to generate the version number and for the localized error
		// below.
		Locale locale = new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
		// The number is generated before the insert, so the inserted version carries it.
		tempVersion = generateDocumentVersionNumber2(oldDocumentVersion,connection,tempVersion,locale);
		
		// Get a new version of the document, depending on the DocumentVersionStatus and the ReviewCycleCell
		Pair<DocumentVersion, ReviewCycleNodeInstanceRelease> p = insertDocumentVersion(tempVersion, connection.getDestinationCell(), connection.getDocumentVersionStatus());
		DocumentVersion version = p.getFirst();
		
		SubProject subProject = version.getDocument().getDocumentList().getSubProject();
		ReleasedObjectList objectList = subProject.getActiveObjectList();
		// This check runs after the new version has already been inserted.
		if(objectList == null){
			throw new ActionException("No active ObjectList was found in the SubProjekt with id "+subProject.getId());
		}
		
		// Released node instance of the old version's actual node
		ReviewCycleNodeInstance versionNodeInstance = oldDocumentVersion.getActualReviewCycleNodeInstance();
		// The released node instance of the old version's actual node. It is passed to the post
		// listeners further down.
		ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(objectList.getId(), versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = 
			reviewCycleNodeInstanceDAO.getReleased(instanceReleased.getId(),
					versionNodeInstance.getReviewCycleNode().getId());
		
		// nodeInstAttachedR must be non-null whenever attachedReviewers is non-null.
		if(attachedReviewers != null){
			updateAttachedReviewCyclePositions(attachedReviewers,version,objectList, nodeInstAttachedR.getReviewCycleNodeInstance());
		}
		
		
		ReviewCycleCellResultImpl cellResult = (ReviewCycleCellResultImpl) reviewCycleCellResultDAO.get(oldDocumentVersion.getActualReviewCycleNode().getReviewCycleCell().getId(), oldDocumentVersion.getId());	
		ReviewCycleNodeResultImpl oldNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(oldDocumentVersion.getActualReviewCycleNode(), oldDocumentVersion);
		
		// Evaluate the connection with the new Update Result
		try {
			// The old version's stored cell result is checked against the connection. A rejection
			// aborts before any connection result is saved.
			if(!reviewCycleCellConnectionEvaluator.evaluateConnection(cellResult, connection)){				
				throw new EvaluationException("The connection is not possible for the given DocumentVersion and CellResult");
			}
	
		} catch (EvaluationException e) {
			throw new ActionException("An evaluation error occured",e);
		}
		
		// Create a new Connection Result and Persist it
		ReviewCycleCellConnectionResultImpl connectionResult = new ReviewCycleCellConnectionResultImpl();
		connectionResult.setDestinationDocumentVersion(version);
		connectionResult.setSourceReviewCycleCellResult(cellResult);
		connectionResult.setProjectParticipant(signer);
		connectionResult.setRule(connection.getRule());
		connectionResult.setComment(tempVersion.getComment());
		connectionResult.setSourceDocumentVersion(cellResult.getDocumentVersion());
		connectionResult.setResultDate(new Date());
		
		// Generate the ReviewCycleCellResult for the new DocumentVersion
		ReviewCycleCellResult newCellResult = generateNextCellResults(version,objectList,p.getSecond().getReviewCycleCellInstance().getReviewCycleInstance());
		version = newCellResult.getDocumentVersion();
		connectionResult.setDestinationReviewCycleCellResult(newCellResult);
		// The connection result is saved first so that each statement can reference it. The
		// returned instance is kept.
		connectionResult = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO.save(connectionResult);
		
		
		// Save the Statementresults
		if(statements != null){
			for (ReviewCycleCellConnectionStatementResult result : statements) {
				result.setReviewCycleCellConnectionResult(connectionResult);
				// Each statement is saved and then indexed by its generated id. The map is created
				// on first use, and a repeated id replaces the earlier entry.
				result = reviewCycleCellConnectionResultDAO.save(result);
				if(connectionResult.getStatements() == null)
					connectionResult.setStatements(new HashMap<Integer, ReviewCycleCellConnectionStatementResult>());
				connectionResult.getStatements().put(result.getId(), result);
			}
		}
	
		// This update persists the filled statements map.
		connectionResult = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO.update(connectionResult);
		
		// Digest and sign the connection result, then digest the file of the new version
		Network network = subProject.getProject().getNetwork();
		DigestCalculator dig;
		try {
			// The calculator is picked per network and object. Its class name is the key for the
			// stored DigestCalculatorType. The digest is set before signing, and the signature
			// covers the signable content of the same calculator.
			dig = digestCalculatorFactory.getDigestCalculator(network, connectionResult);
			DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
			
			connectionResult.setDigestCalculatorType(t);
			connectionResult.setDigest(dig.getDigest(connectionResult));
			
			SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, connectionResult);
			CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(connectionResult),cert,password);
			sign = signatureDAO.save(sign);
			connectionResult.setSignature(sign);
			
			// The new version's file gets its own digest, and the digester type is looked up by
			// class name in the same way.
			File file = fileFinder.findFile(version.getFileName(),CDESFileRepository.PLANREPOSITORY);
			DigestCalculator fileDig = digestCalculatorFactory.getDigestCalculator(network, file);
			version.setFileDigester(digestCalculatorDAO.get(fileDig.getClass().getName()));
			version.setFileDigest(fileDig.getDigest(file));
			
		} catch (DigestCalculatorException e) {
			throw new ActionException("A digest error occured",e);
			
		} catch (SignatureCalculatorException e) {
			throw new ActionException("A signature error occured",e);
		} catch (FileHandleException e) {
			throw new ActionException("A file error occured",e);
		}
		
		// dig is always set here, because any failure while creating it has already thrown.
		if(temporaryComments != null && !temporaryComments.isEmpty()){
			try {
				DigestCalculator commentDig = digestCalculatorFactory.getDigestCalculator(network, ReviewCyclePositionResult.class);
				insertAndDigestPositionComments(temporaryComments,subProject.getActiveObjectList(),subProject.getActiveDocumentList(),oldDocumentVersion,signer,oldNodeResult,commentDig);
				// A second signature over the same content is saved here. connectionResult keeps
				// the first one.
				SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, connectionResult);
				CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(connectionResult),cert,password);
				sign = signatureDAO.save(sign);		
				
				try{
					//Check whether the destinationDocumentVersion was already uploaded to the destinationCell
					reviewCycleCellResultDAO.get(connection.getDestinationCell().getId(),version.getId());
				} catch(Exception e){
					// Only an exception from the lookup aborts. The value the lookup returns is
					// not used.
					I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
					throw new ActionException(i18n.tr("Die Dokumentversion wurde schon upgeloadet"),e);
				}
				
			} catch (DigestCalculatorException e) {
				throw new ActionException("A digest error occured",e);
				
			} catch (SignatureCalculatorException e) {
				throw new ActionException("A signature error occured",e);
			} catch (WrongPasswordException e) {
				throw new ActionException("A signature error occured",e);
			}
		}
		// The old node result is closed: finished, departed now, and tied to the object list that
		// was active at departure.
		oldNodeResult.setFinished(true);
		oldNodeResult.setDocumentDepartureDate(new Date(System.currentTimeMillis()));
		oldNodeResult.setActiveObjectListOfDocumentDeparture(objectList);
		reviewCycleNodeResultDAO.update(oldNodeResult);
		
		// Both cell results are linked in each direction before both are updated.
		cellResult.setDocumentDepartureDate(new Date(System.currentTimeMillis()));
		cellResult.setNextReviewCycleCell(newCellResult.getReviewCycleCell());
		newCellResult.setPreviousReviewCycleCell(cellResult.getReviewCycleCell());
		// The listeners fire before the cell results and the connection result are updated.
		this.firePostListenersEvent(oldNodeResult.getDocumentVersion(), versionNodeInstanceRelease, objectList);

		reviewCycleCellResultDAO.update(cellResult);
		reviewCycleCellResultDAO.update(newCellResult);
		reviewCycleCellConnectionResultDAO.update(connectionResult);
		// The revised-version link carries over to the new version unless that version has status
		// 4.
		if(oldDocumentVersion.getRevisedDocumentVersion() != null
				&& oldDocumentVersion.getRevisedDocumentVersion().getStatus()!= DocumentVersion.INVALIDATEDVERSION ){
			version.setRevisedDocumentVersion(oldDocumentVersion.getRevisedDocumentVersion());
		}
		documentVersionDAO.update(version);
		
		// The old version's status changes only when the connection defines a source status.
		if(connection.getDocumentVersionStatusSource() != null){
			// Apply the source status of the connection to the old documentVersion
			oldDocumentVersion.setStatus(connection.getDocumentVersionStatusSource());
			documentVersionDAO.update(oldDocumentVersion);
		}
		
		if (selectCellConnectionTask != null) {
			taskOperations.doSelectCellTask(selectCellConnectionTask,connectionResult);
		}
		
		saveDocumentReferences(tempVersion.getDocumentRefs(),version);
		
		// Reaching an end node invalidates all revised versions of the document, after the
		// references have been saved.
		if (version.getActualReviewCycleNode().isEndNode()) 
			invalidateAllRevisedDocumentVersions(version.getDocument().getId());
		
		
		return version;
	}

	@Override
	public DocumentVersion signReviewCycleEntryResult(
			TemporaryDocumentVersion tdv, ProjectParticipant signer, String password, ReviewCycleCell selectedCell,
			CDESCertificate cert, List<ReviewCycleEntryStatementResult> statements,
			Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR)
			throws WrongPasswordException, FrontendException {

		// The name is cleared because generateDocumentVersionNumber rebuilds it together with the
		// version number, status code and revision.
		tdv.setName("");

		Locale locale = new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());

		Document releasedOrImplDocument = documentDAO.get(tdv.getDocumentId());
		// Numbering is based on the last released or implemented document when the stored document
		// is a DocumentImpl, and on the stored document otherwise.
		if (releasedOrImplDocument instanceof DocumentImpl)
			releasedOrImplDocument = ((DocumentImpl) releasedOrImplDocument).getLastReleasedOrImplDocument();

		//Build the TDV (versionNumber, statusCode, revisionNumber, name)
		tdv = generateDocumentVersionNumber(releasedOrImplDocument, selectedCell, tdv, locale);

		// create and save DocumentVersion
		Pair<DocumentVersion, ReviewCycleNodeInstanceRelease> insertResult =
				insertDocumentVersion(tdv, selectedCell, selectedCell.getReviewCycleEntryCondition().getDocumentVersionStatus());
		DocumentVersion documentVersion = insertResult.getFirst();


		// This assumes the document's object planner is an ObjectPlannerImpl. Any other type fails
		// here with a ClassCastException.
		ObjectPlannerImpl impl = (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();
		SubProject subProject = impl.getObject().getObjectList().getSubProject();
		ReleasedObjectList objectList = subProject.getActiveObjectList();
		// Without an active object list, no version can be released into it, so the version
		// inserted above is not carried further.
		if (objectList == null)
			throw new ActionException("No active ObjectList was found in the SubProjekt with id " + subProject.getId());
		
		// When attachedReviewers is non-null, nodeInstAttachedR must also be non-null.
		if (attachedReviewers != null)
			updateAttachedReviewCyclePositions(attachedReviewers, documentVersion, objectList,
					nodeInstAttachedR.getReviewCycleNodeInstance());

		try {
			// create a ReviewCycleEntryResult and save it
			ReviewCycleEntryResultImpl res = new ReviewCycleEntryResultImpl();

			//get the destinationObjectPlanner --------------------------------------------------------------------------------
			ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(
					subProject.getActiveObjectList().getId(), impl.getId());
			res.setDestinationObjectPlanner(rop);

			//generate the next CellResults
			generateNextCellResults(documentVersion, objectList,
					insertResult.getSecond().getReviewCycleCellInstance().getReviewCycleInstance());

			res.setDocumentVersion(documentVersion);
			res.setProjectParticipant(signer);
			// Every field set on res before getDigest can enter the digest. The signature is
			// created from the same calculator's signable content and is attached only afterwards.
			res.setResultDate(new Date(System.currentTimeMillis()));
			res.setComment(tdv.getComment());
			Network network = signer.getParticipation().getProject().getNetwork();
			DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, res);
			// The calculator type is looked up by the calculator's class name, so a
			// DigestCalculatorType row must exist for each calculator class in use.
			DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
			res.setDigestCalculatorType(t);
			res.setDigest(dig.getDigest(res));

			// Digest File
			File file = fileFinder.findFile(documentVersion.getFileName(), CDESFileRepository.PLANREPOSITORY);
			// The plan file is digested separately from the result, using a calculator chosen for
			// the file rather than for res.
			DigestCalculator fileDig = digestCalculatorFactory.getDigestCalculator(network, file);
			documentVersion.setFileDigester(digestCalculatorDAO.get(fileDig.getClass().getName()));
			documentVersion.setFileDigest(fileDig.getDigest(file));

			// sign Result
			SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);

			CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
			sign = signatureDAO.save(sign);

			//check the duplication
			try{	reviewCycleCellResultDAO.get(selectedCell.getId(), documentVersion.getId());	}
			catch (Exception e) {
				I18n i18n = I18nFactory.getI18n(new Locale(
						signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
				throw new ActionException(i18n.tr("Die Dokumentversion wurde schon upgeloadet"),e);}

			res.setSignature(sign);

			// Update the AsBuiltReference of the version
			if (((DocumentImpl) documentVersion.getDocument()).getAsBuiltReference() != null) {
				DocumentImpl asBuiltDocument = ((DocumentImpl) documentVersion.getDocument()).getAsBuiltReference();

				documentVersion.setAsBuiltReference(asBuiltDocument.getLastDocumentVersion());
			}

			documentVersionDAO.update(documentVersion);
			documentDAO.update((DocumentImpl) documentVersion.getDocument());

			// The entry result is saved before the statements, because each statement is linked to
			// the saved result.
			res = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(res);
			
			if (statements != null) {
				for (ReviewCycleEntryStatementResult statementResult : statements) {
					statementResult.setReviewCycleEntryResult(res);
					statementResult = reviewCycleEntryResultDAO.save(statementResult);

					// The statements map is created only when the first statement is added, and it
					// is keyed by the saved statement's id.
					if (res.getStatements() == null) {
						res.setStatements(new HashMap<>());
					}

					res.getStatements().put(statementResult.getId(), statementResult);
				}
			}

			//save the DocumentReference
			saveDocumentReferences(tdv.getDocumentRefs(), documentVersion);

			// The entry task is completed only if the document has one.
			ReviewCycleEntryTask task = taskOperations.getReviewCycleEntryTask(documentVersion.getDocument().getId());
			if (task != null)
				taskOperations.doReviewCycleEntryTask(task, res);

			return documentVersion;
		} catch (FileHandleException e) {
			throw new ActionException("ReviewCycleEntry", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("ReviewCycleEntry ", e);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("ReviewCycleEntry ", e);
		}
	}

	@Override
	public DocumentVersion invalidateDocumentVersion(Integer documentVersionId, String comment, ProjectParticipant signer,
			ReviewCycleResultOption reviewCycleResultOption, String password, CDESCertificate cert,
			boolean isInvalidationUpload, boolean reactivateLastReleasedVersion) throws WrongPasswordException,
			FrontendException {
		
		DocumentVersion documentVersion = getDocumentVersion(documentVersionId);

		ReleasedObjectList activeObjectList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveDocumentList();

		// Invalidation must in the same Node like the Document that means the active ReviewCycleNodeInstance
		ReviewCycleNodeInstance versionNodeInstance = documentVersion.getActualReviewCycleNodeInstance();
		// The invalidation result belongs to the node the version is currently in, resolved
		// through the releases of the active object list.
		ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(),
				versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceReleased.getId(),
				versionNodeInstance.getReviewCycleNode().getId());
		
		// Get the actual NodeResult for the Invalidation-DocumentVersion
		ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(versionNodeInstance.getReviewCycleNode(), documentVersion);
		
		// create a Invalidation ReviewCyclePositionResult and save it
		ReviewCyclePositionResultImpl res = new ReviewCyclePositionResultImpl();
		res.setActiveObjectList(activeObjectList);
		res.setActiveDocumentList(activeDocumentList);
		res.setComment(comment);
		res.setDocumentVersion(documentVersion);
		res.setProjectParticipant(signer);
		res.setResultDate(new Date(System.currentTimeMillis()));
		res.setReviewCycleNode(nodeResult.getReviewCycleNode());
		res.setReviewCycleNodeResult(nodeResult);
		
		// Without a result option, the authorized flag and the option are left unset on the
		// result.
		if (reviewCycleResultOption != null) {
			res.setAuthorized(reviewCycleResultOption.isAuthorized());
			res.setReviewCycleResultOption(reviewCycleResultOption);
		}
			
		// The result is stored first, then updated once with its digest and once more with its
		// signature.
		res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.save(res);
		DigestCalculator dig = null;
		
		try {
			dig = digestCalculatorFactory.getDigestCalculator(signer.getParticipation().getProject().getNetwork(), res);			
			res.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
			res.setDigest(dig.getDigest(res));
			
			reviewCyclePositionResultDAO.update(res);
			
		} catch (DigestCalculatorException e) {
			throw new ActionException("Invalidation of the DocumentVersion failed", e);
		} 

		try {
			SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(signer.getParticipation().getProject()
					.getNetwork(), res);

			// dig is non-null here, because a failure to create it has already aborted the method.
			CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
			sign = signatureDAO.save(sign);
			res.setSignature(sign);
			reviewCyclePositionResultDAO.update(res);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("DocumentVersion invalidation failed", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("DocumentVersion invalidation failed", e);
		}

		// Only after the signed invalidation result is stored does the version itself get
		// invalidated in its current node.
		return invalidateDocumentVersion2(documentVersion, reviewCycleResultOption, activeObjectList, nodeInstanceRelease,
				isInvalidationUpload, reactivateLastReleasedVersion);
	}

	@Override
	public void signFreeReviewCycleNodeResult(DocumentVersion documentVersion, String comment, ProjectParticipant signer,
			CDESCertificate cert, ReviewCycleNodeInstance freeNodeInstance, String password, List tmpResults)
			throws WrongPasswordException, FrontendException {
				// The network of the active object list's project selects the calculators used for
				// digests, attachments and signatures.
				ReleasedObjectList activeObjectList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList();
				Network network = activeObjectList.getSubProject().getProject().getNetwork();
				DocumentList activeDocumentList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveDocumentList();
		
				ReviewCycleNodeInstance versionNodeInstance = documentVersion.getActualReviewCycleNodeInstance();
				ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(),
						versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		
				ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
						instanceReleased.getId(), versionNodeInstance.getReviewCycleNode().getId());
				// The free node is resolved in the same released cycle instance as the version's
				// current node.
				ReviewCycleNodeInstanceRelease freeNodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
						instanceReleased.getId(), freeNodeInstance.getReviewCycleNode().getId());
		
				ReviewCycleNodeResultImpl freeNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(
						freeNodeInstance.getReviewCycleNode(), documentVersion);
		
				DigestCalculator dig = null;
				List reviews = new ArrayList();
		
				// Once any result with a finish-cell option is seen, later results no longer
				// finish the node inside the loop. Finishing and invalidation are deferred until
				// every result has been signed.
				boolean hasBreakingResult = false;
				ReviewCycleResultOption breakingOption = null;
				// Results without a result option id are still saved, but they are not digested,
				// collected or signed.
				for (int i = 0; i < tmpResults.size(); i++) {
					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) tmpResults.get(i);
					ProjectParticipant reviewer = projectParticipantDAO.get(tRes.getSignerId());
					// create a ReviewCyclePositionResult and save it
					ReviewCyclePositionResult res = saveOrUpdateReviewCyclePositionResult(activeObjectList,
							activeDocumentList, documentVersion, tRes, freeNodeResult, reviewer, null);
		
					// Change the Revision of the Document Version if it is needed (if one ReviewCycleResult has one Change-Condition)
					if (tRes.getReviewCyleResultOptionId() != null) {
						// The version number is recalculated only when the chosen option has a
						// non-empty cell change part A or B. The updated version then replaces
						// documentVersion, so later results in this loop and the final finish and
						// invalidation use the renumbered version.
						if (res.getReviewCycleResultOption().getCellChangePartA() != null
								&& res.getReviewCycleResultOption().getCellChangePartA().length() > 0
								|| res.getReviewCycleResultOption().getCellChangePartB() != null
								&& res.getReviewCycleResultOption().getCellChangePartB().length() > 0) {
		
							//recalculate the number of the DocumentVersion for the cell change
							try {
								documentVersion = ognlNumberCalculator.getNumber(
										documentVersion.getDocument(),
										signer.getParticipation().getProject(),
										res.getReviewCycleResultOption(),
										documentVersion,
										instanceReleased.getReviewCycleInstance()
												.getReviewCycle().getDocumentNumberVersionPart().getSeperator());
		
								documentVersion = documentVersionDAO.update(documentVersion);
							} catch (NumberCalculatorException e2) {
								throw new ActionException("SignReview",	e2);		}
						}
		
						reviews.add(res);
		
						// Attachments without a file name are collected first and removed after
						// the loop, so the map is not modified while it is being iterated.
						List<Attachment> att2Delete = new ArrayList<Attachment>();
						if (res.getAttachments() != null) {
							Iterator it = res.getAttachments().values().iterator();
							while (it.hasNext()) {
								Attachment attachment = (Attachment) it.next();
								if (attachment.getFileName() == null || attachment.getFileName().length() == 0)
									att2Delete.add(attachment);
								else {
									// Digest local file
									attachmentOperations.updateFileDigest(attachment, network);
								}
							}
						}
		
						for (Attachment attachment : att2Delete) {
							res.getAttachments().remove(attachment.getId());
							attachmentOperations.deleteAttachment(attachment.getId());	}
		
						try {
							// create digest for result
							if (dig == null) {
								// One digest calculator, created from the first digested result,
								// is reused for all later results and for their signable content.
								dig = digestCalculatorFactory.getDigestCalculator(network, res);}
		
							DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
							res.setDigestCalculatorType(t);
							res.setDigest(dig.getDigest(res));
		
							reviewCyclePositionResultDAO.update(res);
		
							//If the result-option has the isFinishCell flag, finish the node at the end (see below)
							if (res.getReviewCycleResultOption().isFinishCell()) {
								// A finish-cell result never finishes the node immediately, even
								// when the node would already count as finished.
								if (!hasBreakingResult)
									breakingOption = res.getReviewCycleResultOption();
								hasBreakingResult = true;
							} else {
								// State may only set if reviewCycleNode is completed
								if (!hasBreakingResult
										&& isNodeFinished(freeNodeInstanceRelease, res.getReviewCycleNodeResult(),
												res.getDocumentVersion()))
									finishReviewCycleNode(freeNodeInstanceRelease, freeNodeResult, activeObjectList,
											documentVersion, null);
							}
						} catch (DigestCalculatorException e) {throw new ActionException("SignReview",	e); }
					}
				}

		//Signiere den Returncode, erst nach berechnung aller Digests, nur 1mal pro Node berechnen
		try {
			// If no result was collected, this loop does not run, so dig, which is still null, is
			// never dereferenced.
			for (int i = 0; i < reviews.size(); i++) {
				ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);

				// sign the Result
				SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);
				CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);

				List<ReviewCyclePositionResultImpl> pres = reviewCyclePositionResultDAO.getAllSigned(res.getRealm().getId(),
						res.getReviewCycleNode().getId(), res.getDocumentVersion().getId(), res.getProjectParticipant()
								.getParticipation().getId());

				// The signature is already created at this point, but it is saved only if no
				// stored result with the same id already carries a signature. Otherwise the whole
				// signing fails.
				for (ReviewCyclePositionResultImpl result : pres) {if (result.getSignature() != null
						&& result.getId().equals(res.getId())) {
					I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false)
							.getUserLocale()));
					throw new ActionException(i18n.tr("Der Pr\u00fcfbereich wurde schon signiert"));
				}}

				sign = signatureDAO.save(sign);
				res.setSignature(sign);
				reviewCyclePositionResultDAO.update(res);
			}
		} catch (SignatureCalculatorException e) {
			throw new ActionException("SignReview", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("SignReview", e);
		}

		// The node is finished only after all signatures are stored. The version is then
		// invalidated with the first breaking result's option and both flags false.
		if (hasBreakingResult) {
					finishReviewCycleNode(freeNodeInstanceRelease, freeNodeResult, activeObjectList, documentVersion, null);
			invalidateDocumentVersion2(documentVersion, breakingOption, activeObjectList, versionNodeInstanceRelease, false, false);
		}
	}

    @Override
    public DocumentVersion invalidateDocumentVersion2(DocumentVersion documentVersion, ReviewCycleResultOption reviewCycleResultOption,
                                                      ReleasedObjectList activeObjectList, ReviewCycleNodeInstanceRelease nodeInstanceRelease,
                                                      boolean isInvalidationUpload, boolean reactivateLastReleasedVersion) {
        ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeInstanceRelease.getReviewCycleNode(), documentVersion);
        ReviewCycle cycle = nodeResult.getReviewCycleNode().getReviewCycleCell().getReviewCycle();
        // This is read before the node is finished. Line 99 reassigns it to the source version's
        // released node instance.
        ReviewCycleNodeInstanceRelease lastNodeInstance = (ReviewCycleNodeInstanceRelease) nodeInstanceRelease.getReviewCycleCellInstance().getLastReviewCycleNodeInstance();

        nodeResult.setReviewCycleResultOption(reviewCycleResultOption);

        taskOperations.removeTasks(documentVersion);
        finishReviewCycleNode(nodeInstanceRelease, nodeResult, activeObjectList, documentVersion, lastNodeInstance);

        ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), documentVersion.getDocument().getObjectPlanner().getId());

        DocumentImpl document = (DocumentImpl) documentVersion.getDocument();
        DocumentVersion sourceDocumentVersion = null;
        // Null when no connection result has this version as its destination. In that case the
        // deletion path falls back to an entry task.
        ReviewCycleCellConnectionResult cellConnectionResult = reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(documentVersion.getId());
        if (cellConnectionResult != null) {
            sourceDocumentVersion = cellConnectionResult.getSourceDocumentVersion();
        }
        // The document leaves its node only when this is not the cell's last node instance and at
        // least one of three things holds: a released planner exists, the cycle has no document
        // invalidation option, or the chosen option is not that option. So without a released
        // planner, a document invalidation result keeps the document on its node.
        if (!lastNodeInstance.getId().equals(nodeInstanceRelease.getId()) && (rop != null || cycle.getDocumentInvalidationOption() == null || !cycle.getDocumentInvalidationOption().getId().equals(reviewCycleResultOption.getId()))) {
            // document departs node
            moveDocumentVersionToNode(nodeInstanceRelease, lastNodeInstance, activeObjectList, nodeResult, documentVersion);
        }
        // The branches below are exclusive, and deletion is checked first. An option id matching
        // both the deletion and the invalidation option is handled as a deletion.
        if (cycle.getDocumentVersionDeletedOption() != null && cycle.getDocumentVersionDeletedOption().getId().equals(reviewCycleResultOption.getId())) {
            // document version is deleted
            document.getDocumentVersions().remove(documentVersion.getId());
            if (document.getDeletedDocumentVersions() == null) {
                document.setDeletedDocumentVersions(new HashMap<>());
            }
            document.getDeletedDocumentVersions().put(documentVersion.getId(), documentVersion);
            if (document.getDocumentVersions().size() == 0) {
                document.setVersionSet(false);
            }
            documentDAO.update(document);

            if (sourceDocumentVersion == null || reactivateLastReleasedVersion) {
                // generate review cycle entry task for the document
                ReleasedDocumentList docListRel = activeObjectList.getSubProject().getActiveDocumentList();
                if (docListRel != null) {
                    ReleasedDocument docRel = documentDAO.getReleased(document.getId(), docListRel.getId());
                    // An entry task is generated only when the document has a released entry with
                    // a start date and no versions left, which line 82 marks by clearing
                    // versionSet.
                    if (docRel != null && docRel.getStartDate() != null && !document.isVersionSet()) {
                        taskOperations.generateReviewCycleEntryTask(rop, document);
                    }
                }
            } else {
                // generate select cell task for the source document version on its actual node instance
                ReviewCycleNodeInstance versionNodeInstance = sourceDocumentVersion.getActualReviewCycleNodeInstance();
                // Assumes a released instance exists for the active object list.
                ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
                lastNodeInstance = getReleasedReviewCycleNodeInstance3(sourceDocumentVersion.getActualReviewCycleNode().getId(), instanceReleased.getId());
                taskOperations.generateSelectCellTask(activeObjectList, sourceDocumentVersion, lastNodeInstance, false, false, true);
            }
            if (reactivateLastReleasedVersion && sourceDocumentVersion != null && (sourceDocumentVersion.getStatus() == DocumentVersion.INVALIDATEDVERSION || sourceDocumentVersion.getStatus() == DocumentVersion.ASBUILT)) {
                log.info("Reactivating previous documentVersion");
                // reactivate previous documentVersion
                List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllSortedByPosition(sourceDocumentVersion);
                // Assumes the source version has at least one node result; an empty list throws
                // here. The list is sorted by position, so this is the latest node result.
                ReviewCycleNodeResultImpl lastNodeResult = nodeResults.get(nodeResults.size()-1);
                ReviewCycleResultOption lastStatusChangingPositionResultOption = null;
                ReviewCycleResultOption lastResultOptionBeforeInvalidation = null;
                // Scans every position result in position order and keeps the last match. For
                // example, options with statuses 1, null and 4 in that order leave the
                // status-changing option at status 1 and the option before invalidation at the
                // null-status one.
                for (ReviewCycleNodeResultImpl nodeRes : nodeResults) {
                    List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(nodeRes.getReviewCycleNodePositionResults().values());
                    for (ReviewCyclePositionResult posRes : positionResults) {
                        if (posRes.getReviewCycleResultOption() != null && posRes.getReviewCycleResultOption().getDocumentVersionStatus() != null && posRes.getReviewCycleResultOption().getDocumentVersionStatus().intValue() != DocumentVersion.INVALIDATEDVERSION) {
                            lastStatusChangingPositionResultOption = posRes.getReviewCycleResultOption();
                            log.info("found resultOption with statusChange=["+posRes.getReviewCycleResultOption().getDocumentVersionStatus()+"]");
                        }
                        if (posRes.getReviewCycleResultOption() != null && (posRes.getReviewCycleResultOption().getDocumentVersionStatus() == null || posRes.getReviewCycleResultOption().getDocumentVersionStatus().intValue() != DocumentVersion.INVALIDATEDVERSION)) {
                            lastResultOptionBeforeInvalidation = posRes.getReviewCycleResultOption();
                        }
                    }
                }
                if (sourceDocumentVersion.getStatus() == DocumentVersion.INVALIDATEDVERSION || sourceDocumentVersion.getStatus() == DocumentVersion.ASBUILT
                        || sourceDocumentVersion.getStatus() == DocumentVersion.REPLACED) {
                    if (lastResultOptionBeforeInvalidation != null) {
                        ReviewCycleCellResult cellResult = lastNodeResult.getReviewCycleCellResult();
                        cellResult.setReviewCycleResultOption(lastResultOptionBeforeInvalidation);
                        // On an end node the cell result also loses its next cell and departure
                        // date, so it no longer reads as departed.
                        if (lastNodeResult.getReviewCycleNode().isEndNode()) {
                            cellResult.setNextReviewCycleCell(null);
                            cellResult.setDocumentDepartureDate(null);
                        }
                        reviewCycleCellResultDAO.update(cellResult);
                    }
                    // Only statuses 1, 2 or 3 are restored from the last status-changing option;
                    // any other value, or no such option, resets the version to 1. For example, a
                    // last status of 5 gives 1.
                    if (lastStatusChangingPositionResultOption != null && (lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == DocumentVersion.INREVIEW ||
                            lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == DocumentVersion.RELEASEDPOSITIV || lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == DocumentVersion.RELEASEDNEGATIV)) {
                        sourceDocumentVersion.setStatus(lastStatusChangingPositionResultOption.getDocumentVersionStatus());
                    } else {
                        sourceDocumentVersion.setStatus(DocumentVersion.INREVIEW);
                    }
                    sourceDocumentVersion = documentVersionDAO.update(sourceDocumentVersion);

                    // If the latest node result holds a result option, it is reopened in place.
                    // Otherwise, given at least two results, the one before it is reopened, the
                    // latest is deleted, and the version is pointed back at that node's unreleased
                    // instance.
                    if (lastNodeResult.getReviewCycleResultOption() != null) {
                        // the last node result holds a result option: reopen it
                        lastNodeResult.setReviewCycleResultOption(null);
                        lastNodeResult.setFinished(false);
                        lastNodeResult.setDocumentDepartureDate(null);
                        lastNodeResult.setActiveObjectListOfDocumentDeparture(null);
                        lastNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.update(lastNodeResult);
                        insertCreateMissingTasks(lastNodeResult.getId(), true, 0);
                    } else if (nodeResults.size() >= 2 && sourceDocumentVersion.getStatus() != DocumentVersion.ASBUILT
                            && sourceDocumentVersion.getStatus() != DocumentVersion.REPLACED) {
                        // no result option on the last node result: reopen the node result before it and move the document back there
                        ReviewCycleNodeResultImpl lastActiveNodeResult = nodeResults.get(nodeResults.size()-2);
                        lastActiveNodeResult.setReviewCycleResultOption(null);
                        lastActiveNodeResult.setFinished(false);
                        lastActiveNodeResult.setDocumentDepartureDate(null);
                        lastActiveNodeResult.setActiveObjectListOfDocumentDeparture(null);
                        lastActiveNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.update(lastActiveNodeResult);

                        // Deleted only after the previous node result has been reopened and saved.
                        reviewCycleNodeResultDAO.delete(lastNodeResult);

                        ReviewCycleNodeInstanceImpl actualNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(
                                sourceDocumentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance(), lastActiveNodeResult.getReviewCycleNode());
                        sourceDocumentVersion.setActualReviewCycleNodeInstance(actualNodeInstance);
                        sourceDocumentVersion = documentVersionDAO.update(sourceDocumentVersion);

                        insertCreateMissingTasks(lastActiveNodeResult.getId(), true, 0);
                    }
                    // Links the reactivated version to the invalidated one. The updated instance
                    // replaces the local one and is the one returned.
                    documentVersion.setReactivatedDocumentVersion(sourceDocumentVersion);
                    documentVersion = documentVersionDAO.update(documentVersion);
                }
            }
        } else if (cycle.getDocumentVersionInvalidationOption() != null && cycle.getDocumentVersionInvalidationOption().getId().equals(reviewCycleResultOption.getId()) && !isInvalidationUpload &&
                (documentVersion.getLastDocumentVersionRevision() == null || documentVersion.getLastDocumentVersionRevision().isDeleted() || documentVersion.getLastDocumentVersionRevision().isInvalidatedAll())
                && taskOperations.getSelectCellConnectionTasksForDocument(documentVersion.getDocument().getId()).size() == 0) {
            // documentVersion invalidation: generate select cell task
            taskOperations.generateSelectCellTask(activeObjectList, documentVersion, lastNodeInstance, false, false, true);
        } else if ((cycle.getDocumentInvalidationOption() != null && cycle.getDocumentInvalidationOption().getId().equals(reviewCycleResultOption.getId())) ||
                (cycle.getDocumentVersionAbortedOption() != null && cycle.getDocumentVersionAbortedOption().getId().equals(reviewCycleResultOption.getId()))) {
            // document invalidation or abort: remove the document's tasks
            if (sourceDocumentVersion != null) {
                // The source version's tasks are removed before the document-wide task deletion.
                taskOperations.removeTasks(sourceDocumentVersion);
            }
            taskOperations.deleteDocumentTasks(document.getId());
        }
        return documentVersion;
    }

  /**
   * Saves the temporary results and comments, then digests and signs each result that has a chosen
   * option. It then advances the document version through the review cycle and updates the review
   * task.
   */
  @Override
  public void signReviewPositionResult(List tmpResults, List tmpComments, String password,
      ProjectParticipant signer, ReviewableTask reviewTask, CDESCertificate cert)
      throws WrongPasswordException, FrontendException {
    DocumentVersion version = reviewTask.getDocumentVersion();
    if (signer == null) {
      throw new ActionException("The signer was null");
    }
    ReleasedObjectList activeObjectList = version.getDocument().getDocumentList().getSubProject()
        .getActiveObjectList();
    DocumentList activeDocumentList = version.getDocument().getDocumentList().getSubProject()
        .getActiveDocumentList();
    Network network = signer.getParticipation().getProject().getNetwork();
    // check if the positions of the reviewTask belong to the
    // actualReviewCycleNode of the documentVersion else generate an
    // error
    ReviewCycleNode actualNode = version.getActualReviewCycleNode();
    // Every position release of the task must belong to the version's actual node. A mismatch
    // throws before any result is saved.
    if (reviewTask != null) {
      Iterator posIt = reviewTask.getReviewCyclePositionReleases().values().iterator();
      while (posIt.hasNext()) {
        ReviewCyclePosition pos = (ReviewCyclePosition) posIt.next();
        if (!pos.getReviewCycleNodeInstance().getReviewCycleNode().getId()
            .equals(actualNode.getId())) {
          String msg =
              "The reviewCyclePosition "
                  + pos.getReviewCycleNodeInstance().getReviewCycleNode().getId()
                  + " of the reviewTask position does not match the current position "
                  + actualNode.getId() + " of the documentVersion " + version.getId() + ".";
          log.error(msg);
          throw new ActionException(msg);
        }
      }
    }
    // update the ReviewCyclePositionResults
    // generate digest and sign the temporary results
    ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(actualNode, version);
    // Created lazily for the first result that has a chosen option, then reused for every later
    // result and for the comments. When no result has an option it is created for the comments.
    // Whenever reviews is non-empty it has been set, which the signing loop relies on.
    DigestCalculator dig = null;
    List reviews = new ArrayList();
    List donePositionIds = new ArrayList();
    boolean hasBreakingResult = false;

    ObjectPlannerImpl impl = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
    ObjectPlanner op =
        objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), impl.getId());
    ReviewCycleNodeInstanceRelease actualNodeInstance =
        reviewCycleNodeInstanceDAO.getReleased(op.getReviewCycleInstance().getId(), version
            .getActualReviewCycleNode().getId());

    for (int i = 0; i < tmpResults.size(); i++) {
      TemporaryReviewCyclePositionResult tRes =
          (TemporaryReviewCyclePositionResult) tmpResults.get(i);
      ReviewCyclePositionResult res =
          saveOrUpdateReviewCyclePositionResult(activeObjectList, activeDocumentList, version, tRes,
              nodeResult, signer, tRes.getOverridingProjectParticipantId());
      // Clears an override stored earlier when the temporary result no longer names one, so a
      // stale override is not kept.
      if (tRes.getOverridingProjectParticipantId() == null
          && res.getOverridingProjectParticipant() != null) {
        res.setOverridingProjectParticipant(null);
        res = reviewCyclePositionResultDAO.update(res);
      }
      // only sign the ReviewCyclePositionResult if there is a result chosen
      if (tRes.getReviewCyleResultOptionId() != null) {
        // check if the given reviewCyclePositionReleaseId was found in the
        // reviewtask
        if (reviewTask != null) {
          // The position ID must be a key of the task's release map; otherwise the whole signing
          // is aborted.
          if (!reviewTask.getReviewCyclePositionReleases().containsKey(
              tRes.getReviewCyclePositionId())) {
            log.error("The review position release ID " + tRes.getReviewCyclePositionId()
                + " in the temporary result has not been found in the ReviewTask.");
            throw new ActionException("The review position release ID "
                + tRes.getReviewCyclePositionId() + " in the temporary result has not been found in the ReviewTask.");
          }
          // save the done
          // reviewCyclePositionRelease -> if all relevant
          // reviewCyclePosition are found the review isdone
          donePositionIds.add(tRes.getReviewCyclePositionId());
        }
        reviews.add(res);
        // check for attachments with no file name
        List<Attachment> att2Delete = new ArrayList<Attachment>();
        // Attachments without a file name are dropped. Every other attachment has its file digest
        // refreshed before the result's own digest is computed below.
        if (res.getAttachments() != null) {
          for (Iterator it = res.getAttachments().values().iterator(); it.hasNext();) {
            Attachment attachment = (Attachment) it.next();
            if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
              att2Delete.add(attachment);
            }
            else {
              // re-calculate digest
              attachmentOperations.updateFileDigest(attachment, network);
            }
          }
        }
        // Removal is deferred to this second loop because removing entries from the map while
        // iterating its values view would disturb that iteration.
        for (Attachment attachment : att2Delete) {
          // remove from list
          res.getAttachments().remove(attachment.getId());
          // delete from database
          attachmentOperations.deleteAttachment(attachment.getId());
        }
        try {
          if (dig == null) {
            dig = digestCalculatorFactory.getDigestCalculator(network, res);
          }
          // Records the class of the calculator that produced the digest alongside the result.
          DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
          res.setDigestCalculatorType(t);
          // generate the digest
          res.setDigest(dig.getDigest(res));
          reviewCyclePositionResultDAO.update(res);
          if (log.isDebugEnabled()) {
            log.debug("Checking if ReviewCycleNode ["
                + TapestryI18nHelper.getLocalizedString(res.getReviewCycleNode().getName())
                + "] with id [" + res.getId()
                + "] is finished and the DocumentVersion should be moved to next node.");
          }
          // Once a finishing result is seen, later results in this call skip the node-finished
          // check. The single move to the last node happens only after all signatures are created.
          if (res.getReviewCycleResultOption().isFinishCell()) {
            hasBreakingResult = true;
            if (log.isDebugEnabled()) {
              log.debug("ReviewCycleNode is finishing Cell, the ReviewCycle is over");
            }
          }
          else {
            // check if the node is finished and if the documentVersion should be moved to it next node
            // also check if it has a breakingResult and the moving was already done there
            if (!hasBreakingResult
                && isNodeFinished(actualNodeInstance, res.getReviewCycleNodeResult(), version)) {
              // move DocumentVersion:
              moveDocumentVersionToNextNode(actualNodeInstance, activeObjectList,
                  (ReviewCycleNodeResultImpl) res.getReviewCycleNodeResult(), version, false);
              // the reviewCycleResult is eligible for creating a new status in the documentVersion
              if (version.getRevisedDocumentVersion() != null && version.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
                DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
                revisedVersion.setStatus(DocumentVersion.INVALIDATEDVERSION);
                revisedVersion = documentVersionDAO.update(revisedVersion);
                Calendar now = Calendar.getInstance();
                // create status change
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(revisedVersion.getId());
                change.setFileName(revisedVersion.getFileName());
                change.setName(revisedVersion.getName());
                change.setNewStatus(revisedVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);
                // create e-mail notifications for by object lists
                createObjectPlannerDefinitionEMailSnippets(revisedVersion, op, now);
                
              }
              else if (version.getRevisedDocumentVersion() != null && version.getStatus() == DocumentVersion.ASBUILT) {
                DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
                revisedVersion.setStatus(DocumentVersion.REPLACED);
                revisedVersion = documentVersionDAO.update(revisedVersion);
                Calendar now = Calendar.getInstance();
                // create status change
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(revisedVersion.getId());
                change.setFileName(revisedVersion.getFileName());
                change.setName(revisedVersion.getName());
                change.setNewStatus(revisedVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);
                // create e-mail notifications for by object lists
                createObjectPlannerDefinitionEMailSnippets(revisedVersion, op, now);
              }
            }
          }
        }
        catch (DigestCalculatorException e) {
          throw new ActionException("SignReview", e);
        }
      }
    }
    // Comments are digested with the same calculator as the results, or with the one for position
    // results when no result had an option.
    try {
      if (dig == null) {
        dig = digestCalculatorFactory.getDigestCalculator(network, ReviewCyclePositionResult.class);
      }
      insertAndDigestPositionComments(tmpComments, activeObjectList, activeDocumentList, version,
          signer, nodeResult, dig);
    }
    catch (DigestCalculatorException e) {
      throw new ActionException("SignReview", e);
    }

    try {
      for (int i = 0; i < reviews.size(); i++) {
        ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);
        SignatureCalculator sig =
            signatureCalculatorFactory.getSignatureCalculator(network, res);
        CDESSignature sign =
            sig.createSignature(signer, dig.getSignableContent(res), cert, password);
        // Re-reads the stored result for the same realm, node result and participation. A result
        // that already carries a signature aborts the call before the new signature is saved, so
        // each result is signed at most once.
        ReviewCyclePositionResult pres =
            reviewCyclePositionResultDAO.get(res.getRealm(), res.getReviewCycleNodeResult(), res
                .getProjectParticipant().getParticipation());
        if (pres != null && pres.getSignature() != null) {
          throw new ActionException("Der Prüfbereich wurde schon signiert");
        }
        sign = signatureDAO.save(sign);
        res.setSignature(sign);
        res = reviewCyclePositionResultDAO.update(res);
        // do numbering if the result option has cell change
        if ((res.getReviewCycleResultOption().getCellChangePartA() != null
            && res.getReviewCycleResultOption().getCellChangePartA().length() > 0)
            || (res.getReviewCycleResultOption().getCellChangePartB() != null
                && res.getReviewCycleResultOption().getCellChangePartB().length() > 0)) {
          version =
              ognlNumberCalculator.getNumber(version.getDocument(), signer.getParticipation()
                  .getProject(), res.getReviewCycleResultOption(), version, impl
                  .getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart()
                  .getSeperator());
          // update the documentVersion
          version = documentVersionDAO.update(version);
        }
      }
    }
    catch (SignatureCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    catch (DigestCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    catch (NumberCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    // last node was moved to if we hasBreakingResult
    if (hasBreakingResult) {
      // Passing true sends the version to the last node of the cell, whatever the node result
      // holds.
      moveDocumentVersionToNextNode(actualNodeInstance, activeObjectList,
          (ReviewCycleNodeResultImpl) nodeResult, version, true);
    }
    // Only ReviewTask and AttachedReviewTask are updated; any other ReviewableTask gets no task
    // update.
    if (reviewTask != null) {
      // choose the right method
      if (reviewTask instanceof ReviewTask) {
        taskOperations.doReviewTask((ReviewTask) reviewTask, reviews, donePositionIds);
      }
      else if (reviewTask instanceof AttachedReviewTask) {
        taskOperations.doAttachedReviewTask((AttachedReviewTask) reviewTask, reviews,
            donePositionIds);
      }
    }
    
  }

  /**
   * Points the version at the destination's node instance. It reuses an existing node result for
   * the destination node, or else inserts one carrying over the cell result of the given node
   * result. destination must be a ReviewCycleNodeInstanceRelease.
   */
  private ReviewCycleNodeResultImpl moveDocumentVersionToNode(
      ReviewCycleNodeInstance actualNodeInstance, ReviewCycleNodeInstance destination,
      ReleasedObjectList objectList, ReviewCycleNodeResultImpl nodeResult,
      DocumentVersion documentVersion) {

    documentVersion.setActualReviewCycleNodeInstance(((ReviewCycleNodeInstanceRelease) destination)
        .getReviewCycleNodeInstance());
    documentVersion = documentVersionDAO.update(documentVersion);
    // check if there is not already a nodeResult
    ReviewCycleNodeResultImpl destNodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(destination
            .getReviewCycleNode(), documentVersion);
    if (destNodeResult == null) {
      // After the update above, getActualReviewCycleNode is the destination node.
      destNodeResult =
          (ReviewCycleNodeResultImpl) insertReviewCycleNodeResult(documentVersion,
              documentVersion.getActualReviewCycleNode(), objectList, nodeResult
                  .getReviewCycleCellResult());
    }
    return destNodeResult;
  }

  /**
   * Looks up the released cycle instance of the active object list, then the released node
   * instance for the node result's node. It moves without a breaking result.
   */
  @Override
  public void moveDocumentVersionToNextNodeFromNodeResult(Integer nodeResultId) {
    ReviewCycleNodeResultImpl nodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeResultId);
    DocumentVersion documentVersion = nodeResult.getDocumentVersion();
    SubProject sp = documentVersion.getDocument().getDocumentList().getSubProject();
    ReleasedObjectList objectList = sp.getActiveObjectList();
    ReviewCycleInstanceRelease instanceRelease =
        reviewCycleInstanceDAO.getReleased(objectList.getId(), documentVersion
            .getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
            .getReviewCycleInstance().getId());
    ReviewCycleNodeInstanceRelease actualNodeInstance =
        reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(), nodeResult
            .getReviewCycleNode().getId());
    moveDocumentVersionToNextNode(actualNodeInstance, objectList, nodeResult, documentVersion,
        false);
  }
  
  /**
   * Finishes the actual node and moves the DocumentVersion past all nodes that need no review
   * to the next node to be reviewed, or to the last node of the cell if the cell is finished,
   * and generates the tasks for the destination node.
   */
  @Override
  public DocumentVersion moveDocumentVersionToNextNode(
      ReviewCycleNodeInstanceRelease actualNodeInstance, ReleasedObjectList objectList,
      ReviewCycleNodeResultImpl nodeResult, DocumentVersion documentVersion,
      boolean hasBreakingResult) {
    
    ReviewCycleCellInstance cellInstance = actualNodeInstance.getReviewCycleCellInstance();
    ReviewCycleNodeInstanceRelease nextNodeInstance =
      (ReviewCycleNodeInstanceRelease) cellInstance.getNextNodeInstance(actualNodeInstance);
    ReviewCycleResultOption emptyNodeOption =
      cellInstance.getReviewCycleCell().getReviewCycle().getEmptyNodeOption();
    final boolean isEndNode = actualNodeInstance.getReviewCycleNode().isEndNode();
    // Don't move a document version from EndNode. 
    if(isEndNode) {
      return documentVersion;
    }
    
    // Any node other than an end node must have a successor in its cell.
    if (nextNodeInstance == null) {
      String msg =
          "There is no next ReviewCycleNode after the node has received all reviews.";
      log.error(msg);
      throw new ActionException(msg);
    }
    
    // These positions are fetched once for the starting node and are not refreshed as the loop
    // advances. Both empty-option checks below test the starting node's positions.
    List<ReviewCyclePosition> actualPositions =
            reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(actualNodeInstance,
                documentVersion);
    // check if there is an empty next node
    if (hasBreakingResult ||
      (nodeResult.getReviewCycleResultOption() != null
      && nodeResult.getReviewCycleResultOption().isFinishCell())) {

      // "finish" the reviewCycle by setting the last node as the nextNode
      nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) actualNodeInstance.getReviewCycleCellInstance()
              .getLastReviewCycleNodeInstance();

    } else {
      
      // Walks forward until a node is not skipped by a rule and has relevant positions, or until
      // the end node is reached. Every node passed on the way is finished and given a node result.
      while (!nextNodeInstance.getReviewCycleNode().isEndNode()) {
        // if this node is empty or o rule forbids the
        // reviewcycleNode
        // to be reviewed, go on until you reach the endNode
        // check if the nextNodeInstance is not empty
        // determine first if the there is a ReviewCycleInterpretationRule
        // which defines if the next reviewCycleNode Shall be reviewed
        OrganisationPerson asBuiltContractorOrgPerson = null;
        // The contractor's organisation person stays null when there is no as-built reference or
        // no contractor.
        ObjectPlannerImpl objectPlanner =  (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();
        if (objectPlanner.getAsBuiltReference() != null) {
          if (objectPlanner.getAsBuiltReference().getContractor() != null) {
            asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor()
              .getMainParticipant().getOrganisationPerson();
          }
        }

        // check if the ReviewCycleNode should not be reviewed according to
        // the defined rules
        if (!reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nextNodeInstance,
          documentVersion, asBuiltContractorOrgPerson)) {
          // otherwise find the positions which should be reviewed
          // according to the interpretation rules
          List<ReviewCyclePosition> nextPositions =
                  reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nextNodeInstance,
                    documentVersion);
          if (nextPositions != null && !nextPositions.isEmpty()) {
            // the next node has positions to review, stop here
            break;
          }
        }

        // if the actual is empty and there is an empty NodeOption, take it as
        // nodeResult
        if (actualPositions == null || actualPositions.isEmpty()) {
          nodeResult.setReviewCycleResultOption(emptyNodeOption);
        }
        // create finish the actual nodeResult
        finishReviewCycleNode(actualNodeInstance, nodeResult, objectList, documentVersion,
          nextNodeInstance);
        // move DocumentVersion to next node
        nodeResult =
          moveDocumentVersionToNode(actualNodeInstance, nextNodeInstance, objectList, nodeResult,
            documentVersion);
        // switch nodeInstance
        actualNodeInstance = nextNodeInstance;
        nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) cellInstance.getNextNodeInstance(nextNodeInstance);
        // check if nextNodeInstance exists
        if (nextNodeInstance == null) {
          String msg =
            "There is no next ReviewCycleNode " + " while serching for the next node to be reviewed.";
          log.error(msg);
          throw new ActionException(msg);
        }
        
      }
    }

    // if there are no reviewCyclePositions return an empty ReviewCycleResultOption
    if (actualPositions == null || actualPositions.isEmpty()) {
      nodeResult.setReviewCycleResultOption(emptyNodeOption);
    }
    // now either an endNode is reached or a node where we should review
    // finish the actual nodeResult
    finishReviewCycleNode(actualNodeInstance, nodeResult, objectList, documentVersion,
                    nextNodeInstance);

    // if the result finishes the cell, move to the last node of the cell
    if (nodeResult.getReviewCycleResultOption() != null
      && nodeResult.getReviewCycleResultOption().isFinishCell()) {
        // "finish" the reviewCycle by setting the last node as the nextNode
        nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) actualNodeInstance.getReviewCycleCellInstance()
            .getLastReviewCycleNodeInstance();
    }

    // read from the finished result before moving on
    boolean evaluateCellConnections = nodeResult.getReviewCycleResultOption().isEvaluateCellConnections();
    nodeResult =
      moveDocumentVersionToNode(actualNodeInstance, nextNodeInstance, objectList, nodeResult,
        documentVersion);
    // create new reviewTasks
    taskOperations.generateReviewTasks(documentVersion, nextNodeInstance, nodeResult.getId(), false, true);

    // Reaching an end node also creates a select-cell task, honouring the cell-connection flag
    // read above.
    if (documentVersion.getActualReviewCycleNode().isEndNode()) {
      // if the next node is an endNode generate a selectCellTask
      taskOperations.generateSelectCellTask(objectList, documentVersion, nextNodeInstance, false, evaluateCellConnections, true);
    }
    // Evicted only after every update and task generation above has used the instance.
    documentVersionDAO.evict(documentVersion);

    return documentVersion;
  }

	public ReviewCyclePositionResult saveOrUpdateReviewCyclePositionResult(
			ReleasedObjectList activeObjectList, DocumentList activeDocumentList,
			DocumentVersion version, TemporaryReviewCyclePositionResult tRes,
			ReviewCycleNodeResult nodeResult, ProjectParticipant participant,
			Integer overridingProjectParticipantId) {
		ReviewCyclePositionResult res = null;

		if (tRes.getReviewCyclePositionResultId() == null
				&& tRes.getRealmId() != null) {
			Realm realm = realmDAO.get(tRes.getRealmId());
			res = reviewCyclePositionResultDAO.get(realm,
					nodeResult.getReviewCycleNode(), version,
					participant.getParticipation(), nodeResult.getId());
		} else if (tRes.getReviewCyclePositionResultId() != null) {
			res = reviewCyclePositionResultDAO.get(tRes
					.getReviewCyclePositionResultId());
		}
        
		if (res == null) {// new
			res = new ReviewCyclePositionResultImpl();
			res.setActiveObjectList(activeObjectList);
			res.setActiveDocumentList(activeDocumentList);
			res.setComment(tRes.getComment());
			res.setDocumentVersion(version);
			if (overridingProjectParticipantId == null)
				res.setProjectParticipant(participant);
			else {
				ReviewCyclePositionRelease position = reviewCyclePositionDAO
						.getReleased(tRes.getReviewCyclePositionId());
				res.setProjectParticipant(position.getProjectParticipation()
						.getMainParticipant());
			}

			if (tRes.getRealmId() != null)
				res.setRealm(realmDAO.get(tRes.getRealmId()));
			res.setResultDate(new Date(System.currentTimeMillis()));
			res.setReviewCycleNode(nodeResult.getReviewCycleNode());
			res.setReviewCycleNodeResult(nodeResult);
			if (tRes.getOverridingProjectParticipantId() != null) {
				res.setOverridingProjectParticipant(projectParticipantDAO
						.get(tRes.getOverridingProjectParticipantId()));
			}
			if (tRes.getReviewCyleResultOptionId() != null)
				res.setReviewCycleResultOption(reviewCycleResultOptionDAO
						.get(tRes.getReviewCyleResultOptionId()));

			res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
					.save(res);
		} else {// edit
			if (res.getDigest() != null) {/*
											 * check if signed then nothing has
											 * to be done
											 */
				return res;
			} else {
				res.setActiveObjectList(activeObjectList);
				res.setActiveDocumentList(activeDocumentList);
				res.setComment(tRes.getComment());
				res.setDocumentVersion(version);
				if (tRes.getOverridingProjectParticipantId() != null) {
					ReviewCyclePositionReleaseImpl released = reviewCyclePositionDAO
							.getReleased(tRes.getReviewCyclePositionId());
					res.setProjectParticipant(released.getProjectParticipation()
							.getMainParticipant());
				} else
					res.setProjectParticipant(participant);

				res.setRealm(realmDAO.get(tRes.getRealmId()));
				res.setResultDate(new Date(System.currentTimeMillis()));
				res.setReviewCycleNode(nodeResult.getReviewCycleNode());
				res.setReviewCycleNodeResult(nodeResult);

				if (tRes.getOverridingProjectParticipantId() != null) {
					res.setOverridingProjectParticipant(projectParticipantDAO
							.get(tRes.getOverridingProjectParticipantId()));
				}
				if (tRes.getReviewCyleResultOptionId() != null)
					res.setReviewCycleResultOption(reviewCycleResultOptionDAO
							.get(tRes.getReviewCyleResultOptionId()));

				res = reviewCyclePositionResultDAO.update(res);
			}
		}
		return res;
	}

	/**
	 * @see ReviewOperations#saveReviewPositionResults(List, List,
	 *      ProjectParticipant, DocumentVersion, ReviewCycleNode, Map)
	 */
	@Override
	public void saveReviewPositionResults(List tmpResults, List tmpComments,
			ProjectParticipant participant, DocumentVersion version,
			ReviewCycleNode node, Map releasedPositions) {
		/*
		 * The active document and object lists must be from the object and
		 * document list corresponding to the version.
		 */
		ReleasedObjectList activeObjectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = version.getDocument()
				.getDocumentList().getSubProject().getActiveDocumentList();

		// get the overridden participant
		ProjectParticipant overriddenParticipant = null;

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(node,
				version);

		if (tmpResults != null) {
			for (int i = 0; i < tmpResults.size(); i++) {
				TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) tmpResults
						.get(i);
				if (tRes.getOverridingProjectParticipantId() != null
						&& overriddenParticipant == null) {
					ReviewCyclePositionRelease posRes = reviewCyclePositionDAO
							.getReleased(tRes.getReviewCyclePositionId());
					overriddenParticipant = posRes.getProjectParticipation()
							.getMainParticipant();
				}

				saveOrUpdateReviewCyclePositionResult(activeObjectList,
						activeDocumentList, version, tRes, nodeResult,
						participant, tRes.getOverridingProjectParticipantId());

				if (releasedPositions != null
						&& !releasedPositions.containsKey(tRes
								.getReviewCyclePositionId())) {
					String msg = "The review position release ID [" + tRes.getReviewCyclePositionId() + "] in the temporary result has not been found in the ReviewTask.";
					log.error(msg);
					throw new ActionException(msg);
				}
					
			}
		}
		saveOrUpdateReviewPositionCommentResults(tmpComments, activeObjectList,
				activeDocumentList, version, participant, nodeResult,
				overriddenParticipant);
	}

	public List insertAndDigestPositionComments(List comments,
			ReleasedObjectList objectList, DocumentList documentList,
			DocumentVersion version, ProjectParticipant signer,
			ReviewCycleNodeResult nodeResult, DigestCalculator dig)
			throws DigestCalculatorException {
		if (comments == null || comments.isEmpty())
			return null;

		Network network = signer.getParticipation().getProject().getNetwork();
		Date resultDate = new Date(System.currentTimeMillis());
		for (int i = 0; i < comments.size(); i++) {
			TemporaryReviewCyclePositionResultCommentGroup group = (TemporaryReviewCyclePositionResultCommentGroup) comments
					.get(i);
			List gComments = group.getComments();
			if (gComments != null) {
				for (int j = 0; j < gComments.size(); j++) {
					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) gComments
							.get(j);

					if (tRes.getComment() != null) {
						ReviewCyclePositionResult res = null;
						if (tRes.getReviewCyclePositionResultId() == null) {
							ReviewCyclePositionResult originalResult = reviewCyclePositionResultDAO
									.get(tRes.getReferenceId());
							res = new ReviewCyclePositionResultImpl();
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null) {
								ReviewCyclePositionReleaseImpl posRel = reviewCyclePositionDAO
										.getReleased(tRes
												.getReviewCyclePositionId());
								res.setProjectParticipant(posRel
										.getProjectParticipation()
										.getMainParticipant());
							} else
								res.setProjectParticipant(signer);

							// share realm from original result
							res.setRealm(originalResult.getRealm());
							res.setResultDate(resultDate);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							res.setCommentReference(originalResult);

							res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
									.save(res);
							tRes.setReviewCyclePositionId(res.getId());

						} else {
							res = reviewCyclePositionResultDAO.get(tRes
									.getReviewCyclePositionResultId());
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);
							res.setProjectParticipant(signer);
							res.setResultDate(resultDate);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							reviewCyclePositionResultDAO.update(res);
						}
						
						List<Attachment> att2Delete = new ArrayList<Attachment>();
						if (res.getComment() != null
								&& res.getComment().length() != 0
								|| res.getReviewCycleCommentOption() != null
								|| attachmentOperations.isRedliningAttachmentExistent(res.getId())
								) {
							// has comment. Filter out attachments without file names and update digest for all others.
							if (res.getAttachments() != null) {
								for (Iterator it = res.getAttachments().values().iterator(); it.hasNext();) {
									Attachment attachment = (Attachment) it.next();
									
									if (attachment.getFileName() == null || 
											attachment.getFileName().length() == 0) {
										// delete attachments without file names that are present in the DB
										att2Delete.add(attachment);
										continue;
									}
									
									// update digest for valid attachments
									this.attachmentOperations.updateFileDigest(attachment, network);
								}
							}
							
							// deleted filtered attachments
							for (Attachment attachment : att2Delete) {
								res.getAttachments().remove(attachment.getId());
								attachmentOperations.deleteAttachment(attachment.getId());
							}

							res.setDigestCalculatorType(digestCalculatorDAO
									.get(dig.getClass().getName()));
							res.setDigest(dig.getDigest(res));
							
						} else {
							// delete comment without redlining if it has no text
							// or options
							reviewCyclePositionResultDAO.delete(res);
						}
					}
				}
			}
		}
		return comments;
	}

	/**
	 * Saves the comments, given as groups of temporary comments, for the
	 * actual review cycle node of the task's document version.
	 */
	@Override
	public List saveOrUpdateReviewPositionCommentResult(List comments,
			ProjectParticipant signer, DocumentVersionTask task,
			ProjectParticipant overriddenProjectParticipant) {
		DocumentVersion version = task.getDocumentVersion();

		ReleasedObjectList activeObjectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = version.getDocument()
				.getDocumentList().getSubProject().getActiveDocumentList();

		ReviewCycleNode actualNode = version.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(
				actualNode, version);
		return saveOrUpdateReviewPositionCommentResults(comments,
				activeObjectList, activeDocumentList, version, signer,
				nodeResult, overriddenProjectParticipant);
	}

	/**
	 * @see at.cdes.service.ReviewOperations#saveReviewPositionResult(at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult,
	 *      at.cdes.bo.data.project.ProjectParticipant,
	 *      at.cdes.bo.data.document.DocumentVersion)
	 */
	@Override
	public ReviewCyclePositionResult saveReviewPositionResult(
			TemporaryReviewCyclePositionResult tRes, ProjectParticipant signer,
			DocumentVersion version) {
		ReleasedObjectList objectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList documentList = version.getDocument().getDocumentList()
				.getSubProject().getActiveDocumentList();

		ReviewCycleNode actualNode = version.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(
				actualNode, version);
		return saveOrUpdateReviewCyclePositionResult(objectList, documentList,
				version, tRes, nodeResult, signer, null);
	}

	/**
	 * @see at.cdes.service.ReviewOperations#saveReviewPositionAndNodeResult(at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult,
	 *      at.cdes.bo.data.project.ProjectParticipant,
	 *      at.cdes.bo.data.document.DocumentVersion,
	 *      at.cdes.bo.data.cycle.node.ReviewCycleNode)
	 */
	@Override
	public ReviewCyclePositionResult saveReviewPositionAndNodeResult(
			TemporaryReviewCyclePositionResult tRes, ProjectParticipant signer,
			DocumentVersion version, ReviewCycleNode node) {
		ReleasedObjectList objectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList documentList = version.getDocument().getDocumentList()
				.getSubProject().getActiveDocumentList();

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(node,
				version);
		if (nodeResult == null) {
			nodeResult = this.insertReviewCycleNodeResult(version, node,
					objectList, reviewCycleCellResultDAO.get(version.getActualReviewCycleNode().getReviewCycleCell().getId(), version.getId()));
		}
		if (nodeResult == null) {
			I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
					throw new ActionException(i18n.tr("Es konnte kein Knotenresultat generiert werden"));
		}

		return saveOrUpdateReviewCyclePositionResult(objectList, documentList,
				version, tRes, nodeResult, signer, null);
	}

	public List saveOrUpdateReviewPositionCommentResults(List comments,
			ReleasedObjectList objectList, DocumentList documentList,
			DocumentVersion version, ProjectParticipant signer,
			ReviewCycleNodeResult nodeResult,
			ProjectParticipant overriddenParticipant) {

		if (comments == null || comments.isEmpty())
			return null;

		Date now = Calendar.getInstance().getTime();

		for (int i = 0; i < comments.size(); i++) {

			TemporaryReviewCyclePositionResultCommentGroup group = (TemporaryReviewCyclePositionResultCommentGroup) comments
					.get(i);
			List gComments = group.getComments();

			if (gComments != null) {

				for (int j = 0; j < gComments.size(); j++) {

					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) gComments
							.get(j);

					if (tRes.getComment() != null) {

						if (tRes.getReviewCyclePositionResultId() == null) {

							ReviewCyclePositionResult originalResult = reviewCyclePositionResultDAO
									.get(tRes.getReferenceId());

							ReviewCyclePositionResult res = new ReviewCyclePositionResultImpl();
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null)
								res.setProjectParticipant(overriddenParticipant);
							else
								res.setProjectParticipant(signer);

							// share realm from original result
							res.setRealm(originalResult.getRealm());
							res.setResultDate(now);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							res.setCommentReference(originalResult);

							if (tRes.getOverridingProjectParticipantId() != null) {
								res.setOverridingProjectParticipant(projectParticipantDAO
										.get(tRes.getOverridingProjectParticipantId()));
							}
							if (tRes.getReviewCyleCommentOptionId() != null)
								res.setReviewCycleCommentOption(reviewCycleCommentOptionDAO
										.get(tRes.getReviewCyleCommentOptionId()));

							res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
									.save(res);

							tRes.setReviewCyclePositionId(res.getId());
						} else {
							ReviewCyclePositionResult res = reviewCyclePositionResultDAO
									.get(tRes.getReviewCyclePositionResultId());

							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());

							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null)
								res.setProjectParticipant(overriddenParticipant);
							else
								res.setProjectParticipant(signer);

							res.setResultDate(now);

							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							
							if (tRes.getReviewCyleCommentOptionId() != null)
								res.setReviewCycleCommentOption(reviewCycleCommentOptionDAO
										.get(tRes.getReviewCyleCommentOptionId()));

							reviewCyclePositionResultDAO.update(res);
						}
					}
				}
			}
		}

		return comments;
	}

	/**
	 * @see at.cdes.service.ReviewOperations#getReviewCyclePositionResult2(at.cdes.bo.data.cycle.ReviewCyclePosition,
	 *      at.cdes.bo.data.document.DocumentVersion, java.lang.Integer)
	 */
	@Override
	public ReviewCyclePositionResult getReviewCyclePositionResult2(
			ReviewCyclePosition pos, DocumentVersion version,
			Integer reviewCycleNodeResultId) {

		List<ReviewCyclePositionResult> posResults = reviewCyclePositionResultDAO
				.getUnsigned(pos.getRealm(), pos.getReviewCycleNodeInstance()
						.getReviewCycleNode(), version,
						pos.getProjectParticipation(), reviewCycleNodeResultId);
		if (posResults.size() == 0)
			return null;
		if (posResults.size() == 1) 
			return posResults.get(0);
		
		// Pick the result with the highest weight: a result option, a comment
		// (longer ones count more), attachments and redlining deltas add to it.
		
        int bestChoise = -1;
		int bestWeight = -1;
		
		for (int i = 0; i < posResults.size(); i++) {
			int weight = 0;
			ReviewCyclePositionResult posResult = posResults.get(i);
			if (posResult.getReviewCycleResultOption() != null) {
				weight += 1;
			}
			if (posResult.getComment() != null && posResult.getComment().length() > 0){
				weight += 1;
				if (posResult.getComment().length() > 100){
					weight += 1;
				}
				if (bestChoise != -1 && posResults.get(bestChoise) != null &&
						(posResults.get(bestChoise).getComment() == null
								|| posResult.getComment().length() > posResults.get(bestChoise).getComment().length()))
						bestWeight--;
    		}
			if (posResult.getAttachments() != null && !posResult.getAttachments().isEmpty()) {
				weight += 1;
			}
			for (Attachment att : (Collection<Attachment>) posResult.getAttachments().values()) {
				if (att.isRedliningDelta()) {
					weight+=2;
				}
			}
			if (weight > bestWeight) {
				bestChoise = i;
				bestWeight = weight;
			}
		}

		if (posResults.size() > 1) {
			log.warn("ProjectParticipationId " + pos.getProjectParticipation().getId() +
					" has more than one ["+posResults.size() + 
					"] reviewCyclePositionResults to documentVersionId ["+version.getId()+"].");
		}

		// delete the reviewCyclePositionResults that were not chosen
		for (int j = 0; j < posResults.size(); j++) {
			ReviewCyclePositionResult pr = posResults.get(j);
			if (j != bestChoise) {
				log.info("Deleting reviewCyclePositionResult [id="+ pr.getId() +"] *******************");
				log.info("comment="+pr.getComment());
				log.info("resultDate="+pr.getResultDate());
				log.info("reviewCycleResultOptionId="+(pr.getReviewCycleResultOption() != null && pr.getReviewCycleResultOption().getId() != null?pr.getReviewCycleResultOption().getId():"null"));
				if (pr.getAttachments() != null && !pr.getAttachments().isEmpty()) {
					for (Attachment att : (Collection<Attachment>) pr.getAttachments().values()) {
						log.info("attachmentId="+att.getId() + " fileName="+att.getFileName());
						attachmentOperations.deleteAttachment(att.getId());
					}
				}
				reviewCyclePositionResultDAO.delete(posResults.get(j));
				log.info("Deleted reviewCyclePositionResult [id="+ pr.getId() +"] *******************");
			}
		}
		
		return posResults.get(bestChoise);
	}	

	/**
	 * Keeps exactly one unsigned position result for this participation, reference and node. With
	 * two or more, the highest-weighted one survives and every other one is deleted together with
	 * its attachments. Zero results return null, and a single result is returned without deleting
	 * anything.
	 */
	@Override
	public ReviewCyclePositionResult getReviewCyclePositionResult3(
			ReviewCyclePositionResult reference,
			ProjectParticipation participation, ReviewCycleNode node) {
		
		List<ReviewCyclePositionResult> posResults = reviewCyclePositionResultDAO
				.getAllUnsigned(reference, participation, node);

		if (posResults.size() == 0) {
			return null;
		} else if (posResults.size() == 1) {
			return posResults.get(0);
		} else {
			// best reviewCyclePositionResult to ProjectParticipationId
			int bestChoise = -1;
			int bestWeight = -1;
			
			// find best reviewCyclePositionResult
			for (int i = 0; i < posResults.size(); i++) {
				// Weight: a comment option adds 1, a non-empty comment adds 1, a comment over 100
				// characters adds 1 more, any attachments add 1, and each redlining delta adds 2.
				// A result with an option and a 150-character comment scores 3, and so does one
				// with a single redlining attachment.
				int weight = 0;
				ReviewCyclePositionResult posResult = posResults.get(i);
				if (posResult.getReviewCycleCommentOption() != null) {
					weight++;
				}
				if (posResult.getComment() != null && posResult.getComment().length() > 0) {
					weight++;
					if (posResult.getComment().length() > 100) {
						weight++;
					}
					// check, if the new is longer as the "best" one
					if (bestChoise != -1) {
						if (posResults.get(bestChoise) != null) {
							if (posResults.get(bestChoise).getComment() == null
									|| posResult.getComment().length() > posResults.get(bestChoise).getComment().length()) {
								// Lowering the bar lets a longer comment take over from the
								// current best even when its weight is only equal. Without this,
								// the earlier index wins because the comparison below is strict.
								bestWeight--;
							}
						}
					}
				}
				if (posResult.getAttachments() != null
						&& !posResult.getAttachments().isEmpty()) {
					weight++;
				}
				// check, if there is a redlining delta
				for (Attachment att : (Collection<Attachment>) posResult.getAttachments().values()) {
					if (att.isRedliningDelta()) {
						weight += 2;
					}
				}
				// Every weight is at least 0 and the bar starts at -1, so the first result is
				// always chosen at first. bestChoise is therefore a valid index by the time it is
				// returned.
				if (weight > bestWeight) { 
					// new best choise
					bestChoise = i;
					bestWeight = weight;
				}
			}
			// there is more than one position result, so log this fact
			if (posResults.size() > 1) {
				log.warn("ProjectParticipationId " + participation.getId() + " has more than one [" +
						posResults.size() + "] reviewCyclePositionResults to commentReference [" +
						reference.getId() + "].");
			}
			// delete all posResults, that aren't the best choise
			for (int j = 0; j < posResults.size(); j++) {
				ReviewCyclePositionResult pr = posResults.get(j);
				if (j != bestChoise) {
					log.info("Deleting reviewCyclePositionResult [id=" + pr.getId() + "] *******************");
					log.info("comment=" + pr.getComment());
					log.info("resultDate=" + pr.getResultDate());
					log.info("reviewCycleCommentOptionId=" + 
							(pr.getReviewCycleCommentOption() != null && pr.getReviewCycleCommentOption().getId() != null ? pr.getReviewCycleCommentOption().getId() : "null"));
					if (pr.getAttachments() != null
							&& !pr.getAttachments().isEmpty()) {
						for (Attachment att : (Collection<Attachment>) pr.getAttachments().values()) {
							log.info("attachmentId=" + att.getId() + " fileName=" + att.getFileName());
							// and now delete it
					    	attachmentOperations.deleteAttachment(att.getId());
						}
					}
					reviewCyclePositionResultDAO.delete(posResults.get(j));
					log.info("Deleted reviewCyclePositionResult [id=" + pr.getId() + "] *******************");
				}
			}
			return posResults.get(bestChoise);
		}
	}
	
	@Override
	public List getReviewCyclePositionResults(ReviewCycleNodeResult dest,
			ReviewCycleNodeResult from) {
		return this.reviewCyclePositionResultDAO.getAll(dest, from);
	}

	/**
	 * The order matters: the cell result is created first because the node result refers to it.
	 * The released node instance is looked up only after that, through the node result.
	 */
	public ReviewCycleCellResult generateNextCellResults(DocumentVersion newVersion,
					ReleasedObjectList objectList, 
					ReviewCycleInstance instance) {
		// first, generate from given cell a result
		ReviewCycleCellResult newCellResult = insertReviewCycleCellResult(newVersion, newVersion.getActualReviewCycleNode().getReviewCycleCell());

		// second, generate from next node a result
		ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) insertReviewCycleNodeResult(newVersion, newVersion.getActualReviewCycleNode(),
				objectList, newCellResult);

		// get ReviewCycleNodeInstance from released cycle (production instance)
		ReviewCycleNodeInstanceRelease nodeInstance = 
			reviewCycleNodeInstanceDAO.getReleased(instance.getId(), nodeResult.getReviewCycleNode().getId());

		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, newVersion);
		// also calculate the SKIPPING_RULE
		boolean skipNode = false;
		// The skipping rule is evaluated only when it is set and not empty. The as-built
		// contractor stays null when the planner has no as-built reference or that reference has
		// no contractor.
		if (nodeInstance.getReviewCycleNode().getSkippingRule() != null && !nodeInstance.getReviewCycleNode().getSkippingRule().isEmpty()) {
			OrganisationPerson asBuiltContractorOrgPerson = null;
			ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) newVersion.getDocument().getObjectPlanner();
			if (objectPlanner.getAsBuiltReference() != null && objectPlanner.getAsBuiltReference().getContractor() != null) {
				asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor().getMainParticipant().getOrganisationPerson();
			}
			skipNode = reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nodeInstance, newVersion, asBuiltContractorOrgPerson);
		}
		// Review tasks are sent only when the node has relevant positions and is not skipped.
		// Otherwise the version moves straight on to the next node without any tasks.
		if (nodeInstance != null
				&& !positions.isEmpty() && !skipNode) {
			// send tasks to document reviewers
			taskOperations.generateReviewTasks(newVersion, nodeInstance, null, false, true);
		} else {
			// no relevant positions or node skipped: move the version on to the next node
			moveDocumentVersionToNextNode(nodeInstance, objectList,
					nodeResult, nodeResult.getDocumentVersion(), false);
		}
		return newCellResult;
	}
	
	public void finishReviewCycleCell(ReviewCycleCellResultImpl res,
			ReviewCycleResultOption opt) {
		// set result-cell to finished
		res.setFinished(true);
		// The option and the finished flag are both set before the single update, so they are
		// stored together.
		res.setReviewCycleResultOption(opt);
		// store resultOption and finished flag
		this.reviewCycleCellResultDAO.update(res);
	}

	@Override
	public boolean isNodeFinished(ReviewCycleNodeInstance nodeInstance,
			ReviewCycleNodeResult nodeResult, DocumentVersion version) {
		if (this.log.isDebugEnabled())
			this.log.debug("isNodeFinished()...");
		// A node counts as finished only when every relevant position has at least one signed
		// result for this version. A null or empty position list counts as finished.
		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);

		// if positions is null, all positions of node have been removed
		if (positions == null) {
			if (this.log.isDebugEnabled())
				this.log
						.debug("No ReviewCyclePositions found, method isNodeFinished() will return true");
			return true;
		}
		ReviewCycleNode node = nodeInstance.getReviewCycleNode();
		boolean foundEmpty = false;
		if (this.log.isDebugEnabled())
			this.log
					.debug("Trying to get ReviewCyclePositionResult(s) for ReviewCylceNode with Id ["
							+ node.getId() + "].");

		for (ReviewCyclePosition pos : positions) {
			if (this.log.isDebugEnabled()) {
				this.log
						.debug("Calling ReviewCyclePositionResultDAO.getSigned() with following parameters:");
				this.log.debug("DocumentVersion Id is ["
						+ version.getId() + "].");
				this.log
						.debug("Parameters depending on ReviewCyclePosition with Id ["
								+ pos.getId() + "].");
				this.log.debug("Realm is ["
						+ pos.getRealm().getDescription() + "] with Id ["
						+ pos.getRealm().getId() + "].");
				this.log.debug("ProjectParticipation with Id ["
						+ pos.getProjectParticipation().getId() + "].");
			}
			List res = reviewCyclePositionResultDAO.getAllSigned(pos
							.getRealm().getId(), node.getId(), version.getId(),
							pos.getProjectParticipation().getId());
			if (res != null && res.size() != 0)
				continue;
			if (this.log.isDebugEnabled())
				this.log
						.debug("Result was [null], method isNodeFinished() will return false");
			// The first position without a signed result decides the outcome, so the remaining
			// positions are not queried.
			foundEmpty = true;
			break;
		}
		return !foundEmpty;
	}

	@Override
	public boolean isNodeFinishedConsideringNodeResult(
			ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult, DocumentVersion version
	) {
		if (this.log.isDebugEnabled())
			this.log.debug("isNodeFinished()...");
		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);
		
		Map existingPosResults = nodeResult.getReviewCycleNodePositionResults();
		int numberOfexistingPosResults = 0;
		
		if (existingPosResults != null) {
			numberOfexistingPosResults = existingPosResults.size();
		}
		
		// review types 1 and 2 are the serial ones
		boolean isSerialNodeTypeWithResult = 
			(numberOfexistingPosResults > 0)
			&& (
					nodeInstance.getReviewCycleNode().getReviewType() == ReviewCycleNode.SERIALREVIEW ||  
					nodeInstance.getReviewCycleNode().getReviewType() == ReviewCycleNode.SERIALGRAPHICREVIEW 
			   );

		// if positions is null, all positions of node have been removed
		if ((positions != null && !positions.isEmpty()) && !isSerialNodeTypeWithResult) {
		
			ReviewCycleNode node = nodeInstance.getReviewCycleNode();
			boolean foundEmpty = false;
			if (this.log.isDebugEnabled())
				this.log
						.debug("Trying to get ReviewCyclePositionResult(s) for ReviewCylceNode with Id ["
								+ node.getId() + "].");

			for (ReviewCyclePosition pos : positions) {
				if (this.log.isDebugEnabled()) {
					this.log
							.debug("Calling ReviewCyclePositionResultDAO.getSigned() with following parameters:");
					this.log.debug("DocumentVersion Id is ["
							+ version.getId() + "].");
					this.log
							.debug("Parameters depending on ReviewCyclePosition with Id ["
									+ pos.getId() + "].");
					this.log.debug("Realm is ["
							+ pos.getRealm().getDescription() + "] with Id ["
							+ pos.getRealm().getId() + "].");
					this.log.debug("ProjectParticipation with Id ["
							+ pos.getProjectParticipation().getId() + "].");
				}
				
				// also check nodeResult
				ReviewCyclePositionResult res = reviewCyclePositionResultDAO.getSigned(pos.getRealm().getId(), node.getId(),
						version.getId(), pos.getProjectParticipation().getId(), nodeResult.getId());
				
				if (res != null)
					continue;
				if (this.log.isDebugEnabled())
					this.log
							.debug("Result was [null], method isNodeFinished() will return false");
				foundEmpty = true;
				break;
			}
			return !foundEmpty;
		}
		if (this.log.isDebugEnabled())
			this.log
					.debug("No ReviewCyclePositions found or isSerialNodeType with existing result, method isNodeFinished() will return true");
		return true;
	}

	/**
	 * Calculates the result option of a node from the results of its relevant
	 * positions; a result that finishes the cell wins at once, otherwise the
	 * most frequent option is taken. Without relevant positions (or if the node
	 * is skipped) the empty node option of the review cycle is returned.
	 */
	private ReviewCycleResultOption calculateNodeResult(
			ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult,
			DocumentVersion version) {
		// The skipping rule is evaluated unconditionally here, unlike in generateNextCellResults.
		boolean skipNode = false;
		// also calculate the SKIPPING_RULE
		OrganisationPerson asBuiltContractorOrgPerson = null;
		ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
		if (objectPlanner.getAsBuiltReference() != null && objectPlanner.getAsBuiltReference().getContractor() != null) {
			asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor().getMainParticipant().getOrganisationPerson();
		}
		skipNode = reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nodeInstance, version, asBuiltContractorOrgPerson); 
		List<ReviewCyclePosition> positions = null;

		if (nodeInstance != null)
			positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);

		// we consider all results for our reviewcyclenode or our positions
		if (positions != null && !positions.isEmpty() && !skipNode) {
			List reviews = reviewCyclePositionResultDAO.getAll(nodeInstance.getReviewCycleNode(), version);

			Iterator it = positions.iterator();

			// look, which is the biggest result
			Map resultOptions = nodeInstance.getReviewCycleNode().getReviewCyclePositionType().getReviewCycleResultOptions();

			if (resultOptions == null)
				return null;

			Iterator opIt = resultOptions.values().iterator();

			// Every option of the position type starts at zero, so the map holds all options even
			// without votes. The only case with no candidate is an empty option map, which yields
			// null.
			HashMap results = new HashMap();

			while (opIt.hasNext()) {
				results.put(((ReviewCycleResultOption) opIt.next()).getId(),
						new Integer(0));
			}

			while (it.hasNext()) {
				ReviewCyclePosition pos = (ReviewCyclePosition) it.next();
				// A review is counted once for each position whose realm and participation it
				// matches. Reviews without a result option or a realm are ignored.
				for (int i = 0; i < reviews.size(); i++) {
					ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews
							.get(i);
				
					// maybe no realm - because it's not set!!
					if (res.getReviewCycleResultOption() != null && res.getRealm() != null
							&& pos.getRealm().getId().equals(res.getRealm().getId())
							&& pos.getProjectParticipation().getId()
									.equals(res.getProjectParticipant().getParticipation().getId())) {
						// finish review cycle has highest priority, so forward finishing to ReviewCycle
						if (res.getReviewCycleResultOption().isFinishCell()) {
							// The first matching review whose option finishes the cell decides the
							// result immediately, ahead of any vote counts.
							return res.getReviewCycleResultOption();
						}
						if (!results.containsKey(res.getReviewCycleResultOption().getId()))
							results.put(res.getReviewCycleResultOption().getId(), new Integer(0));
						int count = ((Integer) results.get(res.getReviewCycleResultOption().getId())).intValue();
						results.put(res.getReviewCycleResultOption().getId(), new Integer(count+1));
					}
				}
			}
			
			// The most frequent option wins, e.g. two votes for A and one for B picks A. Because
			// the comparison is strict, a tie is won by whichever key the HashMap yields first.
			// When all counts are zero, an option with no votes is returned.
			Iterator arrIt = results.keySet().iterator();
			Integer index = null;
			while (arrIt.hasNext()) {
				Integer id = (Integer) arrIt.next();
				if (index == null) {
					index = id;
					continue;
				}
				if (((Integer) results.get(index)).intValue() < ((Integer) results.get(id)).intValue()) {
					index = id;
				}
			} 
			if (index == null)
				return null;
			else
				return reviewCycleResultOptionDAO.get(index);
		} else {
			// Nodes that have no relevant positions or are skipped take the review cycle's empty
			// node option, which may be null.
			ReviewCycleResultOption opt = nodeResult.getReviewCycleNode().getReviewCycleCell().getReviewCycle().getEmptyNodeOption();
			if (opt == null)
				return null;
			else
				return opt;
		}
	}

	// changes the status of the version, if the result option carries a positive status
	private void setDocumentVersionStatus(DocumentVersion version, ReviewCycleResultOption opt, ReleasedObjectList objectList) {
		if (opt == null || opt.getDocumentVersionStatus() == null)
			return;
		// Zero and negative statuses leave the version unchanged.
		if (opt.getDocumentVersionStatus().intValue() <= 0) {
			return;
		}

		DocumentVersionStatusChange change = new DocumentVersionStatusChange();

		Calendar now = new GregorianCalendar();
		change.setChangeDate(now);
		change.setDocumentVersionId(version.getId());
		change.setFileName(version.getFileName());
		change.setName(version.getName());
		// The old status is read here before setStatus overwrites it. The same timestamp is used
		// both for the change record and for the e-mail snippets.
		change.setOldStatus(version.getStatus());
		change.setNewStatus(opt.getDocumentVersionStatus());

		documentVersionDAO.saveStatusChange(change);

		// Set new Status
		version.setStatus(opt.getDocumentVersionStatus());
		this.documentVersionDAO.update(version);

		// create the e-mail snippets for the released planner of the document
		ReleasedObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), version.getDocument().getObjectPlanner().getId());
		createObjectPlannerDefinitionEMailSnippets(version, op, now);
	}

	// finishes the node result, fires the post listeners and updates the version status
	public void finishReviewCycleNode(ReviewCycleNodeInstanceRelease nodeInstance, ReviewCycleNodeResultImpl nodeResult,
			ReleasedObjectList objectList, 
			DocumentVersion version, ReviewCycleNodeInstance nextNodeInstance) {

		// set the departure timestamp
		nodeResult.setDocumentDepartureDate(new Date(System.currentTimeMillis()));
		// These fields are set in memory before the result is calculated, but they are only stored
		// by the update further down.
		nodeResult.setFinished(true);
		nodeResult
				.setActiveObjectListOfDocumentDeparture(objectList);

		// calculate the result of the node, if none is set yet
		if (nodeResult.getReviewCycleResultOption() == null) {
			ReviewCycleResultOption opt = calculateNodeResult(nodeInstance, nodeResult, version);
			if (opt == null) {
				// Without a result option the node cannot be finished. Throwing here comes before
				// the listeners, the status change and the update.
				String msg = "It was not possible to calculate a NodeResult";
				log.error(msg);
				throw new ActionException(msg);
			} else {
				nodeResult.setReviewCycleResultOption(opt);
			}
		}

		// Listener (finish Document hook)
		// PostListenerEvent
		firePostListenersEvent(version, nodeInstance, objectList);

		// update the document version status from the result
		setDocumentVersionStatus(version, nodeResult.getReviewCycleResultOption(), objectList);

		reviewCycleNodeResultDAO.update(nodeResult);
		
		// set ResultCell finished if next Node is EndNode
		if (nextNodeInstance != null && nextNodeInstance.getReviewCycleNode().isEndNode())
		{
			// The cell is finished only when the following node is the end node. It takes this
			// node's result option.
			finishReviewCycleCell((ReviewCycleCellResultImpl) nodeResult.getReviewCycleCellResult(),
					nodeResult.getReviewCycleResultOption());
		}
	}

	// Listener (Starting Document Review) - to Node
	// PreListenerEvent
	public void firePreListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList) {
		fireListenersEvent(version, nodeInstanceReleased, objectList, true);
	}

	// Listener (Finish Document Review) - to Node
	// PostListenerEvent
	public void firePostListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList) {
		fireListenersEvent(version, nodeInstanceReleased, objectList, false);
	}

	private void fireListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList, boolean pre_listener) {
		// Listeners are looked up through the version's actual node instance, not through the node
		// instance that is passed in. The released planner is fetched once and shared by all
		// listeners.
		Collection<ReviewCycleNodeInstanceListener> listeners = this.reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(version.getActualReviewCycleNodeInstance().getId());
		
		ObjectPlannerImpl op = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
		ReleasedObjectPlanner releasedObjectPlanner = this.objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), op.getId());
		
		for (ReviewCycleNodeInstanceListener listener : listeners)
		{
			// check prelistener
			if (pre_listener != listener.getReviewCycleNodeListener().isPreListener())
			{
				continue;
			}
			
			ReviewCycleNodeActionListenerType type = listener.getReviewCycleNodeListener();
			ReviewCycleNodeActionListener listenerExecutor = listenerRegistry.lookupListener(type);

			// Listener types with no executor registered are skipped without any error.
			if (listenerExecutor == null)
				continue;
			listenerExecutor.listen(new ReviewCycleNodeActionListenerProperty(listener, version,
							nodeInstanceReleased, releasedObjectPlanner));

		}
	}

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	public void setUploadFileHandler(UploadFileHandler uploadFileHandler) {
		this.uploadFileHandler = uploadFileHandler;
	}

	public void setReviewCycleEntryResultDAO(
			ReviewCycleEntryResultDAO reviewCycleEntryResultDAO) {
		this.reviewCycleEntryResultDAO = reviewCycleEntryResultDAO;
	}

	/**
	 * Creates an unfinished node result for a document version's arrival at a node and registers
	 * it with its cell result. The given object list must be a ReleasedObjectList, since it is
	 * cast to one before the listeners fire. There must also be a released object planner for that
	 * list and the document's planner, or the instance lookup fails.
	 */
	public ReviewCycleNodeResult insertReviewCycleNodeResult(
			DocumentVersion version, ReviewCycleNode node,
			ObjectList objectList, ReviewCycleCellResult cellResult) {

		ReviewCycleNodeResultImpl nodeResult = new ReviewCycleNodeResultImpl();
		nodeResult.setActiveObjectListOfDocumentArrival(objectList);
		nodeResult.setDocumentArrivalDate(new Date(System.currentTimeMillis()));
		nodeResult.setDocumentVersion(version);
		nodeResult.setFinished(false);
		nodeResult.setReviewCycleNode(node);
		nodeResult.setReviewCycleCellResult(cellResult);
		nodeResult.setReviewCycleResultOption(null);
		// The map is created lazily so that the put below never runs against a null map on a fresh
		// cell result.
		if (cellResult.getReviewCycleNodeResults() == null) {
			cellResult
					.setReviewCycleNodeResults(new HashMap<>());
		}
		// The cell result's map is keyed by the id of the saved node result, so the save has to
		// come before the put. The cell result is then updated to persist the new entry.
		nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO
				.save(nodeResult);
		cellResult.getReviewCycleNodeResults().put(nodeResult.getId(),
				nodeResult);
		reviewCycleCellResultDAO.update(cellResult);

		// The released node instance is resolved only after both results are stored, so the
		// pre-listeners are fired for a result that already exists.
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(
				objectList.getId(), version.getDocument().getObjectPlanner()
						.getId());

		ReviewCycleNodeInstanceRelease nodeInstanceReleased = reviewCycleNodeInstanceDAO
				.getReleased(rop.getReviewCycleInstance().getId(), node.getId());
		firePreListenersEvent(version, nodeInstanceReleased,
				(ReleasedObjectList) objectList);
		return nodeResult;
	}

	/**
	 * A new cell result starts unfinished with no result option. The arrival date is the current
	 * time.
	 */
	public ReviewCycleCellResult insertReviewCycleCellResult(
			DocumentVersion version, ReviewCycleCell cell) {

		ReviewCycleCellResultImpl cellResult = new ReviewCycleCellResultImpl();
		cellResult.setDocumentArrivalDate(new Date(System.currentTimeMillis()));
		cellResult.setDocumentVersion(version);
		cellResult.setFinished(false);
		cellResult.setReviewCycleCell(cell);
		cellResult.setReviewCycleResultOption(null);

		return reviewCycleCellResultDAO.save(cellResult);
	}

	/*******************************************************************************************************************
	 * ProjectParticipant *
	 ******************************************************************************************************************/
	@Override
	public ProjectParticipant getSigner(Integer organisationPersonId,
			Integer projectId, String actionName) {
		// Missing ids yield null instead of an exception, so callers must handle a null signer.
		if (organisationPersonId == null) {
			return null;
		}
		if (projectId == null) {
			return null;
		}
		OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
		Project pr = projectDAO.get(projectId);
		List<ProjectParticipant> pps = projectParticipantDAO.getAll(op, pr,
				true);
		if (pps == null || pps.isEmpty()) {
			return null;
		}
		// The first participant in DAO order that is not inactive wins. With an action name, that
		// participant's role must also have the action. If every candidate is inactive or lacks
		// the action, the result is null.
		if (actionName != null) {
			for (int i = 0; i < pps.size(); i++) {
				ProjectParticipant part = pps.get(i);
				if (part.getParticipation().getRole().hasAction(actionName)
						&& !part.isInactive()) {
					return part;
				}
			}
		} else {
			for (ProjectParticipant pp : pps) {
				if (!pp.isInactive()) {
					return pp;
				}
			}
		}
		return null;
	}

	@Override
	public ProjectParticipant getSignerByParticipation(
			Integer organisationPersonId, Integer projectParticipationId) {
		// Either id being null yields null without a lookup.
		if (projectParticipationId == null || organisationPersonId == null) {
			return null;
		}
		return projectParticipantDAO.get(projectParticipationId,
				organisationPersonId);
	}

	@Override
	public ProjectParticipant getSignerByPositionAndTaskId(
			Integer orgPersonId, Integer reviewCyclePositionId,
			Integer taskId) {
		// A missing task or one that is not a ReviewableTask ends in an ActionException.
		Task task = taskOperations.getTask(taskId);
		if (task instanceof ReviewableTask) {
			return getSignerByTask(orgPersonId, reviewCyclePositionId,
					(ReviewableTask) task);
		} else
			throw new ActionException(
					"There was no ReviewableTask found for the given id ["
							+ taskId + "].");
	}

	@Override
	public ProjectParticipant getSignerByTask(Integer organisationPersonId,
			Integer reviewCyclePositionId, ReviewableTask task) {

		ReviewCyclePosition pos = null;
		// A null task is handled like a ReviewTask and looks up a released position. An attached
		// task looks up an attached position. Any other ReviewableTask leaves the position null
		// and ends in the exception below.
		if (task == null || task instanceof ReviewTask) {
			pos = reviewCyclePositionDAO.getReleased(reviewCyclePositionId);
		} else if (task instanceof AttachedReviewTask) {
			pos = reviewCyclePositionDAO.getAttached(reviewCyclePositionId);
		}

		if (pos == null) {
			String msg = "There was no ReviewCyclePosition found to the given id ["
					+ reviewCyclePositionId + "].";
			log.error(msg);
			throw new ActionException(msg);
		}
		// The person is loaded only to check that it exists. The participant lookup below uses the
		// id, not the loaded entity.
		OrganisationPerson organisationPerson = organisationPersonDAO
				.get(organisationPersonId);
		if (organisationPerson == null) {
			String msg = "There was no OrganisationPerson found to the given id ["
					+ organisationPersonId + "].";
			log.error(msg);
			throw new ActionException(msg);
		}

		// The participant is found through the position's participation, so the result depends on
		// the position, not on the project.
		return projectParticipantDAO.get(pos.getProjectParticipation().getId(),
				organisationPersonId);
	}

	/*******************************************************************************************************************
	 * DocumentList and Document-related *
	 ******************************************************************************************************************/
	@Override
	public List getPossibleUploads(Integer id, int filter) {
		return documentDAO.getUploadPossibilties(id, filter);
	}

	@Override
	public List getDocumentVersionsByFilter(Integer id, int filter) {
		// a released object is resolved to its object and then filtered as object
		if (filter == ReviewOperations.RELEASEDOBJECT) {
			id = objectDAO.getReleasedCDESObject(id).getObject().getId();
			filter = ReviewOperations.OBJECT;
		}
		return documentVersionDAO.getDocumentVersions(id, filter);
	}

	@Override
	public List<ReviewCyclePosition> getReviewRelevantPositions(
			ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion) {
		return reviewCycleNodeInstanceDAO
				.getRelevantReviewCyclePositions(nodeInstance,
						documentVersion);
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedPositions(
			ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion) {
		return reviewCycleNodeInstanceDAO
				.getAttachedReviewCyclePositions(nodeInstance, documentVersion);
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedPositionsByPP(
			ReviewCycleNodeInstance nodeInstance, ProjectParticipation pp) {
		return reviewCycleNodeInstanceDAO
				.getAttachedReviewCyclePositionsByPP(nodeInstance, pp);
	}

	@Override
	public ReviewCycleResultOption getReviewCycleResultOption(Integer id) {
		return reviewCycleResultOptionDAO.get(id);
	}

	@Override
	public DocumentImpl getDocument(Integer id) {
		return documentDAO.get(id);
	}

	public void setSignatureCalculatorFactory(
			SignatureCalculatorFactory signatureCalculatorFactory) {
		this.signatureCalculatorFactory = signatureCalculatorFactory;
	}

	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}

	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setProjectParticipantDAO(
			ProjectParticipantDAO projectParticipantDAO) {
		this.projectParticipantDAO = projectParticipantDAO;
	}

	public void setSignatureDAO(SignatureDAO signatureDAO) {
		this.signatureDAO = signatureDAO;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	public void setReviewCyclePositionDAO(
			ReviewCyclePositionDAO reviewCyclePositionDAO) {
		this.reviewCyclePositionDAO = reviewCyclePositionDAO;
	}

	public void setReviewCycleNodeInstanceDAO(
			ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setReviewCycleResultOptionDAO(
			ReviewCycleResultOptionDAO reviewCycleResultOptionDAO) {
		this.reviewCycleResultOptionDAO = reviewCycleResultOptionDAO;
	}

	public void setRealmDAO(RealmDAO realmDAO) {
		this.realmDAO = realmDAO;
	}

	public void setReviewCycleCellResultDAO(
			ReviewCycleCellResultDAO reviewCycleCellResultDAO) {
		this.reviewCycleCellResultDAO = reviewCycleCellResultDAO;
	}

	public void setReviewCycleNodeResultDAO(
			ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
		this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
	}

	public void setReviewCyclePositionResultDAO(
			ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
		this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
	}

	@Override
	public TemporaryDocumentVersion generateDocumentVersionNumber(
			Document document, ReviewCycleCell destination,
			TemporaryDocumentVersion tdv, Locale locale) {
		try {
			NumberCalculator ncalc = ognlNumberCalculator;
			// The as-built reference can come from a DocumentImpl directly or from the document
			// wrapped by a ReleasedDocument. In both cases the temporary version gets the last
			// version of the referenced document. For any other document, or when no reference is
			// set, it is left untouched.
			if (document instanceof DocumentImpl
					&& ((DocumentImpl) document).getAsBuiltReference() != null) {
				Document asBuiltDocRef = documentDAO
						.get(((DocumentImpl) document).getAsBuiltReference()
								.getId());
				DocumentVersion asBuiltDVRef = asBuiltDocRef
						.getLastDocumentVersion();
				tdv.setAsBuiltReference(asBuiltDVRef);
			} else if (document instanceof ReleasedDocument
					&& ((ReleasedDocument) document).getDocument()
							.getAsBuiltReference() != null) {
				Document asBuiltDocRef = documentDAO
						.get(((ReleasedDocument) document).getDocument()
								.getAsBuiltReference().getId());
				DocumentVersion asBuiltDVRef = asBuiltDocRef
						.getLastDocumentVersion();
				tdv.setAsBuiltReference(asBuiltDVRef);
			}

			// The as-built reference is set before the number is computed, because the temporary
			// version itself is passed to the calculator. Both the name and the last separator are
			// derived from the project of the document list's sub project.
			tdv.setName(ncalc.getNumber(document, document.getDocumentList()
					.getSubProject().getProject(), destination, tdv));
			tdv.setLastSeperator(ncalc.getLastSeperator(document, document
					.getDocumentList().getSubProject().getProject()));
			return tdv;
		} catch (NumberCalculatorException e) {
			I18n i18n = I18nFactory.getI18n(locale);
			throw new ActionException(
					"Das Nummerpattern konnte nicht durchgef\u00fchrt werden"
					, e);
		}
	}

	@Override
	public void updateDocumentVersionNames(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Locale locale) {
		SubProject sp = subProjectDAO.get(activeSubProjectId);
		I18n i18n = I18nFactory.getI18n(locale);

		// When the sub project has no active document list, -1 is passed instead of a list id.
		List<Map> mappedResults = documentDAO.getCompactReviewStatus(sp
				.getActiveObjectList().getId(),
				sp.getActiveDocumentList() != null ? sp.getActiveDocumentList()
						.getId().intValue() : -1, search, i18n,
				hibernateDialect, activeSubProjectId);

		// Only rows that carry a document id are renamed. Rows without one are skipped.
		for (Map result : mappedResults) {
			Integer documentId = (Integer) result.get("documentId");
			if (documentId != null) {
				updateDocumentVersionNamesOfDocument(documentId);
			}
		}
	}

    @Override
    public void restoreDeletedDocument(Integer documentId) {
        // Planner and object are reactivated before the document, so the restored document hangs
        // under active parents.
        DocumentImpl document_init = documentDAO.get(documentId);
        ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) document_init.getObjectPlanner();
        if (objectPlanner != null && objectPlanner.isInactive()) {
            log.info("restoring invalid objectPlanner id=" + objectPlanner.getId());
            objectPlanner.setInactive(false);
            objectPlannerDAO.update(objectPlanner);
        }
        // The object is only reached through the planner; with no planner, the object step is
        // skipped.
        CDESObjectImpl object = objectPlanner != null ? (CDESObjectImpl) objectPlanner.getObject() : null;
        if (object != null && object.isInactive()) {
            log.info("restoring invalid object id=" + object.getId());
            object.setInactive(false);
            objectDAO.update(object);
        }
        Collection<DocumentImpl> documents = new ArrayList<>();
        boolean restoreAllobjectPlannersDocuments = false;
        // With the flag false, only the requested document is processed and the log shows "1/1".
        int numberOfDocuments = 1;
        if (restoreAllobjectPlannersDocuments) {
            documents.addAll(objectPlanner.getDocuments().values());
            numberOfDocuments = documents.size();
        } else {
            documents.add(document_init);
        }
        int counter = 0;
        for (DocumentImpl document : documents) {
            counter++;
            if (document.isInvalidated()) {
                log.info("restoring invalid document id=" + document.getId());
                document.setInvalidated(false);
                documentDAO.update(document);
            }
            // Logs documentId, the requested id, even when iterating several documents.
            log.info("------ restoring document # " + counter + "/" + numberOfDocuments + " id=" + documentId
                    + " name= " + document.getName());
            DocumentVersion lastDocumentVersion = document.getLastDocumentVersion();
            boolean isLastDocumentVersion = false;
            // Review results are only rolled back when the newest version has status 5. Otherwise
            // the document only gets its invalidated flag cleared.
            if (lastDocumentVersion != null && lastDocumentVersion.getStatus() == DocumentVersion.INVALIDATEDALL) {
                Collection<DocumentVersion> documentVersions = document.getDocumentVersions().values();
                for (DocumentVersion documentVersion : documentVersions) {
                    log.info("restoring documentVersion id=" + documentVersion.getId() + " name= "
                            + documentVersion.getName());
                    if (lastDocumentVersion.getId().equals(documentVersion.getId())) {
                        isLastDocumentVersion = true;
                    }
                    // The -9 result is deleted outright. The -10 result is kept, and its option,
                    // status and date are captured here before the node results are rewritten, so
                    // the version can be marked finished again with them.
                    ReviewCyclePositionResult resultInvalidateDocument = getLastReviewCyclePositionResultByOptionValue(documentVersion.getId(),
                            -9);
                    if (resultInvalidateDocument != null) {
                        log.info("deleting resultInvalidateDocument id=" + resultInvalidateDocument.getId());
                        reviewCyclePositionResultDAO.delete(resultInvalidateDocument);
                    }
                    ReviewCyclePositionResult resultInvalidateDocumentVersion = getLastReviewCyclePositionResultByOptionValue(documentVersion.getId(),
                            -10);
                    ReviewCycleResultOption documentVersionIsInvalidatedResultOption = null;
                    boolean documentVersionIsInvalidated = resultInvalidateDocumentVersion != null;
                    Integer documentVersionIsInvalidatedStatus = null;
                    Date documentVersionIsInvalidatedDate = null;
                    if (documentVersionIsInvalidated) {
                        documentVersionIsInvalidatedResultOption = resultInvalidateDocumentVersion.getReviewCycleResultOption();
                        documentVersionIsInvalidatedStatus = resultInvalidateDocumentVersion.getReviewCycleResultOption()
                                .getDocumentVersionStatus();
                        documentVersionIsInvalidatedDate = resultInvalidateDocumentVersion.getResultDate();
                    }
                    ReviewCycleCellResult reviewCycleCellResult = getReviewCycleCellResult(documentVersion.getActualReviewCycleNode()
                            .getReviewCycleCell().getId(), documentVersion.getId());
                    boolean isEndCell = reviewCycleCellResult.getReviewCycleCell().isEndCell();
                    List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllSortedByPosition(documentVersion);
                    // Expects at least one node result per version, sorted by position; an empty
                    // list makes get(-1) throw IndexOutOfBoundsException.
                    ReviewCycleNodeResultImpl lastNodeResult = nodeResults.get(nodeResults.size() - 1);
                    // latest node result before the last one whose option value is not -8
                    ReviewCycleNodeResultImpl lastValidNodeResult = null;
                    // Walks backwards from the second-to-last entry, so the last result itself is
                    // never chosen. For results [A, B, C(-8), D], lastNodeResult is D and
                    // lastValidNodeResult is B; it stays null if every earlier entry has option
                    // value -8.
                    for (int i = nodeResults.size() - 2; i >= 0; i--) {
                        if (nodeResults.get(i).getReviewCycleResultOption().getValue() != -8) {
                            lastValidNodeResult = nodeResults.get(i);
                            break;
                        }
                    }
                    // Read before any node result is changed, because the branches below delete or
                    // rewrite lastNodeResult and still need to know whether the review was open.
                    boolean isOpenReview = false;
                    if (lastNodeResult.getReviewCycleNode().isEndNode()
                            && lastNodeResult.getReviewCycleResultOption() == null) {
                        isOpenReview = true;
                    }
                    if (lastNodeResult.getReviewCycleNode().isEndNode()) {
                        if (lastNodeResult.getReviewCycleResultOption() == null) {
                            log.info("deleting lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.delete(lastNodeResult);
                            // Deleting the open end-node result makes the previous valid step the
                            // current one again, so its option is cleared.
                            lastValidNodeResult.setReviewCycleResultOption(null);
                            // Only the newest document version is reopened: departure date and
                            // departure object list are cleared and it becomes unfinished. Older
                            // versions keep their finished state.
                            if (isLastDocumentVersion) {
                                lastValidNodeResult.setDocumentDepartureDate(null);
                                lastValidNodeResult.setActiveObjectListOfDocumentDeparture(null);
                                lastValidNodeResult.setFinished(false);
                            }
                            log.info("updaing lastValidNodeResult id=" + lastValidNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastValidNodeResult);
                        } else if (documentVersionIsInvalidated) {
                            lastNodeResult.setReviewCycleResultOption(documentVersionIsInvalidatedResultOption);
                            lastNodeResult.setDocumentDepartureDate(documentVersionIsInvalidatedDate);
                            lastNodeResult.setFinished(true);
                            log.info("updaing lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastNodeResult);
                        } else {
                            lastNodeResult.setReviewCycleResultOption(null);
                            if (isLastDocumentVersion) {
                                lastNodeResult.setDocumentDepartureDate(null);
                                lastNodeResult.setActiveObjectListOfDocumentDeparture(null);
                                lastNodeResult.setFinished(false);
                            } else {
                                // An older version keeps a departure date on its end-node result,
                                // taken from the cell result.
                                lastNodeResult.setDocumentDepartureDate(reviewCycleCellResult.getDocumentDepartureDate());
                            }
                            log.info("updaing lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastNodeResult);
                        }
                    }
                    // Mirrors the node-result branches. An open review reopens the cell, an
                    // invalidated version reuses the -10 option, and otherwise the cell takes the
                    // option of the last valid step.
                    if (isOpenReview) {
                        reviewCycleCellResult.setReviewCycleResultOption(null);
                        reviewCycleCellResult.setFinished(false);
                    } else if (documentVersionIsInvalidated) {
                        reviewCycleCellResult.setReviewCycleResultOption(documentVersionIsInvalidatedResultOption);
                    } else {
                        reviewCycleCellResult.setReviewCycleResultOption(lastValidNodeResult.getReviewCycleResultOption());
                        // An end cell keeps its finished flag; any other cell is reopened.
                        if (!isEndCell) {
                            reviewCycleCellResult.setFinished(false);
                        }
                    }
                    reviewCycleCellResultDAO.update(reviewCycleCellResult);
                    // Looks up the unreleased node instance of the last valid step in this review
                    // cycle instance; it is only assigned to the version when the review was open.
                    ReviewCycleNodeInstanceImpl reviewCycleNodeInst = reviewCycleNodeInstanceDAO.getUnreleased(documentVersion.getActualReviewCycleNodeInstance()
                            .getReviewCycleCellInstance().getReviewCycleInstance(),
                            lastValidNodeResult.getReviewCycleNode());
                    int documentVersionStatus;
                    if (isOpenReview) {
                        documentVersion.setActualReviewCycleNodeInstance(reviewCycleNodeInst);
                        documentVersionStatus = 1;
                    } else if (documentVersionIsInvalidated) {
                        // Unboxed into an int, so the -10 option is expected to carry a non-null
                        // document version status.
                        documentVersionStatus = documentVersionIsInvalidatedStatus;
                    } else {
                        // Falls back to status 1 when the option defines no document version
                        // status.
                        documentVersionStatus = lastValidNodeResult.getReviewCycleResultOption()
                                .getDocumentVersionStatus() != null
                                ? lastValidNodeResult.getReviewCycleResultOption().getDocumentVersionStatus().intValue()
                                : 1;
                    }
                    documentVersion.setStatus(documentVersionStatus);
                    documentVersionDAO.update(documentVersion);
                    // Tasks are only rebuilt for the newest version, and only if the cell is still
                    // unfinished or the last valid option finishes the cell.
                    if (isLastDocumentVersion && lastValidNodeResult != null && (!reviewCycleCellResult.isFinished()
                            || lastValidNodeResult.getReviewCycleResultOption() != null
                            && lastValidNodeResult.getReviewCycleResultOption().isFinishCell())) {
                        // Chooses which node result seeds task creation. It is lastNodeResult when
                        // the option finishes the cell, or when the review was not open and the
                        // cell is not an end cell; otherwise it is lastValidNodeResult.
                        if (lastValidNodeResult.getReviewCycleResultOption() != null
                                && lastValidNodeResult.getReviewCycleResultOption().isFinishCell()
                                || !isOpenReview && !isEndCell) {
                            log.info("restoring missing planner tasks for documentVersions id="
                                    + documentVersion.getId() + " lastNodeResult id=" + lastNodeResult.getId());
                            insertCreateMissingTasks(lastNodeResult.getId(), true, 0);
                            // Skips the second insertCreateMissingTasks call, so tasks are created
                            // from exactly one node result.
                            continue;
                        }
                        log.info("restoring missing tasks for documentVersions id=" + documentVersion.getId()
                                + " lastValidNodeResult id=" + lastValidNodeResult.getId());
                        insertCreateMissingTasks(lastValidNodeResult.getId(), true, 0);
                    }
                }
            }
        }
    }

    @Override
    public void updateDocumentVersionNamesOfDocument(Integer documentId) {
        DocumentImpl document = documentDAO.get(documentId);

        Document releasedOrImplDocument = null;

        if (document instanceof DocumentImpl) {
            releasedOrImplDocument = document.getLastReleasedOrImplDocument();
        }
        String documentName = releasedOrImplDocument.getName();

        Collection<DocumentVersion> docVersions = releasedOrImplDocument.getAllDocumentVersions();

        String lastSeperator = null;
        try {
            lastSeperator = ognlNumberCalculator.getLastSeperator(releasedOrImplDocument, releasedOrImplDocument.getDocumentList().getSubProject().getProject());
        } catch (NumberCalculatorException e) {
            e.printStackTrace();
        }

        // Reads the setting from the project of the requested document, not of
        // releasedOrImplDocument.
        boolean isRecalculateNumber = ognlNumberCalculator.isRecalculateNumber(document.getDocumentList().getSubProject().getProject());

        for (DocumentVersion docVersion : docVersions) {

            String docVersionName = null;

            if (!isRecalculateNumber) {
                // For example, document "PLAN-01", last separator "_", parts "A", "." and "1" give
                // "PLAN-01_A.1".
                docVersionName = documentName + lastSeperator + docVersion.getVersionPartA() + docVersion.getVersionPartSeperator() + docVersion.getVersionPartB();
            } else {
                docVersionName = documentName;
            }

            docVersion.setName(docVersionName);
            this.documentVersionDAO.update(docVersion);
        }

        // Picks the DAO update overload that matches the runtime type of the document that was
        // renamed.
        if (releasedOrImplDocument instanceof DocumentImpl) {
            documentDAO.update((DocumentImpl) releasedOrImplDocument);
        } else {
            documentDAO.update((ReleasedDocument) releasedOrImplDocument);
        }
    }

    @Override
    public TemporaryDocumentVersion generateDocumentVersionNumber2(DocumentVersion oldVersion, ReviewCycleCellConnection connection, TemporaryDocumentVersion tdv, Locale locale) {

        // The cell result is looked up for the connection's source cell and the old version,
        // meaning the state the version is leaving.
        ReviewCycleCellResult res = reviewCycleCellResultDAO.get(connection.getSourceCell().getId(), oldVersion.getId());

        NumberCalculator ncalc;
        try {
            ncalc = this.ognlNumberCalculator;
            Project project = oldVersion.getDocument().getDocumentList().getSubProject().getProject();

            tdv.setName(ncalc.getNumber(connection, res, project, tdv));
            tdv.setLastSeperator(
                    ncalc.getLastSeperator(oldVersion.getDocument(), project)
            );

        } catch (NumberCalculatorException e) {
            I18nFactory.getI18n(locale);
            // Any failure of the number pattern surfaces to the caller as an ActionException
            // wrapping the cause.
            throw new ActionException("Das Nummerpattern konnte nicht durchgef\u00fchrt werden", e);
        }

        return tdv;
    }

    @Override
    public ReviewCycleCellResult getReviewCycleCellResult(Integer reviewCycleCellId, Integer documentVersionId) {
        return reviewCycleCellResultDAO.get(reviewCycleCellId, documentVersionId);
    }

    @Override
    public List<ReviewCycleCellResult> getReviewCycleCellResults(Document document) {
        Collection<DocumentVersion> versions = document.getDocumentVersions().values();
        List<ReviewCycleCellResult> ret = new ArrayList<ReviewCycleCellResult>(versions.size());
        for (DocumentVersion dv : versions) {
            ret.add(getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId()));
        }
        return ret;
    }

    public void setReviewCycleCellConnectionResultDAO(ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO) {
        this.reviewCycleCellConnectionResultDAO = reviewCycleCellConnectionResultDAO;
    }

    public void setReviewCycleCellConnectionEvaluator(ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator) {
        this.reviewCycleCellConnectionEvaluator = reviewCycleCellConnectionEvaluator;
    }

    public void setReviewCycleCellConnectionDAO(ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO) {
        this.reviewCycleCellConnectionDAO = reviewCycleCellConnectionDAO;
    }

    public void setOgnlNumberCalculator(OgnlNumberCalculator numberCalculatorFactory) {
        this.ognlNumberCalculator = numberCalculatorFactory;
    }

    public void setReviewCycleCellInstanceDAO(ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO) {
        this.reviewCycleCellInstanceDAO = reviewCycleCellInstanceDAO;
    }

    public void setTaskOperations(TaskOperations taskOperations) {
        this.taskOperations = taskOperations;
    }

    public void setObjectOperations(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    @Override
    public ReviewCyclePosition getReviewCyclePositionByNodeInstancePpRealm(ReviewCycleNodeInstance nodeInstance, Integer projectParticipationId, Integer realmId) {
        return reviewCyclePositionDAO.getByNodeInstancePpRealm(nodeInstance, projectParticipationId, realmId);
    }

    @Override
    public ReviewCyclePositionResult getReviewCyclePositionResult(Integer id) {
        return reviewCyclePositionResultDAO.get(id);
    }

    public ProjectParticipationDAO getProjectParticipationDAO() {
        return projectParticipationDAO;
    }

    public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
        this.projectParticipationDAO = projectParticipationDAO;
    }

    public void setReviewCycleInstanceDAO(ReviewCycleInstanceDAO reviewCycleInstanceDAO) {
        this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
    }

    public void setAttachmentOperations(AttachmentOperations attachmentOperations) {
        this.attachmentOperations = attachmentOperations;
    }

    @Override
    public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance3(Integer reviewCycleNodeId, Integer actualReviewCycleReleaseId) {
        // Argument order differs from this method's parameters: the DAO takes the release id
        // first.
        return reviewCycleNodeInstanceDAO.getReleased(actualReviewCycleReleaseId, reviewCycleNodeId);
    }

    @Override
    public ReviewCycleCellInstanceRelease getReleasedReviewCycleCellInstance(Integer reviewCycleCellId, Integer reviewCycleInstanceReleaseId) {
        // The DAO takes the release id first, then the cell id.
        return reviewCycleCellInstanceDAO.getReleased(reviewCycleInstanceReleaseId, reviewCycleCellId);
    }

    public void setObjectDAO(ObjectDAO objectDAO) {
        this.objectDAO = objectDAO;
    }


    public void setReviewCycleCommentOptionDAO(ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO) {
        this.reviewCycleCommentOptionDAO = reviewCycleCommentOptionDAO;
    }

    @Override
    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult(Integer id) {
        return reviewCycleCellConnectionResultDAO.get(id);
    }

    @Override
    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResultByDocumentVersion(Integer documentVersionId) {
        // Looks up the connection result by the version it produced, the destination side.
        return reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(documentVersionId);
    }

    @Override
    public ReviewCycleEntryResult getReviewCycleEntryResult(Integer id) {
        return reviewCycleEntryResultDAO.get(id);
    }

    @Override
    public ReviewCycleEntryResult getReviewCycleEntryResultByDocumentVersion(Integer documentVersionId) {
        return reviewCycleEntryResultDAO.getByDocumentVersion(documentVersionId);
    }

    @Override
    public ReviewCycleEntryStatementResult getReviewCycleEntryStatementResult(Integer id) {
        return reviewCycleEntryResultDAO.getStatementResult(id);
    }

    @Override
    public ReviewCycleCellConnectionStatementResult getReviewCycleCellConnectionStatementResult(
            Integer id) {
        return reviewCycleCellConnectionResultDAO.getStatementResult(id);
    }

    public void setListenerRegistry(ReviewCycleNodeActionListenerRegistry listenerRegistry) {
        this.listenerRegistry = listenerRegistry;
    }

	@Override
	public List getReviewCycleStatusTOs(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale locale) {

		// The interpreter is created on first use when none has been set.
		if (reviewCycleStatusSearchInterpreter == null){
			reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		}
		// Any cell or node filter in the search needs a document version to match against, so the
		// query is asked to return only documents that have versions.
		boolean mustHaveDocumentVersions = search.getReviewCycleCellId() != null
				|| search.getReviewCycleCellId2() != null || search.getReviewCycleNodeId() != null
				|| search.getReviewCycleNodeId2() != null;

		I18n i18n = I18nFactory.getI18n(locale);

		// The holiday calculator is chosen per project and passed to every filter check.
		HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

		List<DocumentImpl> documents = documentDAO.getDocumentsForReviewStatus(
				activeSubProjectId,
				search.getUploadedFrom(),
				search.getUploadedTo(),
				search.getDocumentTypeId(),
				search.getObjectId(),
				mustHaveDocumentVersions,
				search.isWithInactivatedObjects());

		if (documents == null) {
			return null;
		}

		List res = new ArrayList();

		for (DocumentImpl doc : documents) {
			boolean selected = false;
			DocumentVersion version = doc.getLastDocumentVersion();

			// When the last version has a revised version whose status is not 4, the revised
			// version replaces it if the last version has status 4, 7 or 5, or if the search asks
			// for document status 2.
			if (version != null && version.getRevisedDocumentVersion() != null
					&& version.getRevisedDocumentVersion().getStatus() != DocumentVersion.INVALIDATEDVERSION) {
				if (version.getStatus() == DocumentVersion.INVALIDATEDVERSION
						|| version.getStatus() == DocumentVersion.DELETED
						|| version.getStatus() == DocumentVersion.INVALIDATEDALL
						|| search.getDocumentStatus() == DocumentVersion.RELEASEDPOSITIV) {
					version = version.getRevisedDocumentVersion();
				}
			}

			// A version is filtered by its own data, and a document without versions is filtered
			// on the document.
			if (search != null) {
				if (version != null) {
					// check filter for revision
					selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, search,
							taskOperations, this, hc);
				} else {
					selected = reviewCycleStatusSearchInterpreter.checkDocument(doc, search, taskOperations, hc);
				}
			}

			if (selected || search == null) {
				// add row for the selected document version
				res.add(createReviewCycleStatusTO(doc, version, i18n, false));

				// A second row for the revised version is added unless the search asks for
				// document status 1, so one document can yield two rows.
				if (version != null && version.getRevisedDocumentVersion() != null
						&& version.getRevisedDocumentVersion().getStatus() != DocumentVersion.INVALIDATEDVERSION
						&& search.getDocumentStatus() != DocumentVersion.INREVIEW) {
					// add separate row for the revision
					res.add(createReviewCycleStatusTO(doc, version.getRevisedDocumentVersion(), i18n, true));
				}
			}
		}
		return res;
	}


	/**
	 * Builds one status row; isRevisedVersion makes the entry id negative so the row can be
	 * resolved again through getReviewCycleStatusTO.
	 */
	private ReviewCycleStatusTO createReviewCycleStatusTO(DocumentImpl document,
			DocumentVersion documentVersion, I18n i18n, boolean isRevisedVersion) {

		SubProject sp = document.getDocumentList().getSubProject();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(document
				.getObjectPlanner().getId(), sp.getId());

		// An inactive planner has no entry in the active object list, so its last released planner
		// from before invalidation is used instead.
		if (releasedPlanner == null && ((ObjectPlannerImpl) document.getObjectPlanner()).isInactive()) {
			releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(document
					.getObjectPlanner().getId(), sp.getId());
		}

		// Text layout is code, then "[instance]", then a line break and the organisation, then the
		// translated "gelöscht" marker when the planner is inactive.
		String objectPlannerText = "";
		if (releasedPlanner == null) {
			objectPlannerText = "n/a";
		} else {
			objectPlannerText += releasedPlanner.getCode();
			if (releasedPlanner.getReviewCycleInstance() != null) {
				objectPlannerText += "[" + releasedPlanner.getReviewCycleInstance().getName() + "]";
			}
			if (releasedPlanner.getPlanner() != null) {
				objectPlannerText += "\n" + releasedPlanner.getPlanner().getOrganisation().getName();
			}
			if (releasedPlanner.getObjectPlanner().isInactive()) {
				objectPlannerText += "(" + i18n.tr("gelöscht") + "!)";
			}
		}

		Date effectiveEndDate = null;
		if (documentVersion != null) {
			// An effective end date exists only for status 2. With no position result it is the
			// node's document arrival date. Otherwise it is the result date, and only when the
			// result option also leads to status 2.
			if (documentVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
				ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO
						.getLatestPositionResultOfDocumentVersion(documentVersion.getId());
				if (latestPositionResult == null) {
					ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(documentVersion
							.getActualReviewCycleNode(), documentVersion);
					if (nodeResult != null) {
						effectiveEndDate = nodeResult.getDocumentArrivalDate();
					}
				} else if (latestPositionResult.getReviewCycleResultOption() != null
						&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
						&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(
								2)) {
					effectiveEndDate = latestPositionResult.getResultDate();
				}
			}
		}

		String statusText = "";
		if (documentVersion != null) {
			statusText += DocumentTranslator.getStatusName(i18n, documentVersion.getStatus());
			if (effectiveEndDate != null) {
				statusText += "[" + df.format(effectiveEndDate) + "]";
			}
			ReviewCycleNode activeNode = documentVersion.getActualReviewCycleNode();

			ReleasedDocument relDoc = null;
			ReleasedDocumentList relDocList = document.getDocumentList().getSubProject().getActiveDocumentList();
			if (relDocList != null) {
				relDoc = documentDAO.getReleased(document.getId(), relDocList.getId());
			}

			// && binds tighter than ||, so the node name is shown when the version is not
			// invalidated everywhere and its node is either not the end of the cycle or still in
			// action. It is also shown when the version was uploaded and the released document has
			// a start date.
			if ((!documentVersion.isInvalidatedAll() && (!activeNode.isEndOfReviewCycle() || activeNode
					.isEndOfReviewCycle()
					&& documentVersion.isInAction()))
					|| documentVersion.getUploaded() != null && relDoc != null && relDoc.getStartDate() != null) {
				statusText += activeNode.getReviewCycleCell().getName() + " - " + activeNode.getName();
			}
			// Only a version other than the last one, such as the revised version, gets the note
			// that the released version stays valid.
			if (!documentVersion.getId().equals(document.getLastDocumentVersion().getId())) {
				statusText += "(" + i18n.tr("freigegebene Version weiterhin gültig") + ")";
			}
		} else {
			statusText += DocumentTranslator.getDocumentStatus(i18n, document);
		}

		ReviewCycleStatusTO statusTO = new ReviewCycleStatusTO();
		// a negative entry id marks the row of a revised version
		statusTO.setEntryId(isRevisedVersion ? document.getId().intValue() * -1 : document.getId().intValue());
		statusTO.setDocumentId(document.getId());
		statusTO.setObjectPlannerText(objectPlannerText);
		statusTO.setStatusText(statusText);
		statusTO.setContent(document.getContent());
		statusTO.setDocumentNumber(document.getNumber());
		statusTO.setReleasedVersionOfRevision(isRevisedVersion);
		if (documentVersion != null) {
			statusTO.setStatus(documentVersion.getStatus());
			statusTO.setDocumentVersionId(documentVersion.getId());
			statusTO.setName(documentVersion.getName());
			// The upload date is formatted without a null check, so a version reaching this point
			// must have one.
			statusTO.setUploadDate(df.format(documentVersion.getUploaded()));
		} else {
			statusTO.setStatus(DocumentVersion.NOTUPLOADED);
			statusTO.setName(document.getName());
		}

		if (releasedPlanner != null) {
			statusTO.setFromDeletedObjectPlanner(releasedPlanner.getObjectPlanner().isInactive());
			statusTO.setReleasedObjectId(releasedPlanner.getObject().getId());
			statusTO.setReleasedObjectPlannerId(releasedPlanner.getId());
		}
		return statusTO;
	}

	@Override
	public ReviewCycleStatusTO getReviewCycleStatusTO(Integer documentId, Locale locale) {

		I18n i18n = I18nFactory.getI18n(locale);
		// The sign is dropped to find the document: both -5 and 5 load document 5, and -5 selects
		// its revised version.
		DocumentImpl doc = getDocument(documentId.intValue() > 0 ? documentId.intValue() : documentId.intValue() * -1);
		// A negative id without a revised version falls back to the last version, and the returned
		// row then has a positive entry id.
		if (documentId.intValue() < 0
				&& doc.getLastDocumentVersion() != null
				&& doc.getLastDocumentVersion().getRevisedDocumentVersion() != null) {
			DocumentVersion revisedVersion = doc.getLastDocumentVersion().getRevisedDocumentVersion();
			return createReviewCycleStatusTO(doc, revisedVersion, i18n, true);
		}
		return createReviewCycleStatusTO(doc, doc.getLastDocumentVersion(), i18n, false);
	}

	@Override
	public Collection<ReviewCycleStatusListEntry> getReviewCycleStatus(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale) {
		
		if (reviewCycleStatusSearchInterpreter == null){
			reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		}
	
		// Query time is published as a JVM-wide system property, so each call overwrites the value
		// of the previous one.
		long from = System.currentTimeMillis();
		List<Document> documents = new ArrayList<Document>();
		// An object id of 0 counts as no object, so the query runs over the sub project instead.
		if (search.getObjectId() != null && !Integer.valueOf(0).equals(search.getObjectId())) {
			// When the release date is used, the upload range is not passed to the query.
			documents.addAll(documentDAO.getUploaded(search.getObjectId(), DocumentDAO.OBJECT, search.isUseReleaseDate() ? null : search.getUploadedFrom(), 
					search.isUseReleaseDate() ? null : search.getUploadedTo(),
					search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId,
					search.isWithInactivatedObjects()));
		}
		else {
			documents.addAll(documentDAO.getUploaded(activeSubProjectId, DocumentDAO.SUBPROJECT, search.isUseReleaseDate() ? null : search.getUploadedFrom(), 
					search.isUseReleaseDate() ? null : search.getUploadedTo(),
					search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId,
					search.isWithInactivatedObjects()));
		}
		
		long until = System.currentTimeMillis();
		System.setProperty("REVIEWSTATUSDURATION", "[" + (until - from) + "ms]");

		if (documents == null) {
			return null;
		}

		I18n i18n = I18nFactory.getI18n(locale);

		HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

		List res = new ArrayList();

		for (Document doc : documents) {
			boolean selected = false;
			DocumentVersion version = doc.getLastDocumentVersion();
			// lastRevision keeps the last version whenever the revised version takes its place, so
			// it can still be matched below.
			DocumentVersion lastRevision = null;
			if (version != null && version.getRevisedDocumentVersion() != null
					&& version.getRevisedDocumentVersion().getStatus() != DocumentVersion.INVALIDATEDVERSION) {
				if (version.getStatus() == DocumentVersion.INVALIDATEDVERSION
						|| version.getStatus() == DocumentVersion.DELETED
						|| version.getStatus() == DocumentVersion.INVALIDATEDALL
						|| search.getDocumentStatus() == DocumentVersion.RELEASEDPOSITIV) {
					lastRevision = version;
					version = version.getRevisedDocumentVersion();
				}
			}
			

			if (search != null) {
				if (version != null) {
					//check filter for revision
					selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(
							version, search, taskOperations, this, hc);

					// check filter for current active version
					if (!selected && lastRevision != null) {
						// The row shows whichever of the two versions matched, and the revised
						// version is checked first.
						selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(lastRevision, search, taskOperations, this, hc);
						if (selected) {
							version = lastRevision; //only filter matches for lastRevision
						}
					}
				} else {
					selected = reviewCycleStatusSearchInterpreter.checkDocument(doc, search, taskOperations, hc);
				}
			}

			if (selected || search == null) {
				ReviewCycleStatusListEntry entry = new ReviewCycleStatusListEntry();
				entry.setId(doc.getId());
				// The query may return working documents or released documents, and the entry
				// always holds the underlying document.
				if (doc instanceof DocumentImpl) {
					entry.setDocument(doc);
					entry.setReleasedDocument(null);
				} else {
					entry.setDocument(((ReleasedDocument) doc).getDocument());
					entry.setReleasedDocument((ReleasedDocument) doc);
				}
				entry.setDocumentVersion(version);
				if (version != null) {
					entry.setDocumentStatus(DocumentTranslator.getStatusName(i18n, version.getStatus()));
				} else {
					entry.setDocumentStatus(DocumentTranslator.getDocumentStatus(i18n, doc));
				}

				if (doc instanceof DocumentImpl && ((DocumentImpl) doc).isInvalidated()) {
					entry.setDeletedObjectPlanner(true);
				}
				ReviewCycleNode currentNode = null;
				// The current node always comes from the last version, even when the row shows the
				// revised version.
				if (doc.getLastDocumentVersion() != null) {
					currentNode = doc.getLastDocumentVersion().getActualReviewCycleNode();
				}

				entry.setCurrentNode(currentNode != null ? TapestryI18nHelper.getLocalizedString(currentNode
						.getReviewCycleCell().getName())
						+ " - " + TapestryI18nHelper.getLocalizedString(currentNode.getName()) : "");

				ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(
						doc.getObjectPlanner().getId(), activeSubProjectId);

				// Inactive planners are marked deleted, and their text comes from the last
				// released planner before invalidation, or "n/a".
				if (releasedPlanner == null && ((ObjectPlannerImpl) doc.getObjectPlanner()).isInactive()) {
					entry.setDeletedObjectPlanner(true);
					// use objectPlanner for currently invalidated object planner
					releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(doc
							.getObjectPlanner().getId(), activeSubProjectId);

					String plannerText = "";
					if (releasedPlanner != null) {
						plannerText = releasedPlanner.getCode() + " ["
								+ releasedPlanner.getReviewCycleInstance().getName() + "] \n"
								+ (releasedPlanner.getPlanner() != null ? releasedPlanner.getPlanner()
										.getOrganisation().getName() : "");
					} else {
						plannerText = "n/a";
					}

					entry.setObjectPlannerText(plannerText + " (" + i18n.tr("gelöscht") + "!)");
				} else {

					String opn = releasedPlanner.getCode();
					if (releasedPlanner.getReviewCycleInstance() != null) {
						opn += " [" + releasedPlanner.getReviewCycleInstance().getName() + "]";
					}

					if (releasedPlanner.getPlanner() != null) {
						opn += " \n" + releasedPlanner.getPlanner().getOrganisation().getName();
					}
					entry.setObjectPlannerText(opn);
				}

				// The effective end date follows the same rules as in createReviewCycleStatusTO.
				if (version != null && version.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
					ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO
							.getLatestPositionResultOfDocumentVersion(version.getId());
					if (latestPositionResult == null) {
						ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(version
								.getActualReviewCycleNode(), version);
						if (nodeResult != null) {
							entry.setEffectiveEndDate(nodeResult.getDocumentArrivalDate());
						}
					} else if (latestPositionResult.getReviewCycleResultOption() != null
							&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
							&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(
									2)) {
						entry.setEffectiveEndDate(latestPositionResult.getResultDate());
					}
				}
				res.add(entry);
			}
		}
		
		long untilSorted = System.currentTimeMillis();
		// Measures filtering and row building, from the end of the query to here.
		System.setProperty("REVIEWSTATUSFILTERING", "[" + (untilSorted - until) + "ms]");
		
		return res;
	}

	@Override
	public ReviewCyclePositionResult getLatestPositionResultOfDocumentVersion(Integer documentVersionId) {
		return reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(documentVersionId);
	}

	@Override
	public ResultList<ReviewCycleStatusListEntry> getReviewCycleStatus2(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale) {

		// A missing search yields null rather than an empty list.
		if (search == null) {
			return null;
		}
		return getCompactReviewStatus(activeSubProjectId, search, locale);
	}

   @SuppressWarnings("unchecked")
   @Override
   public ResultList<ReviewCycleStatusListEntry> getCompactReviewStatus(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale locale) {
      SubProject sp = subProjectDAO.get(activeSubProjectId);
      I18n i18n = I18nFactory.getI18n(locale);

      List<CompactReviewStatus> results = new ArrayList<>();
      // Without an active object list the result is empty, with showReleased false, and no
      // document query runs.
      if (sp.getActiveObjectList() == null) {
         return new CompactReviewStatusResultList(this, results, locale, false);
      }
      // -1 stands in for the document list id when the sub project has none.
      List<Map> mappedResults = documentDAO.getCompactReviewStatus(sp.getActiveObjectList().getId(),
            sp.getActiveDocumentList() != null ? sp.getActiveDocumentList().getId() : -1, search, i18n, hibernateDialect, activeSubProjectId);

      List<DocumentVersion> revisedVersions = null;
      // Holidays come from the project named in the search, while getDocumentHighestVersions uses
      // the sub project's project.
      HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

      // Only filter 2 collects the released versions of revisions and of reactivated versions.
      // They are appended after the loop, and revisedVersions stays null for every other filter.
      if (search.getDocumentStatus() == DocumentVersion.RELEASEDPOSITIV) {
         revisedVersions = documentVersionDAO.getReleasedVersionsOfRevisions(activeSubProjectId);

         // also add the released versions of reactivated versions
         revisedVersions.addAll(documentVersionDAO.getReleasedVersionsOfReactivatedVersions(activeSubProjectId));

      }
      @SuppressWarnings("unused")
      Calendar cal = Calendar.getInstance();

      // build result list
      for (Map result : mappedResults) {

         // A row without a dvStatus is treated as status 11, so it never enters the filter-9
         // branch below (which needs 4, 5 or 7) and takes the normal path.
         int status = result.get("dvStatus") == null ? DocumentVersion.NOTUPLOADED : ((Integer)result.get("dvStatus")).intValue();
         // for these statuses and this filter, show the released version
         // that revised this document version
         if (search.getDocumentStatus() == DocumentVersion.ACTIVE && (status == DocumentVersion.INVALIDATEDALL || status == DocumentVersion.INVALIDATEDVERSION
               || status == DocumentVersion.DELETED)) {
            DocumentVersion version = documentVersionDAO.get((Integer)result.get("dvId"));
            DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
            if (revisedVersion == null) {
               log.error("Status ACTIVE was selected in search and invalid documentVersion with id=[" + result.get("dvId") + "] and status=["
                     + DocumentTranslator.getStatusName(i18n, status) + "] was selected, skipping this entry.");
               continue;
            }

            // The interpreter is created on first use when none was set, and kept in the field for
            // later calls.
            if (reviewCycleStatusSearchInterpreter == null) {
               reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
            }

            boolean selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(revisedVersion, search, taskOperations, this, hc);

            if (!selected) {
               continue;
            }

            // Revised versions whose object planner has no released entry in the active object
            // list are skipped.
            ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(sp.getActiveObjectList().getId(), revisedVersion.getDocument().getObjectPlanner()
                  .getId());

            if (rop == null) {
               log.info("Ignoring revised version [" + revisedVersion.getName() + "] because objectPlanner seems to be deleted");
               continue;
            }

            // The latest position result decides the end date, and its result date is used only
            // when its option maps to document version status 2. Otherwise the date stays null.
            // The node's arrival date is used only when there are no position results at all.
            Date effectiveEndDate = null;
            ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(revisedVersion.getId());
            if (latestPositionResult == null) {
               ReviewCycleNodeResult nodeResult = this.getReviewCycleNodeResult(revisedVersion.getActualReviewCycleNode(), revisedVersion);
               if (nodeResult != null) {
                  effectiveEndDate = nodeResult.getDocumentArrivalDate();
               }
            } else {
               if (latestPositionResult.getReviewCycleResultOption() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(DocumentVersion.RELEASEDPOSITIV)) {
                  effectiveEndDate = latestPositionResult.getResultDate();
               }
            }

            results.add(new CompactReviewStatus(revisedVersion, rop, effectiveEndDate, i18n));

         } else {
            // With a delay filter of 1, 2 or 3, the matching delay check decides the row. Any
            // other positive value keeps it. A row without a task is always dropped.
            if (search.getDaysOfDelay() > 0) {
               boolean selected = true;
               // Rows with a version are judged by that version's first task. Rows without one are
               // judged by the document's review cycle entry task.
               if ((Integer)result.get("dvId") != null) {
                  ReviewCycleTask task = taskOperations.getFirstTaskOfDocumentVersion((Integer)result.get("dvId"));
                  if (task != null) {
                     switch (search.getDaysOfDelay()) {
                        case ReviewCycleStatusSearch.NODELAY:
                           if (!search.checkForNoDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case ReviewCycleStatusSearch.DELAY:
                           if (!search.checkForDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case ReviewCycleStatusSearch.LONGDELAY:
                           if (!search.checkForLongDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        default:
                           break;
                     }
                  } else {
                     selected = false;
                  }
               } else {
                  ReviewCycleTask task = taskOperations.getReviewCycleEntryTask((Integer)result.get("documentId"));
                  if (task != null) {
                     switch (search.getDaysOfDelay()) {
                        case ReviewCycleStatusSearch.NODELAY:
                           if (!search.checkForNoDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case ReviewCycleStatusSearch.DELAY:
                           if (!search.checkForDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case ReviewCycleStatusSearch.LONGDELAY:
                           if (!search.checkForLongDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        default:
                           break;
                     }
                  } else {
                     selected = false;
                  }

               }
               if (selected) {
                  // add to resultlist
               } else {
                  continue;
               }
            }

            // Release-date filtering applies only when at least one bound is set. Rows without a
            // dvId pass unfiltered.
            if (search.isUseReleaseDate() && (search.getUploadedFrom() != null || search.getUploadedTo() != null)) {
               boolean skipEntry = false;
               Calendar until = null;
               Integer dvId = (Integer)result.get("dvId");

               if (dvId != null) {
                  if (search.getUploadedTo() != null) {
                     // The end bound is pushed to 23:59:59 of its day, so a release later that
                     // same day still passes.
                     until = Calendar.getInstance();
                     until.setTime(search.getUploadedTo());
                     // set hour, minute & second to the max value
                     until.set(Calendar.HOUR_OF_DAY, 23);
                     until.set(Calendar.MINUTE, 59);
                     until.set(Calendar.SECOND, 59);
                  }

                  // get DocumentVersion from db
                  DocumentVersion docVersion = documentVersionDAO.get(dvId);

                  // to get the releasedate, get the latest reviewCycleResult
                  // somehow...
                  ReviewCycleNodeResult nodeRes = getReviewCycleNodeResult(docVersion.getActualReviewCycleNode(), docVersion);
                  Date releaseDate = null;
                  // Status 1 versions never get a release date here, so any release-date bound
                  // drops them.
                  if (nodeRes != null && docVersion.getStatus() != DocumentVersion.INREVIEW) {
                     ReviewCyclePositionResult latestPositionResult = getLatestPositionResultOfDocumentVersion(docVersion.getId());
                     if (latestPositionResult == null) {
                        // without position results, only status 2 takes the
                        // arrival date as release date
                        if (docVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
                           releaseDate = nodeRes.getDocumentArrivalDate();
                        }
                     } else {
                        if (latestPositionResult.getReviewCycleResultOption() != null
                              && Integer.valueOf(DocumentVersion.RELEASEDPOSITIV).equals(latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus())) {
                           releaseDate = latestPositionResult.getResultDate();
                        }
                     }
                  }

                  // A missing release date drops the row. A release exactly on the from bound
                  // passes, because only dates strictly before it are skipped.
                  if (releaseDate == null || //
                        (search.getUploadedFrom() != null && releaseDate.before(search.getUploadedFrom())) || //
                        (until != null && releaseDate.after(until.getTime()))) {
                     skipEntry = true;
                  }
                  if (skipEntry) {
                     continue;
                  }
               }
            }
            // valid status for normal objects
            CompactReviewStatus compactReviewStatus = new CompactReviewStatus(result, i18n);
            // The filter status is kept on the entry so reviveCompatReviewStatii can pick which
            // version to show.
            compactReviewStatus.setFilterStatus(search.getDocumentStatus());
            results.add(compactReviewStatus);
         }
      }

      // append the released versions of revisions
      if (revisedVersions != null && !revisedVersions.isEmpty()) {
         log.info("Adding " + revisedVersions.size() + " released versions of revisions to result list.");
         if (reviewCycleStatusSearchInterpreter == null) {
            reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
         }
         // Each appended version goes through the same interpreter check, planner lookup and
         // end-date rules as the filter-9 branch.
         for (DocumentVersion dv : revisedVersions) {

            boolean selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(dv, search, taskOperations, this, hc);

            // add to result list if it got selected
            if (selected) {
               ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(sp.getActiveObjectList().getId(), dv.getDocument().getObjectPlanner().getId());

               if (rop == null) {
                  log.info("Ignoring revised version [" + dv.getName() + "] because objectPlanner seems to be deleted");
                  continue;
               }

               Date effectiveEndDate = null;
               ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(dv.getId());
               if (latestPositionResult == null) {
                  ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(dv.getActualReviewCycleNode(), dv);
                  if (nodeResult != null) {
                     effectiveEndDate = nodeResult.getDocumentArrivalDate();
                  }
               } else {
                  if (latestPositionResult.getReviewCycleResultOption() != null
                        && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                        && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(DocumentVersion.RELEASEDPOSITIV)) {
                     effectiveEndDate = latestPositionResult.getResultDate();
                  }
               }
               results.add(new CompactReviewStatus(dv, rop, effectiveEndDate, i18n));

            }

         }
      }

      // Released versions are flagged in the list only for filter 2.
      return new CompactReviewStatusResultList(this, results, locale, (search.getDocumentStatus() == DocumentVersion.RELEASEDPOSITIV));
   }

   @SuppressWarnings("unchecked")
   @Override
   public java.util.List<ReviewCycleStatusListEntry> reviveCompatReviewStatii(List<CompactReviewStatus> statii, Locale locale, boolean showReleased) {

      I18n i18n = I18nFactory.getI18n(locale);
      List res = new ArrayList<>();
      for (CompactReviewStatus status : statii) {
         DocumentImpl doc = documentDAO.get(status.getDocumentId());

         @SuppressWarnings("unused")
         boolean selected = false;

         // The last version may be null, and then the status text comes from the document itself.
         DocumentVersion version = doc.getLastDocumentVersion(); // null
         // possible
         ReviewCycleStatusListEntry entry = new ReviewCycleStatusListEntry();
         // Swapping is considered only when a revised version exists and its status is not 4.
         if (version != null && version.getRevisedDocumentVersion() != null && version.getRevisedDocumentVersion().getStatus() != DocumentVersion.INVALIDATEDVERSION) {
            // set version for ACTIVE filter
            if (showReleased || version.getStatus() == DocumentVersion.INVALIDATEDVERSION || version.getStatus() == DocumentVersion.DELETED || version.getStatus() == DocumentVersion.INVALIDATEDALL) {
               // mark released versions of revisions
               if (showReleased && !(version.getStatus() == DocumentVersion.INVALIDATEDVERSION || version.getStatus() == DocumentVersion.DELETED || version.getStatus() == DocumentVersion.INVALIDATEDALL)) {
                  entry.setReleasedVersionOfRevision(true);
               }

               // The shown version switches to the revised one unless one of three cases holds:
               // the filter equals the current status; the filter is 6 and the status is none of
               // 2, 5, 7, 8, 11; or the filter is 9 and the status is 7, 4 or 5. For example,
               // filter 9 with status 4 keeps the current version, while filter 2 with status 4
               // shows the revised version.
               if (status.getFilterStatus() != version.getStatus() && !(status.getFilterStatus() == DocumentVersion.NOTINREVIEW
                     && version.getStatus() != DocumentVersion.RELEASEDPOSITIV && version.getStatus() != DocumentVersion.INVALIDATEDALL
                     && version.getStatus() != DocumentVersion.DELETED && version.getStatus() != DocumentVersion.PREREVIEWED && version.getStatus() != DocumentVersion.NOTUPLOADED)

                     && !(status.getFilterStatus() == DocumentVersion.ACTIVE && (version.getStatus() == DocumentVersion.DELETED
                           || version.getStatus() == DocumentVersion.INVALIDATEDVERSION || version.getStatus() == DocumentVersion.INVALIDATEDALL))) {

                  version = version.getRevisedDocumentVersion();

               }
            }
         }
         entry.setId(doc.getId());
         entry.setDocument(doc);

         // The released document is looked up only in the sub project's active document list, and
         // stays null when there is none.
         ReleasedDocumentList relDocList = doc.getDocumentList().getSubProject().getActiveDocumentList();
         if (relDocList != null) {
            ReleasedDocument relDoc = documentDAO.getReleased(doc.getId(), relDocList.getId());
            entry.setReleasedDocument(relDoc != null ? relDoc : null);
         } else {
            entry.setReleasedDocument(null);
         }

         entry.setDocumentVersion(version);
         if (version != null) {
            entry.setDocumentStatus(DocumentTranslator.getStatusName(i18n, version.getStatus()));
         } else {
            entry.setDocumentStatus(DocumentTranslator.getDocumentStatus(i18n, doc));
         }

         if (doc.isInvalidated()) {
            entry.setDeletedObjectPlanner(true);
         }

         ReviewCycleNode currentNode = null;
         // The current node always comes from the document's last version, even when the entry
         // shows the revised version.
         if (doc.getLastDocumentVersion() != null) {
            currentNode = doc.getLastDocumentVersion().getActualReviewCycleNode();
         }
         entry.setCurrentNode(currentNode != null ? TapestryI18nHelper.getLocalizedString(currentNode.getReviewCycleCell().getName()) + " - "
               + TapestryI18nHelper.getLocalizedString(currentNode.getName()) : "");

         ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(doc.getObjectPlanner().getId(), doc.getDocumentList()
               .getSubProject().getId());

         // either the released object planner records exist, or the object
         // planner has been inactivated
         if (releasedPlanner == null && ((ObjectPlannerImpl)doc.getObjectPlanner()).isInactive()) {

            entry.setDeletedObjectPlanner(true);

            releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(doc.getObjectPlanner().getId(), doc.getDocumentList().getSubProject()
                  .getId());

            String plannerText = "";
            if (releasedPlanner != null) {
               plannerText = releasedPlanner.getCode() + " [" + releasedPlanner.getReviewCycleInstance().getName() + "] \n"
                     + (releasedPlanner.getPlanner() != null ? releasedPlanner.getPlanner().getOrganisation().getName() : "");
            } else {
               plannerText = "n/a";
            }
            entry.setObjectPlannerText(plannerText + " (" + i18n.tr("gel\u00f6scht") + "!)");

         } else {
            String opn = releasedPlanner.getCode();
            if (releasedPlanner.getReviewCycleInstance() != null) {
               opn += " [" + releasedPlanner.getReviewCycleInstance().getName() + "]";
            }
            if (releasedPlanner.getPlanner() != null) {
               opn += " \n" + (releasedPlanner.getPlanner()).getOrganisation().getName();
            }
            entry.setObjectPlannerText(opn);
         }

         // An effective end date is set only for status 2 versions, using the same precedence as
         // getCompactReviewStatus.
         if (version != null && version.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
            ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(version.getId());
            if (latestPositionResult == null) {
               ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(version.getActualReviewCycleNode(), version);
               if (nodeResult != null) {
                  entry.setEffectiveEndDate(nodeResult.getDocumentArrivalDate());
               }
            } else {
               if (latestPositionResult.getReviewCycleResultOption() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(DocumentVersion.RELEASEDPOSITIV)) {
                  entry.setEffectiveEndDate(latestPositionResult.getResultDate());
               }
            }
         }
         res.add(entry);
      }

      System.currentTimeMillis();

      return res;

   }

   /**
    * Gets the highest document versions matching the search, wrapped in a
    * result list.
    */
   @SuppressWarnings("unchecked")
   @Override
   public ResultList<DocumentVersion> getDocumentHighestVersions2(Integer activeSubProjectId, ReviewCycleStatusSearch search) {
      // A null search yields null, not an empty list.
      if (search == null) {
         return null;
      }
      return new ResultListImpl<>(DocumentVersion.class, getDocumentHighestVersions(activeSubProjectId, search));

   }

   @Override
   public List getDocumentHighestVersions(Integer activeSubProjectId, ReviewCycleStatusSearch search) {

      List documents = new ArrayList();

      // -1 is passed when the sub project has no active document list.
      Integer activeDocumentListId = -1;
      SubProject subProject = subProjectDAO.get(activeSubProjectId);

      if (subProject.getActiveDocumentList() != null) {
         activeDocumentListId = subProject.getActiveDocumentList().getId();
      }

      // A non-null, non-zero object id queries by object with mode 1. Otherwise the query runs on
      // the whole sub project with mode 0.
      if (search.getObjectId() != null && !Integer.valueOf(0).equals(search.getObjectId())) {
         // Upload date bounds reach the query only when filtering by release date is off.
         documents.addAll(documentDAO.getUploaded(search.getObjectId(), DocumentDAO.OBJECT, search.isUseReleaseDate() ? null : search.getUploadedFrom(),
               search.isUseReleaseDate() ? null : search.getUploadedTo(),
               search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId, search.isWithInactivatedObjects()));
      } else {
         documents.addAll(documentDAO.getUploaded(activeSubProjectId, DocumentDAO.SUBPROJECT, search.isUseReleaseDate() ? null : search.getUploadedFrom(), search.isUseReleaseDate() ? null
               : search.getUploadedTo(), search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId, search.isWithInactivatedObjects()));
      }

      if (reviewCycleStatusSearchInterpreter == null) {
         reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
      }

      if (documents == null) {
         return null;
      }

      HolidayCalculator hc = holidayCalculatorFactory.getInstance(subProject.getProject());

      List res = new ArrayList();
      for (int i = 0; i < documents.size(); i++) {
         Document doc = (Document)documents.get(i);

         @SuppressWarnings("unused")
         boolean selected = false;

         // Documents without any version are never returned.
         if (!doc.getAllDocumentVersions().isEmpty()) {
            DocumentVersion version = doc.getLastDocumentVersion();

            // The last version is replaced by the one it revised when that one is neither
            // invalidated nor deleted and the last status is 1, 7 or 4. Filter 1 keeps the
            // uploaded version.
            if (version.getRevisedDocumentVersion() != null && !version.getRevisedDocumentVersion().isInvalidatedOrDeleted()
                  && (version.getStatus() == DocumentVersion.INREVIEW || version.getStatus() == DocumentVersion.DELETED || version.getStatus() == DocumentVersion.INVALIDATEDVERSION)) {
               // set version
               if (search.getDocumentStatus() == DocumentVersion.INREVIEW) {
                  // keep the uploaded version
               } else {
                  version = version.getRevisedDocumentVersion();
               }
            }

            // The released document's name, content, comment and scale are written onto the
            // version's document, so both the interpreter check and the caller see the released
            // values.
            if (doc instanceof ReleasedDocument) {
               // copy name, content, comment and scale from the released document
               version.getDocument().setName(doc.getName());
               version.getDocument().setContent(doc.getContent());
               version.getDocument().setComment(doc.getComment());
               version.getDocument().setScale(doc.getScale());
            }

            // see if this DocumentVersion has to be in the results list
            selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, search, taskOperations, this, hc);
            if (selected) {
               res.add(version);
            }
         }
      }

      return res;

   }

	/**
	 * Each task gets one new position result per released position, all carrying the given comment
	 * and the same result option, and each task's results are then signed together. Throws
	 * ActionException when a task is not a ReviewTask, when a position already has a signed
	 * result, or when no signer is found.
	 */
	@Override
	public void signNonReviewTasks(Collection<ReviewableTask> tasks,
			Integer organisationPersonId, String comment, String password,
			CDESCertificate cert) throws WrongPasswordException,
			FrontendException {
		
		OrganisationPerson orgPerson = this.organisationPersonDAO
				.get(organisationPersonId);
		// Messages are translated into the signing person's own stored locale, not the locale of
		// the request.
		Locale locale = new Locale(orgPerson.getPerson().getPersonVariables(
				false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		for (ReviewableTask task : tasks) {
			DocumentVersion version = task.getDocumentVersion();
			// Every position of the task gets this one option: the sample-control type of the
			// position type of the version's actual node.
			ReviewCycleResultOption reviewCycleResultOption = task.getDocumentVersion().getActualReviewCycleNode().getReviewCyclePositionType().getSampleControlReviewCyclePositionType();
			
			// only logged; this case is not expected to happen
			if(reviewCycleResultOption == null)
				log.info("No ResultOption was selected");
			
			
			// only ReviewTasks can be handled here
			if (task instanceof ReviewTask == false)
				throw new ActionException(i18n.tr("Nur Prüfaufgaben können hier abgehandelt werden"));			

			Map positions = task.getReviewCyclePositionReleases();
			
			if (positions == null)
				return;
			Collection<ReviewCyclePosition> pc = (Collection<ReviewCyclePosition>) positions
					.values();
			List results = new ArrayList();
			// The signer found for the first position is reused for all later positions of the
			// same task.
			ProjectParticipant signer = null;
			for (ReviewCyclePosition pos : pc) {
				TemporaryReviewCyclePositionResult tRes = new TemporaryReviewCyclePositionResult();
				tRes.setComment(comment);
				tRes.setRealmId(pos.getRealm().getId());
				tRes.setReviewCyclePositionId(pos.getId());
				tRes.setReviewCyleResultOptionId(reviewCycleResultOption.getId());
				
				// This lookup does not depend on the position, so it returns the same node result
				// on every pass.
				ReviewCycleNodeResult nodeResult = this.reviewCycleNodeResultDAO
						.get(version.getActualReviewCycleNode(),
								version);

				ReviewCyclePositionResult pres = this.reviewCyclePositionResultDAO
						.get(pos.getRealm(), nodeResult,
								pos.getProjectParticipation());
				// An earlier result for this realm and participation is replaced only while it is
				// unsigned. Its attachments are deleted before the result itself.
				if (pres != null) {
					if (pres.getSignature() != null)
						throw new ActionException(
								i18n.tr("Ein ausgewählter Prüfbereich wurde schon signiert"));

					Collection<Attachment> atts = pres
					.getAttachments().values();
					
					for (Attachment attachment : atts) {
						attachmentOperations.deleteAttachment(attachment.getId());
					}
					// delete this old result object
					this.reviewCyclePositionResultDAO.delete(pres);
				}

				if (signer == null)
					signer = getSignerByTask(organisationPersonId,
							pos.getId(), task);

				ReviewCyclePositionResult res = saveReviewPositionResult(tRes,
						signer, task.getDocumentVersion());
				// Links the temporary result to the stored one, so the signing step below works on
				// the results saved here.
				tRes.setReviewCyclePositionResultId(res.getId());

				results.add(tRes);
			}

			// The signer stays null when the task has an empty position map, so a task with no
			// positions ends in this exception.
			if (signer == null)
				throw new ActionException(String.format(locale,
						i18n.tr("Das Dokument %s kann nicht signiert werden!"),
						new Object[] { version.getName() }));

			signReviewPositionResult(results, null, password, signer,
					(ReviewTask) task, cert);
			
		}

	}

	@Override
	public ReviewCycleNodeResult getReviewCycleNodeResult(ReviewCycleNode node,
			DocumentVersion version) {
		return this.reviewCycleNodeResultDAO.get(node, version);
	}

	/**
	 * Each selected matrix item becomes one attached position: its Y id is looked up as a project
	 * participation and its X id as a realm. With a null selection no positions are saved, but the
	 * node instance is still merged and task generation still runs with an empty collection.
	 */
	@Override
	public void updateAttachedReviewCyclePositions(
			Collection<MatrixEditItem> selected, DocumentVersion version,
			ReleasedObjectList objectList, ReviewCycleNodeInstanceImpl nodeInst) {
		Collection<AttachedReviewCyclePositionImpl> positions = new ArrayList<AttachedReviewCyclePositionImpl>();
		if (selected != null) {
			Iterator sel = selected.iterator();
			while (sel.hasNext()) {
				MatrixEditItem item = (MatrixEditItem) sel.next();
				AttachedReviewCyclePositionImpl pos = new AttachedReviewCyclePositionImpl();
				pos.setReviewCycleNodeInstance(nodeInst);
				ProjectParticipation participation = this.projectParticipationDAO
						.get(item.getYId());
				Realm realm = this.realmDAO.get(item.getXId());
				pos.setProjectParticipation(participation);
				pos.setDocumentVersion(version);
				pos.setRealm(realm);
				pos = this.reviewCyclePositionDAO
						.save(pos);
				positions.add(pos);
			}
		}
		// The node instance is merged before its released counterpart is looked up in the object
		// list's released review cycle instance.
		this.reviewCycleNodeInstanceDAO.merge(nodeInst);
		ReviewCycleInstanceRelease rel = this.reviewCycleInstanceDAO
				.getReleased(objectList.getId(), nodeInst.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease relNodeInstance =
			this.reviewCycleNodeInstanceDAO.getReleased(rel.getId(), nodeInst.getReviewCycleNode().getId());
		this.taskOperations.generateAttachedReviewTasks(version,
				relNodeInstance, positions, null, false, true);
	}

	/**
	 * Rebuilds the document's reference map from scratch. Any reference missing from refs is
	 * dropped from the map, though it is not deleted here. The network is only needed as the
	 * target when an attachment file is copied.
	 */
	@Override
	public void saveDocumentReferences(Collection<DocumentRef> refs,
			DocumentVersion version) {

		Network network = version.getDocument().getObjectPlanner().getObject()
				.getObjectList().getSubProject().getProject().getNetwork();

		DocumentImpl doc = (DocumentImpl) version.getDocument();
		doc.setDocumentRefs(new HashMap<Integer, DocumentRef>());
		for (DocumentRef ref : refs) {
			// Only a positive id counts as an existing reference. Such a reference keeps its
			// stored since-version, or takes this version when none is stored, and its
			// until-version moves to this version.
			if (ref.getId() != null && ref.getId() > 0) {
				DocumentRef oldRef = this.documentRefDAO.get(ref.getId());
				ref.setUntilDocumentVersion(version);
				ref.setDocument(version.getDocument());
				if (oldRef != null)
					ref.setSinceDocumentVersion(oldRef
							.getSinceDocumentVersion());
				else
					ref.setSinceDocumentVersion(version);
				this.documentRefDAO.update(ref);
			} else {
				// A zero or negative id is cleared so that save assigns a new one. A new reference
				// is valid from this version until this version.
				ref.setId(null);
				ref.setDocument(version.getDocument());
				ref.setSinceDocumentVersion(version);
				ref.setUntilDocumentVersion(version);
				ref.setCreated(ref.getCreated());
				
				if(ref.getTempDocumentVersionId() != null) {
					DocumentVersion referencedVersion = getDocumentVersion(ref.getTempDocumentVersionId());
					ref.setReferencedVersion(referencedVersion);
				}
				// Save comes first so the reference has the id used as its map key below. The
				// update afterwards stores whatever the attachment copy changed.
				ref = this.documentRefDAO.save(ref);
				
				if(ref.getAttachmentFilename() != null) {
					this.copyDocumentReferenceFromTempToRepository(ref, network);
				}
				ref = this.documentRefDAO.update(ref);
			}
			doc.getDocumentRefs().put(ref.getId(), ref);
		}
		this.documentDAO.update(doc);
	}

	public void setDocumentRefDAO(DocumentRefDAO documentRefDAO) {
		this.documentRefDAO = documentRefDAO;
	}

	
	/**
	 * Returns null when the document's object planner has no released counterpart in the sub
	 * project's active object list.
	 */
	@Override
	public ReviewCycleNodeInstanceRelease getReviewCycleNodeInstanceRelease(
			ReviewCycleNode node, Document document) {

		ReleasedObjectList activeObjectList = document.getDocumentList()
				.getSubProject().getActiveObjectList();
		ObjectPlannerImpl impl = (ObjectPlannerImpl) document
				.getObjectPlanner();
		ObjectPlanner op = this.objectPlannerDAO.getReleasedObjectPlanner(
				activeObjectList.getId(), impl.getId());
		ReviewCycleNodeInstanceRelease actualNodeInstance = null;
		if (op != null)
			actualNodeInstance = this.reviewCycleNodeInstanceDAO
					.getReleased(op.getReviewCycleInstance().getId(),
							node.getId());
		return actualNodeInstance;
	
	}

	@Override
	public ReviewCycleNodeInstanceImpl getReviewCycleNodeInstance(
			Integer reviewCycleNodeInstanceId) {
		return this.reviewCycleNodeInstanceDAO
				.get(reviewCycleNodeInstanceId);
	}



	public void setReviewCycleNodeListenerDAO(
			ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO) {
		this.reviewCycleNodeListenerDAO = reviewCycleNodeListenerDAO;
	}


	/**
	 * Returns null without querying when either id is null.
	 */
	@Override
	public ReviewCycleInstanceRelease getReleasedReviewCycleInstance(
			Integer releasedObjectListId, Integer reviewCycleInstance) {
		if(releasedObjectListId != null && reviewCycleInstance != null) {
			return this.reviewCycleInstanceDAO.getReleased(releasedObjectListId, reviewCycleInstance);
		}
		return null;
	}


	@Override
	public List<OEBBComment> getOEBBComments(ReviewCycleNodeResult res) {

		return this.reviewCyclePositionResultDAO.getAllOEBBComments(null, res);
				
	}

	/**
	 * Invalidates every version whose status differs from the status of the cycle's invalidation
	 * option. Versions already in that status are skipped, so calling this again does not
	 * invalidate them twice. A planner without documents or without a review cycle instance is
	 * left unchanged.
	 */
	@Override
	public void invalidateDocumentsVersionOfObjectPlanner(ObjectPlannerImpl planner, CDESCertificate cert, ProjectParticipant signer, String password) throws WrongPasswordException, FrontendException {
		Locale locale = new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		String invalidationResultString = i18n.tr("Objektblatt gelöscht");
        if(planner.getDocuments() != null && planner.getReviewCycleInstance() != null) {
        	ReviewCycle reviewCycle = planner.getReviewCycleInstance().getReviewCycle();
        	Collection<DocumentImpl> documents = planner.getDocuments().values();
        	for(DocumentImpl impl: documents) {
        		Collection<DocumentVersion> versions =  impl.getDocumentVersionsSortedByVersion();
        		if(versions != null) {
        			for(DocumentVersion version: versions) {
        				if(version.getStatus() != reviewCycle.getDocumentInvalidationOption().getDocumentVersionStatus().intValue()) {
        					invalidateDocumentVersion(version.getId(), invalidationResultString, signer, reviewCycle.getDocumentInvalidationOption(), password, cert, false, false);
        				}
        			}
        		}
        	}
        }
	}
	
	/**
	 * Covers both active and inactivated planners.
	 */
	@Override
	public void invalidateDocumentsVersionOfObject(CDESObjectImpl object, CDESCertificate cert, ProjectParticipant signer, String password) throws WrongPasswordException, FrontendException {
		if(object.getObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getObjectPlanners().values();
			for(ObjectPlannerImpl impl: planners) {
				invalidateDocumentsVersionOfObjectPlanner(impl, cert, signer, password);
			}
		}
		if(object.getInactivatedObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getInactivatedObjectPlanners().values();
			for(ObjectPlannerImpl impl: planners) {
				invalidateDocumentsVersionOfObjectPlanner(impl, cert, signer, password);
			}
		}
	}
	
	/**
	 * Unlike invalidation, only active planners are handled; inactivated planners are not touched.
	 */
	@Override
	public void abortDocumentsVersionOfObject(CDESObjectImpl object,
			CDESCertificate cert, ProjectParticipant signer, String password)
			throws WrongPasswordException, FrontendException {
		if (object.getObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getObjectPlanners().values();
			for (ObjectPlannerImpl impl : planners) {
				this.abortDocumentsVersionOfObjectPlanner(impl, cert, signer,
						password);
			}
		}
	}
	
	/**
	 * Aborts only versions that are in action and not already in the aborted status. Document
	 * tasks are deleted for every document, even when none of its versions was aborted.
	 */
	@Override
	public void abortDocumentsVersionOfObjectPlanner(
			ObjectPlannerImpl objectPlanner, CDESCertificate cert,
			ProjectParticipant signer, String password)
			throws WrongPasswordException, FrontendException {
		Locale locale = new Locale(signer.getOrganisationPerson().getPerson()
				.getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		String invalidationResultString = i18n.tr("Prüfung abgebrochen");
		if (objectPlanner.getDocuments() != null
				&& objectPlanner.getReviewCycleInstance() != null) {
			ReviewCycle reviewCycle = objectPlanner.getReviewCycleInstance()
					.getReviewCycle();
			Collection<DocumentImpl> documents = objectPlanner.getDocuments()
					.values();
			for (DocumentImpl doc : documents) {
				Collection<DocumentVersion> versions = doc
						.getDocumentVersionsSortedByVersion();
				if (versions != null) {
					for (DocumentVersion version : versions) {
						if (version.isInAction()
								&& version.getStatus() != reviewCycle
										.getDocumentVersionAbortedOption().getDocumentVersionStatus().intValue()) {
							invalidateDocumentVersion(version.getId(),
									invalidationResultString, signer,
									reviewCycle.getDocumentVersionAbortedOption(), password, cert, false, false);
						}
					}
				}
				// Runs after all versions of this document are handled.
				this.taskOperations.deleteDocumentTasks(doc.getId());
			}
		}		
	}

	/**
	 * The task is removed before any lookup happens. If no released instance is found, the task
	 * stays deleted, nothing moves, and an error is logged.
	 */
	@Override
	public void deleteAndMove(Integer taskId) {
		DocumentVersionTask task = (DocumentVersionTask) this.taskOperations.getTask(taskId);
		DocumentVersion version = task.getDocumentVersion();
		this.taskOperations.removeTask(taskId);
		SubProject subProject = version.getDocument().getDocumentList().getSubProject();
		ReleasedObjectList objectList = subProject.getActiveObjectList();
		ReviewCycleNodeInstance versionNodeInstance = version
		.getActualReviewCycleNodeInstance();
		ReviewCycleInstance instance = versionNodeInstance
		.getReviewCycleCellInstance().getReviewCycleInstance();
		ReviewCycleInstanceRelease instanceReleased = null;
		// The node instance may already belong to a release. Otherwise the release is searched in
		// the sub project's active object list.
		if(instance instanceof ReviewCycleInstanceRelease)
			instanceReleased = (ReviewCycleInstanceRelease) instance;
		else
			instanceReleased = this.reviewCycleInstanceDAO.getReleased(objectList.getId(),
				instance.getId());
		if (instanceReleased != null) {
			ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO
					.get(versionNodeInstance.getReviewCycleNode(), version);

			ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = this.reviewCycleNodeInstanceDAO
					.getReleased(instanceReleased.getId(), versionNodeInstance.getReviewCycleNode().getId());
			// The version moves on only when the released node counts as finished. Otherwise only
			// the task is gone.
			if (this.isNodeFinished(versionNodeInstanceRelease,
					nodeResult, version)) {
				// this will move to next node
				this.moveDocumentVersionToNextNode(
						versionNodeInstanceRelease, objectList, nodeResult, version, false);
			}
			
		} else {
			StringBuffer sb = new StringBuffer();
			sb
					.append("deleteAndMoveTask: No ReviewCycleInstanceRelease found for taskId=");
			sb.append(task.getId());
			sb
					.append(". Task was deleted but not moved.");
			String msg = sb.toString();
			ReviewOperationsImpl.log.error(msg);
		}
		
	}
	
	@Override
	public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance(
			Integer reviewCycleNodeInstanceRelId) {
		return this.reviewCycleNodeInstanceDAO.getReleased(reviewCycleNodeInstanceRelId);
	}

	/**
	 * With an object id in the search, uploaded documents are fetched by object with flag 1;
	 * otherwise they are fetched by sub project with flag 0. Only the last version of each
	 * document that has versions is checked, and documents without versions are skipped.
	 */
	@Override
	public List getDocumentVersions(Integer subProjectId, ReferenceDocumentVersionSearch search) {
		List documents = new ArrayList();
		if(search.getObjectId() != null)
			documents.addAll(this.documentDAO.getUploaded(search.getObjectId(), DocumentDAO.OBJECT));
		else
			documents.addAll(this.documentDAO.getUploaded(subProjectId, DocumentDAO.SUBPROJECT));
		// Created on first use when no interpreter was injected.
		if(this.reviewCycleStatusSearchInterpreter == null)
			this.reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		if(documents == null)
			return null;		
		// Holidays are computed for the project named in the search, not for the sub project
		// argument.
		HolidayCalculator hc = this.holidayCalculatorFactory.getInstance(this.projectDAO.get(search.getProjectId()));
		List res = new ArrayList();
		for(int i = 0; i < documents.size(); i++) {
			Document doc = (Document) documents.get(i);
			boolean selected = false;
			if(!doc.getDocumentVersions().isEmpty()) {
				DocumentVersion version = doc.getLastDocumentVersion();
				selected = this.reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, 
						search, 
						this.taskOperations, 
						this, 
						hc);
				 if(selected)
					 res.add(version);
			}
		}
		return res;
	}
	
	@Override
	public void deleteDocumentReference(DocumentRef ref) {
		this.documentRefDAO.delete(ref);
	}


	@Override
	public boolean isDocumentReleased(Integer docId) {
		return this.documentDAO.isDocumentReleased(docId);
	}

	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	    /**
	     * Saves the stream's content as a temporary document reference attachment and returns what
	     * the upload handler returns. FileHandleException, IOException and IOError all become
	     * ActionException.
	     */
	    @Override
	    public String uploadDocumentRefAttachmentTemporary( String fileName,
	                                                           String fileExtension, IMimeInputStream fis)
		{
		try {
			try {
				
				
	            DataSource ds = DataSourceHelper.toDataSource(fis);
				
	            return uploadFileHandler.saveDocumentReferenceAttachmentTemporary(
	                    ds.getInputStream(), fileName, fileExtension);
				
			} catch (FileHandleException e)
			    {
					throw new ActionException("upload document reference attachment tmp ",e);
				}
			catch (IOException e)
			    {
				  throw new ActionException("IOException - upload document reference attachment tmp ", e); 
				}
	        catch (IOError e)
	    	    {
	        	  throw new ActionException("IOError - upload document reference attachment tmp ", e);
	    		}
		}
		finally {
			// The stream is closed on every path, including after a failed upload. A failure while
			// closing is rethrown as ActionException and, being thrown from finally, takes the
			// place of any exception already leaving the try block.
			try {
	        	 fis.close();
				}
	        catch(Throwable e)
	            {
				  throw new ActionException("IOError - upload document reference attachment tmp ", e);
				}
			
		}
	
    }
    
	/**
	 * The order matters: the copy has to happen first so the digest is computed from the file in
	 * the repository.
	 */
	@Override
	public DocumentRef copyDocumentReferenceFromTempToRepository(
            DocumentRef reference, Network network)
		{

		reference = uploadFileHandler.copyUploadedDocumentReference(reference);
		reference = updateDocumentRefFileDigest(reference, network);

		return reference;
		}
    
	/**
	 * The reference is changed in place, receiving both the digest and its calculator type, and
	 * the same object is returned.
	 */
	@Override
	public DocumentRef updateDocumentRefFileDigest(DocumentRef ref, Network network)
		{

		try
		{
			File att = fileFinder.findFile(ref.getAttachmentFilename(),
	                CDESFileRepository.DOCUMENTREFSREPOSITORY);
			// A missing attachment file yields null instead of the reference, and
			// copyDocumentReferenceFromTempToRepository passes that null on to its caller.
			if(att == null)
			{
			return null;	
			}

			DigestCalculator attDig = digestCalculatorFactory
			        .getDigestCalculator(network, att);
	
			// The calculator type is looked up by the class name of the calculator the factory
			// picked for this network and file, so the stored type always matches the digest
			// written next.
			DigestCalculatorType type = digestCalculatorDAO
                    .get(attDig.getClass().getName());
	
			ref.setDigest(attDig.getDigest(att));
			ref.setDigestCalculatorType(type);
	
			return ref;		
		} catch (FileHandleException e)
		{
			throw new ActionException(
			        "Caught FileHandleException when digesting DocumentRef", e);
		}
        catch (DigestCalculatorException e)
    	{
		throw new ActionException(
		        "Caught DigestCalculatorException when digesting DocumentRef", e);		
		}
	}

    @Override
    public ReviewCyclePositionResult saveReviewCyclePositionResult(
            ReviewCyclePositionResult result)
        {
		return reviewCyclePositionResultDAO.save(result);
        }

	
    public void setMailDAO(EMailDAO mailDAO)
	    {
		this.mailDAO = mailDAO;
	    }

    
    /**
     * Returns the result found for this comment reference, participation and node. If there is
     * none, it saves a new one stamped with the current time.
     */
    @Override
    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult2(ReviewCyclePositionResult commentReference,
            ProjectParticipation participation, ReviewCycleNode node,
            ProjectParticipant signer, DocumentVersion docVersion, DocumentList activeDocumentList, ReleasedObjectList activeObjectList,  Integer overridingProjectParticipantId)
        {
        
        ReviewCyclePositionResult existing = getReviewCyclePositionResult3(commentReference, participation, node);
        if (existing == null)
            {
            ReviewCyclePositionResult newRes = new ReviewCyclePositionResultImpl();
            newRes.setResultDate(new Date(System.currentTimeMillis()));
            newRes.setReviewCycleNode(node);
            newRes.setDocumentVersion(docVersion);
            newRes.setCommentReference(commentReference);
            
            newRes.setActiveDocumentList(activeDocumentList);
            newRes.setActiveObjectList(activeObjectList);
            
            if (overridingProjectParticipantId != null)
                {
                newRes.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                }
            
            // With an overriding participant, the result belongs to the participation's main
            // participant and the override is kept separately. Without one, it belongs to the
            // signer.
            if (overridingProjectParticipantId != null)
                {
                newRes.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                newRes.setProjectParticipant(participation.getMainParticipant());
                }
            else
                {
                newRes.setProjectParticipant(signer);
                }
            
            
            newRes = saveReviewCyclePositionResult(newRes);
            existing = newRes;
            }
        else
            {
            // An existing result only gets its participants updated here. It is not passed to save
            // in this method.
            if (overridingProjectParticipantId != null)
                {
                existing.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                existing.setProjectParticipant(participation.getMainParticipant());
                }
            else
                {
                existing.setProjectParticipant(signer);
                }
            
            }
        return existing;

        }
    
    @Override
    public ReviewCyclePositionResult insertNewOrGetExistingReviewPositionAndNodeResult(
            ReviewCyclePositionReleaseImpl pos, DocumentVersion version,  
                    TemporaryReviewCyclePositionResult tres, ProjectParticipant signer, ReviewCycleNode node)
        {
        // The lookup uses position and version with no node result id. A new position and node
        // result is saved only when nothing is found.
        ReviewCyclePositionResult res = getReviewCyclePositionResult2(pos, version, null);
        if(res == null)
            {
            res = saveReviewPositionAndNodeResult(tres, signer, version, node);
            }
        return res;
        }
    
	/**
	 * Resolves the node result for the version's actual node, then finds or creates the matching
	 * position result. The path depends on whether an overriding participant id is set.
	 */
	@Override
	@SuppressWarnings("unchecked")
    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult(
            ReviewCyclePositionRelease positionRelease, DocumentVersion version,  
            TemporaryReviewCyclePositionResult tres, ProjectParticipant signer, ReviewableTask task)
        {
        // The active object and document lists come from the version's subproject and are attached
        // to any result created below.
        ReleasedObjectList objectList = version.getDocument().getDocumentList().getSubProject().getActiveObjectList();	
        DocumentList documentList = version.getDocument().getDocumentList().getSubProject().getActiveDocumentList();	
        
        ReviewCycleNode actualNode = version.getActualReviewCycleNode();
        
        //Get NODE RESULT!
        ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(actualNode, version);
        

		
		//now get the position result
        
		ReviewCyclePositionResult res = null;

		// nodeResult is used without a null check here and below, so a node result must exist for
		// the version's actual node and this version.
		if(tres.getOverridingProjectParticipantId() == null)
			{
		    res = getReviewCyclePositionResult2(positionRelease, version, nodeResult.getId());

			if(res == null)
				{
                res = saveOrUpdateReviewCyclePositionResult(objectList, documentList, version, tres, nodeResult, signer, null);
				}
			}
		else	
			{

			res = reviewCyclePositionResultDAO.getUnsignedOverridingReviewCyclePositionResult(positionRelease, version, nodeResult.getId(), tres.getOverridingProjectParticipantId());
			
			//here we get the original unsigned position results; the first one is used as the result
            List<ReviewCyclePositionResult> originalResults = reviewCyclePositionResultDAO.getUnsigned(positionRelease.getRealm(), nodeResult.getReviewCycleNode(), version, positionRelease.getProjectParticipation(), nodeResult.getId());
            if(originalResults.size() > 0)
            	{
                // Whenever the original unsigned lookup returns anything, its first entry replaces
                // the overriding result fetched just above, so that earlier lookup only decides
                // the outcome when this list is empty.
                res = originalResults.get(0);
            	}
			
			
			if(res == null)
            	{
				
                // A new result is created only when neither lookup found anything, and it carries
                // the overriding participant id.
                res = saveOrUpdateReviewCyclePositionResult(objectList, documentList, version, tres, nodeResult, signer, tres.getOverridingProjectParticipantId());
            	}
			
			}	
        
        
        return res;        

        }
    

	
	/**
	 * This is a diagnostic pass that only reads and logs. It checks node results finished between
	 * a fixed start and now for positions whose results are missing or unsigned.
	 */
	@Override
	public void checkFinishedNodeErrors() {
		// Calendar.set with year, month, day, hour and minute leaves seconds and milliseconds at
		// the values of the current time, so the start bound can differ by up to a minute between
		// calls. The end bound is the moment of the call.
		Calendar start = Calendar.getInstance();
		
		start.set(2008, Calendar.DECEMBER, 14, 21, 00);
		
		Calendar end = Calendar.getInstance();
		
		List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllFinishedWithinTime(start.getTime(), end.getTime()); 
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		log.info("Found "+nodeResults.size()+" finished ReviewCycleNodeResults within specified time interval (startDate=["+dateFormat.format(start.getTime())+"] endDate=["+ dateFormat.format(end.getTime()) + "])" );

		HashMap<Integer,ReviewCyclePosition> uniquePositions = new HashMap<Integer,ReviewCyclePosition>();
		//remember also documentVersions, which have an errornous position, and where they have been uploaded with other docVersions in the meantime...
		HashMap<Integer,ReviewCycleNodeResultImpl> documentVersionFinishedNodeResults = new HashMap<Integer,ReviewCycleNodeResultImpl>();
		// All three maps are keyed by id, so a position that fails for several node results is
		// listed once, and a node result with several failing positions is counted once.
		HashMap<Integer, ReviewCycleNodeResultImpl> nodeResultsWithErrors = new HashMap<Integer,ReviewCycleNodeResultImpl>();
	
		for ( ReviewCycleNodeResultImpl nodeResult : nodeResults) {

			//skip document versions with the status 7, 4 or 5
			int dvStatus = nodeResult.getDocumentVersion().getStatus();

			if (dvStatus != 7 && dvStatus != 4 && dvStatus != 5)
				{
	
				nodeResult.getReviewCycleNodePositionResults().values();
				
				log.info(">>>>>> DocumentVersion=["+nodeResult.getDocumentVersion().getName()+" (id="+nodeResult.getDocumentVersion().getId()+")]" +
						" -> Checking nodeResult for node ["+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) +"]"+
						" subProject=["+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getCode() + " "+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getName() + " ("+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getId()+")]"+
						" project=["+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getCode()+" "+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getName() + " ("+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getId() +")]"+
						" network=["+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getNetwork().getName()+ " ("+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getNetwork().getId() +")]");
				
						// The released instance is dereferenced on the next line, so getReleased
						// must find one for the active object list and the version's current
						// review cycle instance.
						ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getActiveObjectList().getId(),nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId());
						ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),nodeResult.getReviewCycleNode().getId());
											
						//get the relevant review cycle positions
						List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstanceRelease, nodeResult.getDocumentVersion());
				
						//check the signed position results of every position for the document version
					
						for (ReviewCyclePosition pos : positions) 
							{
							
								List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(pos.getRealm().getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), pos.getProjectParticipation().getId());
								boolean foundError = false;
								// No signed result at all counts as an error for this position.
								// Otherwise, each result without a signature is logged separately,
								// while the position is stored only once.
								if(results.size() == 0)
									{
									log.info("ERROR FOUND: found no results for position with id=["+ pos.getId() +  "]"+ 
											" participation=["+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"]"+
											" realm=[" + pos.getRealm().getCode() +" "+ pos.getRealm().getName()+ "]"+
											" -- the documentVersion is currently at node=["+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode().getName()) +"]"+
											" with node_instance_id=["+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() +"]");
									uniquePositions.put(pos.getId(), pos);
									foundError = true;
									}
									
								else
									{
									for (ReviewCyclePositionResult result : results) 
										{
										
										if (result.getSignature() == null)
												{	
												
										uniquePositions.put(pos.getId(), pos);
										log.info("ERROR FOUND: found result where signature is null resultId=["+ result.getId() + "]"+
                                                " participation=["+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + " ("+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+ " -> signed by "+ result.getProjectParticipant().getOrganisationPerson().getPerson().getCommonName()+")]" + 
                                                " realm=["+pos.getRealm().getCode()+" "+pos.getRealm().getName()+"] "+ 
                                                " -- the documentVersion is currently at node=["+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode().getName()) +"]"+
                                                " with node_instance_id=["+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() +"]");								
										foundError = true;
										}
										}
									}

								//remember the node result with errors
								if (foundError)
									{
									// This runs once per failing position. Repeated puts for the
									// same node result overwrite each other and do not raise the
									// total.
									nodeResultsWithErrors.put(nodeResult.getId(), nodeResult);
									}
								
								// A node result is also recorded here when its version is no
								// longer the document's last version, meaning a newer version was
								// uploaded after the faulty one.
								if (foundError
										&& !nodeResult.getDocumentVersion()
												.getDocument()
												.getLastDocumentVersion()
												.getId()
												.equals(
														nodeResult
																.getDocumentVersion()
																.getId())) {
									// the document version has been left by a new doc Version
									documentVersionFinishedNodeResults.put(
											nodeResult.getId(), nodeResult);

								}
								
									
							}
					
					}

		}
		// The summary lists each faulty position once, whatever the number of node results it
		// failed in.
		log.info(">>>>> End of check: Found "+uniquePositions.size()+" ReviewCyclePositions with Errors:");
		
		Collection<ReviewCyclePosition> positions = uniquePositions.values();
		for (ReviewCyclePosition position : positions) 
			{
			log.info(">>>> ReviewCyclePosition with id=["+position.getId()+"] has error: participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + " ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+ position.getRealm().getCode()+" "+position.getRealm().getName()+"]");
			}

		log.info(">>>>> There were "+documentVersionFinishedNodeResults.size()+" errors where DocumentVersions were finished and a new Version was uploaded:");
		
		Collection<ReviewCycleNodeResultImpl> results = documentVersionFinishedNodeResults.values();
		for (ReviewCycleNodeResultImpl res : results) 
			{
			log.info(">>>>> DocumentVersion "+res.getDocumentVersion().getName()+"with id=["+ res.getDocumentVersion().getId() +"] and nodeResultId=["+ res.getId() +"] at node=["+ TapestryI18nHelper.getLocalizedString(res.getReviewCycleNode().getName())+"] has been uploaded with a new version");
			}
		
		// This total counts distinct node results, not positions or individual errors.
		log.info(">>>>> ReviewCycleNodeResults with errors in total: "+ nodeResultsWithErrors.size());
		
	}

	@Override
	public void updateRepairFinishedNodeResultErrors(boolean verbose) {

		Calendar start = Calendar.getInstance();
		// set() leaves seconds and milliseconds at their values from the current time. The window
		// ends at the moment of the call.
		start.set(2008, Calendar.DECEMBER, 14, 21, 0);

		Calendar end = Calendar.getInstance();

		List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllFinishedWithinTime(start.getTime(),
				end.getTime());

		log.info("Found " + nodeResults.size() + " finished ReviewCycleNodeResults within specified time interval");

		List<Integer> uniquePositions = new ArrayList<Integer>();
		List<Integer> repairedDocumentVersions = new ArrayList<Integer>();

		for (ReviewCycleNodeResultImpl nodeResult : nodeResults) {

			for (Integer resultId : repairedDocumentVersions) {
				if (resultId.equals(nodeResult.getDocumentVersion().getId())) {
				}
			}

			// check for errors

			int dvStatus = nodeResult.getDocumentVersion().getStatus();

			if (dvStatus == 7
					|| dvStatus == 4
					|| dvStatus == 5) {
				continue;

			}

			nodeResult.getReviewCycleNodePositionResults().values();

			SubProject sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

			log.info(">>>>>> DocumentVersion=[" + nodeResult.getDocumentVersion().getName() + " (id="
					+ nodeResult.getDocumentVersion().getId() + ")] -> Checking nodeResult for node ["
					+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + "]" + " subProject=["
					+ sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=[" + sp.getProject().getCode() + " "
					+ sp.getProject().getName() + " (" + sp.getProject().getId() + ")] network=["
					+ sp.getProject().getNetwork().getName() + " (" + sp.getProject().getNetwork().getId() + ")]");

			// iterate all the positions and check if signature existed

			ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(),
					nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
							.getReviewCycleInstance().getId());

			// The node instance release is looked up by this result's node, inside the release of
			// the cycle instance the document version currently sits in.
			ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),
					nodeResult.getReviewCycleNode().getId());

			List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
					nodeInstanceRelease, nodeResult.getDocumentVersion());

			for (ReviewCyclePosition position : positions) {
				for (Integer pos : uniquePositions) {
					if (pos.equals(position.getId())) {
					}
				}
				uniquePositions.add(position.getId());
				List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm().getId(),
						nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), position
								.getProjectParticipation().getId());

				// A position is in error when it has no signed result at all, or when any of its
				// results has a null signature.
				boolean foundError = false;
				if (results.size() == 0) {
					log.info("ERROR FOUND: found no results for position with id=[" + position.getId() + "] participation=["
							+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation()
									.getName() + " ("
							+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson()
									.getCommonName() + "]" + " realm=[" + position.getRealm().getCode() + " "
							+ position.getRealm().getName() + "]" + " -- the documentVersion is currently at node=["
							+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode()
									.getName()) + "] with node_instance_id=["
							+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() + "]");
					foundError = true;
				} else {
					for (ReviewCyclePositionResult result : results) {
						if (result.getSignature() == null) {
							log
									.info("ERROR FOUND: found result where signature is null resultId=[" + result.getId()
											+ "] participation=["
											+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson()
													.getOrganisation().getName()
											+ " ("
											+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson()
													.getPerson().getCommonName() + " -> signed by "
											+ result.getProjectParticipant().getOrganisationPerson().getPerson().getCommonName()
											+ ")]" + " realm=[" + position.getRealm().getCode() + " "
											+ position.getRealm().getName() + "]" + "  -- the documentVersion is currently at node=["
											+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion()
													.getActualReviewCycleNode().getName()) + "] with node_instance_id=["
											+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() + "]");
							foundError = true;
						}
					}
				}
				if (!foundError) {
					continue;
				}

				// error found --- revert node and delete newer reviewTasks

				if (nodeResult.getDocumentVersion().getDocument().getLastDocumentVersion().getId().equals(
						nodeResult.getDocumentVersion().getId())) {
					// repair error

				} else {
					// Only the document's last version is repaired. When a newer version exists,
					// the position is logged and the next position is checked.
					log
							.info("FOUND FINISHED DOCUMENTVERSION: documentVersion was finished and a new version was uploaded!");
					continue;
				}

				log
						.info(">>>>>REPAIRING DOCUMENTVERSION[" + nodeResult.getDocumentVersion().getName() + " (id="
								+ nodeResult.getDocumentVersion().getId() + ")] -> Checking nodeResult for node ["
								+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + "]"
								+ " subProject=[" + sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=["
								+ sp.getProject().getCode() + " " + sp.getProject().getName() + " (" + sp.getProject().getId()
								+ ")] network=[" + sp.getProject().getNetwork().getName() + " ("
								+ sp.getProject().getNetwork().getId() + ")]");

				// skip the node instances up to and including the current one
				boolean pastActualNodeInstance = false;

				List<ReviewCycleNodeInstanceRelease> nodeInstancesRel = nodeInstanceRelease.getReviewCycleCellInstance()
						.getReviewCycleNodeInstancesSortedByPosition();

				// The loop skips node instances up to and including nodeInstanceRelease and
				// handles only the first one after it, because the break below ends the loop. With
				// instances at positions 1, 2 and 3 and the match at 2, only 3 is handled. When
				// the match is last, nothing is repaired.
				for (ReviewCycleNodeInstanceRelease nodeInstanceRel : nodeInstancesRel) {
					if (pastActualNodeInstance == false) {

						if (nodeInstanceRel.getId().equals(nodeInstanceRelease.getId())) {
							pastActualNodeInstance = true;
						}
						continue;
					}
					// check for errors in node

					DocumentVersion dv = nodeResult.getDocumentVersion();

					// remember this document version as repaired
					repairedDocumentVersions.add(dv.getId());

					List<ReviewCycleNode> nodes = dv.getActualReviewCycleNode().getReviewCycleCell()
							.getReviewCycleNodesSortedByPosition();
					// Walks the nodes of the actual node's cell in position order. Nodes without a
					// result for this version are skipped, and the first node where an error is
					// found ends the walk.
					for (ReviewCycleNode node : nodes) {
						ReviewCycleNodeResult _nodeResult = getReviewCycleNodeResult(node, dv);
						if (_nodeResult == null) {
							continue;
						}

						// check for errors

						int dv_Status = nodeResult.getDocumentVersion().getStatus();

						if (dv_Status == 7
								|| dv_Status == 4
								|| dvStatus == 5) {
							continue;

						}

						nodeResult.getReviewCycleNodePositionResults().values();

						SubProject _sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

						ReviewCycleInstanceRelease _instanceRelease = reviewCycleInstanceDAO.getReleased(_sp.getActiveObjectList()
								.getId(), nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
								.getReviewCycleCellInstance().getReviewCycleInstance().getId());

						ReviewCycleNodeInstanceRelease _nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
								_instanceRelease.getId(), nodeResult.getReviewCycleNode().getId());

						List<ReviewCyclePosition> _positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
								_nodeInstanceRelease, nodeResult.getDocumentVersion());

						boolean _foundError = false;
						for (ReviewCyclePosition _position : _positions) {
							for (Integer pos : uniquePositions) {
								if (pos.equals(position.getId())) {
								}
							}
							uniquePositions.add(_position.getId());
							List<ReviewCyclePositionResult> _results = reviewCyclePositionResultDAO.getAllSigned(_position.getRealm()
									.getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(),
									_position.getProjectParticipation().getId());

							if (_results.size() == 0) {
								_foundError = true;
							} else {
								for (ReviewCyclePositionResult result : _results) {
									if (result.getSignature() == null) {
										_foundError = true;
									}
								}
							}
						}

						if (_foundError == true) {

							// start resetting process; with verbose set, changes are only logged
							if (verbose == false) {
								dv.setActualReviewCycleNodeInstance(_nodeInstanceRelease.getReviewCycleNodeInstance());
							}
							log.info("found error in reviewCycleNode - first node with error is ["
									+ TapestryI18nHelper.getLocalizedString(_nodeInstanceRelease.getReviewCycleNodeInstance()
											.getReviewCycleNode().getName()) + "] with position=["
									+ _nodeInstanceRelease.getReviewCycleNodeInstance().getReviewCycleNode().getPosition()
									+ "]");

							// This log reads the actual node instance after the assignment above.
							// With verbose false it shows the new node; with verbose true it shows
							// the unchanged one.
							log.info(">>>>>> SETTING NEW ACTUALREVIEWCYCLENODE in documentVersoin=[" + dv.getName()
									+ "] with id=[" + dv.getId() + "]" + " at node=["
									+ TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNodeInstance()
											.getReviewCycleNode().getName()) + "]" + " with id=["
									+ dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getId() + "]");

							if (verbose == false) {
								// The returned instance is kept, so the cell result lookup below
								// works on it.
								dv = documentVersionDAO.update(dv);
							}
							// reset nodeInstanceCellResult to unfinished

							ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode()
									.getReviewCycleCell().getId(), dv.getId());

							// The cell result is looked up for the cell of the actual node after
							// the reset. Reopening it clears the finished flag and the result
							// option together. When there is no cell result, nothing is reopened.
							if (cellResult != null) {
								if (verbose == false) {
									cellResult.setFinished(false);
									cellResult.setReviewCycleResultOption(null);
									cellResult = reviewCycleCellResultDAO.update(cellResult);
								}
							}

							// delete review tasks of other nodes and select-cell-connection tasks

							try {
								// Review tasks are removed only when their node instance belongs
								// to a different node than nodeResult's node.
								// Select-cell-connection tasks are removed regardless of node, and
								// other task types are kept.
								List<DocumentVersionTask> dvTasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
								for (DocumentVersionTask dvt : dvTasks) {
									if (dvt instanceof ReviewTask) {
										ReviewCycleNodeInstance nodeInstance = getReviewCycleNodeInstance(((ReviewTask) dvt)
												.getReviewCycleNodeInstanceId());
										if (!nodeInstance.getReviewCycleNode().getId().equals(
												nodeResult.getReviewCycleNode().getId())) {
											log.info(">>>>> DELETING REVIEWTASK with id=[" + dvt.getId() + "] of documentVersion=["
													+ dv.getName() + "] docVerId=[" + dv.getId() + "]");
											if (verbose == false) {
												taskOperations.removeTask(dvt.getId());
											}
										}
									} else if (dvt instanceof SelectCellConnectionTask) {
										log.info(">>>>> DELETING SELECTCELLCONNECTIONTASK with id=[" + dvt.getId()
												+ "] of documentVersion=[" + dv.getName() + "] docVerId=[" + dv.getId() + "]");
										if (verbose == false) {
											taskOperations.removeTask(dvt.getId());
										}
									}
								}
							} catch (RuntimeException e) {
								log.info("Caught Exception while processing tasks: " + e.getMessage());

							}

							// explicit break
							break;
						}

					}
					// Leaves the loop after the first node instance past the matching one, whether
					// or not an error was found in it.
					break;
				}

			}

		}

		log.info(">-<-<-<>-<->><<><- The End -<-<<--<-<->><-<<-<");

	}

	@Override
	public boolean isDocumentVersionInconsistent(Integer documentVersionId) {

		DocumentVersion dv = getDocumentVersion(documentVersionId);

		List<ReviewCycleNode> allNodes = dv.getActualReviewCycleNode().getReviewCycleCell()
				.getReviewCycleNodesSortedByPosition();
		for (ReviewCycleNode node : allNodes) {
			ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(node, dv);
			if (nodeResult == null) {
				continue;
			}
			if (!nodeResult.isFinished()) {
				continue;
			}

			if (nodeResult.getDocumentDepartureDate() != null) {

				// set(year, month, day) keeps the current time of day, so both window edges shift
				// with the clock time of the call.
				Calendar start = Calendar.getInstance();
				start.set(2008, Calendar.DECEMBER, 15);
				Calendar end = Calendar.getInstance();
				end.set(2008, Calendar.DECEMBER, 17);

				// Both bounds are exclusive, so a departure date exactly at start or at end is not
				// counted.
				if (nodeResult.getDocumentDepartureDate().before(end.getTime())
						&& nodeResult.getDocumentDepartureDate().after(start.getTime())) {

					// check for errors

					int dvStatus = nodeResult.getDocumentVersion().getStatus();

					if (dvStatus == 7
							|| dvStatus == 4
							|| dvStatus == 5) {
						continue;

					}

					nodeResult.getReviewCycleNodePositionResults().values();

					SubProject sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

					// iterate all the positions and check if signature existed

					ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList()
							.getId(), nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
							.getReviewCycleCellInstance().getReviewCycleInstance().getId());

					ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease
							.getId(), nodeResult.getReviewCycleNode().getId());

					List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
							nodeInstanceRelease, nodeResult.getDocumentVersion());

					for (ReviewCyclePosition position : positions) {

						List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm()
								.getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), position
								.getProjectParticipation().getId());

						if (results.size() == 0) {
							return true;
						} else {
							for (ReviewCyclePositionResult result : results) {
								if (result.getSignature() == null) {
									return true;
								}
							}
						}

					}

				}

			}
		}
		return false;
	}

	@Override
	public int insertCreateMissingTasks(boolean checkAndRestore, int type) {
		int count = 0;
		int countProject = 0;
		int countSubProject = 0;
		log.info("--------------- starting global check for missing tasks "
				+ (checkAndRestore == true ? "in restore mode " : "") + "---------------");
		List<Project> projects = projectDAO.getAll(null, null, null, null);
		log.info("-- global check for missing tasks: found " + projects.size() + " projects to check.");

		for (Project project : projects) {
			if (project.getStatus() != Project.STATUS_ACTIVE) {
				// only projects with status 0 are checked
				continue;
			}
			countProject++;

			log.info("---- check for missing tasks for project: " + project.getCode() + " " + project.getName() +
					" network: " + project.getNetwork().getName());

			Collection<SubProject> subProjects = project.getSubProjects().values();

			log.info("---- global check for missing tasks in project #" + countProject + ": found " + subProjects.size()
					+ " subProjects to check.");

			for (SubProject subProject : subProjects) {
				if (subProject.isInvalidated()) {
					continue;
				}

				countSubProject++;
				log.info("-- global check for missing tasks for project/subproject #" + countProject + "/" + countSubProject);
				log.info("-- check for missing tasks for subProject: " + subProject.getCode() + " " + subProject.getName() +
						" project: " + project.getCode() + " " + project.getName() + " network: " + project.getNetwork().getName());
				count += insertCreateMissingTasksOfSubProject(subProject, checkAndRestore, type);

				// count is a running total over all subprojects and projects, so these logs report
				// cumulative numbers. With 2 tasks restored in the first subproject and 3 in the
				// second, the second log says 5.
				log.info("-- " + count + " missing tasks restored for subProject: " + subProject.getCode() + " " + subProject.getName() +
						" project: " + project.getCode() + " " + project.getName() + " network: " + project.getNetwork().getName());
			}
			log.info("---- " + count + " missing tasks restored for project: " + project.getCode() + " " + project.getName() +
					" network: " + project.getNetwork().getName());
		}
		log.info("--------- a total of " + count + " missing tasks have been restored.");

		log.info("--------------- finishing global check for missing tasks ---------------");
		return count;
	}

	@Override
	public int insertCreateMissingTasksOfSubProject(SubProject subProject, boolean checkAndRestore, int type) {
		int count = 0;
		// types 0, 1 and 2 check review and select-cell tasks
		if (type == 0 || type == 1
				|| type == 2) {
			ReleasedObjectList objectListRel = null;
			ReleasedDocumentList documentListRel = null;
			objectListRel = subProject.getActiveObjectList();

			// Returning here also skips the planner-entry check below, so type 0 yields 0 for a
			// subproject without an active object list.
			if (objectListRel == null) {
				return 0;
			}

			ReviewCycleStatusSearch search = new ReviewCycleStatusSearch("temp");

			List<DocumentVersion> documentVersions = getDocumentHighestVersions(objectListRel.getSubProject().getId(), search);

			log.info("starting check for missing reviewTasks and selectCellTasks in "
					+ (checkAndRestore == true ? "validate and restore mode" : "validate only mode") + " for project/subProject "
					+ subProject.getProject().getCode() + " " + subProject.getProject().getName() + "/" + subProject.getCode()
					+ " " + subProject.getName());

			for (DocumentVersion documentVersion : documentVersions) {

				documentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance();

				ReviewCycleNodeInstance actualNodeInstance = documentVersion.getActualReviewCycleNodeInstance();

				// Only the node result of the node the version currently sits in is checked.
				// Versions without one add nothing to the count.
				ReviewCycleNodeResult reviewCycleNodeResult = reviewCycleNodeResultDAO.get(actualNodeInstance
						.getReviewCycleNode(), documentVersion);

				if (reviewCycleNodeResult != null) {
					count += insertCreateMissingTasks(reviewCycleNodeResult.getId(), checkAndRestore, type);
				}

			}
		}
		// types 0 and 3 check planner entry tasks
		if (type == 0 || type == 3) {
			log.info("starting check for missing plannerEntryTasks in "
					+ (checkAndRestore == true ? "validate and restore mode" : "validate only mode") + " for project/subProject "
					+ subProject.getProject().getCode() + " " + subProject.getProject().getName() + "/" + subProject.getCode()
					+ " " + subProject.getName());
			count += taskOperations.checkAndRestorePlannerEntryTasks(subProject, checkAndRestore);
		}
		return count;
	}

	/**
	 * Checks if obsolete tasks have to be removed, and generates
	 * new (missing) tasks for the node-result
	 * type 0 = all tasks, 1 = review tasks, 2 = attached review tasks, 3 = select cell task
	 * @return number of generated tasks
	 */
	@Override
	public int insertCreateMissingTasks(Integer nodeResultId, boolean checkAndRestore, int type) {
		int count = 0;
		int generatedReviewTasks = 0;
		int generatedAttachedReviewTasks = 0;
		int generatedSelectCellTasks = 0;
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
		DocumentVersion documentVersion = nodeResult.getDocumentVersion();
		SubProject sp = documentVersion.getDocument().getDocumentList().getSubProject();
		// The release is looked up for the subproject's active object list and the review cycle
		// instance of the version's current node instance.
		ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(),
				documentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease nodeInstanceRelease= reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),
				nodeResult.getReviewCycleNode().getId());

		// Types 0, 1 and 2 handle review tasks; any type other than 0 to 3 generates nothing and
		// returns 0.
		if(type == 0 || type == 1 || type == 2){
			log.info("checking for obsolete reviewTasks and trying to generate missing tasks for documentVersion=[" +
					documentVersion.getName()
					+ "] docVerId=[" + documentVersion.getId() + "]");
			if(!documentVersion.getActualReviewCycleNode().isEndNode()){
				// Obsolete tasks are checked even for a released version; only generation is
				// skipped then.
				taskOperations.checkForObsoleteReviewTasks(documentVersion, nodeInstanceRelease, nodeResultId, checkAndRestore);
				if(!documentVersion.isReleased()){
					if(type == 0 || type == 1)
						generatedReviewTasks = taskOperations.generateReviewTasks(documentVersion, nodeInstanceRelease, nodeResultId, true, checkAndRestore);
					if(type == 0 || type == 2)
						generatedAttachedReviewTasks = taskOperations.generateAttachedReviewTasks(documentVersion, nodeInstanceRelease, null, nodeResultId, true, checkAndRestore);
				}
				else
					log.info("skipping generating reviewTasks because documentVersion is already released.");
			}
			else
				log.info("skipping generating reviewTasks because actualReviewCycleNode is endNode.");
		}

		if(type == 0 || type == 3){
			// Without a previous node or its node result, evaluateCellConnections stays false.
			ReviewCycleNode prevNode = documentVersion.getActualReviewCycleNode().getReviewCycleCell().getPreviousNode(nodeResult.getReviewCycleNode());
			ReviewCycleNodeResult prevNodeResult = null;
			boolean evaluateCellConnections = false;
			if(prevNode != null){
				prevNodeResult = reviewCycleNodeResultDAO.get(prevNode, documentVersion);
				if(prevNodeResult!=null)
					evaluateCellConnections = prevNodeResult.getReviewCycleResultOption().isEvaluateCellConnections();
			}
			boolean nodeResultIsFinishedandNotInvalidated = nodeResult.isFinished() && !documentVersion.isInvalidated() && !documentVersion.isReleasedNegative();
			boolean isEndCell = nodeResult.getReviewCycleNode().getReviewCycleCell().isEndCell();
			// Skips when released, when the current node is not an end node, when the node result
			// is finished and the version is neither invalidated nor released negative, when
			// invalidatedAll or deleted, or when the node's cell is an end cell and cell
			// connections are not evaluated and the version is neither invalidated nor released
			// negative.
			if (!documentVersion.isReleased()
					&& (!documentVersion.getActualReviewCycleNode().isEndNode()
							|| nodeResultIsFinishedandNotInvalidated
							|| documentVersion.isInvalidatedAll()
							|| documentVersion.isDeleted()
							|| isEndCell
									&& (!isEndCell
											|| !evaluateCellConnections
													&& (evaluateCellConnections
															|| !documentVersion.isInvalidated()
																	&& !documentVersion.isReleasedNegative())))){
				log.info("skipping generating selectCellTask because documentVersion is already released or invalidatedAll or actual node is not endNode or is endNode/endCell not fullfilling required conditions");
			}
			else{
				// At most one select cell task is counted per call.
				boolean generated = taskOperations.generateSelectCellTask(sp.getActiveObjectList(), documentVersion, nodeInstanceRelease,
						true, evaluateCellConnections,
						checkAndRestore);
				if(generated)
					generatedSelectCellTasks++;
			}
		}
		count = generatedReviewTasks + generatedAttachedReviewTasks + generatedSelectCellTasks;
		return count;
	}

	/**
	 * looks for and deletes duplicated node_results of the specified node
	 */
	@SuppressWarnings("unused")
	private void deletePossiblePreviouslyCreatedNextNodeResults(
			DocumentVersion documentVersion, ReviewCycleNode actualReviewCycleNode) {
		// Every node result returned for the node is deleted, without keeping one, and the
		// document version is not moved back.
		List <ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(actualReviewCycleNode, documentVersion);
		if(nodeResults == null || nodeResults.isEmpty())
			return;
		// The subproject is only used for the log message.
		SubProject sp = documentVersion.getDocument().getObjectPlanner().getObject().getObjectList().getSubProject();
		for(ReviewCycleNodeResult nodeResult : nodeResults){
			log.warn("Found a duplicated nodeResult! id=[" + nodeResult.getId() + "] documentVersion=[" + documentVersion.getName() + "] docVerId=["+ documentVersion.getId()
					+ "] actualReviewCycleNodeId=[" + actualReviewCycleNode.getId()
					+ "] subProject=[" + sp.getId()
					+ "] project=[" + sp.getProject().getId()
					+ "] network=[" + sp.getProject().getNetwork().getId() + "]");
			deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
		}
	}

	@Override
	public void deleteReviewCycleNodeResultWithSubElementsId(Integer nodeResultId) {
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
		// Deleting by id always moves the document version back to the earlier node.
		deleteReviewCycleNodeResultWithSubElements(nodeResult, true);
	}

	@Override
	public void deleteReviewCycleNodeResultWithSubElements(ReviewCycleNodeResult nodeResult, boolean moveNodeBack){
		Collection<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(nodeResult.getDocumentVersion());
		ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = null;
		ReviewCycleNodeInstanceImpl nodeInstanceImpl = null;
		// -1 is only a start value; both branches below overwrite it.
		int reviewCycleNodeInstanceId = - 1;
		reviewCycleNodeInstanceRel = getReviewCycleNodeInstanceRelease(nodeResult.getReviewCycleNode(), nodeResult.getDocumentVersion().getDocument());
		// Without a released node instance the unreleased one of the object planner's review cycle
		// instance supplies the id.
		if(reviewCycleNodeInstanceRel==null){
			nodeInstanceImpl = reviewCycleNodeInstanceDAO.getUnreleased(nodeResult.getDocumentVersion().getDocument().getObjectPlanner().getReviewCycleInstance(), nodeResult.getReviewCycleNode());
			reviewCycleNodeInstanceId = nodeInstanceImpl.getId();
		}
		else
			reviewCycleNodeInstanceId = reviewCycleNodeInstanceRel.getReviewCycleNodeInstance().getId();

		for(DocumentVersionTaskBase task : tasks){
			// Review and attached review tasks are removed only for this node instance; every
			// select cell connection task of the version is removed.
			if (		(task instanceof ReviewableTask && ((ReviewableTask)task).getReviewCycleNodeInstanceId().equals(reviewCycleNodeInstanceId)) // Review and AttachedReviewTask
					|| 	(task instanceof SelectCellConnectionTask)
					) {
				log.warn("Deleting taskId " + task.getId());
				taskOperations.removeTask(task.getId());
			}
		}

		// prepare positionResult-lists for deletion
		HashMap<Integer, ReviewCyclePositionResult> deleteFirstList = new HashMap<Integer, ReviewCyclePositionResult>();
		HashMap<Integer, ReviewCyclePositionResult> deleteSecondList = new HashMap<Integer, ReviewCyclePositionResult>();
		// A copy of the map's values is iterated, so the loop works on the results present at this
		// point.
		List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(nodeResult.getReviewCycleNodePositionResults().values());
		for(ReviewCyclePositionResult posRes : positionResults){
			deleteSecondList.put(posRes.getId(), posRes);

			List<ReviewCyclePositionResult> commentingResults =  reviewCyclePositionResultDAO.getAllCommentingForResult(posRes.getId());
			for(ReviewCyclePositionResult commRes : commentingResults){
				deleteFirstList.put(commRes.getId(), commRes);
			}

		}
		// this is for commentResults which are referencing NOT-SIGNED (refersPositionResultId=null)
		List<ReviewCyclePositionResult> commentingResults =  reviewCyclePositionResultDAO.getAllCommentResultsOfNodeResult(nodeResult.getId());
		// Unsigned empty commenting results are matched by document version and node, not by node
		// result.
		commentingResults.addAll(reviewCyclePositionResultDAO.getAllCommentingUnsignedEmpty(nodeResult.getDocumentVersion().getId(), nodeResult.getReviewCycleNode().getId()));
		for(ReviewCyclePositionResult commRes : commentingResults){
			deleteFirstList.put(commRes.getId(), commRes);
		}

		// deleting commenting reviewCyclePositionResults, without checking if nodeResult is finished
		log.warn("Deleting " + deleteFirstList.size() + " positionResults which are referencing (commenting) other positionResults");
		// Commenting results go first because they reference results in deleteSecondList; the maps
		// are keyed by id, so a result found by more than one query is deleted only once.
		Collection<ReviewCyclePositionResult> deleteFirsts = deleteFirstList.values();
		for(ReviewCyclePositionResult posRes : deleteFirsts){
			deleteReviewCyclePositionResultsWithSubElementsId(posRes.getId(), false, true);
		}

		// deleting positionResults with checking if nodeResult is finished
		log.warn("Deleting " + deleteSecondList.size() + " positionResults");
		Collection<ReviewCyclePositionResult> deleteSeconds = deleteSecondList.values();
		for(ReviewCyclePositionResult posRes : deleteSeconds){
			deleteReviewCyclePositionResultsWithSubElementsId(posRes.getId(), true, false);
		}

		DocumentVersion docVersion = nodeResult.getDocumentVersion();
		ReviewCycleNodeInstanceImpl actualReviewCycleNodeInstance = docVersion.getActualReviewCycleNodeInstance();
		ReviewCycleInstance reviewCycleInstance = actualReviewCycleNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance();
		ReviewCycleNodeInstanceImpl reviewCycleNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, nodeResult.getReviewCycleNode());

		List<AttachedReviewCyclePositionImpl> attachedPositions = getAttachedPositions(reviewCycleNodeInstance, docVersion);
		for (AttachedReviewCyclePositionImpl attachedReviewCyclePosition : attachedPositions) {
			log.warn("Deleting attachedReviewCyclePosition with id=[" + attachedReviewCyclePosition.getId() + "]");
			reviewCyclePositionDAO.delete(attachedReviewCyclePosition);
		}

		log.warn("Deleting nodeResult with id=["+nodeResult.getId()+"]");
		reviewCycleNodeResultDAO.delete(nodeResult);

		// Moving back only applies when the deleted result belongs to the node the document
		// version currently sits on.
		if(moveNodeBack && actualReviewCycleNodeInstance.getReviewCycleNode().getId().equals(nodeResult.getReviewCycleNode().getId())) {
			ReviewCycleNodeInstanceImpl newActualReviewCycleNodeInstance = null;
			Integer actualPosition = actualReviewCycleNodeInstance.getReviewCycleNode().getPosition();
			ReviewCycleNodeResult newNodeResult = null;
			boolean newActualNodeIsFinished = false;
			boolean newActualNodeHasNoPositions = false;
			// At position 1 there is no earlier node, so newNodeResult stays null and the version
			// is not moved.
			if (actualPosition > 1 ) {
				ReviewCycleNode newActualReviewCycleNode  = null;
				List<ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(nodeResult.getReviewCycleNode(), docVersion);
				// The document only moves back when no node result for this node remains after the
				// deletion.
				if (nodeResults == null || nodeResults.isEmpty()) {
					// Steps back one position per pass, e.g. from position 4 it tries 3, 2 and
					// then 1, and stops after position 1 at the latest.
					do { //search for node-instance for position-1 repeatedly until position = 1 or success
						--actualPosition;
						newActualNodeIsFinished = false;
						newActualReviewCycleNode = actualReviewCycleNodeInstance.getReviewCycleNode().getReviewCycleCell().getReviewCycleNodeByPosition(actualPosition);
						newActualReviewCycleNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, newActualReviewCycleNode);
						if (newActualReviewCycleNodeInstance != null) {
							newNodeResult = reviewCycleNodeResultDAO.get(newActualReviewCycleNode, docVersion);
							ReviewCycleNodeInstanceRelease newActualReviewCycleNodeInstanceRel =
								reviewCycleNodeInstanceDAO.getLatestReleased(newActualReviewCycleNodeInstance.getId());
							List<ReviewCyclePosition> positions =
								reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(newActualReviewCycleNodeInstanceRel, docVersion);
							// A node whose release has no relevant positions is passed over, and a
							// node result left on it is deleted so it cannot be picked up later.
							if (positions != null && !positions.isEmpty()){ // node with positions is found
								if (newNodeResult != null) { // nodeResult already present
									newActualNodeIsFinished =
										isNodeFinishedConsideringNodeResult(newActualReviewCycleNodeInstance, newNodeResult, docVersion);
									break;
								} else { // create nodeResult
									SubProject subProject = docVersion.getDocument().getDocumentList().getSubProject();
									ReleasedObjectList objectList = subProject.getActiveObjectList();
									log.info("Generating new missing nodeResult to newActualReviewCycleNodeInstanceId=[" + newActualReviewCycleNodeInstance.getId() + "]");
									newNodeResult =
										moveDocumentVersionToNode(
											actualReviewCycleNodeInstance,
											newActualReviewCycleNodeInstanceRel,
											objectList,
											(ReviewCycleNodeResultImpl)nodeResult,
											docVersion);
								}
							} else { // node does not have positions, delete nodeResult which was probably created before
								if (newNodeResult != null) {
									log.warn("Deleting empty (no positions) nodeResult with id=["+newNodeResult.getId()+"]");
									reviewCycleNodeResultDAO.delete(newNodeResult);
									newNodeResult = null;
								}
							}
						} //else node-instance not found, continue searching
						// actualPosition > 1 is used as repeating loop condition in order to prevent an infinite loop
					} while (actualPosition > 1);
				} else { // no deletion necessary, prepare actual position, node-instance and newNodeResult
					newActualReviewCycleNode =
						reviewCycleNodeResultDAO.get(nodeResult.getReviewCycleNode(), docVersion).getReviewCycleNode();
					newActualReviewCycleNodeInstance =
						reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, newActualReviewCycleNode);
				}
			}
			if (newActualReviewCycleNodeInstance != null && newNodeResult != null) {
				log.warn("Setting documentVersions active node to the node prior the deleted one. New newActualReviewCycleNodeInstanceId=[" + newActualReviewCycleNodeInstance.getId()+"]");
				docVersion.setActualReviewCycleNodeInstance(newActualReviewCycleNodeInstance);
				Integer newActualDocumentVersionStatus  = newNodeResult.getReviewCycleResultOption()!=null? newNodeResult.getReviewCycleResultOption().getDocumentVersionStatus() : null;
				// Status 1 is used when the result has no result option or its node is not
				// finished; otherwise the option's status is taken.
				if(newActualDocumentVersionStatus == null || !newActualNodeIsFinished) { //Status of Null(CellResultOption) or not-finished positions
					docVersion.setStatus(DocumentVersion.INREVIEW);
				} else  {
					docVersion.setStatus(newActualDocumentVersionStatus);
				}
				// The instance returned by update is the one attached to the node result and cell
				// result below.
				docVersion = documentVersionDAO.update(docVersion);
				// The earlier node is reopened: finished flag, result option, departure date and
				// departure object list are cleared so it can be worked on again.
				if(!newActualNodeIsFinished){
					((ReviewCycleNodeResultImpl)newNodeResult).setDocumentVersion(docVersion);
					((ReviewCycleNodeResultImpl)newNodeResult).setFinished(false);
					((ReviewCycleNodeResultImpl)newNodeResult).setReviewCycleResultOption(null);
					((ReviewCycleNodeResultImpl)newNodeResult).setDocumentDepartureDate(null);
					((ReviewCycleNodeResultImpl)newNodeResult).setActiveObjectListOfDocumentDeparture(null);
					reviewCycleNodeResultDAO.update(newNodeResult);

					// The cell result is looked up by the cell of the deleted node and this
					// version.
					ReviewCycleCellResult newCellResult = reviewCycleCellResultDAO.get(nodeResult.getReviewCycleNode().getReviewCycleCell().getId(), docVersion.getId());

					((ReviewCycleCellResultImpl)newCellResult).setDocumentVersion(docVersion);
					((ReviewCycleCellResultImpl)newCellResult).setFinished(false);
					((ReviewCycleCellResultImpl)newCellResult).setReviewCycleResultOption(newNodeResult.getReviewCycleResultOption());
					reviewCycleCellResultDAO.update(newCellResult);

					// Regenerates all task types for the reopened node, with checkAndRestore set.
					insertCreateMissingTasks(newNodeResult.getId(), true, 0);
				}
			}
		}
	}

	private void deleteReviewCyclePositionResultsWithSubElements(ReviewCyclePositionResult posRes){
		// Empty string is logged when the position result has no node result.
		String nrId = "";
		if(posRes.getReviewCycleNodeResult()!=null)
			nrId = posRes.getReviewCycleNodeResult().getId().toString();
		log.warn("Deleting a ReviewCyclePositionResult id=[" + posRes.getId() + "] nodeResultId=[" + nrId + "]");
		Collection<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(posRes.getDocumentVersion());
		for(DocumentVersionTaskBase task : tasks){
			// Only done tasks holding this position result are removed.
			if(		(task instanceof ReviewTaskDone && ((ReviewTaskDone)task).getReviewCyclePositionResults().containsKey(posRes.getId()))	||	// reviewTasks
					(task instanceof AttachedReviewTaskDone && ((AttachedReviewTaskDone)task).getReviewCyclePositionResults().containsKey(posRes.getId()))	//    attRevTasks
					)
				taskOperations.removeTask(task.getId());
		}

		Collection<Attachment> attachments = posRes.getAttachments().values();
		// Attachments are deleted before the position result that holds them.
		for(Attachment att : attachments){
			log.warn("Deleting attachment with id=[" + att.getId() + "] from positionResult with id=[" + posRes.getId() +"]");
			attachmentOperations.deleteAttachment(att.getId());
		}

		// The signature reference is read before the position result is deleted so it can still be
		// removed afterwards.
		CDESSignature posResSignature = posRes.getSignature();
		reviewCyclePositionResultDAO.delete(posRes);

		// the signature is deleted separately after its positionResult
		if(posResSignature != null)
			signatureDAO.delete(posResSignature);
	}

  @Override
  public void deleteReviewCyclePositionResultsWithSubElementsId(Integer posResId,
      boolean checkNodeIsFinished, boolean isCommentReference) {
    at.cdes.bo.data.cycle.ReviewCyclePositionResult posRes =
        reviewCyclePositionResultDAO.get(posResId);
    if (posRes == null)
      return;
    log.warn("Deleting posRes with id=[" + posResId + "]");
    DocumentVersion docVersion = posRes.getDocumentVersion();
    boolean isLastDocVersion = docVersion.isLastDocumentVersion();
    // The status is read before any change, because the version is reset to 1 further down. The
    // version part rewrite below only runs when the version was at status 2 before the deletion.
    int oldStatus = docVersion.getStatus();
    SubProject sp = docVersion.getDocument().getDocumentList().getSubProject();
    Project project = sp.getProject();

    Integer posResStatus = null;
    ReviewCycleCellResult cellResult = null;
    ReviewCycleResultOption posResResultOption = null;
    ReviewCycleNodeResult nodeResult = posRes.getReviewCycleNodeResult();
    ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = null;
    // Comment references skip all cycle and release lookups. For them the position result is only
    // deleted, detached from its node result, and the node result is saved.
    if (!isCommentReference) {
      cellResult = posRes.getReviewCycleNodeResult().getReviewCycleCellResult();
      ReviewCycleNode reviewCycleNode = posRes.getReviewCycleNode();
      posResResultOption = posRes.getReviewCycleResultOption();
      posResStatus =
          posResResultOption != null ? posResResultOption.getDocumentVersionStatus() : null;
      ReviewCycleInstanceRelease reviewCycleInstanceRelease =
          reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), docVersion
              .getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
              .getReviewCycleInstance().getId());
      reviewCycleNodeInstanceRel =
          reviewCycleNodeInstanceDAO.getReleased(reviewCycleInstanceRelease.getId(),
              reviewCycleNode.getId());
      reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(reviewCycleNodeInstanceRel,
          docVersion);
    }
    // Sub elements are deleted before the position result is removed from its node result. The
    // node result stays null-checked because a position result may have none.
    deleteReviewCyclePositionResultsWithSubElements(posRes);
    if (nodeResult != null)
      nodeResult.getReviewCycleNodePositionResults().remove(posRes);
    if (isCommentReference) {
      if (nodeResult != null)
        reviewCycleNodeResultDAO.update(nodeResult);
      return;
    }
    // Reopening rule: if the deleted result carried a document version status of 4, 5 or 7 and
    // this is the last document version, the node and cell results are reopened and the version
    // goes back to status 1. This branch runs whether or not checkNodeIsFinished is set.
    if (isLastDocVersion
        && posResStatus != null
        && (posResStatus.intValue() == DocumentVersion.INVALIDATEDVERSION
            || posResStatus.intValue() == DocumentVersion.INVALIDATEDALL || posResStatus
            .intValue() == DocumentVersion.DELETED)) {
      // Status 7 also sets versionSet on the document, and on its released copy in the sub
      // project's active document list when one exists. This only happens while the document has a
      // last document version.
      if (posResStatus.intValue() == DocumentVersion.DELETED
          && docVersion.getDocument().getLastDocumentVersion() != null) {
        Document doc = docVersion.getDocument();
        doc.setVersionSet(true);
        documentDAO.update((DocumentImpl) doc);
        ReleasedDocument docRel = null;
        docRel =
            documentDAO.getReleased(doc.getId(), sp.getActiveDocumentList() != null ? sp
                .getActiveDocumentList().getId() : null);
        if (docRel != null) {
          docRel.setVersionSet(true);
          documentDAO.update(docRel);
        }
      }
      ((ReviewCycleNodeResultImpl) nodeResult).setFinished(false);
      ((ReviewCycleNodeResultImpl) nodeResult).setReviewCycleResultOption(null);
      ((ReviewCycleNodeResultImpl) nodeResult).setDocumentDepartureDate(null);
      ((ReviewCycleNodeResultImpl) nodeResult).setActiveObjectListOfDocumentDeparture(null);
      reviewCycleNodeResultDAO.update(nodeResult);
      cellResult.setFinished(false);
      // The node result's option was just cleared, so this always copies null into the cell
      // result.
      cellResult.setReviewCycleResultOption(nodeResult.getReviewCycleResultOption());
      reviewCycleCellResultDAO.update(cellResult);
      docVersion.setStatus(DocumentVersion.INREVIEW);
      docVersion = documentVersionDAO.update(docVersion);
      return;
    }
    // Only when the caller asks for it is the node checked again without the deleted result. A
    // node that is still finished is left untouched.
    if (checkNodeIsFinished) {
      boolean nodeIsFinished =
          isNodeFinishedConsideringNodeResult(reviewCycleNodeInstanceRel, nodeResult, docVersion);
      if (!nodeIsFinished) {
        ((ReviewCycleNodeResultImpl) nodeResult).setFinished(false);
        ((ReviewCycleNodeResultImpl) nodeResult).setReviewCycleResultOption(null);
        ((ReviewCycleNodeResultImpl) nodeResult).setDocumentDepartureDate(null);
        ((ReviewCycleNodeResultImpl) nodeResult).setActiveObjectListOfDocumentDeparture(null);
        reviewCycleNodeResultDAO.update(nodeResult);
        cellResult.setFinished(false);
        cellResult.setReviewCycleResultOption(nodeResult.getReviewCycleResultOption());
        reviewCycleCellResultDAO.update(cellResult);
        if (oldStatus == 2) {
          String cellConnectionPartARule = null;
          String cellConnectionPartBRule = null;
          java.util.Collection<ReviewCycleCellConnection> incommingCellConnections =
              reviewCycleNodeInstanceRel.getReviewCycleCellInstance().getReviewCycleCell()
                  .getIncommingConnections().values();
          ReviewCycleCellConnection defaultCellConnection = null;
          // Only the first default incoming connection counts. If there is none, both rules stay
          // null and no version part is rewritten. A null rule on the default connection becomes
          // an empty string, so that part is set to empty.
          for (ReviewCycleCellConnection incommingCellConnection : incommingCellConnections) {
            if (incommingCellConnection.isDefaultConnection()) {
              defaultCellConnection = incommingCellConnection;
              cellConnectionPartARule =
                  defaultCellConnection.getPartARule() != null ? incommingCellConnection
                      .getPartARule() : "";
              cellConnectionPartBRule =
                  defaultCellConnection.getPartBRule() != null ? incommingCellConnection
                      .getPartBRule() : "";
              break;
            }
          }
          boolean versionPartChanged = false;
          // A version part is reset only when the deleted result's option asked for a change of
          // that part, meaning its cellChange value is non-empty.
          if (cellConnectionPartARule != null && posResResultOption.getCellChangePartA() != null
              && posResResultOption.getCellChangePartA().length() > 0) {
            docVersion.setVersionPartA(cellConnectionPartARule);
            versionPartChanged = true;
          }
          if (cellConnectionPartBRule != null && posResResultOption.getCellChangePartB() != null
              && posResResultOption.getCellChangePartB().length() > 0) {
            docVersion.setVersionPartB(cellConnectionPartBRule);
            versionPartChanged = true;
          }
          // The name is recalculated from the default connection only if a part changed. On
          // NumberCalculatorException the old name is kept and only a warning is logged.
          if (versionPartChanged) {
            ObjectPlannerImpl objectPlanner =
                (ObjectPlannerImpl) docVersion.getDocument().getObjectPlanner();
            try {
              docVersion.setName(ognlNumberCalculator.getNumber(defaultCellConnection, cellResult,
                  project));
            } catch (NumberCalculatorException e) {
              log.warn("Error when recalculating docVersionName with id=["
                  + docVersion.getId() + "]");
            }
          }
        }
        docVersion.setStatus(DocumentVersion.INREVIEW);
        docVersion = documentVersionDAO.update(docVersion);
        insertCreateMissingTasks(nodeResult.getId(), true, 0);
      }
    }
    return;
  }

  @Override
  public void updateMoveBackToActualNodeIfError(boolean verbose) {
    // get All reviewcyclePositionResults in the given time period
    Calendar start = Calendar.getInstance();
    // Seconds and milliseconds keep the values of the current time. The window ends now.
    start.set(2008, Calendar.DECEMBER, 14, 21, 00); // 2008-12-14
    Calendar end = Calendar.getInstance();
    List<ReviewCyclePositionResultImpl> positionResults =
        reviewCyclePositionResultDAO.getAllSignedWithinTime(start.getTime(), end.getTime());
    // Both maps are keyed by document version id. A version with many faulty position results is
    // therefore repaired once, and only its first special error is kept.
    HashMap<Integer, DocumentVersion> docVersionsWithError =
        new HashMap<Integer, DocumentVersion>();
    HashMap<Integer, Triple<DocumentVersion, ReviewCycleNodeResult, String>> docVersionsWithSpecialError =
        new HashMap<Integer, Triple<DocumentVersion, ReviewCycleNodeResult, String>>();
    for (ReviewCyclePositionResultImpl res : positionResults) {
      // 0 skip document versions already found with an error
      if (docVersionsWithError.containsKey(res.getDocumentVersion().getId()))
        continue;
      int dv_Status = res.getDocumentVersion().getStatus();
      boolean hasInvalidStatus = false;
      // Versions in status 7, 4 or 5 are never recorded as errors. A missing or unsigned position
      // still stops the search for them.
      if (dv_Status == 7
          || dv_Status == 4
          || dv_Status == 5) {
        hasInvalidStatus = true;
      }
      // var: indicates if any error was found for this posResult and so we
      // can skip this document version
      boolean foundError = false;
      // 1 check if posRes was signed for another node of the cell at which
      // the document version is located _now_
      if (!res.getReviewCycleNode().getId().equals(
          res.getDocumentVersion().getActualReviewCycleNode().getId())) {
        if (res
            .getReviewCycleNode()
            .getReviewCycleCell()
            .getId()
            .equals(
                res.getDocumentVersion().getActualReviewCycleNode().getReviewCycleCell().getId())) {
          // ...yes, we have a mismatch
          // 2 go through the node instances of the document version's current cell
          Collection<ReviewCycleNodeInstance> nodeInstances =
              res.getDocumentVersion().getActualReviewCycleNodeInstance()
                  .getReviewCycleCellInstance().getReviewCycleNodeInstances().values();
          ObjectList activeObjectList =
              res.getActiveObjectList().getSubProject().getActiveObjectList();
          for (ReviewCycleNodeInstance nodeInstance : nodeInstances) {
            ReviewCycleInstanceRelease cycleInstRel =
                reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), nodeInstance
                    .getReviewCycleCellInstance().getReviewCycleInstance().getId());
            ReviewCycleNodeInstanceRelease nodeInstRel =
                reviewCycleNodeInstanceDAO.getReleased(cycleInstRel.getId(), nodeInstance
                    .getReviewCycleNode().getId());
            // 3 if the nodes match we check our error condition
            if (nodeInstance.getReviewCycleNode().getId().equals(res.getReviewCycleNode().getId())) {
              Collection<ReviewCyclePositionRelease> positions = nodeInstRel.getReviewCyclePositions().values();
              res.getReviewCycleNodeResult().getReviewCycleNodePositionResults().values();
              for (ReviewCyclePositionRelease pos : positions) {
                ReviewCyclePositionResult posRes =
                    reviewCyclePositionResultDAO.get(pos.getRealm(), res
                        .getReviewCycleNodeResult(), pos.getProjectParticipation());
                if (posRes == null) {
                  if (!hasInvalidStatus)
                    docVersionsWithError.put(res.getDocumentVersion().getId(), res
                        .getDocumentVersion());
                  foundError = true;
                  break;
                }
                if (posRes.getSignature() == null) {
                  if (!hasInvalidStatus)
                    docVersionsWithError.put(posRes.getDocumentVersion().getId(), posRes
                        .getDocumentVersion());
                  foundError = true;
                  break;
                }
              }
              if (foundError)
                break;
            }
          } // end-for:all-nodeInstances

          // CHECK IF NODE "REGULARLY" FINISHED (check if
          // reviewcycleresultOption/departureDate etc is set up)
          // missing properties are collected as a special error
          if (!foundError) {
            String errorString = "";

            if (res.getReviewCycleNodeResult().getReviewCycleResultOption() == null)
              errorString += "ReviewCycleResultOption was null; ";
            if (res.getReviewCycleNodeResult().isFinished() == false)
              errorString += "ReviewCycleNodeResult.isFinished() is false; ";
            if (res.getReviewCycleNodeResult().getDocumentDepartureDate() == null)
              errorString += "ReviewCycleNodeResult.documentDepatureDate is null;";

            if (!errorString.equals("")
                && !docVersionsWithSpecialError.containsKey(res.getDocumentVersion().getId())) {
              Triple<DocumentVersion, ReviewCycleNodeResult, String> pair =
                  new Triple<DocumentVersion, ReviewCycleNodeResult, String>(res
                      .getDocumentVersion(), res.getReviewCycleNodeResult(), errorString);
              docVersionsWithSpecialError.put(res.getDocumentVersion().getId(), pair);
            }
          }

        } // end-if:cells@position&posres match (both on same cell) => mismatch
        // occured
      } // end-if node posresults don't match document version position's node
      // id
    } // end-for:all-posResults
    log.info(">>>>> >>>>> >>>>> found " + docVersionsWithError.size()
        + " docVersions with Errors:");
    Collection<DocumentVersion> docVersions = docVersionsWithError.values();
    // Regular errors are repaired first, then special errors. verbose is passed through to both
    // repair steps.
    for (DocumentVersion dv : docVersions) {
      log.info(">>>> ERROR IN DOCUMENTVERSION: docVersion=[" + dv.getName() + "] docVerId=["
          + dv.getId() + "]");
      insertRepairDV(dv, verbose);
    }
    log
        .info("... found "
            + docVersionsWithSpecialError.size()
            + " docVersions with regularly finished nodes and missing properties (Special Error w. nodeResults without isFinished/resultOption/depatureDate)");
    Collection<Triple<DocumentVersion, ReviewCycleNodeResult, String>> pairs =
        docVersionsWithSpecialError.values();
    for (Triple<DocumentVersion, ReviewCycleNodeResult, String> pair : pairs) {
      log.info("........ ERROR IN DOCUMENTVERSION: docVersion=["
          + pair.getFirst().getName() + "] docVerId=[" + pair.getFirst().getId() + "] - Cause: "
          + pair.getThird());
      setNodeResultValuesToLastPositionResult(pair.getSecond().getId(), verbose);
    }

    log.info(".... Logging finished ....");

    return;
  }

  /**
   * If the node of the given node result is finished, sets isFinished, the ReviewCycleResultOption
   * and the documentDepartureDate of the node result according to the position result signed last.
   * 
   * @param nodeResultId id of the node result to fix
   * @param verbose if true, the changes are only logged and not stored
   */
  private void setNodeResultValuesToLastPositionResult(Integer nodeResultId, boolean verbose) {
    ReviewCycleNodeResultImpl nodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeResultId);
    Integer documentVersionId = nodeResult.getDocumentVersion().getId();
    log.info(">>>>> Fixing Special error in docVersion=["
        + nodeResult.getDocumentVersion().getName() + "] docVerId=[" + documentVersionId + "]");

    // 1. find the appropriate nodeInstance
    ReviewCycleInstance cycleInstance =
        nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
            .getReviewCycleCellInstance().getReviewCycleInstance();
    ReviewCycleNodeInstance nodeInstance =
        reviewCycleNodeInstanceDAO.getUnreleased(cycleInstance, nodeResult.getReviewCycleNode());

    // 2. verify if node is finished
    if (!isNodeFinished(nodeInstance, nodeResult, nodeResult.getDocumentVersion()))
      return;

    // fetch all posResults, search the newest
    Collection<ReviewCyclePositionResult> positionResults =
        nodeResult.getReviewCycleNodePositionResults().values();
    ReviewCyclePositionResult lastPosRes = null;
    // The position result with the latest signature time wins. On equal times the one iterated
    // first is kept.
    for (ReviewCyclePositionResult posRes : positionResults) {
      if (lastPosRes == null || posRes.getSignature().getTime().after(lastPosRes.getSignature()
          .getTime()))
        lastPosRes = posRes;
    }

    // 3. setup isFinished/resultOption/departureDate
    nodeResult.setFinished(true);
    nodeResult.setReviewCycleResultOption(lastPosRes.getReviewCycleResultOption());
    nodeResult.setDocumentDepartureDate(lastPosRes.getSignature().getTime());
    // The format is used only for the log line below.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    log.info(">>>>>>>>>>> Settings for nodeResult: finished=true" + " resultOption=["
        + nodeResult.getReviewCycleResultOption().getName() + " (id="
        + nodeResult.getReviewCycleResultOption().getId() + ")] " + "departureDate=["
        + dateFormat.format(nodeResult.getDocumentDepartureDate()) + "]");

    // verbose only logs the new values. The node result is stored only when verbose is false.
    if (!verbose)
      reviewCycleNodeResultDAO.update(nodeResult);
  }

	private void insertRepairDV(DocumentVersion dv, boolean verbose)
	{
		log.info("Checking document version [id="+dv.getId()+",name="+dv.getName()+"]...");
				
		SubProject sp = dv.getDocument().getDocumentList().getSubProject();
		// The release is found through the subproject's active object list and the review cycle
		// instance of the version's current node.
		ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId()); 
		ReviewCycleCellInstanceRelease cellInstance = reviewCycleCellInstanceDAO.getReleased(instanceRelease.getId(), dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getId());
		List<ReviewCycleNodeInstanceRelease> nodeInstances = cellInstance.getReviewCycleNodeInstancesSortedByPosition();
		
		for (ReviewCycleNodeInstanceRelease nodeInstance : nodeInstances)
		{
	 		log.info(" Checking node instance [id="+nodeInstance.getId()+",name="+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName())+"]...");
	 		
	 	    List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, dv);
	 		
	 		boolean foundError = false;
	 	    for (ReviewCyclePosition position : positions)
	 	    {
	 	    	 List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm().getId(), nodeInstance.getReviewCycleNode().getId(), dv.getId(), position.getProjectParticipation().getId());
	 			log.info(" Found ["+results.size()+"] for position with id=["+position.getId()+"] participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+position.getRealm().getCode()+" "+position.getRealm().getName()+"] -- the documentVersion is currently at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNode().getName())+"] with node_instance_id=["+dv.getActualReviewCycleNodeInstance().getId()+"]");
				
				if (results.size() == 0)
				{
					foundError = true;
	 				log.info("ERROR FOUND: found no results for position with id=["+position.getId()+"] participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+position.getRealm().getCode()+" "+position.getRealm().getName()+"] -- the documentVersion is currently at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNode().getName())+"] with node_instance_id=["+dv.getActualReviewCycleNodeInstance().getId()+"]");
                }
				
				
				// Positions are skipped until the first one without signed results. That position
				// triggers the repair below, and the break after it ends the scan.
				if (!foundError)
	 			  continue;

	 			log.info("found error in reviewCycleNode - first node with error is ["+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNodeInstance().getReviewCycleNode().getName())+"] with position=["+nodeInstance.getReviewCycleNodeInstance().getReviewCycleNode().getPosition()+"]");
		    	
	 			// Moves the version back to the node instance of the node where a signed result is
	 			// missing.
	 			dv.setActualReviewCycleNodeInstance(nodeInstance.getReviewCycleNodeInstance());
	 			log.info(">>>>>> SETTING NEW ACTUALREVIEWCYCLENODE in documentVersoin=["+dv.getName()+"] with id=["+dv.getId()+"] at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getName())+"] with id=["+dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getId()+"]");

	 			// With verbose set, nothing is written or removed. The method then only logs what
	 			// it would change, as a dry run.
	 			if (!verbose)
	 			   dv = documentVersionDAO.update(dv);
	 			
	 			ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId());
	 			if (cellResult != null)
	 			{
	 				if (!verbose)
	 			    {
	 					cellResult.setFinished(false);
	 					// Reopens the cell result: not finished, and with no result option chosen.
	 					cellResult.setReviewCycleResultOption(null);
	 					cellResult = reviewCycleCellResultDAO.update(cellResult);	 		
	 			    }
	 			}
	 			
	 			try
	 			{
	 			  List<DocumentVersionTask> dvTasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
	 			  
	 			  
	 			  for (DocumentVersionTask dvt : dvTasks)
	 			  {

	 				  if (dvt instanceof ReviewTask)
	 				  {

		 				  ReviewCycleNodeInstance _nodeInstance = this.getReviewCycleNodeInstance(((ReviewTask)dvt).getReviewCycleNodeInstanceId());
	 				    // Review tasks on the repaired node itself, or on the node at position 1,
	 				    // are kept. Every other review task of the version is removed.
	 				    if (_nodeInstance.getReviewCycleNode().getId().equals(nodeInstance.getReviewCycleNode().getId()) || _nodeInstance.getReviewCycleNode().getPosition() == 1)
	 				    	continue;

	 						   
 					    log.info(">>>>> DELETING REVIEWTASK with id=["+dvt.getId()+"] of documentVersion=["+dv.getName()+"] docVerId=["+dv.getId()+"]");
 					    
 					    if (!verbose)
 					    {
 					      taskOperations.removeTask(dvt.getId());
 					    }
 					      
 			         
	 				  }
	 				  else if (dvt instanceof SelectCellConnectionTask)
	 				  {
	 					    log.info(">>>>> DELETING SELECTCELLCONNECTIONTASK with id=["+dvt.getId()+"] of documentVersion=["+dv.getName()+"] docVerId=["+dv.getId()+"]");
	 					 
                            if (!verbose)
                            {
                              taskOperations.removeTask(dvt.getId());
                            }
	 				  }
	 			  }
	 			}
	 			catch (RuntimeException e) 
	 			{
					log.info("Caught Exception while processing tasks: "+e.getMessage());
				}
	 			
		     
	 			
	 		    break;
	 	    }	
	 	    
	 	    // Stops at the first node instance with a missing result. Later nodes are not checked,
	 	    // because the version has been moved back to this node.
	 	    if (foundError)
	 	     break;
	 	    
	 		log.info(" Finished node instance [id="+nodeInstance.getId()+",name="+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName())+"]...");
		}
	
		log.info("Finished document version [id="+dv.getId()+",name="+dv.getName()+"].");
	}
	
	
	
	
	
	
	@Override
	 
	public void deleteDocumentVersionWithSubElements(Integer docVerId, boolean allVersions)
	throws ActionException
	{
		DocumentVersion dv = getDocumentVersion(docVerId);

		if (allVersions)
		{
			List<DocumentVersion> docversions = dv.getDocument().getDocumentVersionsSortedByVersion(); //get sorted by VERSION ASC, not by position
			// Newest version first: deleting a version throws while a cell connection result still
			// has it as source, meaning a later version exists. Going from the end down, each
			// version is the latest left when its turn comes.
			for (int i=docversions.size()-1; i>=0; i--) //start with latest VERSION and delete
			{
				deleteDocumentVersionWithSubElements(docversions.get(i));
			}
			// Every version of the document has been deleted at this point, so the document no
			// longer has a version set.
			dv.getDocument().setVersionSet(false);
		}
		else
		{
			deleteDocumentVersionWithSubElements(dv);
		}
	}	
	
	
	private void deleteDocumentVersionWithSubElements(DocumentVersion dv)
	throws ActionException
	{
		Integer _docVerId = dv.getId();


		// Looked up from the cell of the version's current node. It is deleted together with its
		// node results further down.
		ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), _docVerId);
		
		//SICHERSTELLEN DAS NICHTS REFERENZIERT WIRD. WENN BEREITS ETWAS REFERENZIERT WIRD
		//DARF DIE DOCUMENT_VERSION NICHT GELÖSCHT WERDEN.
		
		//check for a cell connection result with source document version @docVerId,
		//which means that a next version exists.
		ReviewCycleCellConnectionResult nextCellConnectionResult = reviewCycleCellConnectionResultDAO.getBySourceDocumentVersion(_docVerId);
		// Both guards run before any update or delete. A refused deletion therefore leaves the
		// references, results, mails and tasks untouched.
		if (nextCellConnectionResult != null)
		{			
			throw new ActionException("Der Plan \""+dv.getName()+"\" konnte nicht gelöscht werden, da nachfolgende Versionen existieren!");
		}
		
		List<DocumentRef> docrefsReferencing = documentRefDAO.getAllReferencingDocumentVersion(_docVerId);
		
		// Only the first referencing document is named in the message, even when several refer to
		// this version.
		if (docrefsReferencing.size()>0)
		{
			throw new ActionException("Der Plan \""+dv.getName()+"\" konnte nicht gelöscht werden, da dieser vom Plan \""+docrefsReferencing.get(0).getReferencedVersion().getName()+"\" referenziert wird!");
		}

		
		
		//DO UPDATE/DELETE OF DOCUMENT REFERENCES
		
		//first get all documentVersions (ASC by VERSION) such that we may find the correct document version
		//for sinceDocumentVersion or untilDocumentVersion on this document

		//get all document references
		List<DocumentRef> referencesSinceDocVersion = documentRefDAO.getAllBetweenDocumentVersionRange(_docVerId, null);
		DocumentImpl doc = (DocumentImpl) dv.getDocument();
		List<DocumentVersion> allVersions = doc.getDocumentVersionsSortedByVersion(); //note: sorted by version ASC
		
		//need to find the correct VERSION to switch to, so we need to loop over all refs.
		for (DocumentRef refSinceDocVersion : referencesSinceDocVersion)
		{
			//and then loop over all versions to find the old correct one to switch to
			for (int i=0; i<allVersions.size(); i++)
			{
				// References starting at this version are moved to the next version. With versions
				// v1, v2, v3, deleting v2 moves "since" to v3. Deleting v3, which has no
				// successor, deletes the reference.
				if (dv.getId().equals(allVersions.get(i).getId()))
				{
					if (i<allVersions.size()-1) //means if there still is a next: list allVersions is sorted ASCending by version
					{
						//set the sinceDocumentVersion to the next document version
						refSinceDocVersion.setSinceDocumentVersion(allVersions.get(i+1));

						//update 
						documentRefDAO.update(refSinceDocVersion);
					}
					else
					{
						//no next version: delete the reference
						documentRefDAO.delete(refSinceDocVersion);
						
					}
					break;
				}
			}
		}
		
		
		//get all document references
		List<DocumentRef> referencesUntilVersion = documentRefDAO.getAllBetweenDocumentVersionRange(null,_docVerId);
		
		//need to find the correct VERSION to switch to, so we need to loop over all refs.
		for (DocumentRef refUntilDocVersion : referencesUntilVersion)
		{
			//and then loop over all versions to find the old correct one to switch to
			for (int i=0; i<allVersions.size(); i++)
			{
				if (_docVerId.equals(allVersions.get(i).getId()))
				{
					// References ending at this version are moved to the previous version. With
					// v1, v2, v3, deleting v2 moves "until" to v1. Deleting v1 deletes the
					// reference.
					if (i>0) //means if there still is a previous: list allVersions is sorted ASCending by version
					{
						//set the untilDocumentVersion to the previous document version
						refUntilDocVersion.setUntilDocumentVersion(allVersions.get(i-1));

						//update 
						documentRefDAO.update(refUntilDocVersion);
					}
					else
					{
						//no previous version: delete the reference
						documentRefDAO.delete(refUntilDocVersion);
						
					}
					break;
				}
			}
		}
		
		//do all delete statements in direct cascade style.
		//first node results. each node result has either 0, 1 or more statement results.
		List<ReviewCycleNodeResult> nodeResults = new ArrayList(cellResult.getReviewCycleNodeResults().values());
		for (ReviewCycleNodeResult nodeResult : nodeResults)
		{
			deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
		}

		
		//get all status mails of documentVersion and delete
		List<StatusEMailSnippet> statusEmailSnippets = mailDAO.getStatusEmailSnippets(dv.getId());
		for (StatusEMailSnippet statusEmailSnippet : statusEmailSnippets)
		{
			mailDAO.deleteSnippet(statusEmailSnippet);
		}
		
		//get all listener mails of documentVersion and delete
		List<NodeListenerEMailSnippet> nodeListenerSnippets = mailDAO.getNodeListenerEmailSnippets(dv.getId());
		for (NodeListenerEMailSnippet nodeListenerSnippet : nodeListenerSnippets)
		{
			mailDAO.deleteSnippet(nodeListenerSnippet);
		}
		
		//get all tasks of documentVersion and delete
		List<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
		for (DocumentVersionTaskBase task : tasks)
		{
			taskOperations.removeTask(task.getId());
		}

		//delete all cell connection results pointing to the document version with their sub elements
		List<ReviewCycleCellConnectionResultImpl> cellConnectionResults = reviewCycleCellConnectionResultDAO.getAllPointingToDocumentVersion(_docVerId);
		for (ReviewCycleCellConnectionResultImpl connectionResult : cellConnectionResults)
		{
			// Done-tasks tied to a connection result, and its statements, are deleted before the
			// connection result itself.
			List<SelectCellConnectionTaskDone> cellConnectionTasksDone = taskOperations.getSelectCellConnectionTasksDoneByConnectionResult(connectionResult.getId());
		
			for (SelectCellConnectionTaskDone task : cellConnectionTasksDone)
			{
				taskOperations.removeTask(task.getId());
			}

			List<ReviewCycleCellConnectionStatementResultImpl> statements = new ArrayList(connectionResult.getStatements().values());
			for (ReviewCycleCellConnectionStatementResultImpl statement : statements)
			{
				reviewCycleCellConnectionResultDAO.deleteStatementResult(statement);
			}
			reviewCycleCellConnectionResultDAO.delete(connectionResult);
		}

		ReviewCycleEntryResult entryResult = reviewCycleEntryResultDAO.getByDocumentVersion(_docVerId);
		if (entryResult != null)
		{
   		    //cascade delete statement results first!
		    List<ReviewCycleEntryStatementResultImpl> statementResults = new ArrayList(entryResult.getStatements().values());
		    for (ReviewCycleEntryStatementResultImpl statementResult : statementResults)
		    {
			    reviewCycleEntryResultDAO.deleteStatementResult(statementResult);
		    }
		
		    ReviewCycleEntryTaskDone entryTaskDone = taskOperations.getReviewCycleEntryTaskDoneByEntryResult(entryResult.getId());
		    if (entryTaskDone != null)
		    {
			   taskOperations.removeTask(entryTaskDone.getId());
		    }
		
		    reviewCycleEntryResultDAO.delete(entryResult);
		}
		// The cell result is deleted only after all node, connection and entry results below it
		// are gone.
		reviewCycleCellResultDAO.delete(cellResult);
		
		//if there is just a single document version
		//and it is set, remove it from document
		if (dv.getDocument().getDocumentVersions().size() == 1 && dv.getDocument().isVersionSet())
		{
			doc.setVersionSet(false);
			doc = documentDAO.update(doc);
		}
		
        orderOperations.deletePlottOrderItemsByDocumentVersion(dv.getId());     

		// The version itself is deleted last, after everything that refers to it has been removed
		// or redirected.
		documentVersionDAO.delete(dv);
	}

    @Override
    public void deleteInconsistentNodeResults( boolean verbose) {
        Calendar start = Calendar.getInstance();
        // This set call does not clear seconds and milliseconds, so they keep the values of the
        // current time.
        start.set(2008, Calendar.DECEMBER, 14, 21, 00); // all positionResults, which are signed after: 2008-12-14 21:00

        //get Calendar for Query
        Calendar end = Calendar.getInstance();

        Integer deleteCounter = 0;
        Integer deleteCanceledCounter = 0;
        Integer affectedDocVersionsCounter = 0;
        Integer affectedDocVersionsWithSubsequentCounter = 0;
        Integer affectedNodeResultMissingDataCounter = 0;

        // find all positionResults signed after the start-date. their documentVersions will later be searched for incorrect nodeResults
        List<ReviewCyclePositionResultImpl> positionResults = reviewCyclePositionResultDAO.getAllSignedWithinTime(start.getTime(), end.getTime());
        log.info(">>>>> >>>>> >>>>> starting check for inconsistent nodeResults");

        // collect each documentVersion only once
        HashMap<Integer, DocumentVersion> docVersionsWithError = new HashMap<Integer, DocumentVersion>();
        // A version signed in several position results appears only once, and the first result
        // seen supplies the entry. HashMap values come back in no defined order, so versions are
        // checked in arbitrary order.
        for (ReviewCyclePositionResultImpl res : positionResults) {
            if (docVersionsWithError.containsKey(res.getDocumentVersion().getId())) {
                continue;
            }
            docVersionsWithError.put(res.getDocumentVersion().getId(), res.getDocumentVersion());
        }

        log.info(">>>>> >>>>> >>>>> found " + docVersionsWithError.size() + " docVersions to check for inconsistent nodeResults");

        Collection<DocumentVersion> docVersions = docVersionsWithError.values();

        for (DocumentVersion docVersion : docVersions) {
            log.info("*************************************************************");
            log.info(">>>> CHECKING DOCUMENTVERSION: docVersion=[" + docVersion.getName() + "] docVerId=[" + docVersion.getId() + "]");
            // Every link of this chain must be non-null. The subproject also supplies the active
            // object list used for the release lookups.
            SubProject sp = docVersion.getDocument().getObjectPlanner().getObject().getObjectList().getSubProject();
            log.info("subProject=[" + sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=[" + sp.getProject().getCode() + " " + sp.getProject().getName() + " (" + sp.getProject().getId() + ")] network=[" + sp.getProject().getNetwork().getName() + " (" + sp.getProject().getNetwork().getId() + ")]");

            boolean docVersionAffected = false; // if the documentVersion contains incorrect nodeResults
            boolean docVersionsActualNodeInstanceIsFinished = false;
            boolean allLatestNodesAreFinished = true; // for the case if a later nodeResult is not finished
            int dv_Status = docVersion.getStatus();
            boolean hasInvalidStatus = false;
            if (dv_Status == 7 || dv_Status == 4 || dv_Status == 5) {
                hasInvalidStatus = true;
            }
            if (hasInvalidStatus) {
                log.info(">>>> To the actual docVersion is invalidated or deleted !!");
            }

            DocumentVersion lastDocumentVersion = docVersion.getDocument().getLastDocumentVersion();
            // Status 2 or 3 of the last version, together with an unfinished actual node, turns
            // each planned deletion for this version into a canceled one.
            boolean lastDocumentVersionIsReleased = lastDocumentVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV || lastDocumentVersion.getStatus() == DocumentVersion.RELEASEDNEGATIV;

            int actualDocVersionIndex = -1;
            List<DocumentVersion> otherDocVersions = docVersion.getDocument().getDocumentVersionsSortedByVersion();
            int i = -1;
            for (DocumentVersion otherDocVersion : otherDocVersions) {
                i++;
                if (docVersion.getId().equals(otherDocVersion.getId())) {
                    actualDocVersionIndex = i; // index, where actual docVersion is found
                }
                log.info(" - otherDocVersion= " + otherDocVersion.getVersionPart());
            }
            // This is the number of versions sorted after this one. Example: with five versions
            // and this one at index 2, i ends at 4, so 4 - 2 = 2. An empty list gives -1 - (-1) =
            // 0. If the version is absent from its own list, the result counts all versions.
            int subsequentDocVersions = (i - actualDocVersionIndex);

            ObjectList activeObjectList = sp.getActiveObjectList();

            // The actual node instance must be set. Its position is the boundary between nodes
            // whose results are kept or thinned and nodes whose results are all deleted.
            ReviewCycleNodeInstance docVersionsActualNodeInstance = docVersion.getActualReviewCycleNodeInstance();
            Integer docVersionsActualNodePosition = docVersionsActualNodeInstance.getReviewCycleNode().getPosition();
            log.info(">>>> docVersionsActualNodeInstanceName=[" + docVersionsActualNodeInstance.getReviewCycleNode().getName() + "] docVersionsActualNodePosition=[" + docVersionsActualNodePosition + "]");


            // Nodes are walked in position order, and that order matters.
            // docVersionsActualNodeInstanceIsFinished is only set once the actual node is reached.
            // So deletions planned for earlier nodes still see it as false, and they are canceled
            // whenever the last document version has status 2 or 3.
            Collection<ReviewCycleNodeInstance> nodeInstances = docVersionsActualNodeInstance.getReviewCycleCellInstance().getReviewCycleNodeInstancesSortedByPosition();
            for (ReviewCycleNodeInstance nodeInstance : nodeInstances) {
                log.info(">>>> CHECKING nodeInstance: name=[" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodeInstance.getReviewCycleNode().getPosition() + "]");
                // A released cycle instance must exist for the active object list, because its id
                // is read without a check.
                ReviewCycleInstanceRelease cycleInstRel = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), nodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
                reviewCycleNodeInstanceDAO.getReleased(cycleInstRel.getId(), nodeInstance.getReviewCycleNode().getId());
                Integer nodePosition = nodeInstance.getReviewCycleNode().getPosition();
                boolean isDocVersionsActualNodeInstance = docVersionsActualNodeInstance.getId().equals(nodeInstance.getId());

                List<ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(nodeInstance.getReviewCycleNode(), docVersion);
                // A node without results is skipped and changes neither allLatestNodesAreFinished
                // nor the actual-node flag.
                if (nodeResults == null || nodeResults.isEmpty()) {
                    log.info("No reviewCycleNodeResults found");
                    continue;
                }

                log.info(nodeResults.size() + " reviewCycleNodeResults found");
                if (nodeResults.size() > 1) {
                    // The latest result is read separately from the list. It is the one kept at
                    // positions 2 up to the actual node, and its finished state alone decides
                    // allLatestNodesAreFinished and docVersionsActualNodeInstanceIsFinished.
                    ReviewCycleNodeResult latestNodeResult = reviewCycleNodeResultDAO.get(nodeInstance.getReviewCycleNode(), docVersion);
                    boolean latestNodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, latestNodeResult, docVersion);
                    if (!latestNodeIsFinished) {
                        allLatestNodesAreFinished = false;
                    }else{
                        //check for missing reviewCycle result data
                        String missingNodeResultDataErrorString="";
                        if (latestNodeResult.getReviewCycleResultOption() == null) {
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"reviewCycleResultOption is null; ";                                             
                        } 
                        if (!latestNodeResult.isFinished() == true){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"finished is false; ";
                        }
                        
                        if (latestNodeResult.getDocumentDepartureDate() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"documentDepatureDate is null; ";
                        }
                        
                        if (latestNodeResult.getActiveObjectListOfDocumentDeparture() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"activeObjectListOfDocumentDeparture is null;";
                        }
                        
                        //incorrect nodeResult found
                        if (missingNodeResultDataErrorString.length() > 0 && nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) {
                            // The missing-data count skips end-of-cell nodes, but the line below
                            // logs them anyway. Only finished latest results at positions 2 up to
                            // the actual node are checked.
                            if (!nodeInstance.getReviewCycleNode().isEndOfCell()){ //no check in the end-node
                                affectedNodeResultMissingDataCounter++; 
                            }
                            
                            log.info("++ actual finished nodeResult has missing data:"+missingNodeResultDataErrorString);
                        }
                    }

                    if (isDocVersionsActualNodeInstance && latestNodeIsFinished) {
                        docVersionsActualNodeInstanceIsFinished = true;
                    }
                    // Results at position 1 are never deleted. At positions after the actual node,
                    // every result is deleted. At positions 2 up to the actual node, every result
                    // except latestNodeResult is deleted, matched by id. In the condition below,
                    // && binds before ||, which gives exactly this grouping.
                    for (ReviewCycleNodeResult nodeResult : nodeResults) {
                        boolean nodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, nodeResult, docVersion);
                        log.info(">> reviewCycleNodeResultId [" + nodeResult.getId() + "] ArrivalDate= " + nodeResult.getDocumentArrivalDate() + " nodeIsFinished=" + nodeIsFinished + " of node [" + nodeInstance.getReviewCycleNode().getName() + "] position=[" + nodePosition + "]");

// should delete nodeResult?
                        if ((nodePosition > 1 && nodePosition > docVersionsActualNodePosition)
                                || (nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) && !nodeResult.getId().equals(latestNodeResult.getId())) {

                            // A canceled deletion still marks the version as affected, and it is
                            // counted separately from real deletions.
                            if (!docVersionsActualNodeInstanceIsFinished && lastDocumentVersionIsReleased) {
                                log.info(">>>> CANCELING planed DELETING of reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "] because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished");
                                docVersionAffected = true;
                                deleteCanceledCounter++;
                                continue;
                            }
// delete nodeResult!
                            log.info(">>>> DELETING reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");
                            docVersionAffected = true;
                            deleteCounter++;
                            // With verbose set, this method is a dry run: every planned deletion
                            // is still counted and logged, but nothing is removed.
                            if (!verbose) {
                                deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
                            }

                        } else {
                            log.info(">>>> NO ACTION for reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]: nodePosition == 1 OR latestNodeResult");
                        }
                    }
                } else { //equals nodeResults.size() == 1

                    ReviewCycleNodeResult nodeResult = nodeResults.get(0);
                    boolean nodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, nodeResult, docVersion);
                    if (!nodeIsFinished) {
                        allLatestNodesAreFinished = false;
                    }else{
                 //check for missing reviewCycle result data
                        String missingNodeResultDataErrorString="";
                        if (nodeResult.getReviewCycleResultOption() == null) {
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"reviewCycleResultOption is null; ";                                             
                        } 
                        if (!nodeResult.isFinished() == true){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"finished is false; ";
                        }
                        
                        if (nodeResult.getDocumentDepartureDate() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"documentDepatureDate is null; ";
                        }
                        
                        if (nodeResult.getActiveObjectListOfDocumentDeparture() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"activeObjectListOfDocumentDeparture is null;";
                        }
                        
                        //incorrect nodeResult found
                        if (missingNodeResultDataErrorString.length() > 0 && nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) {
                            if (!nodeInstance.getReviewCycleNode().isEndOfCell()){ //no check in the end-node
                                affectedNodeResultMissingDataCounter++; 
                            }
                            
                            log.info("++ actual finished nodeResult has missing data:"+missingNodeResultDataErrorString);
                        }
                    }

                    if (isDocVersionsActualNodeInstance && nodeIsFinished) {
                        docVersionsActualNodeInstanceIsFinished = true;
                    }

                    log.info(">> reviewCycleNodeResultId [" + nodeResult.getId() + "] ArrivalDate= " + nodeResult.getDocumentArrivalDate() + " nodeIsFinished=" + nodeIsFinished + " of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");

// should delete nodeResult?
                    if (((nodePosition > 1) && (nodePosition > docVersionsActualNodePosition))) {

                        if (!docVersionsActualNodeInstanceIsFinished && lastDocumentVersionIsReleased) {
                            log.info(">>>> CANCELING planed DELETING of reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "] because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished");
                            docVersionAffected = true;
                            deleteCanceledCounter++;
                            continue;
                        }
// delete nodeResult!
                        log.info(">>>> DELETING reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");
                        docVersionAffected = true;
                        deleteCounter++;
                        if (!verbose) {
                            deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
                        }
                    } else {
// no action
                        log.info(">>>> This node is OK");
                    }
                }
            }

            if (docVersionAffected) {
                log.info("----++++> This docVersion has inconsistent nodeResults !!");
                affectedDocVersionsCounter++;
                // Subsequent versions are reported only when at least one node's latest result was
                // not finished. Nodes without any results never clear allLatestNodesAreFinished.
                if (subsequentDocVersions > 0 && !allLatestNodesAreFinished) {
                    log.info("--------> To the actual docVersion there exist " + subsequentDocVersions + " subsequent docVersions, which are invalid !!");
                    affectedDocVersionsWithSubsequentCounter++;
                } else {
                    log.info("--------> To the actual docVersion there exist NO subsequent docVersions, which are invalid !!");
                }
            }
        }

        log.info(">>>>> >>>>> >>>>> FINISHED check for inconsistent nodeResults");
        log.info(">>>> " + affectedDocVersionsCounter + " documentVersions have inconsistent nodeResults !!");
        log.info(">>>> " + affectedDocVersionsWithSubsequentCounter + " documentVersions have subsequent docVersions, which are invalid !!");
        log.info(">>>> CANCELED " + deleteCanceledCounter + " planed DELETING of inconsistent nodeResults because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished!!");
        log.info(">>>> DELETED " + deleteCounter + " inconsistent nodeResults !!");
        log.info(">>>> There are " + affectedNodeResultMissingDataCounter +" nodeResults with missing data !!");
        log.info(">>>>> >>>>> >>>>> FINISHED report of check for inconsistent nodeResults");
    }

    @Override
    public Integer getNumberOfDocumentVersionsOfProjectWithinTime(Integer projectId, Calendar activeMonth) {
        List versions = documentVersionDAO.getAllOfProjectWithinTime(projectId, activeMonth);
        // No versions yields null, not zero, so callers must handle null.
        if (versions == null || versions.size() == 0) {
            return null;
        } else {
            return versions.size();
        }
    }

    @Override
    public ReviewCyclePositionResult getLastReviewCyclePositionResultByOptionValue(Integer documentVersionId, int statusValue){
        return reviewCyclePositionResultDAO.getLastByOptionValue(documentVersionId, statusValue);
    }

    @Override
    public List getAllDocumentRefsFromDocument(Integer docImplId){
        return documentRefDAO.getAllFromDocument(docImplId);
    }

    @Override
    public TemporaryDocumentVersion generateDocumentVersionRevisionNumber(Integer revisedDocumentVersionId, TemporaryDocumentVersion temporaryDocumentVersion){
        // The passed temporary version is filled in place and returned. Name, alternative name,
        // version parts and separator come from the revised version.
        DocumentVersion revisedDocumentVersion = getDocumentVersion(revisedDocumentVersionId);
        temporaryDocumentVersion.setName(revisedDocumentVersion.getName());
        temporaryDocumentVersion.setAlternativeName(revisedDocumentVersion.getAlternativeName());
        temporaryDocumentVersion.setVersionPartA(revisedDocumentVersion.getVersionPartA());
        temporaryDocumentVersion.setVersionPartB(revisedDocumentVersion.getVersionPartB());
        temporaryDocumentVersion.setVersionPartSeperator(revisedDocumentVersion.getVersionPartSeperator());
        //then get the last seperator from the project's number calculator

        NumberCalculator ncalc = ognlNumberCalculator;
        Project project = revisedDocumentVersion.getDocument().getDocumentList().getSubProject().getProject();
        try{
        // The project's number calculator is asked for the last separator with a null first
        // argument. A NumberCalculatorException is rethrown as an ActionException.
        temporaryDocumentVersion.setLastSeperator(ncalc.getLastSeperator(null, project));
        } catch(NumberCalculatorException e){
            throw new ActionException("Das Nummerpattern konnte nicht durchgeführt werden", e);
        }
        return temporaryDocumentVersion;
    }

    @Override
    public DocumentVersion signDocumentVersionUploadWithInvalidation(DocumentVersion oldDocumentVersionToInvalidate, List temporaryComments, TemporaryDocumentVersion tempDocumentVersion, ReviewCycleCellConnection connection, List<ReviewCycleCellConnectionStatementResult> statements, Collection<MatrixEditItem> selectedAttachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR, boolean isAuthorizationCheckboxChecked, String invalidationComment, ProjectParticipant signer, String password, CDESCertificate cert) throws WrongPasswordException, FrontendException{

        //old version
        ReviewCycleResultOption option = connection.getDestinationCell().getReviewCycle().getDocumentVersionInvalidationOption();
        // The authorized flag is set on the invalidation option before the invalidation uses it.
        option.setAuthorized(isAuthorizationCheckboxChecked);
        // The old version is invalidated first. Its returned instance, not the argument, is then
        // handed on to the signing of the new version.
        oldDocumentVersionToInvalidate = invalidateDocumentVersion(oldDocumentVersionToInvalidate.getId(), invalidationComment, signer, option, password, cert, true, false);

        //generate and sign new version
        return signReviewCycleCellChange(temporaryComments, signer, password, connection, tempDocumentVersion, oldDocumentVersionToInvalidate, null, cert, statements, selectedAttachedReviewers, nodeInstAttachedR);
    }

	/**
	 * Signs a revision, links it to the revised version through a signed connection result, and
	 * moves the revised version out of its current node.
	 */
	@Override
	/**
	 * Signing a revised Document and connection to the revision instead of sending
	 */
	public DocumentVersion signDocumentVersionRevision(
			TemporaryDocumentVersion tdv, ProjectParticipant signer,
			String password, CDESCertificate cert, List statements, Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR) throws WrongPasswordException, FrontendException {

		ReviewCycleCellConnection connection = getReviewCycleCellConnection(tdv.getRevisionCellConnectionId());

		// The new version goes into the connection's destination cell with the status the
		// connection prescribes; the second element's cycle instance is reused for the next cell
		// results.
		Pair<DocumentVersion, ReviewCycleNodeInstanceRelease> insertion = 
				insertDocumentVersion(tdv, connection.getDestinationCell(), connection.getDocumentVersionStatus());

		// set the revised DocumentVersion
		DocumentVersion version = insertion.getFirst();
		version.setRevisedDocumentVersion(tdv.getRevisedDocumentVersion());
		
		SubProject subProject = version.getDocument().getDocumentList()
				.getSubProject();
		ReleasedObjectList objectList = subProject
				.getActiveObjectList();

		// Without an active object list neither the released cycle instance nor the new cell
		// results can be resolved, so the method fails early.
		if (objectList == null) {
			throw new ActionException("No active ObjectList was found in the SubProjekt with id "
							+ subProject.getId());
		}
		
		// The revised version must have a current review cycle node instance; its cycle instance
		// and node select the released node used for the listener event.
		ReviewCycleNodeInstance versionNodeInstance = reviewCycleNodeInstanceDAO.get(tdv.getRevisedDocumentVersion().getActualReviewCycleNodeInstance().getId());
		
		ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(objectList.getId(), versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		
		ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = 
				reviewCycleNodeInstanceDAO.getReleased(instanceReleased.getId(), versionNodeInstance.getReviewCycleNode().getId());
		
		// attach the selected reviewers to the document.
		if(attachedReviewers!=null)
			updateAttachedReviewCyclePositions(attachedReviewers, version, objectList, nodeInstAttachedR.getReviewCycleNodeInstance());

		// sign document version revision
		DocumentImpl document = documentDAO.get(tdv.getDocumentId());

		Network network = document.getDocumentList().getSubProject()
				.getProject().getNetwork();

		ReviewCycleCellConnectionResultImpl res = new ReviewCycleCellConnectionResultImpl();

		// look up the released ObjectPlanner
		objectPlannerDAO.getReleasedObjectPlanner(document.getDocumentList()
				.getSubProject().getActiveObjectList().getId(), document
				.getObjectPlanner().getId());

		DocumentVersion revisedDocumentVersion = getDocumentVersion(tdv.getRevisedDocumentVersion().getId());

		res.setDestinationDocumentVersion(version);
		res.setSourceDocumentVersion(revisedDocumentVersion);
		res.setProjectParticipant(signer);
		// Each timestamp here reads the clock separately, so result date and departure dates can
		// differ by a few milliseconds.
		res.setResultDate(new Date(System.currentTimeMillis()));
		res.setComment(tdv.getComment());

		ReviewCycleCellResultImpl cellResult = (ReviewCycleCellResultImpl) reviewCycleCellResultDAO
				.get(res.getSourceDocumentVersion()
						.getActualReviewCycleNode().getReviewCycleCell()
						.getId(), res.getSourceDocumentVersion().getId());

		ReviewCycleNodeResultImpl oldNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO
				.get(revisedDocumentVersion.getActualReviewCycleNode(),
						revisedDocumentVersion);

		ReviewCycleCellResult newCellResult = generateNextCellResults(version,
				objectList, insertion.getSecond().getReviewCycleCellInstance().getReviewCycleInstance());
		res.setDestinationReviewCycleCellResult(newCellResult);
		res.setSourceReviewCycleCellResult(cellResult);

		// The result is saved before its digest and signature exist; digest type, digest and
		// signature are set on it afterwards and only persisted by the update at the end of the
		// method.
		res = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO.save(res);

		CDESSignature sign;
		try {
			// digest of the connection result
			DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(
					network, res);
			DigestCalculatorType digestType = digestCalculatorDAO.get(dig
					.getClass().getName());
			res.setDigestCalculatorType(digestType);
			res.setDigest(dig.getDigest(res));
			// digest of the file
			File file = fileFinder.findFile(version.getFileName(),
					CDESFileRepository.PLANREPOSITORY);
			DigestCalculator fileDig = digestCalculatorFactory
					.getDigestCalculator(network, file);
			version.setFileDigester(digestCalculatorDAO.get(fileDig.getClass()
					.getName()));
			version.setFileDigest(fileDig.getDigest(file));
			// create the signature
			SignatureCalculator sig = signatureCalculatorFactory
					.getSignatureCalculator(network, res);
			// The signature covers the signable content of the connection result, not the file;
			// the file digest is stored on the version separately.
			sign = sig.createSignature(signer, dig.getSignableContent(res),
					cert, password);
			sign = signatureDAO.save(sign);
		} catch (DigestCalculatorException e) {
			throw new ActionException("Error calculating digest", e);
		} catch (FileHandleException e) {
			throw new ActionException("Error handling file", e);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("Error calculating signature", e);
		}
		res.setSignature(sign);

		// release old node and the revised version's tasks
		taskOperations.removeTasks(revisedDocumentVersion);
		oldNodeResult.setFinished(true);
		oldNodeResult.setDocumentDepartureDate(new Date(System
				.currentTimeMillis()));
		oldNodeResult.setActiveObjectListOfDocumentDeparture(objectList);
		reviewCycleNodeResultDAO.update(oldNodeResult);

		cellResult.setDocumentDepartureDate((new Date(System
				.currentTimeMillis())));
		// Old and new cell results are linked in both directions before either is updated.
		cellResult.setNextReviewCycleCell(newCellResult.getReviewCycleCell());
		newCellResult.setPreviousReviewCycleCell(cellResult
				.getReviewCycleCell());

		// Listeners are fired before the cell results are updated, with the original revised
		// version and its released node instance from the active object list.
		firePostListenersEvent(oldNodeResult.getDocumentVersion(),
				versionNodeInstanceRelease, objectList);
		reviewCycleCellResultDAO.update(cellResult);
		reviewCycleCellResultDAO.update(newCellResult);

		// now update!
		version = documentVersionDAO.update(version);
		documentDAO.update((DocumentImpl) version.getDocument());
		res = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO
				.update(res);

		saveDocumentReferences(tdv.getDocumentRefs(), version);
		return version;
	}

	@Override
	public boolean isDocumentNumberAlreadyInUse(String documentNumber,
			Integer documentImplId) {
		return this.documentVersionDAO.isDocumentNumberAlreadyInUse(
				documentNumber, documentImplId);
	}

	@SuppressWarnings("unchecked")
	@Override
	/**
	 * Invalidate all documentVersions that have versionRevisions
	 */
	public void invalidateAllRevisedDocumentVersions(Integer documentId) {
		DocumentImpl document = getDocument(documentId);
		List<DocumentVersion> versions = document
				.getDocumentVersionsSortedByVersion();

		for (DocumentVersion version : versions) {
			// status 2 is moved to status 4 once revisions exist
			if (version.getDocumentVersionRevisions() != null
					&& version.getDocumentVersionRevisions().size() > 0
					&& version.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
				version.setStatus(DocumentVersion.INVALIDATEDVERSION);
				documentVersionDAO.update(version);

				// One status change record is written per invalidated version, after the version
				// itself is updated.
				Calendar now = Calendar.getInstance();
				DocumentVersionStatusChange change = new DocumentVersionStatusChange();
				change.setChangeDate(now);
				change.setDocumentVersionId(version.getId());
				change.setFileName(version.getFileName());
				change.setName(version.getName());
				// Reads the status after it was set, so the recorded new status is always 4.
				change.setNewStatus(version.getStatus());

				documentVersionDAO.saveStatusChange(change);
			}
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List getReviewCyclePositionEntries(Integer documentImplId,
			Integer activeSubProjectId, Locale locale) {
		// Used only to get the holiday calculator for the project.
		SubProject activeSubProject = subProjectDAO.get(activeSubProjectId);
		List positionEntries = new ArrayList();

		DocumentImpl document = getDocument(documentImplId);
		Collection<DocumentVersion> docVersions = document.getAllDocumentVersions();

		// The active object list and its sub-project are dereferenced without a check, so both
		// must exist for the given sub-project.
		ReleasedObjectList olistRelease = objectOperations.getActiveObjectList(activeSubProjectId);

		Project project = olistRelease.getSubProject().getProject();

		ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(document.getObjectPlanner().getId(),
				activeSubProjectId);
		boolean isObjectPlannerDeleted = false;
		// If the planner is missing from the active list, the last released planner of the
		// invalidated one is taken. Only a successful fallback marks the planner as deleted, which
		// sets status 3 and adds " (gelöscht!)".
		if (releasedPlanner == null) {
			// ObjectPlanner has been deleted!
			releasedPlanner = objectPlannerDAO.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(
					document.getObjectPlanner().getId(), olistRelease.getObjectList().getId());
			if (releasedPlanner != null) {
				isObjectPlannerDeleted = true;
			}
		}

		ReleasedDocument releasedDocument = null;
		// The released document is looked up only when the sub-project has an active document
		// list. Otherwise the document's own dates, content and names are used on every row.
		if (olistRelease.getSubProject().getActiveDocumentList() != null) {
			releasedDocument = documentDAO
					.getReleased(document.getId(), olistRelease.getSubProject().getActiveDocumentList().getId());

		}
		// The plan-deliver dates are computed once and shared by all rows.
		Date planDeliverCatalogueStartDate = releasedDocument != null ? releasedDocument.getStartDate() : document
				.getStartDate();
		Date planDeliverCatalogueEndDate = releasedDocument != null ? releasedDocument.getEndDate() : document
				.getEndDate();

		// Declared outside the loop, but both branches below overwrite it before use, so every row
		// of a version carries that version's own planner name.
		String planerNameString = "";

		// A null or empty version collection leads to the single not-uploaded row.
		if (docVersions != null && docVersions.size() > 0) {
			for (DocumentVersion docVersion : docVersions) {
				// nodeRes is the result at the version's current node. It decides only the release
				// date and the effective end of synthetic rows.
				ReviewCycleNodeResult nodeRes = getReviewCycleNodeResult(docVersion.getActualReviewCycleNode(),
						docVersion);
				Date releaseDate = null;
				if (nodeRes != null) {
					// The release date is looked up only when the version status is not 1. The
					// latest position result supplies its result date when its option maps to
					// document version status 2. With no position result and version status 2, the
					// arrival date at the current node is used instead. In every other case the
					// date stays null on all rows of this version.
					if (docVersion.getStatus() != DocumentVersion.INREVIEW) {
						ReviewCyclePositionResult latestPositionResult = getLatestPositionResultOfDocumentVersion(docVersion
								.getId());
						if (latestPositionResult == null
								&& docVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
							releaseDate = nodeRes.getDocumentArrivalDate();
						} else if (latestPositionResult != null
								&& latestPositionResult.getReviewCycleResultOption() != null
								&& Integer.valueOf(DocumentVersion.RELEASEDPOSITIV).equals(
										latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus())) {
							releaseDate = latestPositionResult.getResultDate();
						}
					}
				}
				// Precedence: a deleted planner wins even for invalidated versions, then
				// invalidated-all, then invalidated. Every row of this version carries the same
				// value.
				int status;
				if (isObjectPlannerDeleted) {
					status = ReviewCyclePositionEntry.STATUS_OP_DELETED;
				} else if (docVersion.isInvalidatedAll()) {
					status = ReviewCyclePositionEntry.STATUS_U;
				} else if (docVersion.isInvalidated()) {
					status = ReviewCyclePositionEntry.STATUS_X;
				} else {
					status = ReviewCyclePositionEntry.STATUS_NORMAL;
				}

				// With a cell connection result the version gets an "Upload" row. Otherwise the
				// entry result is used and dereferenced directly, so every version must have one
				// or the other.
				ReviewCycleCellConnectionResult cellConnectionResult = getReviewCycleCellConnectionResultByDocumentVersion(
						docVersion.getId());

				if (cellConnectionResult != null) {

					// Format: organisation, the main participant's common name in parentheses, and
					// " i.V. " plus the acting person's name when the participant is not the main
					// participant. Example: "Org A (Main Person) i.V. Deputy Person".
					planerNameString = cellConnectionResult.getProjectParticipant().getOrganisationPerson()
							.getOrganisation().getName()
							+ " ("
							+ cellConnectionResult.getProjectParticipant().getParticipation().getMainParticipant()
									.getOrganisationPerson().getPerson().getCommonName()
							+ ")"
							+ (cellConnectionResult.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
									+ cellConnectionResult.getProjectParticipant().getOrganisationPerson().getPerson()
											.getCommonName());

					// Create an Upload entry for this DocumentVersion
					ReviewCyclePositionEntry versionEntry = new ReviewCyclePositionEntry();
					versionEntry.setType("Upload");
					versionEntry.setStatus(status);
					versionEntry.setCellName(cellConnectionResult.getDestinationReviewCycleCellResult()
							.getReviewCycleCell().getName());
					versionEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document
							.getContent());
					versionEntry.setDocumentNumber(docVersion.getName());
					versionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName()
							: document.getName());
					versionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
							+ releasedPlanner.getObject().getName());

					// Only rows of the last version get a translated document status.
					if (docVersion.isLastDocumentVersion()) {
						versionEntry.setDocumentStatus(DocumentTranslator.getStatusName(I18nFactory.getI18n(locale),
								docVersion.getStatus()));
					}
					versionEntry.setPlannerName(planerNameString);
					versionEntry.setReviewerName(planerNameString);
					versionEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
							+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
					versionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
					versionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
					versionEntry.setReviewPositionResultComment(cellConnectionResult.getComment());
					versionEntry.setUploadDate(docVersion.getUploaded());
					versionEntry.setSignatureDate(cellConnectionResult.getResultDate());
					versionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
					versionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
					versionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(cellConnectionResult
							.getSourceDocumentVersion().getActualReviewCycleNode().getName()));
					versionEntry.setReleaseDate(releaseDate);

					// Generate data needed to calculate effective/planned dates and durations
					ReviewCycleNodeInstance lastNodeInstance = cellConnectionResult.getSourceDocumentVersion()
							.getActualReviewCycleNodeInstance();
					// The released node instance's duration is preferred, and the node instance's
					// own duration is used only when no released one exists.
					ReviewCycleNodeInstanceRelease lastNodeInstanceReleased = reviewCycleNodeInstanceDAO.getReleased(
							releasedPlanner.getReviewCycleInstance().getId(), lastNodeInstance.getReviewCycleNode()
									.getId());
					ReviewCycleNodeResult lastNodeResult = reviewCycleNodeResultDAO.get(
							lastNodeInstance.getReviewCycleNode(), cellConnectionResult.getSourceDocumentVersion());

					// Without an arrival date at the last node, the effective and planned fields
					// and durations stay null, and the statement rows copy those nulls.
					if (lastNodeResult != null && lastNodeResult.getDocumentArrivalDate() != null) {
						Date effectiveStartDate = lastNodeResult.getDocumentArrivalDate();
						versionEntry.setEffectiveStartDate(effectiveStartDate);
						versionEntry.setEffectiveEndDate(cellConnectionResult.getResultDate());

						// Working days come from the holiday calendar of the project.
						HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
								.getProject());
						Calendar start = Calendar.getInstance();
						start.setTime(effectiveStartDate);
						Calendar end = Calendar.getInstance();
						end.setTime(cellConnectionResult.getResultDate());
						int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setEffectiveDuration(effectiveDuration);

						versionEntry.setPlannedStartDate(effectiveStartDate);
						// The planned end is the arrival date plus the node duration, added as
						// working days of the project's calendar.
						Calendar plannedEndDate = holidayCalculator.addWorkingDays(
								DateHelper.getCalendar(effectiveStartDate),
								lastNodeInstanceReleased != null ? lastNodeInstanceReleased.getDuration()
										: lastNodeInstance.getDuration());
						versionEntry.setPlannedEndDate(plannedEndDate.getTime());

						// The planned duration is measured again between the stored planned dates.
						// It is the calculator's count between them, not the raw duration value.
						start = Calendar.getInstance();
						start.setTime(versionEntry.getPlannedStartDate());
						end = Calendar.getInstance();
						end.setTime(versionEntry.getPlannedEndDate());
						int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setPlannedDuration(plannedDuration);
					}

					positionEntries.add(versionEntry);

					// Statement rows copy the dates from versionEntry, so they must be built after
					// versionEntry is complete. They appear in the iteration order of the
					// statements map.
					if (cellConnectionResult.getStatements() != null && !cellConnectionResult.getStatements().isEmpty()) {

						Iterator<ReviewCycleStatementResult> it = cellConnectionResult.getStatements().values()
								.iterator();

						while (it.hasNext()) {
							ReviewCycleStatementResult res = it.next();

							ReviewCyclePositionEntry statementEntry = new ReviewCyclePositionEntry();
							statementEntry.setType("Stellungnahme");
							statementEntry.setStatus(status);
							statementEntry.setReviewPositionResultComment(res.getComment());
							statementEntry.setRealmName(res.getRealm().getName());
							statementEntry.setReviewPositionResultText(res.getReviewCycleResultOption().getName());

							statementEntry.setCellName(cellConnectionResult.getDestinationReviewCycleCellResult()
									.getReviewCycleCell().getName());
							statementEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							statementEntry.setDocumentNumber(docVersion.getName());
							statementEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							statementEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								statementEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							statementEntry.setPlannerName(planerNameString);
							statementEntry.setReviewerName(planerNameString);
							statementEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							statementEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							statementEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							statementEntry.setUploadDate(docVersion.getUploaded());
							statementEntry.setSignatureDate(cellConnectionResult.getResultDate());
							statementEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							statementEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
							statementEntry.setEffectiveEndDate(versionEntry.getEffectiveEndDate());
							statementEntry.setEffectiveStartDate(versionEntry.getEffectiveStartDate());
							statementEntry.setPlannedEndDate(versionEntry.getPlannedEndDate());
							statementEntry.setPlannedStartDate(versionEntry.getPlannedStartDate());
							statementEntry.setNodeName(TapestryI18nHelper.getLocalizedString(cellConnectionResult
									.getSourceDocumentVersion().getActualReviewCycleNode().getName()));
							statementEntry.setReleaseDate(releaseDate);

							positionEntries.add(statementEntry);
						}
					}

				} else {
					ReviewCycleEntryResult entryResult = getReviewCycleEntryResultByDocumentVersion(docVersion.getId());
					planerNameString = entryResult.getProjectParticipant().getOrganisationPerson().getOrganisation()
							.getName()
							+ " ("
							+ entryResult.getProjectParticipant().getParticipation().getMainParticipant()
									.getOrganisationPerson().getPerson().getCommonName()
							+ ")"
							+ (entryResult.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
									+ entryResult.getProjectParticipant().getOrganisationPerson().getPerson()
											.getCommonName());

					// Create an InitialUpload entry for this DocumentVersion
					ReviewCyclePositionEntry versionEntry = new ReviewCyclePositionEntry();
					versionEntry.setType("Initialupload");
					versionEntry.setStatus(status);
					versionEntry.setCellName(entryResult.getDocumentVersion().getActualReviewCycleNode()
							.getReviewCycleCell().getName());
					versionEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document
							.getContent());
					versionEntry.setDocumentNumber(docVersion.getName());
					versionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName()
							: document.getName());
					versionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
							+ releasedPlanner.getObject().getName());
					if (docVersion.isLastDocumentVersion()) {
						versionEntry.setDocumentStatus(DocumentTranslator.getStatusName(I18nFactory.getI18n(locale),
								docVersion.getStatus()));
					}
					versionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(entryResult.getDocumentVersion()
							.getActualReviewCycleNode().getName()));
					versionEntry.setPlannerName(planerNameString);
					versionEntry.setReviewerName(planerNameString);
					versionEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
							+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
					versionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
					versionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
					versionEntry.setReviewPositionResultComment(entryResult.getComment());
					versionEntry.setUploadDate(docVersion.getUploaded());

					versionEntry.setSignatureDate(entryResult.getResultDate());
					versionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
					versionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

					// For an initial upload the effective start is the entry result date. The
					// effective end and the planned end are never set, so the statement rows below
					// copy nulls for them.
					versionEntry.setEffectiveStartDate(entryResult.getResultDate());
					// The effective duration runs from the plan-deliver start to the entry result
					// date. Planned start is set only in this case.
					if (versionEntry.getPlanDeliverCatalogueStartDate() != null) {
						HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
								.getProject());
						Calendar start = Calendar.getInstance();
						start.setTime(versionEntry.getPlanDeliverCatalogueStartDate());

						Calendar end = Calendar.getInstance();
						end.setTime(versionEntry.getEffectiveStartDate());

						versionEntry.setPlannedStartDate(versionEntry.getPlanDeliverCatalogueStartDate());
						int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setEffectiveDuration(effectiveDuration);
					}

					versionEntry.setReleaseDate(releaseDate);

					positionEntries.add(versionEntry);

					if (entryResult.getStatements() != null && !entryResult.getStatements().isEmpty()) {

						Iterator<ReviewCycleStatementResult> it = entryResult.getStatements().values().iterator();

						while (it.hasNext()) {
							ReviewCycleStatementResult res = it.next();

							ReviewCyclePositionEntry statementEntry = new ReviewCyclePositionEntry();
							statementEntry.setType("Stellungnahme");
							statementEntry.setStatus(status);
							statementEntry.setReviewPositionResultComment(res.getComment());
							statementEntry.setRealmName(res.getRealm().getName());
							statementEntry.setReviewPositionResultText(res.getReviewCycleResultOption().getName());

							statementEntry.setCellName(docVersion.getActualReviewCycleNode().getReviewCycleCell()
									.getName());
							statementEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							statementEntry.setDocumentNumber(docVersion.getName());
							statementEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							statementEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								statementEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							statementEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							statementEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							statementEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							statementEntry.setUploadDate(docVersion.getUploaded());
							statementEntry.setSignatureDate(entryResult.getResultDate());
							statementEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							statementEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
							statementEntry.setEffectiveEndDate(versionEntry.getEffectiveEndDate());
							statementEntry.setEffectiveStartDate(versionEntry.getEffectiveStartDate());
							statementEntry.setPlannedEndDate(versionEntry.getPlannedEndDate());
							statementEntry.setPlannedStartDate(versionEntry.getPlannedStartDate());
							statementEntry.setReleaseDate(releaseDate);

							positionEntries.add(statementEntry);
						}
					}
				}

				// Go on and collect all ReviewPositionEntries for this DocumentVersion
				ReviewCycleCellInstance cellInstance = docVersion.getActualReviewCycleNodeInstance()
						.getReviewCycleCellInstance();
				ReviewCycleCellInstanceRelease cellInstanceRel = reviewCycleCellInstanceDAO.getReleasedCell(
						olistRelease, cellInstance.getReviewCycleInstance(), cellInstance.getReviewCycleCell());

				List<ReviewCycleNodeInstanceRelease> nodeInstancesRel = cellInstanceRel
						.getReviewCycleNodeInstancesSortedByPosition();
				// Nodes are visited in position order, so the rows of one version follow the
				// cell's node sequence.
				for (ReviewCycleNodeInstanceRelease nodeInstRel : nodeInstancesRel) {
					// A node without a result for this version adds no row at all.
					ReviewCycleNodeResult reviewCycleNodeResult = getReviewCycleNodeResult(
							nodeInstRel.getReviewCycleNode(), docVersion);
					Date effectiveStartDate = null;
					if (reviewCycleNodeResult != null) {
						Pair<Calendar, Calendar> targetDates = reviewCycleInterpretationHelper
								.getTargetDatesForNodeResult(reviewCycleNodeResult,
										nodeInstRel, project);
						// Add a ReviewPositionEntry for every ReviewPositionResult
						effectiveStartDate = reviewCycleNodeResult.getDocumentArrivalDate();

						// If there are no positions released for this node it must be a node
						// without any roles that was skipped or it must be a free node
						if (docVersion.isLastDocumentVersion() && (nodeInstRel.getReviewCyclePositions() == null || nodeInstRel
								.getReviewCyclePositions().isEmpty())
								&&
								(
										(reviewCycleNodeResult.getReviewCycleResultOption() != null && reviewCycleNodeResult
												.getReviewCycleResultOption().getValue() != -8)
										||
										(reviewCycleNodeResult.getReviewCycleResultOption() == null &&
												reviewCycleNodeResult.getReviewCycleNode().getId()
														.equals(docVersion.getActualReviewCycleNode().getId())
												&& docVersion.isInAction() && !docVersion.isDeleted())
										||
										reviewCycleNodeResult.getReviewCycleNode().isFree()
								)
								) {

							ReviewCyclePositionEntry emptyPosEntry = new ReviewCyclePositionEntry();
							emptyPosEntry.setType("Upload");
							emptyPosEntry.setStatus(status);
							emptyPosEntry.setCellName(cellInstance.getReviewCycleCell().getName());
							emptyPosEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							emptyPosEntry.setDocumentNumber(docVersion.getName());
							emptyPosEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							emptyPosEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								emptyPosEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							emptyPosEntry.setNodeName(TapestryI18nHelper.getLocalizedString(nodeInstRel
									.getReviewCycleNode().getName()));
							emptyPosEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							emptyPosEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							emptyPosEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							emptyPosEntry.setPlannerName(planerNameString);
							emptyPosEntry.setUploadDate(docVersion.getUploaded());
							emptyPosEntry.setEffectiveEndDate(nodeRes.getDocumentDepartureDate());
							emptyPosEntry.setEffectiveStartDate(effectiveStartDate);
							emptyPosEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates.getFirst()
									.getTime() : null);
							emptyPosEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates.getSecond()
									.getTime() : null);

							HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
									.getProject());
							Calendar start = Calendar.getInstance();
							start.setTime(emptyPosEntry.getEffectiveStartDate());

							// The end is left at the current time, so the effective duration
							// counts the working days the node has been open until now.
							Calendar end = Calendar.getInstance();

							int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
							emptyPosEntry.setEffectiveDuration(effectiveDuration);

							start = Calendar.getInstance();
							// Both target dates must be present here, because Calendar.setTime
							// does not accept null.
							start.setTime(emptyPosEntry.getPlannedStartDate());

							end = Calendar.getInstance();
							end.setTime(emptyPosEntry.getPlannedEndDate());

							int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
							emptyPosEntry.setPlannedDuration(plannedDuration);
							emptyPosEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							emptyPosEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

							positionEntries.add(emptyPosEntry);
						} else {
							// This is a normal node that has at least one position
							List<ReviewCyclePositionResult> positionResults = null;
							if (reviewCycleNodeResult.getReviewCycleNodePositionResults() != null) {
								// The map values are copied into a list so they can be sorted.
								positionResults = new ArrayList<ReviewCyclePositionResult>(reviewCycleNodeResult
										.getReviewCycleNodePositionResults().values());

								// Result rows appear in the order given by
								// ReviewCyclePositionResultDateComparator.
								Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
								for (ReviewCyclePositionResult result : positionResults) {
									// Only results carrying both a result option and a signature
									// become "Prüfung" rows.
									if (result.getReviewCycleResultOption() != null
											&& result.getSignature() != null) {
										ReviewCyclePositionEntry positionResultEntry = new ReviewCyclePositionEntry();
										positionResultEntry.setType("Prüfung");
										positionResultEntry.setStatus(status);
										positionResultEntry.setCellName(cellInstance.getReviewCycleCell().getName());
										positionResultEntry.setDocumentContent(releasedDocument != null ? releasedDocument
												.getContent() : document.getContent());
										positionResultEntry.setDocumentNumber(docVersion.getName());
										positionResultEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
												.getName() : document.getName());
										positionResultEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
												+ releasedPlanner.getObject().getName());
										if (docVersion.isLastDocumentVersion()) {
											positionResultEntry.setDocumentStatus(DocumentTranslator.getStatusName(
													I18nFactory.getI18n(locale), docVersion.getStatus()));
										}
										positionResultEntry.setNodeName(TapestryI18nHelper.getLocalizedString(result
												.getReviewCycleNode().getName()));
										positionResultEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
												+ releasedPlanner.getArea()
												+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
										positionResultEntry.setReviewCycleInstanceText(releasedPlanner
												.getReviewCycleInstance().getName());
										positionResultEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
										positionResultEntry.setPlannerName(planerNameString);
										positionResultEntry.setReviewerName(result.getProjectParticipant()
												.getOrganisationPerson().getOrganisation().getName()
												+ " ("
												+ result.getProjectParticipant().getParticipation()
														.getMainParticipant().getOrganisationPerson().getPerson()
														.getCommonName() + ")"
												+ (result.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
														+ result.getProjectParticipant().getOrganisationPerson()
																.getPerson().getCommonName())
												+ (taskOperations.isAttachedReviewPositionResult(result.getId()) ? " [optionale Prüfung]"
														: ""));
										positionResultEntry.setRealmName(result.getRealm() != null ? result.getRealm()
												.getName() : null);
										positionResultEntry.setSignatureDate(result.getResultDate());
										positionResultEntry.setReviewPositionResultComment(result.getComment());
										positionResultEntry.setReviewPositionResultText(result
												.getReviewCycleResultOption().getName());
										positionResultEntry.setUploadDate(docVersion.getUploaded());
										positionResultEntry.setEffectiveEndDate(result.getResultDate());
										positionResultEntry.setEffectiveStartDate(effectiveStartDate);

										HolidayCalculator holidayCalculator = holidayCalculatorFactory
												.getInstance(activeSubProject.getProject());
										Calendar start = Calendar.getInstance();
										// effectiveStartDate is the node's arrival date, and it
										// must be set for this result row.
										start.setTime(effectiveStartDate);
										Calendar end = Calendar.getInstance();
										end.setTime(result.getResultDate());
										int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
										positionResultEntry.setEffectiveDuration(effectiveDuration);
										positionResultEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates
												.getFirst().getTime() : null);
										positionResultEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates
										.getSecond().getTime() : null);

										start = Calendar.getInstance();
										start.setTime(positionResultEntry.getPlannedStartDate());
										end = Calendar.getInstance();
										end.setTime(positionResultEntry.getPlannedEndDate());
										int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
										positionResultEntry.setPlannedDuration(plannedDuration);
										positionResultEntry
												.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
										positionResultEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

										positionResultEntry.setReleaseDate(releaseDate);

										positionEntries.add(positionResultEntry);
									}
								}
							}

							// Add a ReviewPositionEntry for every OpenReviewPosition
							if (docVersion.getActualReviewCycleNode().getId()
									.equals(nodeInstRel.getReviewCycleNode().getId())
									&& !isNodeFinished(nodeInstRel, reviewCycleNodeResult, docVersion)
									&& !docVersion.isReleased()
									&& docVersion.getStatus() != DocumentVersion.RELEASEDNEGATIV
									&& !docVersion.isInvalidatedOrDeleted()
									&& docVersion.getId().equals(document.getLastDocumentVersion().getId())) {
								// The released positions are copied into a fresh list, so the
								// removals below change only this local list and never the node
								// instance's own map.
								ArrayList<ReviewCyclePositionRelease> releasedPositions = new ArrayList<ReviewCyclePositionRelease>(
										nodeInstRel.getReviewCyclePositions().values());

								// Attached positions for this node instance and version are added,
								// so optional reviewers are listed as open alongside the released
								// positions.
								releasedPositions.addAll(reviewCyclePositionDAO.getAllAttachedByNodeInstance(
										nodeInstRel.getReviewCycleNodeInstance().getId(), docVersion.getId()));

								// Each signed result consumes at most one open position with the
								// same realm and participation id, so two signatures remove two
								// matching positions. Unsigned results consume nothing and their
								// positions stay open. The break right after remove is what keeps
								// the for-each from touching its iterator again, which would throw
								// ConcurrentModificationException.
								if (positionResults != null) {
									for (ReviewCyclePositionResult posRes : positionResults) {
										if (posRes.getSignature() == null) {
											continue;
										}
										for (ReviewCyclePositionRelease position : releasedPositions) {
											if (posRes.getRealm().getId().equals(position.getRealm().getId())
													&& posRes
															.getProjectParticipant()
															.getParticipation()
															.getId()
															.equals(position.getProjectParticipation().getId())) {
												releasedPositions.remove(position);
												break;
											}
										}
									}
								}

								for (ReviewCyclePositionRelease position : releasedPositions) {
									ReviewCyclePositionEntry positionEntry = new ReviewCyclePositionEntry();
									positionEntry.setType("offene Prüfung");
									positionEntry.setStatus(status);
									positionEntry.setUploadDate(docVersion.getUploaded());
									positionEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
											+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
									positionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance()
											.getName());
									positionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
									positionEntry.setDocumentStatus(DocumentTranslator.getStatusName(
											I18nFactory.getI18n(locale), docVersion.getStatus()));
									positionEntry.setCellName(cellInstance.getReviewCycleCell().getName());
									positionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(nodeInstRel
											.getReviewCycleNode().getName()));
									positionEntry.setDocumentNumber(docVersion.getName());
									positionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
											.getName() : document.getName());
									positionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
											+ releasedPlanner.getObject().getName());
									positionEntry.setReleaseDate(releaseDate);
									positionEntry.setDocumentContent(releasedDocument != null ? releasedDocument
											.getContent() : document.getContent());
									positionEntry.setEffectiveStartDate(effectiveStartDate);

									HolidayCalculator holidayCalculator = holidayCalculatorFactory
											.getInstance(activeSubProject.getProject());
									Calendar start = Calendar.getInstance();
									start.setTime(effectiveStartDate);
									Calendar end = Calendar.getInstance();
									// The end is the current time, as the position is still open.
									int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
									positionEntry.setEffectiveDuration(effectiveDuration);
									positionEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates
											.getFirst().getTime() : null);
									positionEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates
											.getSecond().getTime() : null);

									start = Calendar.getInstance();
									start.setTime(positionEntry.getPlannedStartDate());

									end = Calendar.getInstance();
									end.setTime(positionEntry.getPlannedEndDate());

									int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
									positionEntry.setPlannedDuration(plannedDuration);
									positionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
									positionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
									// Set only when a revised version exists and the version
									// status is 1.
									positionEntry.setUnreleasedWithRevision(docVersion.getRevisedDocumentVersion() != null
											&& docVersion.getStatus() == DocumentVersion.INREVIEW);
									// Built from the main participant only, without the " i.V. "
									// part, plus a marker for attached positions.
									positionEntry.setReviewerName(position
											.getProjectParticipation()
											.getMainParticipant()
											.getOrganisationPerson()
											.getOrganisation()
											.getName()
											+ " ("
											+ position.getProjectParticipation().getMainParticipant()
													.getOrganisationPerson().getPerson().getCommonName()
											+ ")"
											+ (position instanceof AttachedReviewCyclePositionImpl ? " [optionale Prüfung]"
													: ""));
									positionEntry.setRealmName(position.getRealm().getName());

									positionEntry.setPlannerName(planerNameString);

									positionEntries.add(positionEntry);
								}
							}
						}
					}
				}
			}
		} else {
			// case no document version
			Pair<Calendar, Calendar> targetDates = reviewCycleInterpretationHelper.getTargetDatesDocumentUpload(
					releasedDocument != null ? releasedDocument : document, project);
			ReviewCyclePositionEntry documentEntry = new ReviewCyclePositionEntry();

			// Without versions the status is only ever 3 or 0.
			if (isObjectPlannerDeleted) {
				// Object planner has been deleted in the active object list
				documentEntry.setStatus(ReviewCyclePositionEntry.STATUS_OP_DELETED);
			} else {
				documentEntry.setStatus(ReviewCyclePositionEntry.STATUS_NORMAL);
			}
			documentEntry.setType("Nicht upgeloadet");
			documentEntry.setDocumentStatus(DocumentTranslator.getDocumentStatus(I18nFactory.getI18n(locale), document));
			documentEntry.setDocumentNumber(releasedDocument != null ? releasedDocument.getName() : document.getName());
			documentEntry
					.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName() : document
							.getName());
			documentEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
					+ releasedPlanner.getObject().getName());
			documentEntry
					.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document.getContent());
			documentEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
			documentEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
			documentEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
					+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
			documentEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
			documentEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
			documentEntry.setPlannerName(planerNameString);
			documentEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates.getFirst().getTime() : null);

			// The effective duration runs from the planned upload start to the current time, and
			// is computed only when that start is known.
			if (documentEntry.getPlannedStartDate() != null) {
				HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject.getProject());
				Calendar start = Calendar.getInstance();
				start.setTime(documentEntry.getPlannedStartDate());

				Calendar end = Calendar.getInstance();

				int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
				documentEntry.setEffectiveDuration(effectiveDuration);
			}

			// This replaces the empty planner name set above with the planner's main participant,
			// without any " i.V. " part.
			documentEntry.setPlannerName(releasedPlanner.getPlanner().getMainParticipant().getOrganisationPerson()
					.getOrganisation().getName()
					+ " ("
					+ releasedPlanner.getPlanner().getMainParticipant().getOrganisationPerson().getPerson()
							.getCommonName() + ")");

			positionEntries.add(documentEntry);
		}
		return positionEntries;
	}

	public void setReviewCycleInterpretationHelper(ReviewCycleInterpretationHelper reviewCycleInterpretationHelper)
   {
      this.reviewCycleInterpretationHelper = reviewCycleInterpretationHelper;
   }

	/**
	 * Runs two passes: first over cell connection results, then over entry results, both limited
	 * to one network when networkId is set. A record is inconsistent when its participant's
	 * participation differs from the planner of the released object planner. With checkOnly,
	 * inconsistencies are only logged and counted, and nothing is written.
	 */
	@Override
	public void insertRepairConnectionAndEntryResults(boolean checkOnly, Integer networkId)
	{
		// Finds and, unless checkOnly is set, repairs inconsistent ProjectParticipants in
		// ReviewCycleCellConnectionResults and ReviewCycleEntryResults
		log.info("######################################################################################################");
		log.info("####################   InsertRepairConnectionAndEntryResults() START");
		log.info("######################################################################################################");

		// first, we loop through all ReviewCycleCellConnectionResults
		List<ReviewCycleCellConnectionResultImpl> allCellConnectionResults;

		if (networkId == null)
		{
			log.info("fetching all CellConnectionResults, network id is null");
			allCellConnectionResults = reviewCycleCellConnectionResultDAO.getAll();
		} else
		{
			log.info("fetching all CellConnectionResults of network with id=[" + networkId + "]");
			allCellConnectionResults = reviewCycleCellConnectionResultDAO.getAllByNetwork(networkId);
		}

		log.info("---------------------------------------------------------------------------------------------");

		log.info(">> Starting to loop through CellConnectionResults, size=[" + allCellConnectionResults.size() + "]");

		// errorCount covers both passes. It includes missing planners, unresolved participants and
		// caught exceptions.
		int inconsistentCellConnectionCount = 0, inconsistentEntryResultsCount = 0;
		int repairedCellConnectionResults = 0, repairedEntryResults = 0;
		int errorCount = 0;

		// These counters start at 1 and feed only the progress log, so the first line reads "1
		// from N". They are not part of the final summary.
		int checkedCellConnectionResultsCount = 1, checkedEntryResultsCount = 1;

		for (ReviewCycleCellConnectionResultImpl connRes : allCellConnectionResults)
		{
			log.info("+++++++++++++          working on CellConnectionResult " + checkedCellConnectionResultsCount + " from " + allCellConnectionResults.size());
			checkedCellConnectionResultsCount++;

			// The signature time is read later for the log and the history check, so an unsigned
			// record would throw there.
			if (connRes.getSignature() == null)
			{
				// unsigned connections are skipped
				continue;
			}

			// Each record gets its own try so one bad record is logged, counted and skipped
			// instead of ending the run. An empty node list makes iterator().next() throw, and any
			// null in the getter chains below throws too; both end up in the catch.
			try
			{
				// take the first node result of the destination cell
				ReviewCycleNodeResult firstNodeRes = connRes.getDestinationReviewCycleCellResult().getReviewCycleNodeResultsSortedByPosition(true).iterator().next();

				// now load the released objectplanner (from the object on which it was uploaded) and proceed with only this object!
				ReleasedObjectPlanner opRel = objectPlannerDAO.getReleasedObjectPlanner(firstNodeRes.getActiveObjectListOfDocumentArrival().getId(),
						connRes.getSourceDocumentVersion().getDocument().getObjectPlanner().getId());
				// Without a released planner there is nothing to compare the participation with,
				// so the record counts as an error and is skipped.
				if (opRel == null)
				{
					log.info(">>>> ERROR: Could not find released objectPlanner for CellConnectionResult with id=[" + connRes.getId() + "] -> first NodeResult of documentVersion has id=[" + firstNodeRes.getId() + "]");
					errorCount++;
					continue;
				}

				// get participation ids for comparison
				Integer connResParticipantId = connRes.getProjectParticipant().getParticipation().getId();
				Integer opRelParticipantId = opRel.getPlanner().getId();
				Project project = opRel.getPlanner().getProject();

				// Integer ids must be compared with equals. With == two equal ids outside the
				// small boxed cache (-128..127) would count as different and be reported as
				// inconsistent.
				if (!(connResParticipantId.equals(opRelParticipantId)))
				{
					// found inconsistent connection
					String orgNames = "'" + connRes.getProjectParticipant().getOrganisationPerson().getOrganisation().getName() + "' != '" + opRel.getPlanner().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + "'";
					log.info("*****************************************************");
					log.info("*** Found Inconsistent CellConnectionResult:" + "\norganisations:[" + orgNames + "] " + "\ncellConnResId=[" + connRes.getId() + "] " + "\ndestinationDocVersionNumber=[" + connRes.getDestinationDocumentVersion().getName() + "] docVersionId=[" + connRes.getDestinationDocumentVersion() + "]\n CellConnectionResult participantName=[" + connRes.getProjectParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + "] participantId=[" + connRes.getProjectParticipant().getId() + "] participationId=[" + connResParticipantId + "]" + "\nrelObjPlPlannerParticipationId=[" + opRelParticipantId + "]" + "\nprojectName=[" + project.getName() + "] projectId=[" + project.getId() + "]" + "\nfirst nodeResult of documentVersion has id=[" + firstNodeRes.getId() + "];" + " releasedObjectPlanner at time of signature has id=[" + opRel.getId() + "]" + "\ndocumentVersion was signed at time=[" + connRes.getSignature().getTime() + "]");

					inconsistentCellConnectionCount++;

					if (!checkOnly)
					{
						// we are asked to repair the connection!
						// so we have to change the ProjectParticipant to the one of the released planner's participation

						ProjectParticipant correctParticipant = null;

						// Valid participants are searched first, matched by organisation person
						// id. The first match in map iteration order wins.
						ProjectParticipation pp = opRel.getPlanner();
						for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values())
						{
							// search for the correct person on the releasedObjectPlanner
							if (p.getOrganisationPerson().getId().equals(connRes.getProjectParticipant().getOrganisationPerson().getId()))
							{
								correctParticipant = p;
								break;
							}
						}

						if (correctParticipant == null)
						{
							// the person may have been removed from the participation; look for an invalid participant that was valid at signature time
							for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getInvalidProjectParticipants().values())
							{
								if (!p.getOrganisationPerson().getId().equals(connRes.getProjectParticipant().getOrganisationPerson().getId()))
									continue;

								// A history part matches only if it starts strictly before and
								// ends strictly after the signature time; a null start or end
								// means open on that side. A part that begins at the exact instant
								// of signing does not match.
								for (ProjectParticipantDateHistoryPart hist : (Collection<ProjectParticipantDateHistoryPart>) p.getDateHistory().values())
								{
									// we found the participant that is in this projectParticipation and has a validity that covers the signature-time of the connection
									if ((hist.getStartDate() == null || hist.getStartDate().before(connRes.getSignature().getTime())) && (hist.getEndDate() == null || hist.getEndDate().after(connRes.getSignature().getTime())))
									{
										correctParticipant = p;
										break;
									}
								}
								// Leave the outer loop at the first invalid participant with a
								// covering period.
								if (correctParticipant != null)
									break;
							}
						}

						// If neither search finds a participant, the record stays unchanged. It
						// counts as an error, not as a repair.
						if (correctParticipant == null)
						{
							log.info(">>>> ERROR: could not find correct Participant for this participation!");
							errorCount++;
						} else
						{
							// re-save the connection with the correct participant!
							connRes.setProjectParticipant(correctParticipant);
							// Each record is updated on its own, so repairs made before a later
							// failure are kept.
							reviewCycleCellConnectionResultDAO.update(connRes);

							log.info("### Successfully repaired cellConnectionResult! new ProjectParticipant has id=[" + correctParticipant.getId() + "] and name=[" +
									correctParticipant.getOrganisationPerson().getPerson().getInverseCommonName() + "]");
							repairedCellConnectionResults++;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.info(">>>> ERROR: caught Exception for CellConnectionResult with id=[" + connRes.getId() + "] --> \n"
						+ e.getMessage());
				errorCount++;
			}
		}


		// ##########################################################################################################################
		// NOW WORK ON ENTRY RESULTS
		// ##########################################################################################################################

		List<ReviewCycleEntryResultImpl> allEntryResults;

		// The second pass uses the same network filter as the first.
		if (networkId == null)
		{
			log.info("fetching all ReviewCycleEntryResults, network id is null");
			allEntryResults = reviewCycleEntryResultDAO.getAll();
		} else
		{
			log.info("fetching all ReviewCycleEntryResults of network with id=[" + networkId + "]");
			allEntryResults = reviewCycleEntryResultDAO.getAllByNetwork(networkId);
		}

		log.info("---------------------------------------------------------------------------------------------");

		log.info(">> Starting to loop through ReviewCycleEntryResults, size=[" + allEntryResults.size() + "]");

		for (ReviewCycleEntryResultImpl entryRes : allEntryResults)
		{
			log.info("+++++++++++++          working on EntryResult " + checkedEntryResultsCount + " from " + allEntryResults.size());
			checkedEntryResultsCount++;

			if (entryRes.getSignature() == null)
			{
				// unsigned entry results are skipped
				continue;
			}

			try
			{
				// If the destination planner is not a ReleasedObjectPlanner, this cast throws and
				// the record is counted as an error by the catch below.
				ReleasedObjectPlanner opRel = (ReleasedObjectPlanner) entryRes.getDestinationObjectPlanner();
				if (opRel == null)
				{
					log.info(">>>> ERROR: Could not find released objectPlanner for EntryResult with id=[" + entryRes.getId() + "]");
					errorCount++;
					continue;
				}

				// get participation ids for comparison
				Integer entryResParticipantId = entryRes.getProjectParticipant().getParticipation().getId();
				Integer opRelParticipantId = opRel.getPlanner().getId();
				Project project = opRel.getPlanner().getProject();

				if (!(entryResParticipantId.equals(opRelParticipantId)))
				{
					// found inconsistent entry result
					String orgNames = "'" + entryRes.getProjectParticipant().getOrganisationPerson().getOrganisation().getName() + "' != '" + opRel.getPlanner().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + "'";
					log.info("*****************************************************");
					log.info("Found Inconsisten ReviewCycleEntryResult: organisations:[" + orgNames + "] " + "\nentryResultId=[" + entryRes.getId() + "] " + "\ndestinationDocVersionNumber=[" + entryRes.getDocumentVersion().getName() + "] " + "\nReleasedObjectPlannerId=[" + opRel.getId() + "] " + "\nentryResultParticipationId=[" + entryResParticipantId + "] " + "\nrelObjPlPlannerParticipationId=[" + opRelParticipantId + "] " + "\nprojectName=[" + project.getName() + "] " + "\nprojectId=[" + project.getId() + "]" + "\ndocumentVersion was signed at time=[" + entryRes.getResultDate() + "]");

					inconsistentEntryResultsCount++;

					if (!checkOnly)
					{
						// we are asked to repair the entry result!
						// so we have to change the ProjectParticipant to the one of the released planner's participation
						ProjectParticipant correctParticipant = null;
						ProjectParticipation pp = opRel.getPlanner();
						for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values())
						{
							// search for the correct person on the releasedObjectPlanner
							if (p.getOrganisationPerson().getId().equals(entryRes.getProjectParticipant().getOrganisationPerson().getId()))
							{
								correctParticipant = p;
								break;
							}
						}
						if (correctParticipant == null)
						{
							// the person may have been removed from the participation; look for an invalid participant that was valid at result time
							for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getInvalidProjectParticipants().values())
							{
								if (!p.getOrganisationPerson().getId().equals(entryRes.getProjectParticipant().getOrganisationPerson().getId()))
									continue;

								// This pass checks validity against the result date, not the
								// signature time used for connections. A null result date makes
								// before()/after() throw, and the catch counts it as an error.
								for (ProjectParticipantDateHistoryPart hist : (Collection<ProjectParticipantDateHistoryPart>) p.getDateHistory().values())
								{
									// we found the participant that is in this projectParticipation and has a validity that covers the result date
									if ((hist.getStartDate() == null || hist.getStartDate().before(entryRes.getResultDate())) && (hist.getEndDate() == null || hist.getEndDate().after(entryRes.getResultDate())))
									{
										correctParticipant = p;
										break;
									}
								}
								if (correctParticipant != null)
									break;
							}
						}

						if (correctParticipant == null)
						{
							log.info(">>>> ERROR: could not find correct Participant for this participation!");
							errorCount++;
						} else
						{
							// re-save the entry result with the correct participant!
							entryRes.setProjectParticipant(correctParticipant);
							reviewCycleEntryResultDAO.update(entryRes);

							log.info("### Successfully repaired entryResult! new ProjectParticipant has id=[" + correctParticipant.getId() + "] and name=[" +
									correctParticipant.getOrganisationPerson().getPerson().getInverseCommonName() + "]");
							repairedEntryResults++;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.info(">>>> ERROR: caught Exception for ReviewCycleEntryResult with id=[" + entryRes.getId() + "] --> \n"
						+ e.getMessage());
				errorCount++;
			}
		}

		log.info("######################################################################################################");
		// The totals cover both passes. Repaired counts stay zero when checkOnly is set.
		log.info("finished function InsertRepairConnectionAndEntryResults() with " + errorCount + " errors");
		log.info("found [" + inconsistentCellConnectionCount + "] inconsistent ReviewCycleCellConnectionResults");
		log.info("found [" + inconsistentEntryResultsCount + "] inconsistent ReviewCycleEntryResults");
		log.info("repaired [" + repairedCellConnectionResults + "] inconsistent ReviewCycleCellConnectionResults");
		log.info("repaired [" + repairedEntryResults + "] inconsistent ReviewCycleEntryResults");
		log.info("######################################################################################################");

	}

	/**
	 * Only the uploaded file is removed here; the TemporaryDocumentVersion itself is not touched.
	 * Without a file name this does nothing.
	 */
	@Override
	public void deleteTemporaryDocumentVersion(TemporaryDocumentVersion tdv)
	{
		// delete uploaded file (if available)
		if (tdv.getFileName() == null)
		{
			return;
		}

		log.info("Deleting uploaded file of TemporaryDocumentVersion, documentVersionName=[" + tdv.getName() + "] filename=[" + tdv.getFileName() + "]");
		uploadFileHandler.deleteUploadFile(tdv.getFileName());
	}

	@Override
	public boolean hasProjectParticipationAttachedReviewTasks(Integer projectParticipationId)
	{
		return !taskOperations.getAllAttachedReviewTasksByParticipation(projectParticipationId).isEmpty();
	}

	@Override
	public List getAttachedReviewTasksByProjectParticipation(Integer projectParticipationId)
	{
		return taskOperations.getAllAttachedReviewTasksByParticipation(projectParticipationId);
	}

	@Override
	public DocumentVersion getDocumentVersionByName(String documentVersionName, Integer projectId)
	{
		return documentVersionDAO.getDocumentVersionByName(documentVersionName, projectId);
	}

	@Override
	public List testCompactReviewStatus(Integer activeObjectListId, Integer activeDocumentListId, ReviewCycleStatusSearch search, I18n i18n)
	{
		return documentDAO.getCompactReviewStatus(activeObjectListId, activeDocumentListId, search, i18n, hibernateDialect, null);
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO)
	{
		this.subProjectDAO = subProjectDAO;
	}

	public void setHolidayCalculatorFactory(HolidayCalculatorFactory holidayCalculatorFactory)
	{
		this.holidayCalculatorFactory = holidayCalculatorFactory;
	}

	public void setDocumentListDAO(DocumentListDAO documentListDAO) {
		this.documentListDAO = documentListDAO;
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

	/**
	 * Copies the review cycle results of the source subproject's document versions to their copies,
	 * recording the ids of the created results in the given container.
	 */
	@Override
	public SubProjectCopyContainer insertCopyOfDocumentVersionReviewCycleForSubProject(Integer sourceSubProjectId, Integer destinationSubProjectId,
	        SubProjectCopyContainer subProjectCopyContainer) {

		// Keys are source document version ids, and values are the ids of their copies. Both
		// passes and the position results use this map to reach the copied version.
		Set<Integer> sourceDocumentVersionIds = subProjectCopyContainer.getDocumentVersionIds().keySet();

		for (Integer sourceDocumentVersionId : sourceDocumentVersionIds) {
			DocumentVersion sourceVersion = documentVersionDAO.get(sourceDocumentVersionId);
			DocumentVersion destVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocumentVersionId));

			// Only the cell result for the cell of the version's current node is copied. Its node
			// results come along below.
			ReviewCycleCellResultImpl sourceCellResult = (ReviewCycleCellResultImpl) this.getReviewCycleCellResult(sourceVersion
			        .getActualReviewCycleNode().getReviewCycleCell().getId(), sourceVersion.getId());

			ReviewCycleCellResultImpl destCellResult = new ReviewCycleCellResultImpl();

			destCellResult.setDocumentArrivalDate(sourceCellResult.getDocumentArrivalDate());
			destCellResult.setDocumentDepartureDate(sourceCellResult.getDocumentDepartureDate());

			destCellResult.setDocumentVersion(destVersion);

			destCellResult.setFinished(sourceCellResult.isFinished());
			// Cells, node, result option and similar definitions are shared with the source and
			// are not remapped. Only results, versions, lists and planners get new ids.
			destCellResult.setNextReviewCycleCell(sourceCellResult.getNextReviewCycleCell());
			destCellResult.setPreviousReviewCycleCell(sourceCellResult.getPreviousReviewCycleCell());
			destCellResult.setReviewCycleCell(sourceCellResult.getReviewCycleCell());
			destCellResult.setReviewCycleResultOption(sourceCellResult.getReviewCycleResultOption());

			// The saved instance carries the generated id. That id is stored in cellResultIds and
			// is used by the connection pass.
			destCellResult = (ReviewCycleCellResultImpl) reviewCycleCellResultDAO.save(destCellResult);

			subProjectCopyContainer.getCellResultIds().put(sourceCellResult.getId(), destCellResult.getId());

			List<ReviewCycleNodeResultImpl> sourceNodeResults = new ArrayList<ReviewCycleNodeResultImpl>(sourceCellResult
			        .getReviewCycleNodeResults().values());

			for (ReviewCycleNodeResultImpl sourceNodeResult : sourceNodeResults) {
				ReviewCycleNodeResultImpl destNodeResult = new ReviewCycleNodeResultImpl();

				// Released object lists are mapped through objectListReleaseIds, so the container
				// must already hold the released lists of the destination.
				if (sourceNodeResult.getActiveObjectListOfDocumentArrival() != null) {
					Integer sourceObjectListId = sourceNodeResult.getActiveObjectListOfDocumentArrival().getId();
					Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);
					destNodeResult.setActiveObjectListOfDocumentArrival(objectOperations.getReleasedObjectList(destObjectListId));
				}
				if (sourceNodeResult.getActiveObjectListOfDocumentDeparture() != null) {
					Integer sourceObjectListId = sourceNodeResult.getActiveObjectListOfDocumentDeparture().getId();
					Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);
					destNodeResult.setActiveObjectListOfDocumentDeparture(objectOperations.getReleasedObjectList(destObjectListId));
				}

				destNodeResult.setDocumentArrivalDate(sourceNodeResult.getDocumentArrivalDate());
				destNodeResult.setDocumentDepartureDate(sourceNodeResult.getDocumentDepartureDate());
				destNodeResult.setDocumentVersion(destVersion);
				destNodeResult.setFinished(sourceNodeResult.isFinished());
				destNodeResult.setReviewCycleCellResult(destCellResult);
				destNodeResult.setReviewCycleNode(sourceNodeResult.getReviewCycleNode());
				destNodeResult.setReviewCycleResultOption(sourceNodeResult.getReviewCycleResultOption());

				destNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.save(destNodeResult);

				// nodeResultIds is read later by the position results and the OEBB comments, so
				// all node results must exist before those steps.
				subProjectCopyContainer.getNodeResultIds().put(sourceNodeResult.getId(), destNodeResult.getId());
			}

		}

		// Second pass over the same versions. It runs only after every cell result has been
		// copied, because a connection result can point to the cell result of another version, and
		// those are found through cellResultIds.
		for (Integer sourceDocumentVersionId : sourceDocumentVersionIds) {
			DocumentVersion sourceVersion = documentVersionDAO.get(sourceDocumentVersionId);
			DocumentVersion destVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocumentVersionId));

			ReviewCycleCellConnectionResultImpl sourceCellConnectionResult = (ReviewCycleCellConnectionResultImpl) this
			        .getReviewCycleCellConnectionResultByDocumentVersion(sourceVersion.getId());

			// A version with a cell connection result gets that copied. Any other version gets its
			// entry result copied instead.
			if (sourceCellConnectionResult != null) {
				ReviewCycleCellConnectionResultImpl destCellConnectionResult = new ReviewCycleCellConnectionResultImpl();

				destCellConnectionResult.setComment(sourceCellConnectionResult.getComment());
				destCellConnectionResult.setDestinationDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds()
				        .get(sourceCellConnectionResult.getDestinationDocumentVersion().getId())));
				destCellConnectionResult.setSourceDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(
				        sourceCellConnectionResult.getSourceDocumentVersion().getId())));
				destCellConnectionResult.setDestinationReviewCycleCellResult(reviewCycleCellResultDAO.get(subProjectCopyContainer.getCellResultIds()
				        .get(sourceCellConnectionResult.getDestinationReviewCycleCellResult().getId())));
				destCellConnectionResult.setSourceReviewCycleCellResult(reviewCycleCellResultDAO.get(subProjectCopyContainer.getCellResultIds().get(
				        sourceCellConnectionResult.getSourceReviewCycleCellResult().getId())));
				destCellConnectionResult.setDigest(sourceCellConnectionResult.getDigest());
				destCellConnectionResult.setDigestCalculatorType(sourceCellConnectionResult.getDigestCalculatorType());
				destCellConnectionResult.setProjectParticipant(sourceCellConnectionResult.getProjectParticipant());
				destCellConnectionResult.setResultDate(sourceCellConnectionResult.getResultDate());
				destCellConnectionResult.setRule(sourceCellConnectionResult.getRule());
				destCellConnectionResult.setSignature(sourceCellConnectionResult.getSignature());

				// The parent is saved first so the statements can point to a persisted row. It is
				// updated again once they exist.
				destCellConnectionResult = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO.save(destCellConnectionResult);

				if (sourceCellConnectionResult.getStatements() != null && !sourceCellConnectionResult.getStatements().isEmpty()) {
					List<ReviewCycleCellConnectionStatementResultImpl> sourceStatements = new ArrayList<ReviewCycleCellConnectionStatementResultImpl>(
					        sourceCellConnectionResult.getStatements().values());

					Map<Integer, ReviewCycleCellConnectionStatementResultImpl> destStatements = new HashMap<Integer, ReviewCycleCellConnectionStatementResultImpl>();

					for (ReviewCycleCellConnectionStatementResultImpl sourceStatement : sourceStatements) {
						ReviewCycleCellConnectionStatementResultImpl destStatement = new ReviewCycleCellConnectionStatementResultImpl();

						destStatement.setComment(sourceStatement.getComment());
						destStatement.setRealm(sourceStatement.getRealm());
						destStatement.setReviewCycleCellConnectionResult(destCellConnectionResult);
						destStatement.setReviewCycleResultOption(sourceStatement.getReviewCycleResultOption());

						destStatement = (ReviewCycleCellConnectionStatementResultImpl) reviewCycleCellConnectionResultDAO.save(destStatement);

						// The statement map is keyed by the new statement ids, not the source ids.
						destStatements.put(destStatement.getId(), destStatement);
					}

					destCellConnectionResult.setStatements(destStatements);

					reviewCycleCellConnectionResultDAO.update(destCellConnectionResult);
				}
			} else {
				ReviewCycleEntryResult sourceEntryResult = this.getReviewCycleEntryResultByDocumentVersion(sourceVersion.getId());
				ReviewCycleEntryResultImpl destEntryResult = new ReviewCycleEntryResultImpl();

				destEntryResult.setComment(sourceEntryResult.getComment());

				// Object planners are mapped through objectPlannerReleaseIds to the released
				// planner of the destination.
				if (sourceEntryResult.getDestinationObjectPlanner() != null) {
					Integer sourceObjectPlannerId = sourceEntryResult.getDestinationObjectPlanner().getId();
					Integer destObjectPlannerId = subProjectCopyContainer.getObjectPlannerReleaseIds().get(sourceObjectPlannerId);
					destEntryResult.setDestinationObjectPlanner(objectPlannerDAO.getReleasedObjectPlanner(destObjectPlannerId));
				}
				if (sourceEntryResult.getSourceObjectPlanner() != null) {
					Integer sourceObjectPlannerId = sourceEntryResult.getSourceObjectPlanner().getId();
					Integer destObjectPlannerId = subProjectCopyContainer.getObjectPlannerReleaseIds().get(sourceObjectPlannerId);
					destEntryResult.setSourceObjectPlanner(objectPlannerDAO.getReleasedObjectPlanner(destObjectPlannerId));
				}

				destEntryResult.setDigest(sourceEntryResult.getDigest());
				destEntryResult.setDigestCalculatorType(sourceEntryResult.getDigestCalculatorType());
				destEntryResult.setDocumentVersion(destVersion);
				destEntryResult.setProjectParticipant(sourceEntryResult.getProjectParticipant());
				destEntryResult.setResultDate(sourceEntryResult.getResultDate());
				destEntryResult.setSignature(sourceEntryResult.getSignature());
				destEntryResult = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(destEntryResult);

				if (sourceEntryResult.getStatements() != null && !sourceEntryResult.getStatements().isEmpty()) {
					@SuppressWarnings("unchecked")
					Map<Integer, ReviewCycleEntryStatementResultImpl> destStatements = new HashMap<Integer, ReviewCycleEntryStatementResultImpl>();
					List<ReviewCycleEntryStatementResultImpl> sourceStatements = new ArrayList<ReviewCycleEntryStatementResultImpl>(
					        sourceEntryResult.getStatements().values());
					for (ReviewCycleEntryStatementResultImpl sourceStatementResult : sourceStatements) {
						ReviewCycleEntryStatementResultImpl destStatement = new ReviewCycleEntryStatementResultImpl();

						destStatement.setComment(sourceStatementResult.getComment());
						destStatement.setRealm(sourceStatementResult.getRealm());
						destStatement.setReviewCycleEntryResult(destEntryResult);
						destStatement.setReviewCycleResultOption(sourceStatementResult.getReviewCycleResultOption());

						destStatement = (ReviewCycleEntryStatementResultImpl) reviewCycleEntryResultDAO.save(destStatement);
						destStatements.put(destStatement.getId(), destStatement);
					}
					destEntryResult.setStatements(destStatements);
					reviewCycleEntryResultDAO.update(destEntryResult);
				}
			}
		}

		// Position results are copied one by one. A comment reference resolves only if its target
		// is already in positionResultIds, so the resultDate order below decides which references
		// can be linked.
		List<ReviewCyclePositionResultImpl> sourceResults = reviewCyclePositionResultDAO.getAllPositionResultsOfSubProject(sourceSubProjectId);
		// The flag passed with "resultDate" is handed to the comparator factory unchanged. A
		// malformed expression makes the factory throw, and that is rethrown as DefaultException.
		POJOComparatorFactory pf = new POJOComparatorFactory();
		try {
			Collections.sort(sourceResults, pf.getComparator(ReviewCyclePositionResultImpl.class, "resultDate", true));
		} catch (InvalidExpressionSyntaxException e) {
			throw new DefaultException("Could not sort reviewCyclePositionResults", e);
		}

		for (ReviewCyclePositionResultImpl sourceResult : sourceResults) {

			ReviewCyclePositionResultImpl destResult = new ReviewCyclePositionResultImpl();

			if (sourceResult.getActiveDocumentList() != null) {
				Integer destDocumentListId = subProjectCopyContainer.getDocumentListReleaseIds().get(sourceResult.getActiveDocumentList().getId());

				destResult.setActiveDocumentList(documentListDAO.get(destDocumentListId));
			}

			if (sourceResult.getActiveObjectList() != null) {
				Integer sourceObjectListId = sourceResult.getActiveObjectList().getId();
				Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);

				destResult.setActiveObjectList(objectOperations.getReleasedObjectList(destObjectListId));
			}

			destResult.setAuthorized(sourceResult.isAuthorized());
			destResult.setComment(sourceResult.getComment());
			destResult.setDigest(sourceResult.getDigest());
			// The document version is remapped through the same id map as in the two passes above.
			destResult.setDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceResult.getDocumentVersion().getId())));
			destResult.setOverridingProjectParticipant(sourceResult.getOverridingProjectParticipant());
			destResult.setProjectParticipant(sourceResult.getProjectParticipant());
			destResult.setRealm(sourceResult.getRealm());
			destResult.setResultDate(sourceResult.getResultDate());
			destResult.setReviewCycleCommentOption(sourceResult.getReviewCycleCommentOption());
			destResult.setReviewCycleNode(sourceResult.getReviewCycleNode());
			// Node results are looked up through nodeResultIds, so they come from the first pass.
			if (sourceResult.getReviewCycleNodeResult() != null) {
				destResult.setReviewCycleNodeResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds().get(
				        sourceResult.getReviewCycleNodeResult().getId())));
			}
			destResult.setReviewCycleResultOption(sourceResult.getReviewCycleResultOption());
			destResult.setSignature(sourceResult.getSignature());

			// If the referenced result has not been copied yet, the copy is saved without a
			// reference, and the source id of the referenced result is added to the inconsistent
			// list in the container.
			if (sourceResult.getCommentReference() != null) {
				Integer destReferenceId = subProjectCopyContainer.getPositionResultIds().get(sourceResult.getCommentReference().getId());
				if (destReferenceId != null) {
					destResult.setCommentReference(reviewCyclePositionResultDAO.get(destReferenceId));
				} else {
					subProjectCopyContainer.getInconsistentNotCopiedReviewCyclePositionResults().add(sourceResult.getCommentReference().getId());
				}
			}

			// The new id is recorded right after saving. Later results in this loop can then use
			// it as a comment reference.
			destResult = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.save(destResult);

			subProjectCopyContainer.getPositionResultIds().put(sourceResult.getId(), destResult.getId());

			// Attachments are not copied here. Their copies are looked up through attachmentIds,
			// and both sides of the link are then filled in.
			if (sourceResult.getAttachments() != null && !sourceResult.getAttachments().isEmpty()) {
				List<Attachment> sourceAttachments = new ArrayList<Attachment>(sourceResult.getAttachments().values());
				for (Attachment sourceAttachment : sourceAttachments) {
					Attachment attachment = attachmentDAO.get(subProjectCopyContainer.getAttachmentIds().get(sourceAttachment.getId()));
					if (attachment.getResults() == null) {
						attachment.setResults(new HashMap<>());
					}
					// This check keeps a result from being added twice to the result map of an
					// attachment that is shared.
					if (!attachment.getResults().containsKey(destResult.getId())) {
						attachment.getResults().put(destResult.getId(), destResult);
					}
					// Both the attachment and the result are updated once per attachment, so each
					// link is stored as soon as it is added.
					attachmentDAO.update(attachment);
					if (destResult.getAttachments() == null) {
						destResult.setAttachments(new HashMap<>());
					}
					destResult.getAttachments().put(attachment.getId(), attachment);
					reviewCyclePositionResultDAO.update(destResult);
				}

			}

		}

		// OEBB comments are copied last, since their node results and commenting results are
		// resolved through nodeResultIds. Their result value is taken over unchanged.
		List<OEBBComment> sourceOebbComments = reviewCyclePositionResultDAO.getAllOebbCommentsForSubProject(sourceSubProjectId);
		for (OEBBComment sourceComment : sourceOebbComments) {
			OEBBComment destComment = new OEBBComment();
			destComment.setComment(sourceComment.getComment());
			destComment.setRealm(sourceComment.getRealm());
			destComment.setResult(sourceComment.getResult());
			destComment.setReviewer(sourceComment.getReviewer());
			destComment.setReviewCycleNodeResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds().get(
			        sourceComment.getReviewCycleNodeResult().getId())));
			if (sourceComment.getCommentingResult() != null) {
				destComment.setCommentingResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds()
				        .get(sourceComment.getCommentingResult().getId())));
			}

			reviewCyclePositionResultDAO.save(destComment);
		}

		// The same container is returned, now holding the id mappings for cell, node and position
		// results. It also lists the comment references that could not be resolved.
		return subProjectCopyContainer;
	}

    /**
     * Copies the selected as-built document versions into the object planners' documents and signs
     * an entry result for each. Objects without selected versions and versions that are
     * unselected, not takeable or already copied are skipped. The given list is returned with the
     * processed entries marked.
     */
    @Override
    public List<AsBuiltObjectTO> insertCopiesOfAsBuiltDocumentVersions(
            Integer subProjectId, List<AsBuiltObjectTO> objectTOs,
            ProjectParticipant signer, String password, CDESCertificate cert, String uploadComment)
            throws WrongPasswordException {
        // Error messages are translated into the signer's locale.
        I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
        SubProject sp = subProjectDAO.get(subProjectId);
        // One timestamp is shared by every copy in this call, so issue, upload, status change and
        // result dates all agree.
        Calendar now = Calendar.getInstance();
        for (AsBuiltObjectTO objectTO : objectTOs) {
            if (!objectTO.isContainingSelectedDocumentVersions()) continue;
            for (AsBuiltDocumentTO docTO : objectTO.getDocumentVersions()) {
                if (!docTO.isSelected() || !docTO.isPossibleToTakeOver()
                        || docTO.isAlreadyCopied()) continue;
                DocumentImpl sourceDocument = getDocument(docTO.getId());
                ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(docTO.getObjectPlannerId());
                // An existing as-built copy of the source for this object planner is reused, so
                // repeated transfers add versions to the same destination document instead of
                // creating a new one.
                DocumentImpl destDocument = documentDAO.getForAsBuiltReference(sourceDocument.getId(), rop.getObjectPlanner().getId());
                if (destDocument == null) {
                    // document not yet existing - let's create it:
                    destDocument = new DocumentImpl();
                    destDocument.setAsBuiltReference(sourceDocument);
                    destDocument.setContent(sourceDocument.getContent());
                    destDocument.setComment(sourceDocument.getComment());
                    destDocument.setDocumentList(sp.getEditDocumentList()); // put it into the edit list
                    destDocument.setModified(DocumentImpl.NEW);
                    destDocument.setNumber(sourceDocument.getNumber());
                    destDocument.setObjectPlanner(rop.getObjectPlanner());
                    destDocument.setScale(sourceDocument.getScale());
                    destDocument.setDocumentType(sourceDocument.getDocumentType());
                    try {
                        // The name is computed last so the calculator receives a document whose
                        // other fields are already filled in. A calculation failure aborts the
                        // whole transfer.
                        destDocument.setName(ognlNumberCalculator.getDocumentNumberRetroactively(destDocument, sp.getProject()));
                    } catch (NumberCalculatorException e) {
                        throw new ActionException("create as-built document",e);
                    }
                }
                // Set for reused documents as well as new ones.
                destDocument.setVersionSet(true);
                destDocument = documentDAO.save(destDocument);
                DocumentVersion sourceDocumentVersion = getDocumentVersion(docTO.getDocumentVersionId());
                DocumentVersion destDocumentVersion = new DocumentVersion();

                // find the destination cell: the cell marked as as-built-unchanged destination
                Collection<ReviewCycleCellInstance> reviewCycleCellInstances = rop.getReviewCycleInstance().getReviewCycleCellInstances().values();
                ReviewCycleCellInstance destinationCell = null;
                // The first cell marked as as-built-unchanged destination wins. If several are
                // marked, the choice depends on the iteration order of the cell instance map.
                for (ReviewCycleCellInstance cellInst : reviewCycleCellInstances) {
                    // the first matching cell is used
                    if (cellInst.getReviewCycleCell().isAsBuiltUnchangedDestination()) {
                        destinationCell = cellInst;
                        break;
                    }
                }
                // A destination cell must exist and have node instances, because its first node
                // instance becomes the version's actual review node. That node instance is cast to
                // ReviewCycleNodeInstanceRelease.
                if (destinationCell == null || destinationCell.getReviewCycleNodeInstances()==null || destinationCell.getReviewCycleNodeInstances().isEmpty()) {
                    throw new ActionException(i18n.tr("Für das zugeordnete Prüfblatt existiert keine Zielzelle, welche für eine Unveränderte Übernahme geeignet ist!"));
                }
                destDocumentVersion.setActualReviewCycleNodeInstance(((ReviewCycleNodeInstanceRelease) destinationCell
                        .getFirstNodeInstance()).getReviewCycleNodeInstance());
                destDocumentVersion.setAlternativeName(sourceDocumentVersion.getAlternativeName());
                destDocumentVersion.setComment(sourceDocumentVersion.getComment());
                destDocumentVersion.setDocument(destDocument);
                destDocumentVersion.setFileDigest(sourceDocumentVersion.getFileDigest());
                destDocumentVersion.setFileDigester(sourceDocumentVersion.getFileDigester());
                destDocumentVersion.setFileName(sourceDocumentVersion.getFileName());
                destDocumentVersion.setFileType(sourceDocumentVersion.getFileType());
                destDocumentVersion.setIssued(now.getTime());

                Integer labelId_default = null;
                Integer labelId_asBuiltUnchanged = null;
                Integer labelId_renderableOutside = null;
                // collect label content ids from the review cycle's label
                if(rop.getReviewCycleInstance().getLabel() != null){
                    Collection<LabelContent> labelContents = rop.getReviewCycleInstance().getLabel().getLabelContents().values();
                    // When several contents carry the same flag, the last one visited overwrites
                    // the earlier ids.
                    for(LabelContent lc: labelContents){
                        if(lc.isDefaultLabelContent()) labelId_default = lc.getId();
                        if(lc.isAsBuiltUnchangedDestination()) labelId_asBuiltUnchanged = lc.getId();
                        if(lc.isRenderableOutside()) labelId_renderableOutside = lc.getId();
                    }
                }
                
                // use label without reference instead
                Label labelWithoutReference = null;
                // A content marked renderable outside in the first label without reference
                // replaces the one taken from the review cycle's label. If no such label exists,
                // the cycle label's value stays.
                List<Label> labelsWithoutReference = labelDAO.getLabelsWithoutReference(sp.getProject().getNetwork().getMaintainer().getId());
                if(!labelsWithoutReference.isEmpty()) {
                    labelWithoutReference = (Label)labelsWithoutReference.toArray()[0];
                    Collection<LabelContent> labelContentsWithoutReference = labelWithoutReference.getLabelContents().values();
                    for(LabelContent labelContentWithoutReference : labelContentsWithoutReference){
                        if(labelContentWithoutReference.isRenderableOutside()) labelId_renderableOutside = labelContentWithoutReference.getId();
                    }
                }
                // The source's label content is kept when present. Otherwise the
                // renderable-outside content found above is used, which is null if neither label
                // has one.
                if(sourceDocumentVersion.getLabelContentId() != null) {
                    destDocumentVersion.setLabelContentId(sourceDocumentVersion.getLabelContentId());
                } else {
                   destDocumentVersion.setLabelContentId(labelId_renderableOutside);
                }
                destDocumentVersion.setLabelCorrelation(sourceDocumentVersion.getLabelCorrelation());
                destDocumentVersion.setLabelOverlap(sourceDocumentVersion.getLabelOverlap());
                destDocumentVersion.setLabelSeparation(sourceDocumentVersion.getLabelSeparation());
                destDocumentVersion.setLabelXOffset(sourceDocumentVersion.getLabelXOffset());
                destDocumentVersion.setLabelYOffset(sourceDocumentVersion.getLabelYOffset());
                destDocumentVersion.setLlx(sourceDocumentVersion.getLlx());
                destDocumentVersion.setLly(sourceDocumentVersion.getLly());
                destDocumentVersion.setUrx(sourceDocumentVersion.getUrx());
                destDocumentVersion.setUry(sourceDocumentVersion.getUry());
                destDocumentVersion.setNativeRotation(sourceDocumentVersion.getNativeRotation());
                destDocumentVersion.setPreviewRotation(sourceDocumentVersion.getPreviewRotation());
                destDocumentVersion.setUploaded(now.getTime());
                // The name/version is not copied from the source;
                // it is taken from the transfer object as entered by the user.

                destDocumentVersion.setAsBuiltReference(sourceDocumentVersion);
                // NEW DOCUMENT VERSION NAME / PARTS --->
                destDocumentVersion.setName(docTO.getDestinationDocumentVersionName());
                destDocumentVersion.setVersionPartA(docTO.getVersionPartA());
                destDocumentVersion.setVersionPartB(docTO.getVersionPartB());
                destDocumentVersion.setVersionPartSeperator(docTO.getVersionPartSeparator());
                // Saved at this point so the version has an id for the status change record and
                // the cell result lookup below. The status set after this is written by the update
                // further down.
                destDocumentVersion = documentVersionDAO.save(destDocumentVersion);
                // The transfer object is marked and deselected before signing, so a later failure
                // here leaves it marked in the caller's list.
                docTO.setStatus(AsBuiltDocumentTO.STATUS_ALREADY_TAKEN_OVER);
                docTO.setSelected(false); // deselect after copying

                ReviewCycleEntryCondition entryCondition = destinationCell.getReviewCycleCell().getReviewCycleEntryCondition();
                // Status 1 applies unless the destination cell's entry condition names a status.
                destDocumentVersion.setStatus(DocumentVersion.INREVIEW); // default status
                Integer reviewCycleStatusChange = entryCondition.getDocumentVersionStatus();
                if (reviewCycleStatusChange != null) {
                    destDocumentVersion.setStatus(reviewCycleStatusChange);
                }
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(destDocumentVersion.getId());
                change.setFileName(destDocumentVersion.getFileName());
                change.setName(destDocumentVersion.getName());
                change.setNewStatus(destDocumentVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);

                ReviewCycleEntryResultImpl res = new ReviewCycleEntryResultImpl();
                res.setDestinationObjectPlanner(rop);
                // generate the next cell results
                generateNextCellResults(destDocumentVersion, (ReleasedObjectList) rop.getObject().getObjectList(), rop.getReviewCycleInstance());
                res.setDocumentVersion(destDocumentVersion);
                res.setProjectParticipant(signer);
                res.setResultDate(now.getTime());
                res.setComment(uploadComment);
                Network network = signer.getParticipation().getProject().getNetwork();
                try {
                    // Every field of res that the digest and signature should cover must be set
                    // before this point; only the signature itself is attached afterwards.
                    DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, res);
                    DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
                    res.setDigestCalculatorType(t);
                    res.setDigest(dig.getDigest(res));
                    SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);
                    CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
                    sign = signatureDAO.save(sign);
                    // a failing lookup of the cell result blocks the upload
                    try {
                        // The returned cell result is discarded: only an exception from the lookup
                        // stops the transfer, and it does so after the signature was already saved
                        // above.
                        reviewCycleCellResultDAO.get(destinationCell.getReviewCycleCell().getId(), destDocumentVersion.getId());
                    } catch (Exception e) {
                        throw new ActionException(i18n.tr("Die Dokumentversion wurde schon upgeloadet"), e);
                    }
                    res.setSignature(sign);
                    documentVersionDAO.update(destDocumentVersion);
                    documentDAO.update((DocumentImpl) destDocumentVersion.getDocument());
                    res = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(res);
                } catch (DigestCalculatorException e) {
                    throw new ActionException("Unable to create digest for as-built documentVersion transfer.");
                } catch (SignatureCalculatorException e) {
                    throw new ActionException("Unable to create signature for as-built documentVersion transfer.");
                }
            }
        }
        // The same list instance that was passed in, now updated.
        return objectTOs;
    }

    public void setHibernateDialect(String sqlDialect) {
        this.hibernateDialect = sqlDialect;
    }

    /**
     * Checks whether any leaving connection of the task's current cell
     * evaluates to true for the given result option.
     */
    @Override
    public boolean evaluateConnectionsForResultOption(Integer reviewTaskId, Integer reviewCycleResultOptionId) {
        // The task must be a DocumentVersionTask; any other task type fails this cast.
        DocumentVersionTask task = (DocumentVersionTask) taskOperations.getTask(reviewTaskId);
        DocumentVersion dv = task.getDocumentVersion();
        ReviewCycleResultOption option = reviewCycleResultOptionDAO.get(reviewCycleResultOptionId);

        ReviewCycleCellInstance cellInstance = dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance();
        Collection<ReviewCycleCellConnection> cellConnections = cellInstance.getReviewCycleCell().getLeavingConnections().values();
        // skip if there are none leaving connections.
        if (cellConnections != null && !cellConnections.isEmpty()) {
            // The active released planner is looked up once, outside the loop, and is shared by
            // every connection.
            ReleasedObjectPlanner opRel = objectOperations.getActiveReleasedObjectPlanner(dv.getDocument().getObjectPlanner().getId());
            for (ReviewCycleCellConnection cellConnection : cellConnections) {
                ReviewCycleCellInstanceRelease cellInstanceRelease = reviewCycleCellInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), cellConnection.getDestinationCell().getId());
                // A connection whose destination cell has no released instance in the active
                // review cycle cannot be evaluated and is passed over.
                if (cellInstanceRelease == null) {
                    log.info("No ReviewCycleCellInstanceRelease found for resultOption=[" + reviewCycleResultOptionId
                            + "] and reviewTask=[" + reviewTaskId + "] - skipping cellConnection with id=[" + cellConnection.getId() + "]");
                    continue;
                }
                // This result is only used for the evaluation and is never saved.
                ReviewCycleCellResultImpl dummyResult = new ReviewCycleCellResultImpl();
                dummyResult.setDocumentVersion(dv);
                dummyResult.setReviewCycleResultOption(option);
                try {
                    if (reviewCycleCellConnectionEvaluator.evaluateConnection(dummyResult, cellConnection)) {
                        // connection approved. done.
                        return true;
                    }
                } catch (EvaluationException e) {
                    // An evaluation error only disqualifies this connection; it is not passed to
                    // the caller.
                    log.error("Could not evaluate reviewCycleCellConnection with dummy result!", e);
                    // try next connection, if any.
                }
            }
        }
        // Also reached when the cell has no leaving connections or none of them evaluates to true.
        return false;
    }

    @Override
    public void signSignatureFolder(Collection<Integer> taskIds, Integer organisationPersonId, CDESCertificate cert, String password, Locale locale) throws WrongPasswordException, ReviewException {

        // One timestamp is taken for the whole call, so every position result and comment result
        // stamped in this call carries the same result date, whichever task it belongs to.
        Date resultDate = Calendar.getInstance().getTime();


        // Tasks are handled one after another. An exception thrown for one task ends the loop, and
        // the tasks after it are not processed.
        for (Integer taskId : taskIds) {
            ReviewableTask task = (ReviewableTask) taskOperations.getTask(taskId);

            // A task id that matches no task stops the whole call with error code 2.
            if (task == null) {
                throw new ReviewException(ReviewException.TASKEMPTY);
            }


            DocumentVersion documentVersion = task.getDocumentVersion();

            SubProject subProject = task.getDocumentVersion().getDocument().getDocumentList().getSubProject();
            Network network = subProject.getProject().getNetwork();

            subProject.getActiveDocumentList();

            ReleasedObjectList activeObjectList = subProject.getActiveObjectList();

            String documentVersionName = "documentVersionId [" + documentVersion.getId() + "] name [" + documentVersion.getName() + "]";

            log.info("orgPersonId [" + organisationPersonId + "], certId [" + cert.getId() + "] will going to sign the follwing taskId of signatureFolder: [" + taskId + "] " + documentVersionName);

            ObjectPlannerImpl opImpl = (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();

            ReleasedObjectPlanner opRel = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), opImpl.getId());

            // The document's object planner must be released in the subproject's active object
            // list; otherwise the call stops with error code 8.
            if (opRel == null) {
                throw new ReviewException(ReviewException.OBJECTPLANNEREMPTY);
            }

            ReviewCycleNode actualNode = documentVersion.getActualReviewCycleNode();

            reviewCycleNodeInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), actualNode.getId());
            boolean hasBreakingResult = false;

            if (log.isDebugEnabled()) {
                log.info("****subProjectId [" + (subProject != null ? subProject.getId() : "null") + "]");
                log.info("****activeObjectListId [" + (subProject.getActiveObjectList() != null ? subProject.getActiveObjectList().getId() : "null") + "]");
                log.info("****objectPlannerImplId [" + (opImpl != null ? opImpl.getId() : "null") + "]");
                log.info("****relObjectPlannerId [" + (opRel != null ? opRel.getId() : "null") + "]");
                log.info("****reviewCycleInstanceId [" + (opRel.getReviewCycleInstance() != null ? opRel.getReviewCycleInstance().getId() : "null") + "]");
                log.info("****actualReviewCycleNodeId [" + (documentVersion.getActualReviewCycleNode() != null ? documentVersion.getActualReviewCycleNode().getId() : "null") + "]");
            }

            if (task != null) {
                // Every position of the task must belong to the node the document version
                // currently sits on. This is checked before any result is written, and a mismatch
                // stops the call with error code 9.
                for (Iterator posIt = task.getReviewCyclePositionReleases().values().iterator(); posIt.hasNext(); ) {
                    ReviewCyclePosition pos = (ReviewCyclePosition) posIt.next();

                    if (pos.getReviewCycleNodeInstance().getReviewCycleNode().getId().equals(actualNode.getId()) == false) {
                        String msg = "The reviewCyclePosition " + pos.getReviewCycleNodeInstance().getReviewCycleNode().getId() + " of the reviewTask position does not match the current position " + actualNode.getId() + " of the documentVersion " + documentVersion.getId() + ".";
                        log.error(msg);
                        throw new ReviewException(ReviewException.REVIEWCYCLENODERULEERROR, new Throwable(msg));
                    }
                }
            }

            // This node result for the current node and version is the parent under which each
            // position result is looked up.
            ReviewCycleNodeResult reviewCycleNodeResult = reviewCycleNodeResultDAO.get(actualNode, documentVersion);

            Collection<ReviewCyclePositionRelease> nodePositions = task.getReviewCyclePositionReleases().values();

            ProjectParticipation pp = projectParticipationDAO.get(task.getProjectParticipationId());
            List<ReviewCyclePositionResult> positionResultsToSign = new ArrayList<ReviewCyclePositionResult>();
            List<Integer> donePositionIds = new ArrayList<Integer>();


            ReviewCycleNodeInstanceRelease actualNodeInstance = reviewCycleNodeInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), actualNode.getId());

            // The digest calculator is created from the first position result that has a result
            // option. It is then reused for every later position, for the cross-comment results
            // and for the signable content when signing.
            DigestCalculator dig = null;

            for (Iterator<ReviewCyclePositionRelease> posIt = nodePositions.iterator(); posIt.hasNext(); ) {

                ReviewCyclePositionRelease nodePosition = posIt.next();

                // A position without a stored result stops the call with error code 10.
                ReviewCyclePositionResult positionResult = getReviewCyclePositionResult2(nodePosition, documentVersion, reviewCycleNodeResult.getId());

                if (positionResult == null) {
                    throw new ReviewException(ReviewException.SIGNATUREFOLDERCANNOTFINDRESULT);
                }

                // A position with no chosen result option is left out entirely: it gets no digest
                // or signature and is not reported as done.
                if (positionResult.getReviewCycleResultOption() == null) {
                    continue;
                } else {
                    donePositionIds.add(nodePosition.getId());
                }

                try {
                    // Attachments without a file name are collected first and removed after the
                    // loop, so the map is not changed while it is iterated. Only attachments that
                    // have a file get a fresh file digest and end up in the result's digest.
                    List<Attachment> att2Delete = new ArrayList<Attachment>();
                    if (positionResult.getAttachments() != null) {
                        for (Iterator it = positionResult.getAttachments().values().iterator(); it.hasNext(); ) {
                            Attachment attachment = (Attachment) it.next();
                            if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
                                att2Delete.add(attachment);
                            } else {
                                attachmentOperations.updateFileDigest(attachment, network);
                            }
                        }
                    }
                    for (Attachment attachment : att2Delete) {
                        positionResult.getAttachments().remove(attachment.getId());
                        attachmentOperations.deleteAttachment(attachment.getId());
                    }

                    if (dig == null) {
                        dig = this.digestCalculatorFactory.getDigestCalculator(network, positionResult);
                    }

                    // The calculator's class name is stored with the result, so the stored digest
                    // names the calculator that produced it.
                    DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
                    positionResult.setDigestCalculatorType(t);

                    positionResult.setDigest(dig.getDigest(positionResult));
                    positionResult.setResultDate(resultDate);

                    // The instance returned by update is used from here on, including in the list
                    // of results to sign.
                    positionResult = reviewCyclePositionResultDAO.update(positionResult);

                    if (log.isDebugEnabled()) {
                        log.debug("Checking if ReviewCycleNode [" + TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleNode().getName()) + "] with id [" + positionResult.getId() + "] is finished and the DocumentVersion should be moved to next node.");
                    }

                    positionResultsToSign.add(positionResult);

                    // A finish-cell option does not move the version here. The move waits until
                    // all results are signed and then uses the whole node result with the final
                    // flag set to true. Once such an option is seen, later positions of the same
                    // task no longer trigger the normal node move.
                    if (positionResult.getReviewCycleResultOption().isFinishCell()) {
                        hasBreakingResult = true;
                        if (log.isDebugEnabled()) {
                            log.debug("ReviewCycleNode is finishing Cell, the ReviewCycle is over");
                        }
                    } else {
                        // Without a finish-cell option, the version moves as soon as the node
                        // counts as finished, still before any signature is created.
                        if (!hasBreakingResult && isNodeFinished(actualNodeInstance, positionResult.getReviewCycleNodeResult(), documentVersion)) {

                            moveDocumentVersionToNextNode(actualNodeInstance, subProject.getActiveObjectList(), (ReviewCycleNodeResultImpl) positionResult.getReviewCycleNodeResult(), documentVersion, false);

                            // the version this one revises gets its follow-up status
                            if (documentVersion.getRevisedDocumentVersion() != null && documentVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
                                DocumentVersion revisedVersion = documentVersion.getRevisedDocumentVersion();
                                revisedVersion.setStatus(DocumentVersion.INVALIDATEDVERSION);
                                revisedVersion = documentVersionDAO.update(revisedVersion);

                                Calendar now = Calendar.getInstance();

                                // The status change is recorded with the same Calendar that is
                                // passed to the email snippets, so both carry one timestamp.
                                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                                change.setChangeDate(now);
                                change.setDocumentVersionId(revisedVersion.getId());
                                change.setFileName(revisedVersion.getFileName());
                                change.setName(revisedVersion.getName());
                                change.setNewStatus(revisedVersion.getStatus());
                                documentVersionDAO.saveStatusChange(change);


                                createObjectPlannerDefinitionEMailSnippets(revisedVersion, opRel, now);
                            } else if (documentVersion.getRevisedDocumentVersion() != null && documentVersion.getStatus() == DocumentVersion.ASBUILT) {
                                DocumentVersion revisedVersion = documentVersion.getRevisedDocumentVersion();
                                revisedVersion.setStatus(DocumentVersion.REPLACED);
                                revisedVersion = documentVersionDAO.update(revisedVersion);

                                Calendar now = Calendar.getInstance();

                                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                                change.setChangeDate(now);
                                change.setDocumentVersionId(revisedVersion.getId());
                                change.setFileName(revisedVersion.getFileName());
                                change.setName(revisedVersion.getName());
                                change.setNewStatus(revisedVersion.getStatus());
                                documentVersionDAO.saveStatusChange(change);


                                createObjectPlannerDefinitionEMailSnippets(revisedVersion, opRel, now);
                            }
                        }
                    }



                } catch (DigestCalculatorException e) {
                    // Digest failures are rethrown as ActionException under "SignReview".
                    throw new ActionException("SignReview", e);
                } catch (ActionException e) {
                    if (e.getCause() instanceof FileHandleException) {
                        throw new ReviewException(ReviewException.ATTACHMENTHANDLINGERROR, e);
                    }
                    throw e;
                }
                // This runs once for every position that has a result option. For each node linked
                // to the current node by a cross-comment connection, the matching comment result
                // of this participation is either deleted or digested and stamped like the
                // position results.
                Map crossCommentConnections = actualNode.getNodeCrossCommentConnections();
                if (crossCommentConnections != null && !crossCommentConnections.isEmpty()) {

                    Iterator<ReviewCycleNodeResult> allNodeResultsIt = reviewCycleNodeResult.getReviewCycleCellResult().getReviewCycleNodeResultsSortedByPosition(true).iterator();
                    while (allNodeResultsIt.hasNext()) {
                        ReviewCycleNodeResult nodeResult = allNodeResultsIt.next();
                        if (crossCommentConnections.containsKey(nodeResult.getReviewCycleNode().getId())) {
                            Iterator<ReviewCyclePositionResult> commentReferencesIt = nodeResult.getReviewCycleNodePositionResults().values().iterator();
                            while (commentReferencesIt.hasNext()) {
                                ReviewCyclePositionResult commentReference = commentReferencesIt.next();

                                ReviewCyclePositionResult commentResult = getReviewCyclePositionResult3(commentReference, pp, actualNode);

                                if (commentResult != null) {
                                    // A comment result with no text, no result option and no
                                    // redlining attachment is removed instead of being stored.
                                    if ((commentResult.getComment() == null || commentResult.getComment().isEmpty())
                                            && commentResult.getReviewCycleResultOption() == null
                                            && !attachmentOperations.isRedliningAttachmentExistent(commentResult.getId())) {
                                        reviewCyclePositionResultDAO.delete(commentResult);
                                    } else {
                                        List<Attachment> att2Delete = new ArrayList<Attachment>();
                                        if (commentResult.getAttachments() != null) {
                                            for (Iterator it = commentResult.getAttachments().values().iterator(); it.hasNext(); ) {
                                                Attachment attachment = (Attachment) it.next();
                                                if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
                                                    att2Delete.add(attachment);
                                                } else {
                                                    attachmentOperations.updateFileDigest(attachment, network);
                                                }
                                            }
                                        }
                                        for (Attachment attachment : att2Delete) {
                                            commentResult.getAttachments().remove(attachment.getId());
                                            attachmentOperations.deleteAttachment(attachment.getId());
                                        }

                                        // Comment results get a digest and a result date but are
                                        // not added to the signing list, so they receive no
                                        // signature.
                                        commentResult.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
                                        try {
                                            commentResult.setDigest(dig.getDigest(commentResult));
                                        } catch (DigestCalculatorException e) {
                                            throw new ActionException("SignReview", e);
                                        }
                                        commentResult.setResultDate(resultDate);

                                        // A comment result with no parent is attached to the
                                        // current node result before it is stored.
                                        if (commentResult.getReviewCycleNodeResult() == null) {
                                            commentResult.setReviewCycleNodeResult(reviewCycleNodeResult);
                                        }

                                        reviewCyclePositionResultDAO.update(commentResult);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            try {
                // Signing starts only after every digest has been stored, so each signature covers
                // the content as it was just digested.
                for (ReviewCyclePositionResult res : positionResultsToSign) {
                    SignatureCalculator sig = this.signatureCalculatorFactory.getSignatureCalculator(network, res);

                    ProjectParticipant signer = getSignerByParticipation(organisationPersonId, pp.getId());

                    CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);

                    // The stored result for the same realm, node result and participation is read
                    // again, and an existing signature aborts the call. This check runs after the
                    // signature has been created but before it is saved.
                    ReviewCyclePositionResult pres = reviewCyclePositionResultDAO.get(res.getRealm(), res.getReviewCycleNodeResult(), res.getProjectParticipant().getParticipation());
                    if (pres != null && pres.getSignature() != null) {
                        throw new ActionException("Der Prüfbereich wurde schon signiert");
                    }

                    sign = signatureDAO.save(sign);
                    res.setSignature(sign);
                    res = reviewCyclePositionResultDAO.update(res);

                    // Only a result option that defines a non-empty cell change part A or B
                    // renumbers the document version. The reassigned version is the one used by
                    // the finish-cell move below.
                    if ((res.getReviewCycleResultOption().getCellChangePartA() != null && res.getReviewCycleResultOption().getCellChangePartA().length() > 0)
                            || (res.getReviewCycleResultOption().getCellChangePartB() != null && res.getReviewCycleResultOption().getCellChangePartB().length() > 0)) {
                        documentVersion = ognlNumberCalculator.getNumber(documentVersion.getDocument(), pp.getProject(), res.getReviewCycleResultOption(), documentVersion, opImpl.getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart().getSeperator());
                        documentVersion = documentVersionDAO.update(documentVersion);
                    }

                }
            } catch (SignatureCalculatorException e) {
                throw new ActionException("SignReview", e);
            } catch (DigestCalculatorException e) {
                throw new ActionException("SignReview", e);
            } catch (NumberCalculatorException e) {
                throw new ActionException("SignReview", e);
            }

            // Any finish-cell option seen above moves the version with the complete node result,
            // after all signatures are stored.
            if (hasBreakingResult) {
                moveDocumentVersionToNextNode(actualNodeInstance, subProject.getActiveObjectList(), (ReviewCycleNodeResultImpl) reviewCycleNodeResult, documentVersion, true);
            }

            // The task is completed with the signed results and the done position ids. Other
            // reviewable task types are not completed here.
            if (task instanceof ReviewTask) {
                taskOperations.doReviewTask((ReviewTask) task, positionResultsToSign, donePositionIds);
            } else if (task instanceof AttachedReviewTask) {
                taskOperations.doAttachedReviewTask((AttachedReviewTask) task, positionResultsToSign, donePositionIds);
            }
        }
    }

    @Override
    public ReviewHistoryDTO getReviewHistoryDTOForOrgPerson(Integer documentId, Integer orgPersonId) {
        DocumentImpl doc = this.documentDAO.get(documentId);
        SubProject sp = doc.getDocumentList().getSubProject();
        OrganisationPerson organisationPerson = organisationPersonDAO.get(orgPersonId);
        CDESContext context = CdesDTOHelper.getContext(sp, organisationPerson);

        return getReviewHistoryDTO(documentId, context);
    }

    @Override
    public ReviewHistoryDTO getReviewHistoryDTO2(Integer documentId, Integer orgPersonId) {
        DocumentImpl doc = this.documentDAO.get(documentId);
        OrganisationPerson op = organisationPersonDAO.get(orgPersonId);
        CDESContext context = CdesDTOHelper.getContext(doc.getDocumentList().getSubProject(), op);
        return getReviewHistoryDTO(documentId, context);
    }

	@Override
	public ReviewHistoryDTO getReviewHistoryDTO(Integer documentId, CDESContext pageContext) {
		DocumentImpl doc = this.documentDAO.get(documentId);
		// Sorting a copy leaves the document's own collection in its order.
		List<DocumentVersion> documentVersions = new ArrayList<DocumentVersion>(doc.getAllDocumentVersions());
		Collections.sort(documentVersions, new DocumentVersionComparator());
	    
		SubProject sp = doc.getDocumentList().getSubProject();
	    ReleasedObjectList objectList = sp.getActiveObjectList();
	    
	    ObjectPlannerImpl op = (ObjectPlannerImpl) doc.getObjectPlanner();
	    ReleasedObjectPlanner rop = this.objectOperations.getReleasedObjectPlannerFromList(op.getId(), objectList.getId());
	    // When the planner is not released in the active object list, the last release from an
	    // invalidated planner is used. Unfinished node results read their node instance from this
	    // planner, so it must not stay null if any exist.
	    if (rop == null) {
	    	rop = this.objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(op.getId(), sp.getId());
	    }
	    	    
	    ReviewHistoryDTO history = new ReviewHistoryDTO(pageContext);
	    List<DocumentVersionDTO> documentVersionDTOs = new ArrayList<DocumentVersionDTO>();
	    for (DocumentVersion dv : documentVersions) {
	    	boolean hasSignedRedlings = false;
	    	UploadResultDTO uploadResult = null;
	    	ReviewCycleCellConnectionResult cellConnectionResult = this.getReviewCycleCellConnectionResultByDocumentVersion(dv.getId());
	    	ReviewCycleEntryResult entryResult = null;
	    	// A cell connection result takes precedence; the entry result is looked up only when
	    	// there is none.
	    	if (cellConnectionResult == null) {
	    		entryResult = this.getReviewCycleEntryResultByDocumentVersion(dv.getId());
	    		uploadResult = CdesDTOHelper.getUploadResult(entryResult);
	    	} else {
	    		uploadResult = CdesDTOHelper.getUploadResult(cellConnectionResult);
	    	}
			List<VersionStatementDTO> versionStatementDTOs = new ArrayList<VersionStatementDTO>();
			// Statements come from the cell connection result if it has any. If it exists but has
			// none, entryResult is still null, so the version gets no statements.
			if (cellConnectionResult != null && cellConnectionResult.getStatements() != null && !cellConnectionResult.getStatements().isEmpty()) {
				Collection<ReviewCycleCellConnectionStatementResultImpl> statements = cellConnectionResult.getStatements().values();
				for (ReviewCycleCellConnectionStatementResultImpl statement : statements) {
					versionStatementDTOs.add(CdesDTOHelper.getVersionStatementDTO(statement));
				}
			} else if (entryResult != null && entryResult.getStatements() != null && !entryResult.getStatements().isEmpty()) {
				Collection<ReviewCycleEntryStatementResultImpl> statements = entryResult.getStatements().values();
				for (ReviewCycleEntryStatementResultImpl statement : statements) {
					versionStatementDTOs.add(CdesDTOHelper.getVersionStatementDTO(statement));
				}
			}
	    	List<ReviewCycleNodeResultDTO> nodeResultDTOs = new ArrayList<ReviewCycleNodeResultDTO>();
	    	ReviewCycleCellResult reviewCycleCellResult = this.getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId());
	    	List<ReviewCycleNodeResult> previousNodeResults = new ArrayList<ReviewCycleNodeResult>();
	    	List<ReviewCyclePositionResultDTO> invalidationResults = new ArrayList<ReviewCyclePositionResultDTO>();
	    	// previousNodeResults grows in this position-sorted order, so cross-comments are taken
	    	// only from nodes shown earlier in it.
	    	for (ReviewCycleNodeResult nodeResult : reviewCycleCellResult.getReviewCycleNodeResultsSortedByPosition(true)) {
	    		ReviewCycleNodeInstanceRelease rnir = null;
	    		List<ReviewCyclePosition> positions = new ArrayList<ReviewCyclePosition>();
	    		List<ReviewCyclePosition> emptyPositions = new ArrayList<ReviewCyclePosition>();
	    		
	    		// Finished nodes resolve their node instance through the object list that was
	    		// active when the document departed. Only unfinished nodes get relevant positions,
	    		// so a finished node never lists empty positions.
	    		if (nodeResult.isFinished()) {
		    		ObjectList nodeResultsObjectList = nodeResult.getActiveObjectListOfDocumentDeparture();
		    		ReleasedObjectPlanner nodeResultsRop = this.objectOperations.getReleasedObjectPlannerFromList(op.getId(), nodeResultsObjectList.getId());
		    		ReviewCycleInstanceRelease rel = (ReviewCycleInstanceRelease) nodeResultsRop.getReviewCycleInstance();
	    			rnir = this.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(), rel.getId());
	    		} else {
	    			ReviewCycleInstanceRelease rel = (ReviewCycleInstanceRelease) rop.getReviewCycleInstance();
	    			rnir = this.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(), rel.getId());
	    			positions = this.getReviewRelevantPositions(rnir, dv);
	    			// emptyPositions starts as a separate copy, so removing from it below does not
	    			// disturb the loop over positions.
	    			emptyPositions.addAll(positions);
	    		}
	    		
	    		// A node result is shown only if it has relevant positions or recorded position
	    		// results, or is an end node.
	    		if (!positions.isEmpty() || !nodeResult.getReviewCycleNodePositionResults().isEmpty() || nodeResult.getReviewCycleNode().isEndNode()) {
					List<ReviewCyclePositionResultDTO> positionResultDTOs = new ArrayList<ReviewCyclePositionResultDTO>();
		    		List<ReviewCyclePositionResultImpl> positionResults = new ArrayList<ReviewCyclePositionResultImpl>(nodeResult.getReviewCycleNodePositionResults().values());
					Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
		    		for (ReviewCyclePositionResultImpl positionResult : positionResults) {
						// Only signed results whose option value is above -9 count as position
						// results. Results with a value below -8 go to invalidationResults at line
						// 165, whether signed or not.
						if (positionResult.getSignature() != null && positionResult.getReviewCycleResultOption() != null && positionResult.getReviewCycleResultOption().getValue() > -9) {
							boolean isAttachedPositionResult = this.taskOperations.isAttachedReviewPositionResult(positionResult.getId());
							ReviewCyclePositionResultDTO positionResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(positionResult, isAttachedPositionResult);
	    					positionResultDTOs.add(positionResultDTO);
	    					// The break only leaves the attachment loop. One redlining delta on
	    					// any listed result marks the whole version.
	    					if (positionResult.getAttachments() != null && !positionResult.getAttachments().isEmpty()) {
	    						for (Iterator it = positionResult.getAttachments().values().iterator(); it.hasNext();) {
	    							Attachment attachment = (Attachment) it.next();
	    							if (attachment.isRedliningDelta()) {
	    				    			hasSignedRedlings = true;
	    				    			break;
	    							}
	    						}
	    					}
	    					// A result fills the first position with the same realm and
	    					// participation; that position is no longer reported as empty.
	    					for (ReviewCyclePosition position : positions) {
	    						if (positionResult.getRealm().getId().equals(position.getRealm().getId()) && 
	    							positionResult.getProjectParticipant().getParticipation().getId().equals(position.getProjectParticipation().getId())) {
	    							emptyPositions.remove(position);
	    							break;
	    						}
	    					}
	    				}
	    				if (positionResult.getReviewCycleResultOption() != null && positionResult.getReviewCycleResultOption().getValue() < -8) {
	    					ReviewCyclePositionResultDTO positionResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(positionResult, false);
	    					invalidationResults.add(positionResultDTO);
	    				}
		    		}
		    		
		    		List<ReviewCycleNodePositionDTO> emptyPositionDTOs = new ArrayList<ReviewCycleNodePositionDTO>();
	    			for (ReviewCyclePosition position : emptyPositions) {
	    				ReviewCycleNodePositionDTO nodePositionDTO = CdesDTOHelper.getReviewCycleNodePositionDTO((ReviewCyclePositionRelease) position, null, null);
	    				emptyPositionDTOs.add(nodePositionDTO);
	    			}
					List<ReviewCyclePositionResultDTO> commentResultDTOs = new ArrayList<ReviewCyclePositionResultDTO>();
	    			if (!previousNodeResults.isEmpty()) {
	    				// cross-comments of connected previous nodes are collected only for a result option other than -8, or for an end node
	    				if ((nodeResult.getReviewCycleResultOption() != null && nodeResult.getReviewCycleResultOption().getValue() != -8) || nodeResult.getReviewCycleNode().isEndNode()) {
	    					if (nodeResult.getReviewCycleNode().getNodeCrossCommentConnections() != null && !nodeResult.getReviewCycleNode().getNodeCrossCommentConnections().isEmpty()) {
	    						for (ReviewCycleNodeResult previousNodeResult : previousNodeResults) {
	    							if (nodeResult.getReviewCycleNode().getNodeCrossCommentConnections().containsKey(previousNodeResult.getReviewCycleNode().getId())) {
			    						List<ReviewCyclePositionResultImpl> commentResults = this.getReviewCyclePositionResults(previousNodeResult, nodeResult);
			    			    		boolean hasNonEmptyCommentResults = false;
			    						if (commentResults != null && !commentResults.isEmpty()) {
			    				    		List<ReviewCyclePositionResultImpl> commentResultsRemaining = new ArrayList<ReviewCyclePositionResultImpl>();
			    			    			for (ReviewCyclePositionResultImpl commentResult : commentResults) {
			    		    					// Comments from a connected previous node are
			    		    					// included only if at least one has a digest plus
			    		    					// text, a comment option or a redlining attachment.
			    		    					// All of that node's comment results are then added,
			    		    					// including empty ones.
			    		    					if (commentResult.getDigest() != null && ((commentResult.getComment() != null && !commentResult.getComment().isEmpty()) || commentResult.getReviewCycleCommentOption() != null || this.attachmentOperations.isRedliningAttachmentExistent(commentResult.getId()))) {
		   				    		    			hasNonEmptyCommentResults = true;
			    		    						break;
			    		    					}
			    						    }
			    						}
			    						if (hasNonEmptyCommentResults) {
				    			    		for (ReviewCyclePositionResultImpl commentResult : commentResults) {
	    			    						ReviewCyclePositionResultDTO commentResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(commentResult, false);
	    			    						commentResultDTOs.add(commentResultDTO);
	    			    					}
	    			    				}
	    		    				}
	    	    				}
	    					}
	    				}
	    			}
	    			// Added after its own cross-comments are collected, so a node never compares
	    			// against itself. Nodes skipped at line 139 never become previous nodes.
	    			previousNodeResults.add(nodeResult);
		    		ReviewCycleNodeInstanceDTO nodeInstanceDTO = CdesDTOHelper.getReviewCycleNodeInstanceDTO(rnir, emptyPositionDTOs);
		    		ReviewCycleResultOptionDTO reviewCycleResultOptionDTO = CdesDTOHelper.getReviewCycleResultOptionDTO(nodeResult.getReviewCycleResultOption(), false, false);
			    	ReviewCycleNodeResultDTO reviewCycleNodeResultDTO = CdesDTOHelper.getReviewCycleNodeResultDTO(nodeResult, nodeInstanceDTO, positionResultDTOs, commentResultDTOs, emptyPositionDTOs, null, reviewCycleResultOptionDTO);
			    	nodeResultDTOs.add(reviewCycleNodeResultDTO);
		    	}
	    	}
	    	DocumentVersionDTO asBuiltReference = null;
	    	// Only the document's first version carries its as-built reference. That reference is
	    	// listed directly before the first version.
	    	if (dv.getAsBuiltReference() != null && dv.getDocument().getFirstDocumentVersion().getId().equals(dv.getId())) {
		    	asBuiltReference = CdesDTOHelper.getDocumentVersionDTO(dv.getAsBuiltReference(), null, null, true);
				UploadResultDTO asBuiltReferenceUploadResult = null;
		    	ReviewCycleCellConnectionResult asBuiltReferenceCellConnectionResult = this.getReviewCycleCellConnectionResultByDocumentVersion(asBuiltReference.getId());
		    	ReviewCycleEntryResult asBuiltReferenceEntryResult = null;
		    	if (asBuiltReferenceCellConnectionResult == null) {
		    		asBuiltReferenceEntryResult = this.getReviewCycleEntryResultByDocumentVersion(asBuiltReference.getId());
		    		asBuiltReferenceUploadResult = CdesDTOHelper.getUploadResult(asBuiltReferenceEntryResult);
		    	} else {
		    		asBuiltReferenceUploadResult = CdesDTOHelper.getUploadResult(asBuiltReferenceCellConnectionResult);
		    	}
		    	asBuiltReference.setUploadResult(asBuiltReferenceUploadResult);
		    	documentVersionDTOs.add(asBuiltReference);
	    	}
	    	DocumentVersionDTO documentVersionDTO = CdesDTOHelper.getDocumentVersionDTO(dv, null, versionStatementDTOs, nodeResultDTOs, false);
	    	documentVersionDTO.setHasSignedRedlings(hasSignedRedlings);
	    	documentVersionDTO.setUploadResult(uploadResult);
	    	documentVersionDTO.setInvalidationResults(invalidationResults);
	    	documentVersionDTOs.add(documentVersionDTO);
	    }
		// The history's document is the last released or implementation document, which need not
		// be the one loaded by documentId.
		Document releasedOrImplDocument = doc.getLastReleasedOrImplDocument();
	    history.setDocument(CdesDTOHelper.getDocumentDTO(releasedOrImplDocument, documentVersionDTOs));
	    Collection<DocumentRef> docRefs = doc.getDocumentRefs().values();
	    for (DocumentRef docRef : docRefs) {
	    	history.getDocumentReferences().add(CdesDTOHelper.getDocumentReferenceDTO(docRef));
	    }
	    
		return history;
	}

    @Override
    public ReviewContextDTO insertNewOrGetExistingReviewContext(Integer reviewableTaskId, Integer organisationPersonId, Integer overridingProjectParticipantId) {
		ReviewableTask task = (ReviewableTask) this.taskOperations.getTask(reviewableTaskId);
    	OrganisationPerson op = this.organisationPersonDAO.get(organisationPersonId);
    	DocumentVersion version = task.getDocumentVersion();
		// nodeResult is used without a null check below, so a node result must exist for the
		// version's actual node.
		ReviewCycleNodeResult nodeResult = this.reviewCycleNodeResultDAO.get(version.getActualReviewCycleNode(), version);
        SubProject sp = version.getDocument().getDocumentList().getSubProject();
        Collection<ReviewCycleResultOption> resultOptions = version.getActualReviewCycleNode().getReviewCyclePositionType().getReviewCycleResultOptions().values();
	    ReleasedObjectPlanner rop = this.objectOperations.getReleasedObjectPlannerFromActiveObjectList(version.getDocument().getObjectPlanner().getId(), sp.getId());
		ReviewContextDTO reviewContextResult = CdesDTOHelper.getReviewContextDTO(task, version, sp, op, rop, getReviewHistoryDTOForOrgPerson(version.getDocument().getId(), organisationPersonId));
		Map<Integer, ReviewCyclePositionRelease> reviewCyclePositionReleases = task.getReviewCyclePositionReleases();
		for (ReviewCyclePositionRelease position : reviewCyclePositionReleases.values()) {
			ProjectParticipant participant = getSignerByTask(organisationPersonId, position.getId(), task);
			ReviewCyclePositionResult result = null;
			// With an overriding participant, an unsigned overriding result is tried first.
			if (overridingProjectParticipantId != null) {
				result = this.reviewCyclePositionResultDAO.getUnsignedOverridingReviewCyclePositionResult(position, version, nodeResult.getId(), overridingProjectParticipantId);
			}
			if (result == null) {
				result = getReviewCyclePositionResult2(position, version, nodeResult.getId());
				if (result != null) {
					// A regular result found for an override gets the overriding participant,
					// while the position's main participant stays the project participant. Without
					// an override, the signer from getSignerByTask is set.
					if (overridingProjectParticipantId != null) {
						result.setOverridingProjectParticipant(this.projectParticipantDAO.get(overridingProjectParticipantId));
						result.setProjectParticipant(position.getProjectParticipation().getMainParticipant());
					} else {
						result.setProjectParticipant(participant);
					}
				}
			}
			// The saved instance returned by the DAO replaces the new object, because its id is
			// read at line 288.
			if (result == null) {
				result = new ReviewCyclePositionResultImpl();
				result.setActiveObjectList(sp.getActiveObjectList());
				result.setActiveDocumentList(sp.getActiveDocumentList());
				result.setDocumentVersion(version);
				if (overridingProjectParticipantId != null) {
					result.setOverridingProjectParticipant(this.projectParticipantDAO.get(overridingProjectParticipantId));
					result.setProjectParticipant(position.getProjectParticipation().getMainParticipant());
				} else {
					result.setProjectParticipant(participant);
				}
				// A newly created result is dated at the moment the context is opened.
				result.setResultDate(Calendar.getInstance().getTime());
				result.setReviewCycleNode(nodeResult.getReviewCycleNode());
				result.setReviewCycleNodeResult(nodeResult);
				result.setRealm(position.getRealm());
		    	result = this.reviewCyclePositionResultDAO.save(result);
			}
        	boolean attachedPositionResult = this.taskOperations.isAttachedReviewPositionResult(result.getId());
    		ReviewCyclePositionResultDTO resultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(result, attachedPositionResult);
    		List<ReviewCycleResultOptionDTO> resultOptionDTOs = new ArrayList<ReviewCycleResultOptionDTO>();
			for (ReviewCycleResultOption option : resultOptions) {
				boolean validConnection = true;
				// Options that evaluate cell connections and fail the check are passed with the
				// negated flag as the third argument. All other options pass false there.
				if (option.isEvaluateCellConnections() && !this.evaluateConnectionsForResultOption(task.getId(), option.getId())) {
					validConnection = false;
				}
				// An option is marked as chosen only if it is the result's current option, matched
				// by id, and that option is authorized.
				resultOptionDTOs.add(CdesDTOHelper.getReviewCycleResultOptionDTO(option, result.getReviewCycleResultOption() != null && result.getReviewCycleResultOption().getId().equals(option.getId()) && result.getReviewCycleResultOption().isAuthorized(), !validConnection));
			}
			boolean attachedPosition = false;
			// Whether a position is attached is decided purely by its implementation type.
			if (position instanceof AttachedReviewCyclePositionImpl) {
				attachedPosition = true;
			}
			ReviewCycleNodePositionDTO positionDTO = new ReviewCycleNodePositionDTO(position.getId(), CdesDTOHelper.getRealmDTO(position.getRealm()), CdesDTOHelper.getProjectParticipantDTO(position.getProjectParticipation().getMainParticipant(), false), resultDTO, resultOptionDTOs, attachedPosition, TapestryI18nHelper.getLocalizedString(position.getReviewCycleNodeInstance().getReviewCycleNode().getName()));
			ProjectParticipant commentingParticipant = null;
			// With an override, comments are gathered for the main participant of the task's
			// participation rather than for the signer.
			if (overridingProjectParticipantId == null) {
				commentingParticipant = participant;
			} else {
				commentingParticipant = this.projectParticipationDAO.get(task.getProjectParticipationId()).getMainParticipant();
			}
			List<ReviewCycleCommentResultNodeDTO> commentResultNodes = this.getCommentResultDTOs(nodeResult, task, commentingParticipant, sp.getActiveObjectList(), sp.getActiveDocumentList());
			reviewContextResult.setCommentResultNodes(commentResultNodes);
			reviewContextResult.getPositions().add(positionDTO);
		}
		// Stays empty when the actual node has no comment type or its type has no comment options.
		List<ReviewCycleCommentOption> commentOptions = new ArrayList<ReviewCycleCommentOption>();
		if (version.getActualReviewCycleNode().getReviewCycleCommentType() != null && version.getActualReviewCycleNode().getReviewCycleCommentType().getReviewCycleCommentOptions() != null) {
			commentOptions.addAll(version.getActualReviewCycleNode().getReviewCycleCommentType().getReviewCycleCommentOptions().values());
		}
		reviewContextResult.setCommentOptions(CdesDTOHelper.getReviewCycleCommentOptionDTOs(commentOptions));
		return reviewContextResult;
	}

	@Override
	public void saveUnsignedReviewPositionResultDTOs(
			List<ReviewCycleNodePositionDTO> nodePositions,
			List<ReviewCyclePositionResultDTO> commentReferences,
			Integer taskId, Integer organisationPersonId,
			Integer overridingProjectParticipantId, boolean saveToSignatureFolder) throws ReviewException {
		ReviewableTask task = (ReviewableTask) taskOperations.getTask(
				taskId);
		if(task == null)
			throw new ReviewException(ReviewException.TASKEMPTY);

		DocumentVersion documentVersion = task.getDocumentVersion();
		SubProject subProject = documentVersion.getDocument()
				.getDocumentList().getSubProject();
		ReleasedDocumentList activeDocumentList = subProject
				.getActiveDocumentList();
		ReleasedObjectList activeObjectList = subProject
				.getActiveObjectList();

		ProjectParticipant projectParticipant = null;
		ProjectParticipant overridingProjectParticipant = null;

		// get the actual node and node result
		ReviewCycleNode actualNode = documentVersion
				.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO
				.get(actualNode, documentVersion);

		if (overridingProjectParticipantId != null) {
			overridingProjectParticipant = projectParticipantDAO.get(
					overridingProjectParticipantId);
			projectParticipant = projectParticipationDAO
					.get(task.getProjectParticipationId())
					.getMainParticipant();
		} else {
			projectParticipant = projectParticipantDAO.get(
					task.getProjectParticipationId(),
					organisationPersonId);
		}

		// copy the DTO values onto the stored position results
		Date now = Calendar.getInstance().getTime();
		for(ReviewCycleNodePositionDTO nodePosition : nodePositions) {
			Realm realm = realmDAO.get(nodePosition.getRealm().getId());
			ReviewCyclePositionResultDTO resultDTO = nodePosition
					.getUnsignedResult();
			ReviewCyclePositionResult result = getReviewCyclePositionResult(resultDTO.getId()) ;

			if (result.getDigest()!=null)
				return; // node result has already been signed by a user

			String comment = CleanHTMLComments(resultDTO.getComment());
			result.setComment(comment);
			result.setAuthorized(resultDTO.isAuthorized());
			ReviewCycleResultOptionDTO resultOptionDTO = resultDTO
					.getReviewCycleResultOption();
			ReviewCycleResultOption resultOption = null;
			if(resultOptionDTO != null && resultOptionDTO.getId() != null)
				resultOption = getReviewCycleResultOption(resultOptionDTO.getId());
			
			result.setReviewCycleResultOption(resultOption);

			result.setActiveDocumentList(activeDocumentList);
			result.setActiveObjectList(activeObjectList);
			result.setProjectParticipant(projectParticipant);
			result.setOverridingProjectParticipant(overridingProjectParticipant);
			result.setResultDate(now);
			result.setRealm(realm);

			if (result.getOverridingProjectParticipant() != null
					&& overridingProjectParticipantId == null) {
				result.setOverridingProjectParticipant(null);
			}
			// Save the position result without signature and digest (final steps in signReviewDTOs())
			result = reviewCyclePositionResultDAO.update(result);
		}
		
		// save comment references of position results (unsigned till now)
		if(commentReferences != null){
			for(ReviewCyclePositionResultDTO commentReferenceDTO : commentReferences){
				ReviewCyclePositionResult commentResult = 
						reviewCyclePositionResultDAO.get(commentReferenceDTO.getId());
				commentResult.setActiveObjectList(activeObjectList);
				commentResult.setActiveDocumentList(activeDocumentList);
				String commentReference = CleanHTMLComments(commentReferenceDTO.getComment());
				commentResult.setComment(commentReference);
				if(commentReferenceDTO.getReviewCycleCommentOption()!=null){
					commentResult.setReviewCycleCommentOption(reviewCycleCommentOptionDAO.get(
							commentReferenceDTO.getReviewCycleCommentOption().getId()));
				}
				commentResult.setResultDate(now);
				commentResult.setReviewCycleNode(actualNode);
				commentResult.setReviewCycleNodeResult(nodeResult);
				commentResult = reviewCyclePositionResultDAO.update(commentResult);
			}
		}

		// move the task to the signature folder
		if(saveToSignatureFolder)
			taskOperations.updateTaskStatus(taskId, ReviewableTask.TASK_IN_SIGNATURE_FOLDER);
	}


	@Override
	public void signReviewDTOs(ArrayList<ReviewCycleNodePositionDTO> nodePositions,
            List<ReviewCyclePositionResultDTO> commentReferences,
            Integer taskId, Integer organisationPersonId,
            Integer overridingProjectParticipantId, String password) throws
            MissingSignatureRightsException,
            MissingSignerCertificateException,
            NumberCalculatorException, WrongPasswordException, 
            ReviewException {
		
		// first update the position results
		saveUnsignedReviewPositionResultDTOs(nodePositions, 
				commentReferences, 
				taskId, 
				organisationPersonId, 
				overridingProjectParticipantId, false);
		
		ReviewableTask task = (ReviewableTask) taskOperations.getTask(
				taskId);
		DocumentVersion documentVersion = task.getDocumentVersion();
		SubProject subProject = documentVersion.getDocument()
				.getDocumentList().getSubProject();
		ReleasedDocumentList activeDocumentList = subProject
				.getActiveDocumentList();
		ReleasedObjectList activeObjectList = subProject
				.getActiveObjectList();
		ObjectPlannerImpl opImpl = (ObjectPlannerImpl) documentVersion.getDocument()
				.getObjectPlanner();
		ReleasedObjectPlanner opRel = objectPlannerDAO
				.getReleasedObjectPlanner(activeObjectList.getId(),
						opImpl.getId());

		// get the actual node and node result
		ReviewCycleNode actualNode = documentVersion
				.getActualReviewCycleNode();
		ReviewCycleNodeInstanceRelease actualNodeInstanceRelease = reviewCycleNodeInstanceDAO
				.getReleased(opRel.getReviewCycleInstance().getId(),
						actualNode.getId());

		Network network = subProject
				.getProject().getNetwork();

		Calendar now = Calendar.getInstance();

		ProjectParticipant signer = null;
		if (overridingProjectParticipantId == null)
			signer = getSignerByTask(organisationPersonId,
					nodePositions.get(0).getId(), task);
		else {
			signer = getSigner(organisationPersonId, subProject
					.getProject().getId(),
					"overrideLateReviews");
		}
		if (signer == null)
			throw new MissingSignatureRightsException();

		CDESCertificate signerCertificate = certificateOperations
				.getSignerCertificate(organisationPersonId, false);
		if (signerCertificate == null)
			throw new MissingSignerCertificateException();

		ProjectParticipant projectParticipant = null;
		ProjectParticipant overridingProjectParticipant = null;
		if (overridingProjectParticipantId != null) {
			overridingProjectParticipant = projectParticipantDAO.get(
					overridingProjectParticipantId);
			projectParticipant = projectParticipationDAO
					.get(task.getProjectParticipationId())
					.getMainParticipant();
		} else {
			projectParticipant = projectParticipantDAO.get(
					task.getProjectParticipationId(),
					organisationPersonId);
		}

		if (task != null) {
			for (Iterator posIt = task.getReviewCyclePositionReleases()
					.values().iterator(); posIt.hasNext();) {
				ReviewCyclePosition pos = (ReviewCyclePosition) posIt
						.next();
				if (!pos.getReviewCycleNodeInstance().getReviewCycleNode()
						.getId().equals(actualNode.getId())) {
					// reviewCyclePosition does not match
					// documentVersion-position
					// not saving.
					String errorMsg = "The reviewCyclePosition "
							+ pos.getReviewCycleNodeInstance()
									.getReviewCycleNode().getId()
							+ " of the reviewTask position does not match the current position "
							+ actualNode.getId()
							+ " of the documentVersion "
							+ documentVersion.getId() + ".";
					log.error(errorMsg);
					throw new ReviewException(
							ReviewException.REVIEWCYCLENODERULEERROR,
							new Throwable(errorMsg));
				}
			}
		}

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO
				.get(actualNode, documentVersion);

		// digestCalculatorType also used for signatures
		DigestCalculator dig = null;
		DigestCalculatorType digType = null;
		List<ReviewCyclePositionResult> positionResultsToSign = new ArrayList<>();
		List<Integer> donePositionIds = new ArrayList<>();

		boolean hasBreakingResult = false;
		for (ReviewCycleNodePositionDTO nodePosition : nodePositions) {
			ReviewCyclePositionResultDTO unsignedResult = nodePosition.getUnsignedResult();
			if (unsignedResult.getReviewCycleResultOption() == null)
				continue;

			if (!task.getReviewCyclePositionReleases().containsKey(
					nodePosition.getId())) {
				throw new ReviewException(
						ReviewException.REVIEWCYCLENODERULEERROR,
						new Throwable(
								"The review position release to be signed [ID="
										+ nodePosition.getId()
										+ "] has not been found in the ReviewTask."));
			} else {
				donePositionIds.add(nodePosition.getId());
			}

			ReviewCyclePositionResult result = reviewCyclePositionResultDAO.get(unsignedResult.getId());
			positionResultsToSign.add(result);

			List<Attachment> att2Delete = new ArrayList<Attachment>();
			try {
				if (result.getAttachments() != null) {
					for (Iterator it = result.getAttachments().values()
							.iterator(); it.hasNext();) {
						Attachment attachment = (Attachment) it.next();
						if (attachment.getFileName() != null
								&& attachment.getFileName().length() != 0) {
							attachmentOperations.updateFileDigest(
									attachment, network);
						} else {
							// empty attachment (not uploaded - remove after
							// processing components)
							att2Delete.add(attachment);
						}
					}
				}
				for (Attachment attachment : att2Delete) {
					result.getAttachments().remove(attachment.getId());
					attachmentOperations.deleteAttachment(
							attachment.getId());
				}
			} catch (ActionException e) {
				if (e.getCause() instanceof FileHandleException) {
					throw new ReviewException(
							ReviewException.ATTACHMENTHANDLINGERROR, e);
				}
				throw e;
			}
			try {
				if (dig == null)
					dig = digestCalculatorFactory.getDigestCalculator(
							network, result);
				if (digType == null)
					digType = digestCalculatorDAO.get(
							dig.getClass().getName());
				result.setDigestCalculatorType(digType);
				result.setDigest(dig.getDigest(result));
				reviewCyclePositionResultDAO.update(result);

				// a finishing result closes the node; the move happens after signing
				if (result.getReviewCycleResultOption().isFinishCell()) {
					((ReviewCycleNodeResultImpl) nodeResult)
							.setReviewCycleResultOption(result
									.getReviewCycleResultOption());
					hasBreakingResult = true;
				} else if (!hasBreakingResult
						&& isNodeFinished(actualNodeInstanceRelease, nodeResult,
								documentVersion)) {
					((ReviewCycleNodeResultImpl) nodeResult)
							.setReviewCycleResultOption(result
									.getReviewCycleResultOption());
					// send documentVersion to next Node
					moveDocumentVersionToNextNode(
							actualNodeInstanceRelease, activeObjectList,
							(ReviewCycleNodeResultImpl) nodeResult,
							documentVersion, hasBreakingResult);

					if (documentVersion.getRevisedDocumentVersion() != null
							&& documentVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
						DocumentVersion revisedVersion = documentVersion
								.getRevisedDocumentVersion();
						revisedVersion
								.setStatus(DocumentVersion.INVALIDATEDVERSION);
						revisedVersion = documentVersionDAO.update(
								revisedVersion);
						DocumentVersionStatusChange change = new DocumentVersionStatusChange();
						change.setChangeDate(now);
						change.setDocumentVersionId(revisedVersion.getId());
						change.setFileName(revisedVersion.getFileName());
						change.setName(revisedVersion.getName());
						change.setNewStatus(revisedVersion.getStatus());
						documentVersionDAO.saveStatusChange(change);
						createObjectPlannerDefinitionEMailSnippets(
								revisedVersion, opRel, now);
					} else if (documentVersion.getRevisedDocumentVersion() != null
							&& documentVersion.getStatus() == DocumentVersion.ASBUILT) {
						DocumentVersion revisedVersion = documentVersion
								.getRevisedDocumentVersion();
						revisedVersion
								.setStatus(DocumentVersion.REPLACED);
						revisedVersion = documentVersionDAO.update(
								revisedVersion);
						DocumentVersionStatusChange change = new DocumentVersionStatusChange();
						change.setChangeDate(now);
						change.setDocumentVersionId(revisedVersion.getId());
						change.setFileName(revisedVersion.getFileName());
						change.setName(revisedVersion.getName());
						change.setNewStatus(revisedVersion.getStatus());
						documentVersionDAO.saveStatusChange(change);
						createObjectPlannerDefinitionEMailSnippets(
								revisedVersion, opRel, now);
					}
				}

			} catch (DigestCalculatorException e) {
				throw new ReviewException(ReviewException.UNKNOWN,
						new Throwable("DigestCalculator caught exception:"
								+ e.getMessage()));
			}
		}
		
		// sign the positionResults
		try {
			if (dig == null) {
				dig = digestCalculatorFactory.getDigestCalculator(network, ReviewCyclePositionResult.class);
				digType = digestCalculatorDAO.get(dig.getClass().getName());
			}
			if(commentReferences != null){
				for(ReviewCyclePositionResultDTO commentResultDTO : commentReferences){
					ReviewCyclePositionResult commentResult = 
							reviewCyclePositionResultDAO.get(commentResultDTO.getId());
					commentResult.setActiveObjectList(activeObjectList);
					commentResult.setActiveDocumentList(activeDocumentList);
					commentResult.setComment(CleanHTMLComments(commentResultDTO.getComment()));
					commentResult.setProjectParticipant(signer);
					commentResult.setResultDate(now.getTime());
					commentResult.setReviewCycleNode(actualNode);
					commentResult.setReviewCycleNodeResult(nodeResult);
					reviewCyclePositionResultDAO.update(commentResult);
					
					List<Attachment> att2Delete = new ArrayList<Attachment>();
					if (commentResult.getAttachments() != null) {
						for (Iterator it = commentResult.getAttachments()
								.values().iterator(); it.hasNext();) {
							Attachment attachment = (Attachment) it.next();
							if (attachment.getFileName() != null
									&& attachment.getFileName().length() != 0) {
								attachmentOperations.updateFileDigest(
										attachment, network);
							} else {
								// empty attachment (not uploaded - remove after
								// processing components)
								att2Delete.add(attachment);
							}
						}
					}
					for (Attachment attachment : att2Delete) {
						commentResult.getAttachments().remove(attachment.getId());
						attachmentOperations.deleteAttachment(
								attachment.getId());
					}
					
					commentResult.setDigestCalculatorType(digType);
					commentResult.setDigest(dig.getDigest(commentResult));
				}
			}
			for (ReviewCyclePositionResult result : positionResultsToSign) {
				ReviewCyclePositionResult previouslySignedResult = reviewCyclePositionResultDAO
						.get(result.getRealm(), result.getReviewCycleNodeResult(),
								result.getProjectParticipant().getParticipation());
				if (previouslySignedResult != null
						&& previouslySignedResult.getSignature() != null)
					throw new ReviewException(
							ReviewException.ALREADYSIGNED,
							new Throwable(
									"Der Pr\u00fcfbereich wurde bereits signiert."));
				SignatureCalculator sigCalc = signatureCalculatorFactory
						.getSignatureCalculator(network, result);
				CDESSignature signature = sigCalc.createSignature(signer,
						dig.getSignableContent(result), signerCertificate,
						password);
				signature = signatureDAO.save(signature);
				result.setSignature(signature);
				result = reviewCyclePositionResultDAO.update(result);
				
				ReviewCycleResultOption resultOption = result.getReviewCycleResultOption();
				if (resultOption.getCellChangePartA() != null && resultOption.getCellChangePartA().length() > 0 ||
						resultOption.getCellChangePartB() != null && resultOption.getCellChangePartB().length() > 0) {
					documentVersion = ognlNumberCalculator.getNumber(documentVersion.getDocument(), subProject.getProject(), result.getReviewCycleResultOption(), documentVersion, opImpl.getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart().getSeperator( ));
					documentVersion = documentVersionDAO.update(documentVersion);
				}
			}
		} catch (DigestCalculatorException e) {
			log.error(e);
			throw new ReviewException(ReviewException.UNKNOWN,
					new Throwable("DigestCalculator caught exception:"
							+ e.getMessage()));
		} catch (SignatureCalculatorException e) {
			log.error(e);
			throw new ReviewException(ReviewException.UNKNOWN,
					new Throwable("SignatureCalculator caught exception:"
							+ e.getMessage()));
		}

		if (hasBreakingResult) {
			moveDocumentVersionToNextNode(actualNodeInstanceRelease,
					activeObjectList, (ReviewCycleNodeResultImpl) nodeResult,
					documentVersion, hasBreakingResult);
		}

		if (task != null) {
			if (task instanceof ReviewTask) {
				this.taskOperations.doReviewTask((ReviewTask) task,
						positionResultsToSign, donePositionIds);
			} else if (task instanceof AttachedReviewTask) {
				this.taskOperations.doAttachedReviewTask(
						(AttachedReviewTask) task, positionResultsToSign,
						donePositionIds);
			}
		}
	}

	@Override
	public int getDocumentVersionCount(Integer projectId) {
		return documentVersionDAO.getDocumentVersionCount(projectId);
	}

	@Override
	public int getDocumentVersionCountGroupedByDoc(Integer projectId) {
		return documentVersionDAO.getDocumentVersionCountGroupedByDoc(projectId);
	}

	@Override
	public int getSignatureCount(Integer projectId) {
		return signatureDAO.getSignatureCount(projectId);
	}


	@Override
	public int getRedliningCount() {
		return  attachmentDAO.getRedliningCount();
	}

	// ------------------------------------------------------------------------

	/**
	 * Collects the comment results of the nodes cross-connected to the actual review cycle node.
	 */
	private List<ReviewCycleCommentResultNodeDTO> getCommentResultDTOs(ReviewCycleNodeResult actualNodeResult,
			ReviewableTask task, ProjectParticipant participant, ReleasedObjectList activeObjectList,
			ReleasedDocumentList activeDocumentList) {
		List<ReviewCycleCommentResultNodeDTO> commentResultNodes = new ArrayList<ReviewCycleCommentResultNodeDTO>();
		ReviewCycleNode actualNode = task.getDocumentVersion().getActualReviewCycleNode();
		if (actualNode.getNodeCrossCommentConnections() != null
				&& !actualNode.getNodeCrossCommentConnections().isEmpty()) {
			ReviewCycleCellResult cellResult = actualNodeResult.getReviewCycleCellResult();
			ProjectParticipation signer = projectParticipationDAO.get(task.getProjectParticipationId());
			Collection<ReviewCycleNodeResult> nodeResultsSortedByPosition = cellResult
					.getReviewCycleNodeResultsSortedByPosition(true);
			for (ReviewCycleNodeResult nodeResult : nodeResultsSortedByPosition) {
				if (actualNode.getNodeCrossCommentConnections().containsKey(nodeResult.getReviewCycleNode().getId())) {
					new ArrayList<ReviewCyclePositionResultDTO>();
					List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(
							nodeResult.getReviewCycleNodePositionResults().values());
					Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
					List<ReviewCyclePositionResultDTO> commentResults = new ArrayList<ReviewCyclePositionResultDTO>();
					for (ReviewCyclePositionResult positionResult : positionResults) {
						if (positionResult.getDigest() != null && (positionResult.getReviewCycleResultOption() == null
								|| positionResult.getReviewCycleResultOption().getValue() >= 0)) {
							ReviewCyclePositionResult commentResult = insertNewOrGetExistingReviewCyclePositionResult2(
									positionResult, signer, actualNode, participant, task.getDocumentVersion(),
									activeDocumentList, activeObjectList, null);
							String sCommentReferenceComment = Jsoup
									.clean(commentResult.getCommentReference().getComment(), Safelist.basic());
							commentResult.getCommentReference().setComment(sCommentReferenceComment);
							ReviewCyclePositionResultDTO commentResultDTO = CdesDTOHelper
									.getReviewCyclePositionResultDTO(commentResult, false);
							commentResults.add(commentResultDTO);
						}
					}
					if (!commentResults.isEmpty()) {
						commentResultNodes.add(new ReviewCycleCommentResultNodeDTO(
								nodeResult.getDocumentVersion().getVersionPart(),
								TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()),
								commentResults));
					}
				}
			}
			return commentResultNodes;
		}
		return commentResultNodes;
	}

	public void setCertificateOperations(CertificateOperations certificateOperations) {
		this.certificateOperations = certificateOperations;
	}
	
	@Override
	public void signSignatureFolderTaskDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String password,
			String userLocale) throws MissingSignerCertificateException, WrongPasswordException {

		CDESCertificate signerCertificate = certificateOperations.getSignerCertificate(orgPersonId, false);

		if (signerCertificate == null)
			throw new MissingSignerCertificateException();
		Locale locale = new Locale(userLocale);

		this.signSignatureFolder(taskIds, orgPersonId, signerCertificate, password, locale);

	}

	@Override
	public void signNonReviewTasksDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String comment, String password,
			String userLocale) throws MissingSignerCertificateException, FrontendException {

		CDESCertificate signerCertificate = certificateOperations.getSignerCertificate(orgPersonId, false);

		if (signerCertificate == null)
			throw new MissingSignerCertificateException();

		Collection<ReviewableTask> tasks = new ArrayList<ReviewableTask>();

		for (Integer taskId : taskIds) {
			ReviewableTask task = (ReviewableTask) taskOperations.getTask(taskId);
			if (task == null)
				throw new ReviewException(ReviewException.TASKEMPTY);
			tasks.add(task);
		}

		this.signNonReviewTasks(tasks, orgPersonId, comment, password, signerCertificate);

	}

	/**
	 * @throws MissingPropertyException
	 * @throws IOError
	 * @throws FileHandleException
	 */
	@Override
	public PlanningNotificationDTO saveOrUpdatePlanningNotification(PlanningNotificationDTO planningNotificationDTO,
			List<PlanningNotificationMetaInformationDTO> metaInformationDTOs, String originalFileName,
			IMimeInputStream fileInputStream) throws MissingPropertyException, IOError, FileHandleException, IOException {
		// store meta informations and load planningNotification

		planningNotificationDTO = saveOrUpdatePlanningNotification_intern(planningNotificationDTO, metaInformationDTOs);
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationDTO.getId());

		// Save stream as attachment
		if (fileInputStream != null && originalFileName != null) {
			InputStream fis = null;
			try {
				fis = DataSourceHelper.toDataSource(fileInputStream).getInputStream();
				String filePath = uploadFileHandler.savePlanningNotificationFile(planningNotification,
						originalFileName, fis);
				planningNotification.setFilename(originalFileName);
				planningNotification.setPath(filePath);
				planningNotification = planningNotificationDAO.update(planningNotification);
			} catch (Exception e) {
				throw new ActionException("error occurred while saving the attachment", e);
			} finally {
				try {
					fileInputStream.close();
				} catch (Exception e1) {
				}
			}
		}

		return CdesDTOHelper.getPlanningNotificationDTO(planningNotification, false);
	}

	/**
	 * @throws MissingPropertyException
	 */
	private PlanningNotificationDTO saveOrUpdatePlanningNotification_intern(
			PlanningNotificationDTO planningNotificationDTO,
			List<PlanningNotificationMetaInformationDTO> metaInformationDTOs) throws MissingPropertyException {

		// Load planningNotification
		PlanningNotification planningNotification = null;
		if (planningNotificationDTO.getId() != null) {
			planningNotification = planningNotificationDAO.get(planningNotificationDTO.getId());
		} else {
			planningNotification = new PlanningNotification();
		}

		planningNotification.setTitle(planningNotificationDTO.getTitle());
		planningNotification.setComment(planningNotificationDTO.getComment());
		planningNotification.setFilename(planningNotificationDTO.getFilename());
		planningNotification.setPath(planningNotificationDTO.getPath());
		planningNotification.setType(planningNotificationDTO.getType());

		if (planningNotificationDTO.getNetwork() == null) {
			throw new MissingPropertyException(NetworkDTO.class.getName());
		}
		Network network = networkDAO.get(planningNotificationDTO.getNetwork().getId());
		planningNotification.setNetwork(network);

		PlanningNotificationTemplate template = planningNotificationDAO
				.getTemplate(planningNotificationDTO.getPlanningNotificationTemplate().getId());
		planningNotification.setPlanningNotificationTemplate(template);
		if (planningNotification.getId() == null) {
			planningNotification = planningNotificationDAO.save(planningNotification);
		}

		// Load associated Projects
		if (planningNotificationDTO.getProjects() == null || planningNotificationDTO.getProjects().isEmpty()) {
			List<Project> projects = new ArrayList<Project>(
					projectDAO.getAllPlanningNotificationProjectsFromNetwork(network.getId()));
			if (projects == null || projects.isEmpty()) {
				throw new MissingPropertyException(ProjectDTO.class.getName());
			}

			if (planningNotification.getAssociatedProjects() == null)
				planningNotification.setAssociatedProjects(new HashMap<Integer, Project>());

			for (Project project : projects) {
				planningNotification.getAssociatedProjects().put(project.getId(), project);
			}
		}

		if (planningNotificationDTO.getProjects() != null) {
			if (planningNotification.getAssociatedProjects() == null)
				planningNotification.setAssociatedProjects(new HashMap<Integer, Project>());

			for (ProjectDTO projectDTO : planningNotificationDTO.getProjects().values()) {
				Project project = projectDAO.get(projectDTO.getId());
				planningNotification.getAssociatedProjects().put(project.getId(), project);
			}
		}

		// Save or update meta informations
		if (metaInformationDTOs != null) {

			planningNotification.setPlanningNotificationMetaInformations(
					new HashMap<Integer, PlanningNotificationMetaInformation>());

			for (PlanningNotificationMetaInformationDTO metaDTO : metaInformationDTOs) {

				if (metaDTO.getPlanningNotificationMetaTag() == null) {
					throw new MissingPropertyException(MetaTagDTO.class.getName());
				}

				MetaInformation meta = null;
				if (metaDTO.getId() != null) {
					meta = metaInformationDAO.get(metaDTO.getId());
					if (meta instanceof PlanningNotificationTextMetaInformation) {
						if (((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue().isEmpty()) {
							metaInformationDAO.delete(meta);
							planningNotification.getPlanningNotificationMetaInformations().remove(meta.getId());
							continue;
						}

						((PlanningNotificationTextMetaInformation) meta)
								.setValue(((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue());

					} else if (meta instanceof PlanningNotificationDateMetaInformation) {
						if (((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue() == null) {
							metaInformationDAO.delete(meta);
							planningNotification.getPlanningNotificationMetaInformations().remove(meta.getId());
							continue;
						}

						Date value = ((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue();

						Calendar metaInfoDate = Calendar.getInstance();
						metaInfoDate.setTime(value);

						((PlanningNotificationDateMetaInformation) meta).setValue(metaInfoDate);
					}

				} else {

					if (metaDTO instanceof PlanningNotificationTextMetaInformationDTO) {

						if (((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue().isEmpty()) {
							continue;
						}

						meta = new PlanningNotificationTextMetaInformation();

						((PlanningNotificationTextMetaInformation) meta)
								.setValue(((PlanningNotificationTextMetaInformationDTO) metaDTO).getValue());
					}

					else if (metaDTO instanceof PlanningNotificationDateMetaInformationDTO) {

						if (((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue() == null) {
							continue;
						}

						meta = new PlanningNotificationDateMetaInformation();

						Date value = ((PlanningNotificationDateMetaInformationDTO) metaDTO).getValue();

						Calendar metaInfoDate = Calendar.getInstance();
						metaInfoDate.setTime(value);

						((PlanningNotificationDateMetaInformation) meta).setValue(metaInfoDate);
					}

				}

				((PlanningNotificationMetaInformation) meta).setPlanningNotification(planningNotification);

				MetaTag metaTag = null;
				if (metaDTO.getPlanningNotificationMetaTag().getId() == null) {
					metaTag = new MetaTag();
					metaTag.setName(metaDTO.getPlanningNotificationMetaTag().getName());
					metaTag = metaTagDAO.save(metaTag);
				} else {
					metaTag = metaTagDAO.get(metaDTO.getPlanningNotificationMetaTag().getId());
				}
				meta.setMetaTag(metaTag);

				if (metaDTO.getId() == null) {
					meta = metaInformationDAO.save(meta);
				} else {
					meta = metaInformationDAO.update(meta);
				}

				planningNotification.getPlanningNotificationMetaInformations().put(meta.getId(),
						(PlanningNotificationMetaInformation) meta);
			}
		}

		planningNotification = planningNotificationDAO.update(planningNotification);
		return CdesDTOHelper.getPlanningNotificationDTO(planningNotification, false);
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ReviewOperations#deletePlanningNotification(java.lang.Integer)
	 */
	@Override
	public void deletePlanningNotification(Integer planningNotificationId) {
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);

		List<PlanningNotificationOrder> orders = new ArrayList<PlanningNotificationOrder>(
				planningNotification.getPlanningNotificationOrders().values());
		for (PlanningNotificationOrder order : orders) {
			deletePlanningNotificationOrder(order.getId());
			planningNotification.getPlanningNotificationOrders().remove(order.getId());
		}

		List<PlanningNotificationMetaInformation> PNMetaInfos = new ArrayList<PlanningNotificationMetaInformation>(
				planningNotification.getPlanningNotificationMetaInformations().values());

		for (PlanningNotificationMetaInformation PNMetaInfo : PNMetaInfos) {
			PNMetaInfo.getId();
			MetaInformation metaInfo = metaInformationDAO.get(PNMetaInfo.getId());

			metaInformationDAO.delete(metaInfo);
			planningNotification.getPlanningNotificationMetaInformations().remove(metaInfo.getId());
		}

		planningNotification = planningNotificationDAO.update(planningNotification);

		if (planningNotification.getType() != PlanningNotification.TYPE_REFERENCED) {
			deletePlanningNotificationFile(planningNotificationId);
		}

		planningNotificationDAO.delete(planningNotification);
	}

	/**
	 * Get page bounding boxes of a planning notification
	 * 
	 * @return planning notification page bounding boxes
	 * @throws FileHandleException
	 * @throws PreviewException
	 */
	@Override
	public List<BBoxWithPage> getPlanningNotificationPageBBoxes(Integer planningNotificationId, String domain,
			String username, String password) throws FileHandleException, PreviewException {
		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);
		FileMimeInputStream stream = null;
		File file = null;
		String unique = null;
		if (planningNotification.getType() == PlanningNotification.TYPE_REFERENCED) {
			SharepointFileClient client = new SharepointFileClient();
			client.initialize(domain, username, password);

			InputStream is = client.getFile(planningNotification.getPath());

			OutputStream os = null;
			try {
				file = fileFinder.buildFile(planningNotification.getFilename(), CDESFileRepository.TEMPREPOSITORY);
				unique = fileFinder.makeUniqueName(planningNotification.getFilename(),
						CDESFileRepository.TEMPREPOSITORY);
				os = FileUtils.openOutputStream(file);
				int read = 0;
				byte[] bytes = new byte[1024];
				while ((read = is.read(bytes)) != -1) {
					os.write(bytes, 0, read);
				}
				is.close();
				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				log.error("File '" + planningNotification.getFilename() + "' not found.", e);
			} catch (IOException e) {
				log.error("Error while operation on file '" + planningNotification.getFilename() + "'.", e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					log.error("Could not close streams.", e);
				}
			}
		} else {
			file = fileFinder.findFile(planningNotification.getPath(),
					CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
			unique = fileFinder.makeUniqueName(planningNotification.getPath(),
					CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
		}
		stream = new FileMimeInputStream(file, unique, planningNotification.getFilename(),
				DefaultHttpContext.getInstance().getMimeType(planningNotification.getPath()));
		List<BoundingBoxWithAngle> r = new ArrayList<BoundingBoxWithAngle>();
		try {
			r = hpglRenderer.getPageBoundingBoxes(stream);
		} catch (PreviewException e) {
			log.error("hpglRenderer.getPageBoundingBoxes throws PreviewException.", e);
			throw new PreviewException(e.getMessage());
		} catch (Exception e) {
			log.error("hpglRenderer.getPageBoundingBoxes throws exception.", e);
		}
		List<BBoxWithPage> ret = new ArrayList<BBoxWithPage>(r.size());
		for (int i = 0; i < r.size(); ++i) {

			BoundingBoxWithAngle bb = r.get(i);

			BBoxWithPage bbox = new BBoxWithPage();
			bbox.setIpage(i);
			bbox.setLlx(bb.getLlx());
			bbox.setLly(bb.getLly());
			bbox.setUrx(bb.getUrx());
			bbox.setUry(bb.getUry());
			ret.add(bbox);
		}
		return ret;
	}

  /**
   * Returns the text inside one box on one page of the planning notification's PDF. Referenced
   * notifications are looked up by file name in the temp repository, all others by path in the
   * planning notification repository.
   */
  public String extractPlanningNotificationText(Integer planningNotificationId, BBoxWithPage bbox) throws FileHandleException, IOException {
    PlanningNotificationDTO planningNotification = getPlanningNotificationDTO(planningNotificationId);

    File file = null;
    if (planningNotification.getType() == PlanningNotificationDTO.TYPE_REFERENCED) {
      file = fileFinder.findFile(planningNotification.getFilename(), CDESFileRepository.TEMPREPOSITORY);
    } else {
      file = fileFinder.findFile(planningNotification.getPath(), CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
    }
    PDDocument doc = PDDocument.load(file);
    try {
      // The page number comes from the box, and the result is cast because region extraction needs
      // a PDPage.
      PDPage page = (PDPage) doc.getPrintable(bbox.getIpage());

      PDFTextStripperByArea stripper = new PDFTextStripperByArea();
      // Line and paragraph ends are fixed to "\n" so the returned text does not depend on the
      // platform separator.
      stripper.setLineSeparator("\n");
      stripper.setParagraphEnd("\n");

      // PDFBox region rectangles are measured from the top of the page, while the box uses PDF
      // coordinates from the bottom, so y is flipped against the media box top. For example, with
      // a media box top of 842 and a box of llx 100, lly 700, urx 300, ury 750, the rectangle is x
      // 100, y 92, width 200, height 50.
      Rectangle2D rect = new Rectangle2D.Double(bbox.getLlx(), page.getMediaBox().getUpperRightY() - bbox.getUry(), bbox.getUrx() - bbox.getLlx(), bbox.getUry() - bbox.getLly());
      stripper.addRegion("default", rect);

      stripper.extractRegions(page);

      return stripper.getTextForRegion("default");
    } finally {
      doc.close();
    }
  }

  /**
   * Builds one DTO per filtered order after setting the workflow's initialized flag and each
   * position's owner token flag. Below 20 orders this queries per order; from 20 on, it bulk-loads
   * whole tables once and works from in-memory maps.
   */
  public List<PlanningNotificationOrderDTO> getPlanningNotificationOrdersByFilter(OrderFilterDTO filter) {
    if (log.isDebugEnabled()) {
      log.debug("Starting getPlanningNotificationOrdersByFilter");
    }

    List<PlanningNotificationOrderDTO> dtoList = new ArrayList<PlanningNotificationOrderDTO>();

    List<PlanningNotificationOrder> orders = workflowEntityDAO.getPlanningNotificationOrders(filter);
    if (log.isDebugEnabled()) {
      log.debug("loaded [" + orders.size() + "] orders");
    }

    long initializedMillis = 0;
    long workflowNodeLoopMillis = 0;
    long dtoMillis = 0;
    if (orders.size() < 20) {
      for (PlanningNotificationOrder order : orders) {
        long prevMillis = System.currentTimeMillis();
        // Each order costs one query here plus one query per node position below, which is why
        // larger result sets take the bulk path.
        order.getWorkflow().setInitialized(workflowTokenDAO.isWorkflowInitialized(order.getWorkflow().getId()));
        initializedMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
        for (WorkflowNode workflowNode : order.getWorkflow().getWorkflowNodes().values()) {
          for (WorkflowNodePosition workflowNodePosition : workflowNode.getWorkflowNodePositions().values()) {
            List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePosition.getId());
            workflowNodePosition.setHasOwnerToken(!positionsTokens.isEmpty());
          }
        }
        workflowNodeLoopMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
        dtoList.add(
            CdesDTOHelper.getPlanningNotificationOrderDTO(
                order,
                CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
                CdesDTOHelper.getWorkflowDTO(order.getWorkflow())));
        dtoMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
      }
      if (log.isDebugEnabled()) {
        log.debug("InitializedMillis = [" + initializedMillis + "]");
        log.debug("workflowNodeLoopMillis = [" + workflowNodeLoopMillis + "]");
        log.debug("dtoMillis = [" + dtoMillis + "]");
      }
      return dtoList;
    }

    // For larger result sets, pre-fetch all workflow data at once instead of querying per order
    if (log.isDebugEnabled()) {
      log.debug("About to pre-fetch using getAll");
    }
    // Make sure Hibernate loads all workflows, we execute the query but we ignore the return values
    workflowDAO.getAll();
    // List of all WorkflowNode objects that exist in the database
    List<WorkflowNode> workflowNodes = workflowNodeDAO.getAll();
    // List of all WorkflowNodePositions objects that exist in the database
    List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO.getAll();
    // List of all WorkflowToken objects that exist in the database
    List<WorkflowToken> workflowTokens = workflowTokenDAO.getAll();
    // Load all planning notification orders, the return value is ignored
    planningNotificationDAO.getAllOrders();
    // Load all WorkflowNodeTemplate objects, the return value is ignored
    workflowNodeTemplateDAO.getAll();

    //
    // Build an in-memory representation of the workflows, this can then be
    // used when calling getWorkflowDTO.
    //

    // For each workflow id, a list of WorkflowNodes
    Map<Integer, List<WorkflowNode>> workflowIdToWorkflowNodes = new HashMap<Integer, List<WorkflowNode>>();
    // Mapping from a workflowNodeId to a WorkflowNodeTemplate
    Map<Integer, WorkflowNodeTemplate> workflowNodeToTemplate = new HashMap<Integer, WorkflowNodeTemplate>();
    // Groups nodes by workflow id and records each node's template, so no later step has to
    // navigate from a workflow to its nodes.
    for (WorkflowNode workflowNode : workflowNodes) {

      Integer workflowId = workflowNode.getWorkflow().getId();
      if (!workflowIdToWorkflowNodes.containsKey(workflowId)) {
        workflowIdToWorkflowNodes.put(workflowId, new ArrayList<WorkflowNode>());
      }
      workflowIdToWorkflowNodes.get(workflowId).add(workflowNode);

      workflowNodeToTemplate.put(workflowNode.getId(), workflowNode.getWorkflowNodeTemplate());
    }

    Map<Integer, List<WorkflowNodePosition>> workflowNodeIdToWorkflowNodePositions = new HashMap<Integer, List<WorkflowNodePosition>>();
    for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
      Integer workflowNodeId = workflowNodePosition.getWorkflowNode().getId();
      if (!workflowNodeIdToWorkflowNodePositions.containsKey(workflowNodeId)) {
        workflowNodeIdToWorkflowNodePositions.put(workflowNodeId, new ArrayList<WorkflowNodePosition>());
      }

      workflowNodeIdToWorkflowNodePositions.get(workflowNodeId).add(workflowNodePosition);
    }

    Map<Integer, List<WorkflowToken>> workflowNodePositionIdToOwnerTokens = new HashMap<Integer, List<WorkflowToken>>();
    for (WorkflowToken workflowToken : workflowTokens) {
      // A token's owner is a node position, so tokens are grouped by position id.
      Integer workflowNodePositionId = workflowToken.getOwner().getId();
      if (!workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePositionId)) {
        workflowNodePositionIdToOwnerTokens.put(workflowNodePositionId, new ArrayList<WorkflowToken>());
      }

      workflowNodePositionIdToOwnerTokens.get(workflowNodePositionId).add(workflowToken);
    }

    if (log.isDebugEnabled()) {
      log.debug("Finished pre-fetching using getAll");
    }

    for (PlanningNotificationOrder order : orders) {
      long prevMillis = System.currentTimeMillis();
      // A workflow counts as initialized when any position of any of its nodes owns at least one
      // token. A workflow with no nodes or no positions stays false.
      boolean initialized = false;
      Integer workflowId = order.getWorkflow().getId();
      if (workflowIdToWorkflowNodes.containsKey(workflowId)) {
        for (WorkflowNode workflowNode : workflowIdToWorkflowNodes.get(workflowId)) {
          if (workflowNodeIdToWorkflowNodePositions.containsKey(workflowNode.getId())) {
            for (WorkflowNodePosition workflowNodePosition : workflowNodeIdToWorkflowNodePositions.get(workflowNode.getId())) {
              initialized |= workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePosition.getId());
            }
          }
        }
      }
      order.getWorkflow().setInitialized(initialized);
      initializedMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
      if (workflowIdToWorkflowNodes.containsKey(workflowId)) {
        for (WorkflowNode workflowNode : workflowIdToWorkflowNodes.get(workflowId)) {
          if (workflowNodeIdToWorkflowNodePositions.containsKey(workflowNode.getId())) {
            for (WorkflowNodePosition workflowNodePosition : workflowNodeIdToWorkflowNodePositions.get(workflowNode.getId())) {
              // This applies the same rule as the per-order path, an owner token exists for this
              // position, but reads it from the map instead of querying.
              workflowNodePosition.setHasOwnerToken(workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePosition.getId()));
            }
          }
        }
      }
      workflowNodeLoopMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
      dtoList.add(
          CdesDTOHelper.getPlanningNotificationOrderDTO(
              order,
              CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
              CdesDTOHelper.getWorkflowDTO(order.getWorkflow(),
                  workflowNodeToTemplate,
                  workflowIdToWorkflowNodes,
                  workflowNodeIdToWorkflowNodePositions)));
      dtoMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
    }

    if (log.isDebugEnabled()) {
      log.debug("InitializedMillis = [" + initializedMillis + "]");
      log.debug("workflowNodeLoopMillis = [" + workflowNodeLoopMillis + "]");
      log.debug("dtoMillis = [" + dtoMillis + "]");
    }

    return dtoList;
  }

  public PlanningNotificationOrderDTO getPlanningNotificationOrder(Integer planningNotificationOrderId) {
    PlanningNotificationOrder order = workflowEntityDAO.getPlanningNotificationOrder(planningNotificationOrderId);
    PlanningNotificationOrderDTO planningNotificationOrderDTO = CdesDTOHelper.getPlanningNotificationOrderDTO(
        order,
        CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
        CdesDTOHelper.getWorkflowDTO(order.getWorkflow()));

    return planningNotificationOrderDTO;
  }

  /**
   * The argument is not consulted; the first template in DAO order is always used. A null list
   * gives null, and an empty list throws IndexOutOfBoundsException from get(0).
   */
  public WorkflowTemplate getWorkflowTemplateForPlanningNotification(PlanningNotification planningNotification) {
    List<WorkflowTemplate> allTemplates = workflowTemplateDAO.getAll();
    if (allTemplates == null) {
      return null;
    }
    return allTemplates.get(0);
  }

  /**
   * Requires the DTO to carry a planning notification with an id, otherwise
   * MissingPropertyException is thrown. Every field below is copied from the DTO onto the loaded
   * or new order.
   */
  public PlanningNotificationOrderDTO saveOrUpdatePlanningNotificationOrder(PlanningNotificationOrderDTO planningNotificationOrderDTO, Integer planningNotificationId, Long prevSerialNumber, Integer networkId) throws MissingPropertyException {
    if ((planningNotificationOrderDTO.getPlanningNotification() != null) && (planningNotificationOrderDTO.getPlanningNotification().getId() != null)) {

      // TODO: Refactor to not use magic strings
      List<StatutoryDuty> statutoryDuties = gwtDelegateService.getStatutoryDutiesByNetworkId(networkId);
      Long statutoryDutyTrueId = null;
      Long statutoryDutyFalseId = null;
      for (StatutoryDuty statutoryDuty : statutoryDuties) {
        if (((networkId == null) && (statutoryDuty.getNetworkId() == null))
            || ((networkId != null) && (statutoryDuty.getNetworkId() != null) && (networkId.intValue() == statutoryDuty.getNetworkId().intValue()))) {
          if ("Dauerhafte Rechtspflicht".equals(statutoryDuty.getName())) {
            statutoryDutyTrueId = statutoryDuty.getId();
          } else if ("Keine Rechtspflicht".equals(statutoryDuty.getName())) {
            statutoryDutyFalseId = statutoryDuty.getId();
          }
        }
      }

      PlanningNotificationOrder order = null;
      if (planningNotificationOrderDTO.getId() != null) {
        order = workflowEntityDAO.getPlanningNotificationOrder(planningNotificationOrderDTO.getId());
        // An existing order takes its serial number from the DTO unchanged, with no check against
        // numbers already in use.
        order.setSerialNumber(planningNotificationOrderDTO.getSerialNumber());
      } else {
        order = new PlanningNotificationOrder();
        order.setCreated(Calendar.getInstance().getTime());
        // A new order gets the first free serial number above prevSerialNumber.
        Long serialNumber = getNextSerialNumberWithStart(planningNotificationId, prevSerialNumber);
        order.setSerialNumber(serialNumber);
      }

      order.setText(planningNotificationOrderDTO.getText());
      order.setPlanningNotification(planningNotificationDAO.get(planningNotificationOrderDTO.getPlanningNotification().getId()));
      order.setAuthorizedInspector(planningNotificationOrderDTO.getAuthorizedInspector());
      order.setChanged(Calendar.getInstance().getTime());
      order.setComment(planningNotificationOrderDTO.getComment());
      order.setDocumentPosition(planningNotificationOrderDTO.getDocumentPosition());
      // Long ids are narrowed with intValue, so a value outside the int range wraps; 4294967301
      // becomes 5.
      order.setStatutoryDutyId(planningNotificationOrderDTO.getStatutoryDutyId() != null ? Integer.valueOf(planningNotificationOrderDTO.getStatutoryDutyId().intValue()) : null);
      order.setDocumentOccurances(planningNotificationOrderDTO.getDocumentOccurances());
      order.setDocumentPage(planningNotificationOrderDTO.getDocumentPage());
      order.setSource(planningNotificationOrderDTO.getSource());
      order.setSubmitAuthority(planningNotificationOrderDTO.getSubmitAuthority());
      order.setInvalidated(planningNotificationOrderDTO.getInvalidated());
      order.setStatutoryDutyFrom(planningNotificationOrderDTO.getStatutoryDutyFrom());
      order.setStatutoryDutyTo(planningNotificationOrderDTO.getStatutoryDutyTo());
      order.setStatutoryDutyInterval(planningNotificationOrderDTO.getStatutoryDutyInterval());
      order.setStatutoryDutyLeadTime(planningNotificationOrderDTO.getStatutoryDutyLeadTime());
      order.setStatutoryDutyExpired(planningNotificationOrderDTO.getStatutoryDutyExpired());
      order.setSubjectAreaId(planningNotificationOrderDTO.getSubjectAreaId() != null ? new Integer(planningNotificationOrderDTO.getSubjectAreaId().intValue()) : null);
      order.setPersonInChargeId(planningNotificationOrderDTO.getPersonInChargeId() != null ? new Integer(planningNotificationOrderDTO.getPersonInChargeId().intValue()) : null);
      // Only an order that is already persisted and already has a workflow is updated. A new
      // order, or a stored one without a workflow, goes through saving with workflow creation.
      if ((order.getId() != null) && (order.getWorkflow() != null)) {
        order = workflowEntityDAO.updatePlanningNotificationOrder(order);
      } else {
        WorkflowTemplate workflowTemplate = getWorkflowTemplateForPlanningNotification(order.getPlanningNotification());
        order = savePlanningNotificationOrderAndCreateWorfklow(order, workflowTemplate);
      }
      return CdesDTOHelper.getPlanningNotificationOrderDTO(
          order,
          CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
          CdesDTOHelper.getWorkflowDTO(order.getWorkflow()));
    }

    throw new MissingPropertyException(PlanningNotificationDTO.class.getName());
  }

  public Long getNextSerialNumber(Integer planningNotificationId) {
    return getNextSerialNumberWithStart(planningNotificationId, null);
  }

  /**
   * Serial numbers are unique only within the network and project of one associated project,
   * whichever the map's iterator yields first. Without any associated project, no numbers count as
   * used and the result is start + 1.
   */
  private Long getNextSerialNumberWithStart(Integer planningNotificationId, Long start) {
    PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);
    Map<Integer, Project> projectIdToProject = planningNotification.getAssociatedProjects();
    Project someProject = projectIdToProject != null && projectIdToProject.size() > 0 ? projectIdToProject.values().iterator().next() : null;

    Set<Long> serialNumbers = new HashSet<Long>();
    if (someProject != null) {
      List<PlanningNotification> planningNotifications = planningNotificationDAO.getByNetworkAndProject(someProject.getNetwork().getId(), someProject.getId());
      for (PlanningNotification p : planningNotifications) {
        Map<Integer, PlanningNotificationOrder> planningNotificationOrders = p.getPlanningNotificationOrders();
        if (planningNotificationOrders != null) {
          for (PlanningNotificationOrder pp : planningNotificationOrders.values()) {
            if (pp.getSerialNumber() != null) {
              serialNumbers.add(pp.getSerialNumber());
            }
          }
        }
      }
    }
    // first serial number after start that is not used yet
    Long n;
    // Worked example: with used numbers {1, 2, 4}, a null start gives 3, start 2 gives 3, and
    // start 3 gives 5.
    for (n = ((start == null) ? 0L : start) + 1; serialNumbers.contains(n); n++) {
    }

    return n;
  }

  /**
   * Deletion runs from the leaves up: position results with their signatures and attachments
   * first, then tokens, positions and nodes, then activities, the workflow, and finally the
   * entity.
   */
  public void deletePlanningNotificationOrder(Integer planningNotificationOrderId) {
    // The order id is looked up as a workflow entity id.
    WorkflowEntity workflowEntity = workflowEntityDAO.get(planningNotificationOrderId);

    List<WorkflowActivityPositionResult> workflowActivityPositionResults = workflowActivityDAO.getPositionResultsByWorkflow(workflowEntity.getWorkflow().getId());
    for (WorkflowActivityPositionResult workflowActivityPositionResult : workflowActivityPositionResults) {
      signatureDAO.delete(workflowActivityPositionResult.getSignature());
      // Iterates a copy so that deleting attachments cannot change the collection being looped
      // over.
      List<PlanningNotificationAttachment> planningNotificationAttachments = new ArrayList<PlanningNotificationAttachment>(workflowActivityPositionResult.getPlanningNotificationAttachments().values());
      for (PlanningNotificationAttachment planningNotificationAttachment : planningNotificationAttachments) {
        attachmentOperations.deletePlanningNotificationAttachment(planningNotificationAttachment.getId());
      }
      workflowActivityDAO.delete(workflowActivityPositionResult);
    }

    // Copies are iterated here and below because the loops remove entries from the very maps they
    // walk, which would otherwise throw ConcurrentModificationException.
    List<WorkflowNode> workflowNodes = new ArrayList<WorkflowNode>(workflowEntity.getWorkflow().getWorkflowNodes().values());
    for (WorkflowNode workflowNode : workflowNodes) {
      List<WorkflowToken> workflowTokens = new ArrayList<WorkflowToken>(workflowTokenDAO.getAllTokensOwnedByWorkflowNode(workflowNode.getId()));
      for (WorkflowToken workflowToken : workflowTokens) {
        workflowTokenDAO.delete(workflowToken);
      }

      List<WorkflowNodePosition> workflowNodePositions = new ArrayList<WorkflowNodePosition>(workflowNode.getWorkflowNodePositions().values());
      for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
        workflowNodePositionDAO.delete(workflowNodePosition);
        // Removes the deleted position from the in-memory map so the node no longer holds it.
        workflowNode.getWorkflowNodePositions().remove(workflowNodePosition.getId());
      }
      workflowNodeDAO.delete(workflowNode);
      // Removes the deleted node from the workflow's in-memory map in the same way.
      workflowEntity.getWorkflow().getWorkflowNodes().remove(workflowNode.getId());
    }

    List<WorkflowActivity> workflowActivities = workflowActivityDAO.getByWorkflow(workflowEntity.getWorkflow().getId());
    for (WorkflowActivity workflowActivity : workflowActivities) {
      workflowActivityDAO.delete(workflowActivity);
    }

    workflowDAO.delete(workflowEntity.getWorkflow());

    workflowEntityDAO.delete(workflowEntity);
  }

    /**
     * Saves the planning notification order if it is new, creates a workflow with nodes from the
     * given workflow template, associates it to the order and returns the updated order.
     */
    private PlanningNotificationOrder savePlanningNotificationOrderAndCreateWorfklow(PlanningNotificationOrder planningNotificationOrder,
            WorkflowTemplate workflowTemplate) {
        if (planningNotificationOrder.getId() == null) {
            planningNotificationOrder = workflowEntityDAO.savePlanningNotificationOrder(planningNotificationOrder);
        }

        // create workflow
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplate(workflowTemplate);
        workflow.setWorkflowNodes(new HashMap<Integer, WorkflowNode>());
        workflow = workflowDAO.save(workflow);

        // create workflow nodes
        for (WorkflowNodeTemplate nodeTemplate : workflowTemplate.getWorkflowNodeTemplates().values()) {
            WorkflowNode node = new WorkflowNode();
            node.setWorkflow(workflow);
            node.setWorkflowNodeTemplate(nodeTemplate);
            node = workflowNodeDAO.save(node);
            workflow.getWorkflowNodes().put(node.getId(), node);
        }

        // update workflow and associate it to planningnotificationorder
        workflow = workflowDAO.update(workflow);
        planningNotificationOrder.setWorkflow(workflow);
        planningNotificationOrder = workflowEntityDAO.updatePlanningNotificationOrder(planningNotificationOrder);
        return planningNotificationOrder;
    }

    @Override
    public WorkflowDTO updateWorkflow(WorkflowDTO workflowDTO) {
        Workflow workflow = workflowDAO.get(workflowDTO.getId());
        for (WorkflowNodeDTO dto : workflowDTO.getWorkflowNodes().values()) {
            saveOrUpdateWorklfowNodePositions(new ArrayList<>(dto.getWorkflowNodePositions().values()));
        }
        return CdesDTOHelper.getWorkflowDTO(workflowDAO.update(workflow));
    }

    /**
     * Deletes a workflow node position. If the workflow has been initialized, the position is only
     * deleted together with its initial token, i.e. a token whose initiator and owner is this
     * position. If no tokens remain afterwards, the status of the workflow entities is reset. <br>
     * <b>Note:</b> A token can have up to two nodes (initiator and owner position)
     */
    @Override
    public boolean deleteWorkflowNodePosition(Integer workflowNodePositionId) {
        log.info("deleting nodePosition with id=[" + workflowNodePositionId + "]");

        WorkflowNodePosition position = workflowNodePositionDAO.get(workflowNodePositionId);
        if (position == null) {
            return false;
        }

        // if workflow has been initialized we must check if there is an initial token
        if (workflowTokenDAO.isWorkflowInitialized(position.getWorkflowNode().getWorkflow().getId())) {
            WorkflowToken initiatorToken = workflowTokenDAO.getTokenByInitiatorPosition(workflowNodePositionId);
            if (initiatorToken != null && initiatorToken.getInitiator().getId().equals(workflowNodePositionId)
                    && initiatorToken.getOwner().getId().equals(workflowNodePositionId)) {
                workflowTokenDAO.delete(initiatorToken);

                workflowNodePositionDAO.delete(position);
                if (!checkWorkflowHasTokens(position.getWorkflowNode().getWorkflow().getId())) {
                    resetWorkflowEntityStatus(position.getWorkflowNode().getWorkflow());
                }
                log.info("deleted nodePosition with id=[" + workflowNodePositionId
                        + "] and token[id, initiatorPositionId, ownerPositionId]= " + initiatorToken.getId() + "," + initiatorToken.getInitiator().getId()
                        + "," + initiatorToken.getOwner().getId());
                return true;
            } else { // token in different position so, we shall not delete this position
                if (initiatorToken != null && initiatorToken.getInitiator().getId().equals(workflowNodePositionId)) {
                    return false;
                }
                return false;
            }
        }

        // no token
        workflowNodePositionDAO.delete(position);
        log.info("deleted nodePosition with id=[" + workflowNodePositionId + "]");
        return true;
    }

    @Override
    public WorkflowNodePositionDTO insertOrUpdateWorklfowNodePositionWithMetaInformation(Integer workflowNodeId,
            Integer participationId, Integer metaInfoId, Date dueDate, Date optionalDueDate , String dueDateRemark) {
        WorkflowNode workflowNode = workflowNodeDAO.get(workflowNodeId);

        if (workflowNode.getWorkflowNodePositions() == null) {
            workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
        }

        WorkflowNodePosition nodePosition = new WorkflowNodePosition();
        nodePosition.setProjectParticipation(projectParticipationDAO.get(participationId));
        nodePosition.setWorkflowNode(workflowNode);

        MetaInformation metaInformation = null;
        if (metaInfoId != null) {
            metaInformation = metaInformationDAO.get(metaInfoId);

            if (nodePosition.getMetaInformations() == null) {
                nodePosition.setMetaInformations(new HashMap<Integer, MetaInformation>());
            }
            nodePosition.getMetaInformations().put(metaInformation.getId(), metaInformation);
        }

        if (dueDate != null) {
            nodePosition.setDueDate(dueDate);
        }

        if (dueDateRemark != null) {
            nodePosition.setDueDateRemark(dueDateRemark);
        }
        if (optionalDueDate != null) {
            nodePosition.setOptionalDueDate(optionalDueDate);
        }
        
        nodePosition = workflowNodePositionDAO.save(nodePosition);
        workflowNode.getWorkflowNodePositions().put(nodePosition.getId(), nodePosition);
        workflowNode = workflowNodeDAO.update(workflowNode); // also store this changes in db

        // add new token
        if (workflowNode.getWorkflowNodeTemplate().isStartNode() && checkWorkflowIsInitialized(workflowNode.getWorkflow().getId())) {
            addInitialToken(nodePosition);
            // set all entities within the workflow to initial status
            initializeWorkflowEntityStatus(workflowNode.getWorkflow());
        }
        return CdesDTOHelper.getWorkflowNodePositionDTO(nodePosition,
                CdesDTOHelper.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflowNode.getWorkflow())));
    }

    @Override
    public WorkflowNodePositionDTO insertOrUpdateWorklfowNodePosition(Integer workflowNodeId, Integer participationId) {
        return insertOrUpdateWorklfowNodePositionWithMetaInformation(workflowNodeId, participationId, null, null, null,null);
    }

    @Override
    public List<WorkflowNodePositionDTO> saveOrUpdateWorklfowNodePositions(List<WorkflowNodePositionDTO> nodePositions) {
        if (nodePositions != null && !nodePositions.isEmpty()) {
            // we assume that all node positions belong to the same workflow node
            WorkflowNode workflowNode = workflowNodeDAO.get(nodePositions.get(0).getWorkflowNode().getId());
            if (workflowNode.getWorkflowNodePositions() == null) {
                workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
            }

            if (nodePositions != null) {

                if (workflowNode.getWorkflowNodePositions() == null) {
                    workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
                }

                for (WorkflowNodePositionDTO nodePositionDTO : nodePositions) {
                    boolean newlyAdded = false;
                    boolean intermediateResultRequested = false;
                    WorkflowToken token = null;
                    WorkflowNodePosition nodePosition;
                    if (nodePositionDTO.getId() != null) {
                        nodePosition = workflowNodePositionDAO.get(nodePositionDTO.getId());
                        nodePosition.setDueDate(nodePositionDTO.getDueDate() != null ? nodePositionDTO.getDueDate() : null);
                        nodePosition.setDueDateRemark(nodePositionDTO.getDueDateRemark() != null ? nodePositionDTO.getDueDateRemarkValue() : null);

                        List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(nodePositionDTO.getId());
                        nodePosition.setHasOwnerToken(!positionsTokens.isEmpty());

                        if (nodePosition.isHasOwnerToken() && nodePositionDTO.getOptionalDueDate() != null) {
                            if ((nodePosition.getOptionalDueDate() == null && nodePositionDTO.getOptionalDueDate() != null)
                                    || nodePosition.getOptionalDueDate().after(nodePositionDTO.getOptionalDueDate())
                                    || nodePosition.getOptionalDueDate().before(nodePositionDTO.getOptionalDueDate())) {
                                intermediateResultRequested = true;
                            }
                            token = positionsTokens.get(0);
                        }

                        nodePosition.setOptionalDueDate(nodePositionDTO.getOptionalDueDate() != null ? nodePositionDTO.getOptionalDueDate() : null);
                        nodePosition = workflowNodePositionDAO.update(nodePosition);
                    } else {
                        newlyAdded = true;
                        nodePosition = new WorkflowNodePosition();
                        nodePosition.setProjectParticipation(projectParticipationDAO.get(nodePositionDTO
                                .getProjectParticipation().getId()));
                        nodePosition.setWorkflowNode(workflowNode);

                        if (nodePositionDTO.getMetaInfos() != null) {
                            for (PlanningNotificationMetaInformationDTO metaInfoDTO : nodePositionDTO.getMetaInfos().values()) {
                                if (metaInfoDTO.getId() != null) {
                                    MetaInformation metaInformation = metaInformationDAO.get(metaInfoDTO.getId());
                                    if (nodePosition.getMetaInformations() == null) {
                                        nodePosition.setMetaInformations(new HashMap<Integer, MetaInformation>());
                                    }
                                    nodePosition.getMetaInformations().put(metaInformation.getId(), metaInformation);
                                }
                            }
                        }

                        nodePosition.setDueDate(nodePositionDTO.getDueDate() != null ? nodePositionDTO.getDueDate() : null);
                        nodePosition.setDueDateRemark(nodePositionDTO.getDueDateRemark() != null ? nodePositionDTO.getDueDateRemarkValue() : null);
                        nodePosition.setOptionalDueDate(nodePositionDTO.getOptionalDueDate() != null ? nodePositionDTO.getOptionalDueDate() : null);
                        nodePosition = workflowNodePositionDAO.save(nodePosition);

                    }

                    workflowNode.getWorkflowNodePositions().put(nodePosition.getId(), nodePosition);

                    // add new token
                    if (newlyAdded && workflowNode.getWorkflowNodeTemplate().isStartNode()
                            && checkWorkflowIsInitialized(workflowNode.getWorkflow().getId())) {
                        token = addInitialToken(nodePosition);
                        // record the token creation as workflow activity and notify
                        WorkflowActivity activity = recordTokenCreation(token);
                        createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());
                        // set all entities within the workflow to initial status
                        initializeWorkflowEntityStatus(workflowNode.getWorkflow());
                    } else if (intermediateResultRequested && token != null) {
                        WorkflowActivity activity = recordIntermediateResultRequested(token);
                        createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());
                    }
                }
                // update the node to get updated positions
                workflowNode = workflowNodeDAO.update(workflowNode);
            }

            // initialized or not information
            workflowNode.getWorkflow().setInitialized(workflowTokenDAO.isWorkflowInitialized(workflowNode.getWorkflow().getId()));

            // contains owner token or not information
            for (WorkflowNodePosition workflowNodePosition : workflowNode.getWorkflowNodePositions().values()) {
                List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePosition.getId());
                workflowNodePosition.setHasOwnerToken(!positionsTokens.isEmpty());
            }

            // return this workflow node positions
            return new ArrayList<>(CdesDTOHelper.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflowNode.getWorkflow()))
                    .getWorkflowNodePositions().values());
        } else { // we cannot return this workflow node position, because no position was saved.
            return null;
        }
    }

    @Override
    public void deletePlanningNotificationFile(Integer id) {
        PlanningNotification p = null;
        if (id != null) {
            p = planningNotificationDAO.get(id);
            if (p != null) {
                try {
                    // delete location file
                    uploadFileHandler.deletePlanningNotificationFile(p.getPath());
                } catch (FileHandleException e) {
                    e.printStackTrace();
                }

                // set to null for planning notification
                p.setFilename(null);
                p.setPath(null);
                planningNotificationDAO.update(p);
            }
        }
    }

    @Override
    public boolean checkWorkflowIsInitialized(Integer workflowId) {
        return workflowTokenDAO.isWorkflowInitialized(workflowId);
    }

    /**
     * Here we initialize the workflow by creating initial tokens at the positions of the start
     * node that have no position results as initiator. If the workflow was already initialized,
     * nothing happens. Start node and end node must have at least one position each.
     * 
     * @param workflowId
     * @throws WorkflowException
     */
    @Override
    public void initializeWorkflow(Integer workflowId) throws WorkflowException {
        if (checkWorkflowIsInitialized(workflowId)) {
            return; // workflow already initialized
        }
        // check that start node and end node have positions
        Workflow workflow = workflowDAO.getWithNodes(workflowId);
        WorkflowNode startNode;
        if (workflow.getWorkflowNodes() != null) {
            startNode = workflow.getStartNode();
            if (startNode == null) {
                throw new WorkflowException("Missing declaration of start node in workflow.");
            } else if (startNode.getWorkflowNodePositions() == null || startNode.getWorkflowNodePositions().isEmpty()) {
                throw new WorkflowException("Workflow node '" + startNode.getWorkflowNodeTemplate().getName() + "' must at least have one position.");
            } else {
                // now check rest of the positions
                WorkflowNode endNode = getWorkflowNodeAtPosition(workflow, 3);
                if (endNode.getWorkflowNodePositions() == null || endNode.getWorkflowNodePositions().isEmpty()) {
                    throw new WorkflowException("Workflow node '" + endNode.getWorkflowNodeTemplate().getName() + "' must at least have one position.");
                }
                // TODO add similar validation for activity (intermediate result) planning node when implemented/enabled
            }
        } else {
            throw new WorkflowException("Workflow has no nodes.");
        }
        
        for (WorkflowNodePosition position : startNode.getWorkflowNodePositions().values()) {
            List<WorkflowActivityPositionResult> initiatorPositionResults = workflowActivityDAO.getPositionResultsByInitiator(position.getId());
            if (initiatorPositionResults.isEmpty()) {
                addInitialToken(position);
            }
        }
        // record the initialization as workflow activity and notify
        WorkflowActivity activity = recordWorkflowInitialization(startNode);
        createWorkflowActivityNotificationSnippets(activity, workflow.getWorkflowEntities().values().iterator().next());
        // set all entities within the workflow to initial status
        initializeWorkflowEntityStatus(workflow);
    }

    /** Persists an initial token for the given position and return the token. */
    private WorkflowToken addInitialToken(WorkflowNodePosition position) {
        WorkflowToken token = new WorkflowToken();
        token.setInitiator(position);
        token.setOwner(position);
        token = workflowTokenDAO.save(token);
        return token;
    }

    /**
     * Sets all {@link WorkflowEntity}s within a given {@link Workflow} to initial status. The
     * initial state is determined by a predefined/configurable {@link WorkflowEntityStatus}. The
     * entities status are persisted to the DB.
     */
    private void initializeWorkflowEntityStatus(Workflow workflow) {
        WorkflowEntityStatus initialStatus = workflowEntityStatusDAO.getInitialEntityStatus();
        for (WorkflowEntity entity : workflow.getWorkflowEntities().values()) {
            entity.setStatus(initialStatus);
            workflowEntityDAO.update(entity);
        }
    }

    /**
     * Removes the current status of all {@link WorkflowEntity}s within a given {@link Workflow}.
     * The old status is removed by setting the Status null. The entities status are persisted to
     * the DB.
     */
    private void resetWorkflowEntityStatus(Workflow workflow) {
        for (WorkflowEntity entity : workflow.getWorkflowEntities().values()) {
            entity.setStatus(null);
            workflowEntityDAO.update(entity);
        }
    }

    @Override
    public void savePlanningNotificationAttachments(WorkflowReviewContainerDTO workflowContainer, IMimeInputStream stream,
            String originalFileName, WorkflowActivityPositionResultDTO positionResultDTO) {
        ProjectParticipant signer = null;
        if (workflowContainer != null) {
            signer = projectParticipantDAO.get(workflowContainer.getSignerParticipantDTO().getId());
        }
        PlanningNotificationAttachment pna = null;
        WorkflowActivityPositionResult positionResult = (WorkflowActivityPositionResult) workflowActivityDAO.get(positionResultDTO.getId());
        if (signer != null && stream != null) {
            pna = attachmentOperations.savePlanningNotificationAttachment(signer.getParticipation().getProject().getNetwork().getId(), positionResult, stream,
                    originalFileName);
            if (pna != null) {
                if (positionResult.getPlanningNotificationAttachments() == null) {
                    positionResult.setPlanningNotificationAttachments(new HashMap<Integer, PlanningNotificationAttachment>());
                }
                positionResult.getPlanningNotificationAttachments().put(pna.getId(), pna);
                workflowActivityDAO.update(positionResult);
            }
        }
    }

  @Override
  public WorkflowActivityPositionResultDTO signWorkflowNodePositionResult(
      WorkflowReviewContainerDTO reviewContainer) throws WorkflowException,
      WrongPasswordException, FileUploadException {        
    // get signing participant and certificate
    ProjectParticipant signer = projectParticipantDAO.get(reviewContainer.getSignerParticipantDTO().getId());    
    
    CDESCertificate cert = certificateOperations.getSignerCertificate(signer.getOrganisationPerson().getId(), false);
    
    WorkflowActivityPositionResult result = null;    
      
    List<WorkflowActivityPositionResultDTO> positionResultDTOs = 
      reviewContainer.getPositionResultDTOs();

    for(WorkflowActivityPositionResultDTO positionResultDTO : positionResultDTOs) {
      result = new WorkflowActivityPositionResult();

      // fetch workflow entity, token and result options
      WorkflowToken token = workflowTokenDAO.get(positionResultDTO.getWorkflowTokenId());
      WorkflowNodePositionResultOption resultOption =
        workflowNodePositionResultOptionDAO.get(positionResultDTO.getWorkflowNodePositionResultOptionId());
    
      WorkflowNode activeNode = token.getOwner().getWorkflowNode();
      WorkflowEntity workflowEntity = workflowEntityDAO.getPlanningNotificationOrder(reviewContainer.getWorkflowEntityId());

      OrganisationPerson initiator = 
        token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
      OrganisationPerson owner = 
        token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();
      OrganisationPerson reviewer = signer.getOrganisationPerson();
      I18n i18n = I18nFactory.getI18n(new Locale(reviewer.getPerson().getPersonVariables(false).getUserLocale()));

      result.setTokenInitiatorObj(token.getInitiator());
      Collection<MetaInformation> metaInfos = new ArrayList<MetaInformation>(token.getInitiator().getMetaInformations().values());
      for(MetaInformation metaInfo : metaInfos) {
        if (metaInfo.getMetaTag().getName().equals("Baulos")) {
          if (result.getMetaInformations() == null) {
            result.setMetaInformations(new HashMap<>());
          }
          result.getMetaInformations().put(metaInfo.getId(), metaInfo);
        }
      }
      result.setEntityStatus(workflowEntity.getStatus().getName());
      result.setWorkflow(token.getOwner().getWorkflowNode().getWorkflow());
      String comment = CleanHTMLComments(positionResultDTO.getComment());
      result.setComment(comment);
      result.setResult(resultOption.getTitle());
      result.setIssued(Calendar.getInstance().getTime());
      result.setReviewer(positionResultDTO.getReviewer());
      result.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
          initiator.getPerson().getInverseCommonName() + ")");
      result.setTokenOwner(owner.getOrganisation().getName() + " (" +
          owner.getPerson().getInverseCommonName() + ")");
      result.setWorkflowNodeName(activeNode.getWorkflowNodeTemplate().getName());            
      result.setDescription(
        "<b>" + i18n.tr("Zeichnung") + ":</b><br/>" +
        "<small>" +
          "<b>" + i18n.tr("Zeichnungsverantwortlicher") + ":</b> " + result.getReviewer() + "<br/>" +
          "<b>" + i18n.tr("Knoten") + ":</b> " + result.getWorkflowNodeName() + "" +
        "</small><br/>"  +
        "<b>" + i18n.tr("Ergebnis") + ":</b> " + result.getResult() + 
        "</small>"
      );

      // add digest
      DigestCalculator dig;
      try {
        dig = digestCalculatorFactory.getDigestCalculator(signer.getParticipation().getProject().getNetwork(), result);
        result.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
        result.setDigest(dig.getDigest(result));
        result = (WorkflowActivityPositionResult)workflowActivityDAO.save(result);

        // create notifications
        createWorkflowActivityNotificationSnippets(result, token.getWorkflowEntity());

        InputStream fis = null;
        String path = null;

      } catch (DigestCalculatorException e) {
        throw new ActionException("Saving workflowActivity failed", e);
      }
      
      // add signature
      try {
        SignatureCalculator sig =
            signatureCalculatorFactory.getSignatureCalculator(signer.getParticipation().getProject().getNetwork(), result);
        CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(result), cert,
            reviewContainer.getSignaturePassword());
        sign = signatureDAO.save(sign);
        result.setSignature(sign);
        result = (WorkflowActivityPositionResult)workflowActivityDAO.update(result);

      } catch (SignatureCalculatorException e) {
        throw new ActionException("DocumentVersion invalidation failed", e);
      } catch (DigestCalculatorException e) {
        throw new ActionException("DocumentVersion invalidation failed", e);
      }

      // do the necessary actions
      for(WorkflowAction action : resultOption.getWorkflowActions().values()) {
        if (action instanceof WorkflowActionTokenTransition) {
          token = doTokenTransition((WorkflowActionTokenTransition) action, token, i18n, signer);
          continue;
        }

        // always immediately finish operation of deleting a token
        if (action instanceof WorkflowActionTokenDeletion) {
          doDeleteToken((WorkflowActionTokenDeletion)action, token, i18n);
          break;
        }

        if (action instanceof WorkflowActionEntityStatusChange) {
          workflowEntity = doEntityStatusChange((WorkflowActionEntityStatusChange)action,  workflowEntity, activeNode, i18n);
          continue;
        }

        if (action instanceof WorkflowActionTokenEmailNotification) {
        }

                
      }

      // update previous result with entityStatus
      result.setEntityStatus(workflowEntity.getStatus().getName());
      result = (WorkflowActivityPositionResult)workflowActivityDAO.update(result);

                    
      // determine if there are applicable entity status change actions
      // due to current entity status (including the current workflow result)
      List<WorkflowActionNodeEmailNotification> nodeEmailNotificationActions = new ArrayList<WorkflowActionNodeEmailNotification>();
      for(WorkflowActionListener actionListener :
          activeNode.getWorkflowNodeTemplate().getWorkflowActionListeners().values()) {

        boolean preconditionsSatisfied = true;
        for(WorkflowActionPrecondition precondition:actionListener.getWorkflowActionPreconditions().values()) {
          if (!isWorkflowActionPreconditionSatisfied(precondition, workflowEntity, activeNode)) {
            preconditionsSatisfied = false;
            break;
          }
        }

        if (!preconditionsSatisfied) continue;

        for(WorkflowAction action : actionListener.getWorkflowActions().values()) {
          // change entity status
          if (action instanceof WorkflowActionEntityStatusChange) {
            workflowEntity = doEntityStatusChange((WorkflowActionEntityStatusChange) action, workflowEntity, activeNode, i18n);
          }

          if (action instanceof  WorkflowActionNodeEmailNotification) {
            nodeEmailNotificationActions.add((WorkflowActionNodeEmailNotification) action);
          }            
        }
            
      }      

     
    }

    return CdesDTOHelper.getWorkflowActivityPositionResultDTO(result);
  }
  
  private boolean isWorkflowActionPreconditionSatisfied(WorkflowActionPrecondition precondition,
      WorkflowEntity workflowEntity, WorkflowNode activeNode) {
    
    // type 0: entity status equals target status
    if (precondition.getType() == WorkflowActionPrecondition.TYPE_NODE_HAS_STATUS) {
      return workflowEntity.getStatus().getId().equals(precondition.getTargetWorkflowEntityStatus().getId());
    // type 1: target node owns no token
    } else if (precondition.getType() == WorkflowActionPrecondition.TYPE_NODE_NAS_NO_TOKENS) {
      for(WorkflowNode node:workflowEntity.getWorkflow().getWorkflowNodes().values()) {
        if (node.getWorkflowNodeTemplate().getId().equals(precondition.getTargetWorkflowNodeTemplate().getId())) {
          return workflowTokenDAO.getAllTokensOwnedByWorkflowNode(node.getId()).isEmpty();
        }
      }
      
      return false;

    } else return false;
  }
  
  private void doDeleteToken(WorkflowActionTokenDeletion action, WorkflowToken token, I18n i18n) {
    
    // record activity information
    WorkflowActivity workflowActivity = recordTokenDeletion(i18n, action, token);
    createWorkflowActivityNotificationSnippets(workflowActivity, token.getWorkflowEntity());            
    workflowTokenDAO.delete(token);
  }
  
  private WorkflowToken doTokenTransition(WorkflowActionTokenTransition action,
      WorkflowToken token, I18n i18n, ProjectParticipant signer) throws WorkflowException {
    
    WorkflowNodePosition previousOwner = token.getOwner(); 
    // move token to the target node (or its successor)
    if (!action.isOnlyToTokenInitiator()) {
      Workflow workflow = token.getInitiator().getWorkflowNode().getWorkflow();
      WorkflowNode nextWorkflowNode = null;
      
      for(WorkflowNode workflowNode : workflow.getWorkflowNodes().values()) {
        if (!workflowNode.getWorkflowNodeTemplate().getId()
            .equals(action.getTargetNode().getId()))
          continue;
  
        if (workflowNode.getWorkflowNodePositions() != null && !workflowNode.getWorkflowNodePositions().isEmpty())
          nextWorkflowNode = workflowNode;
  
        else {
          nextWorkflowNode =
            getWorkflowNodeAtPosition(workflow, workflowNode.getWorkflowNodeTemplate().getPosition() + 1);
          if (nextWorkflowNode == null)
            throw new WorkflowException("Workflow node '" + workflowNode.getWorkflowNodeTemplate().getName() +
                "' does not have a successor!");
        }
  
        break;
      }
  
      if (nextWorkflowNode.getWorkflowNodePositions() == null || nextWorkflowNode.getWorkflowNodePositions().size() != 1)
        throw new WorkflowException("Could not move token to node " +
            nextWorkflowNode.getWorkflowNodeTemplate().getName() + ", number of positions is not 1.");
  
      token.setOwner(nextWorkflowNode.getWorkflowNodePositions().values().iterator().next());
    }
    
    // move token back to its initiator
    else {
      token.setOwner(token.getInitiator());
    }

    // record activity information
    WorkflowActivity activity = recordTokenTransition(i18n, previousOwner, token.getOwner(),
        token.getInitiator(), signer);
    createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());            
    token = workflowTokenDAO.update(token);
    return token;  
  }
  
  private WorkflowNode getWorkflowNodeAtPosition(Workflow workflow, int nodePosition) {
    for(WorkflowNode node : workflow.getWorkflowNodes().values()) {
      if (node.getWorkflowNodeTemplate().getPosition() == nodePosition) return node;
    }
    
    return null;
  }
  
  private WorkflowEntity doEntityStatusChange(WorkflowActionEntityStatusChange action,
      WorkflowEntity workflowEntity, WorkflowNode currentNode, I18n i18n) {
    if (!workflowEntity.getStatus().getId().equals(action.getTargetStatus().getId())) {
      // save activity
      WorkflowActivity workflowActivity = recordEntityStatusChange(i18n, action, workflowEntity.getStatus(), currentNode);

      // create notifications
      createWorkflowActivityNotificationSnippets(workflowActivity, workflowEntity);

      workflowEntity.setStatus(action.getTargetStatus());
      workflowEntity = workflowEntityDAO.update(workflowEntity);
    }
    
    return workflowEntity;
  }

  private WorkflowActivity recordTokenTransition(I18n i18n, WorkflowNodePosition previousOwnerPosition, WorkflowNodePosition newOwnerPosition ,WorkflowNodePosition initiatorPosition, ProjectParticipant signer) {

    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson initiator = 
      initiatorPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson owner = 
      newOwnerPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson previousOwner = 
      previousOwnerPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson(); 

    String previousNode = previousOwnerPosition.getWorkflowNode().getWorkflowNodeTemplate().getName();
    String nextNode = newOwnerPosition.getWorkflowNode().getWorkflowNodeTemplate().getName();
    activity.setAdministrative(false);
    String previousOwnerString = previousOwner.getOrganisation().getName() + " (" +
        previousOwner.getPerson().getInverseCommonName() + ")";
    activity.setDescription("Knoten " + previousNode + " - " + previousOwnerString + " abgeschlossen und an Knoten "  + nextNode + " - " + owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ") weitergereicht.");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
        initiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(initiatorPosition.getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(initiatorPosition.getWorkflowNode().getWorkflowNodeTemplate().getName());

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordTokenDeletion(I18n i18n, WorkflowActionTokenDeletion action,
                                    WorkflowToken token) {

    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson mainInitiator = 
      token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson mainOwner = 
      token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();

    activity.setAdministrative(true);
    activity.setDescription("Aufgabe gelöscht durch Aktion [" + action.getName() + "]");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(mainInitiator.getOrganisation().getName() + " (" +
        mainInitiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(mainOwner.getOrganisation().getName() + " (" +
        mainOwner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(token.getInitiator().getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode().getWorkflowNodeTemplate().getName());
    activity.setType(WorkflowActivityHistoryEntry.TYPE_TOKEN_DELETED);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordEntityStatusChange(I18n i18n, WorkflowActionEntityStatusChange action, 
      WorkflowEntityStatus previousStatus, WorkflowNode workflowNode) {
          
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();
    
    activity.setAdministrative(false);
    activity.setDescription("Automatische Statusänderung von \"" + previousStatus.getName() + "\" in \"" + action.getTargetStatus().getName() + "\"");
    activity.setIssued(Calendar.getInstance().getTime());

    activity.setWorkflow(workflowNode.getWorkflow());
    activity.setWorkflowNodeName(workflowNode.getWorkflowNodeTemplate().getName());
    activity.setType(WorkflowActivityHistoryEntry.TYPE_STATUS_CHANGE);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }

  private WorkflowActivity recordWorkflowInitialization(WorkflowNode workflowNode) {
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    activity.setAdministrative(false);
    activity.setDescription("Prüflauf wurde initialisiert");
    activity.setIssued(Calendar.getInstance().getTime());

    activity.setWorkflow(workflowNode.getWorkflow());
    activity.setWorkflowNodeName(workflowNode.getWorkflowNodeTemplate().getName());
    activity.setType(WorkflowActivityHistoryEntry.TYPE_WORKFLOW_INITIALIZED);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordTokenCreation(WorkflowToken token) {
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson initiator = 
      token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson owner =
        token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    String node = token.getOwner().getWorkflowNode().getWorkflowNodeTemplate().getName();
    String ownerString = owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")";

    activity.setAdministrative(false);
    activity.setDescription("Neue Aufgabe für Knoten " + node + " - " + ownerString + " hinzugefügt");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
        initiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(token.getInitiator().getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode().getWorkflowNodeTemplate().getName());
    activity.setType(WorkflowActivityHistoryEntry.TYPE_TOKEN_CREATED);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }

	private WorkflowActivity recordIntermediateResultRequested(
			WorkflowToken token) {
		WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();
		OrganisationPerson initiator = token.getInitiator()
				.getProjectParticipation().getMainParticipant()
				.getOrganisationPerson();
		OrganisationPerson owner = token.getOwner().getProjectParticipation()
				.getMainParticipant().getOrganisationPerson();
		String node = token.getOwner().getWorkflowNode()
				.getWorkflowNodeTemplate().getName();
		String ownerString = owner.getOrganisation().getName() + " ("
				+ owner.getPerson().getInverseCommonName() + ")";
		String optionalDueDate = DateHelper.formatDefaultDate(token.getOwner()
				.getOptionalDueDate());

		activity.setAdministrative(false);
		activity.setDescription("Zwischenergebnis zum " + optionalDueDate
				+ " für Knoten " + node + " - " + ownerString + " angefordert");
		activity.setIssued(Calendar.getInstance().getTime());
		activity.setTokenInitiator(initiator.getOrganisation().getName() + " ("
				+ initiator.getPerson().getInverseCommonName() + ")");
		activity.setTokenOwner(owner.getOrganisation().getName() + " ("
				+ owner.getPerson().getInverseCommonName() + ")");
		activity.setWorkflow(token.getInitiator().getWorkflowNode()
				.getWorkflow());
		activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode()
				.getWorkflowNodeTemplate().getName());
		activity.setType(WorkflowActivityHistoryEntry.TYPE_INTERMEDIATE_RESULT_REQUESTED);
		activity = (WorkflowActivityHistoryEntry) workflowActivityDAO
				.save(activity);
		return activity;
	}

	/**
	 * Builds the review view for the token's owning node as seen by the active organisation
	 * person. It holds the possible result options, that person's positions in the node and the
	 * tokens those positions own. Throws WorkflowException if there is no signer, no result option
	 * or no owned token.
	 */
	@Override
	public WorkflowReviewContainerDTO getPlanningNotificationReviewContainerDTO(
			Integer workflowTokenId, Integer activeOrganisationPersonId)
					throws WorkflowException {
		WorkflowToken workflowToken = workflowTokenDAO.get(workflowTokenId);
		WorkflowNode workflowNode = workflowToken.getOwner().getWorkflowNode();
		Workflow workflow = workflowNode.getWorkflow();
		WorkflowNodeDTO workflowNodeDTO = CdesDTOHelper
				.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflow));
		WorkflowEntity workflowEntity = workflowToken.getWorkflowEntity();
		OrganisationPerson orgPerson = organisationPersonDAO
				.get(activeOrganisationPersonId);
		WorkflowTemplateDTO workflowTemplateDTO = CdesDTOHelper.getWorkflowTemplateDTO(workflow
				.getWorkflowTemplate());
		WorkflowNodeTemplateDTO nodeTemplateDTO = CdesDTOHelper.getWorkflowNodeTemplateDTO(
				workflowNode.getWorkflowNodeTemplate(),
				workflowTemplateDTO);
		ProjectParticipant signer = null;
		Collection<ProjectParticipant> tokenOwnerParticipants = workflowToken
				.getOwner().getProjectParticipation()
				.getProjectParticipants().values();
		// Every participant of the owner's participation is checked without stopping, so if
		// several belong to the active organisation person, the last one found becomes the signer.
		// The signer is reloaded through the DAO by participation id and organisation person id.
		for (ProjectParticipant p : tokenOwnerParticipants)
			if (p.getOrganisationPerson().getId()
					.equals(activeOrganisationPersonId)) {
				signer = projectParticipantDAO.get(p.getParticipation().getId(),
						activeOrganisationPersonId);
			}
		// Without a matching participant the review cannot be signed, so the request fails here
		// instead of returning a container without a signer.
		if (signer == null) {
			throw new WorkflowException(
					"Could not find any possible signer participations.");
		}
		ProjectParticipantDTO signerDTO = CdesDTOHelper.getProjectParticipantDTO(signer, false);
		List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO
				.getPositionsForNode(workflowNode.getId(), activeOrganisationPersonId);
		WorkflowReviewContainerDTO container = new WorkflowReviewContainerDTO();
		container.setWorkflowEntityId(workflowEntity.getId());
		container.setWorkflowNodeId(workflowNode.getId());
		container.setSignerParticipantDTO(signerDTO);
		// A node template without result options cannot be reviewed, so a null or empty option map
		// leads to the exception in the else branch.
		if (workflowNode.getWorkflowNodeTemplate()
				.getWorkflowNodePositionResultOptions() != null
				&& !workflowNode.getWorkflowNodeTemplate()
				.getWorkflowNodePositionResultOptions().isEmpty()) {
			Collection<WorkflowNodePositionResultOption> resultOptions = workflowNode
					.getWorkflowNodeTemplate()
					.getWorkflowNodePositionResultOptions().values();
			for (WorkflowNodePositionResultOption resultOption : resultOptions) {
				WorkflowNodePositionResultOptionDTO workflowNodePositionResultOptionDTO = CdesDTOHelper
						.getWorkflowNodePositionResultOptionDTO(resultOption,
								nodeTemplateDTO);
				container
				.getPossibleResultOptions()
				.add(workflowNodePositionResultOptionDTO);
			}
			// Only positions of this node that belong to the active organisation person are
			// returned by the DAO. The tokens owned by each of those positions are collected into
			// one flat list.
			for (WorkflowNodePosition position : workflowNodePositions) {
				WorkflowNodePositionDTO workflowNodePositionDTO = CdesDTOHelper
						.getWorkflowNodePositionDTO(
								workflowNodePositionDAO.get(position.getId()),
								workflowNodeDTO);
				container.getWorkflowNodePositions().add(
						workflowNodePositionDTO);
				List<WorkflowToken> tokens = workflowTokenDAO
						.getAllTokensByOwnerPosition(position.getId());
				if (tokens != null && !tokens.isEmpty()) {
					for (WorkflowToken token : tokens) {
						container.getWorkflowTokens().add(
								CdesDTOHelper.getWorkflowTokenDTO(token));
					}
				}
			}
			// If none of the person's positions owns a token, the person has nothing to review in
			// this node. The partly filled container is then discarded and the exception is
			// thrown.
			if (container.getWorkflowTokens() == null
					|| container.getWorkflowTokens().isEmpty()) {
				throw new WorkflowException(orgPerson.getPerson()
						.getInverseCommonName()
						+ " does not own a Token in Node "
						+ workflowNode.getWorkflowNodeTemplate().getName());
			}
			return container;
		} else {
			throw new WorkflowException(
					"WorkflowNode does not contain any ResultOptions");
		}

	}

	@Override
	public PlanningNotificationDTO getPlanningNotificationDTO(
			Integer planningNotificationId) {
		PlanningNotification pn = planningNotificationDAO.get(planningNotificationId);
		return CdesDTOHelper.getPlanningNotificationDTO(pn, false);
	}

	/**
	 * Converts every planning notification matching the filter in the network, passing true to the
	 * helper, whereas the other lookups here pass false.
	 */
	@Override
	public List<PlanningNotificationDTO> getPlanningNotifications(PNFilterDTO filter, Integer networkId) {
		List<PlanningNotification> pns = workflowEntityDAO.getPlanningNotifications(filter, networkId);
		List<PlanningNotificationDTO> pnDTOs = new ArrayList<PlanningNotificationDTO>();
		for (PlanningNotification pn : pns) {
			// The check avoids building the message string for every notification when debug
			// logging is off.
			if (log.isDebugEnabled()) {
				log.debug("Processing dto [" + pn.getId() + "]");
			}
			pnDTOs.add(CdesDTOHelper.getPlanningNotificationDTO(pn, true));
		}
		log.info("Finished at.cdes.controller.actionhandler.ReviewOperationsImpl.getPlanningNotifications(PNFilterDTO, Integer)");
		return pnDTOs;
	}

	@Override
	public List<PlanningNotificationDTO> getPlanningNotificationsByNetworkAndProject(
			Integer networkId, Integer projectId)
	{
		List<PlanningNotification> pns = planningNotificationDAO.getByNetworkAndProject(networkId, projectId);
		List<PlanningNotificationDTO> pnDTOs = new ArrayList<PlanningNotificationDTO>();
		for (PlanningNotification pn : pns) {
			pnDTOs.add(CdesDTOHelper.getPlanningNotificationDTO(pn, false));
		}
		return pnDTOs;
	}

	public void setPlanningNotificationDAO(
			PlanningNotificationDAO planningNotificationDAO) {
		this.planningNotificationDAO = planningNotificationDAO;
	}

	public void setMetaInformationDAO(MetaInformationDAO metaInformationDAO) {
		this.metaInformationDAO = metaInformationDAO;
	}

	public void setMetaTagDAO(MetaTagDAO metaTagDAO) {
		this.metaTagDAO = metaTagDAO;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setLabelDAO(LabelDAO labelDAO) {
		this.labelDAO = labelDAO;
	}

	/**
	 * Replaces the whole comment of the position result with the given text and writes it back at
	 * once.
	 */
	@Override
	public void updateReviewCyclePositionResultComment(Integer positionResultId,
			String comment) {
		ReviewCyclePositionResult reviewCyclePositionResult = reviewCyclePositionResultDAO
				.get(positionResultId);
		reviewCyclePositionResult.setComment(comment);
		reviewCyclePositionResultDAO.update(reviewCyclePositionResult);
	}

	/**
	 * Lists the organisation's networks sorted by name, each carrying only its planning
	 * notification projects.
	 */
	@Override
	public List<NetworkDTO> getVisibleNetworksForPlanningNotificationCatalogue(
			Integer orgPersonId) {

		OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>();
		// The organisation's networks are copied into a list so they can be sorted by name without
		// touching the organisation's own map.
		List<Network> networks = new ArrayList<>(orgPerson.getOrganisation().getNetworks().values());
		Collections.sort(networks, new NetworkNameComparator());
		for (Network network : networks) {
			networkDTOs.add(CdesDTOHelper.getNetworkDTO(network,
					projectDAO
					.getAllPlanningNotificationProjectsFromNetwork(network.getId())));
		}

		return networkDTOs;
	}

	/**
	 * Lists the organisation's networks sorted by name, each carrying its active projects and its
	 * planning notification projects.
	 */
	@Override
	public List<NetworkDTO> getVisibleNetworks(Integer orgPersonId) {

		OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>();
		List<Network> networks = new ArrayList<>(orgPerson.getOrganisation().getNetworks().values());
		Collections.sort(networks, new NetworkNameComparator());
		for (Network network : networks) {
			// Active projects come first, followed by the planning notification projects. The
			// lists are only concatenated, so a project returned by both queries appears twice.
			List<Project> projects = new ArrayList<>(projectDAO.getAllActiveFromNetwork(network.getId()));
			projects.addAll(projectDAO
					.getAllPlanningNotificationProjectsFromNetwork(network.getId()));
			networkDTOs.add(CdesDTOHelper.getNetworkDTO(network, projects));
		}
		return networkDTOs;
	}

	@Override
	public at.cdes.oldGwtDto.Triple<List<NetworkDTO>, PlanningNotificationTemplateDTO, Map<Integer, List<String>>>
	getNetworksAndTemplateForPlanningNotificationUpload(
			Integer orgPersonId, Integer activeNetworkId, Integer activeProjectId) {
		// The returned network list always holds all visible networks. The active network only
		// limits which projects get notification titles.
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>(getVisibleNetworksForPlanningNotificationCatalogue(orgPersonId));
		PlanningNotificationTemplate globalTemplate = planningNotificationDAO.getGlobalTemplate();

		Map<Integer, List<String>> projectIdToPlanningNotificationTitles = new HashMap<Integer, List<String>>();

		for (NetworkDTO networkDTO : networkDTOs) {
			// With no active network every visible network is scanned. Otherwise only the matching
			// network is scanned and the loop stops right after it, because ids are unique.
			if(activeNetworkId != null && !networkDTO.getId().equals(activeNetworkId)) continue;
			for (ProjectDTO project : networkDTO.getProjects()) {
				Integer projectId = project.getId();
				List<PlanningNotification> planningNotifications =
						planningNotificationDAO.getByNetworkAndProject(networkDTO.getId(), projectId);
				for (PlanningNotification planningNotification : planningNotifications) {
					// A project gets a key only when it has at least one planning notification.
					// Projects without notifications are absent from the map, not mapped to an
					// empty list.
					if (!projectIdToPlanningNotificationTitles.containsKey(projectId)) {
						projectIdToPlanningNotificationTitles.put(projectId, new ArrayList<String>());
					}
					projectIdToPlanningNotificationTitles.get(projectId).add(planningNotification.getTitle());
				}
			}
			if(activeNetworkId != null) break;
		}

		return new at.cdes.oldGwtDto.Triple<List<NetworkDTO>, PlanningNotificationTemplateDTO,
				Map<Integer, List<String>>>(networkDTOs,
						CdesDTOHelper.getPlanningNotificationTemplateDTO(globalTemplate),
						projectIdToPlanningNotificationTitles);
	}

	@Override
	public List<PlanningNotificationTemplateDTO> getAllPlanningNotificationTemplateDTOs() {
		List<PlanningNotificationTemplate> allPlanningNotificationTemplates = planningNotificationDAO
				.getAllPlanningNotificationTemplates();
		List<PlanningNotificationTemplateDTO> ret = new ArrayList<PlanningNotificationTemplateDTO>();
		for (PlanningNotificationTemplate templ : allPlanningNotificationTemplates) {
			ret.add(CdesDTOHelper.getPlanningNotificationTemplateDTO(templ));
		}
		return ret;
	}

	@Override
	public List<MetaTagDTO> getAvaillablePlanningNotificationMetaTags() {
		List<MetaTag> tags = metaTagDAO.getAll();
		List<MetaTagDTO> tagDTOs = new ArrayList<MetaTagDTO>();
		for (MetaTag tag : tags) {
			tagDTOs.add(CdesDTOHelper.getPlanningNotificationMetaTagDTO(tag));
		}
		return tagDTOs;
	}

	@Override
	public PlanningNotificationTemplateDTO getDefaultPlanningNotificationTemplate() {
		return CdesDTOHelper.getPlanningNotificationTemplateDTO(planningNotificationDAO.getGlobalTemplate());
	}

	@Override
	public PlanningNotificationTemplateDTO getPlanningNotificationTemplateDTO(Integer id) {
		return CdesDTOHelper.getPlanningNotificationTemplateDTO(planningNotificationDAO.getTemplate(id));
	}

	/**
	 * An existing template has its meta tag map replaced by an empty one, so afterwards it keeps
	 * only the tags passed in this call. A new template is saved first and gets its tags attached
	 * by the update at the end.
	 */
	@Override
	public PlanningNotificationTemplateDTO saveOrUpdatePlanningNotificationTemplate(
			PlanningNotificationTemplateDTO template, List<MetaTagDTO> metaTags) {
		PlanningNotificationTemplate templateImpl = null;
		if (template.getId() != null) {
			templateImpl = planningNotificationDAO.getTemplate(template.getId());
			templateImpl.setName(template.getName());
			templateImpl.setComment(template.getComment());
			templateImpl.setGlobalTemplate(template.isGlobalTemplate());
			templateImpl.setMetaTags(new HashMap<Integer, MetaTag>());
		}
		else {
			templateImpl = new PlanningNotificationTemplate();
			templateImpl.setName(template.getName());
			templateImpl.setComment(template.getComment());
			templateImpl.setGlobalTemplate(template.isGlobalTemplate());
			templateImpl.setMetaTags(new HashMap<Integer, MetaTag>());
			templateImpl = planningNotificationDAO.saveTemplate(templateImpl);
		}

		// save meta tags
		for (MetaTagDTO tagDTO: metaTags) {
			// Tags with a null or empty name are ignored and are not linked to the template.
			if (tagDTO.getName() == null || tagDTO.getName().isEmpty()) continue;
			MetaTag tag = null;
			if(tagDTO.getId() != null) {
				tag = metaTagDAO.get(tagDTO.getId());
			}
			// A tag with no id, or with an id the DAO does not find, is created as a new tag.
			if (tag == null) {
				tag = new MetaTag();
				tag.setName(tagDTO.getName());
				tag.setSharepointReferenceName(tagDTO.getSharepointReferenceName());
				tag.setTagFormat(tagDTO.getTagFormat());
				tag.setMultiple(tagDTO.isMultiple());
				tag.setPosition(tagDTO.getPosition());
				tag.setType(tagDTO.getType());
				tag = metaTagDAO.save(tag);
			}
			else {
				tag.setName(tagDTO.getName());
				tag.setSharepointReferenceName(tagDTO.getSharepointReferenceName());
				tag.setMultiple(tagDTO.isMultiple());
				tag.setPosition(tagDTO.getPosition());
				tag.setType(tagDTO.getType());

                tag = metaTagDAO.update(tag);
			}
			// The map is keyed by tag id, so the same tag passed twice is linked only once, and
			// the later DTO's values are the ones saved.
			templateImpl.getMetaTags().put(tag.getId(), tag);
		}
		// This update persists the tag links for both new and existing templates.
		templateImpl = planningNotificationDAO.updateTemplate(templateImpl);

		return CdesDTOHelper.getPlanningNotificationTemplateDTO(templateImpl);
	}

	public void setWorkflowNodeDAO(WorkflowNodeDAO workflowNodeDAO) {
		this.workflowNodeDAO = workflowNodeDAO;
	}

	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	public void setWorkflowActivityDAO(WorkflowActivityDAO workflowActivityDAO) {
		this.workflowActivityDAO = workflowActivityDAO;
	}

	@Override
	public List<WorkflowActivityDTO> getWorkflowActivityDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityDTO> list = new ArrayList<WorkflowActivityDTO>();
		for (WorkflowActivity activity : workflowActivityDAO
				.getByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityDTO(activity));
		}
		return list;
	}

	@Override
	public List<WorkflowActivityPositionResultDTO> getWorkflowActivityPositionResultDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityPositionResultDTO> list = new ArrayList<WorkflowActivityPositionResultDTO>();
		for (WorkflowActivityPositionResult activity : workflowActivityDAO
				.getPositionResultsByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityPositionResultDTO(activity));
		}
		return list;
	}

	@Override
	public List<WorkflowActivityHistoryEntryDTO> getWorkflowActivityHistoryEntryDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityHistoryEntryDTO> list = new ArrayList<WorkflowActivityHistoryEntryDTO>();
		for (WorkflowActivityHistoryEntry activity : workflowActivityDAO
				.getWorkflowActivityHistoryEntriesByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityHistoryEntry(activity));
		}
		return list;
	}

	@Override
	public WorkflowDTO getWorkflowDTO(Integer workflowId) {
		return CdesDTOHelper
				.getWorkflowDTO(workflowDAO.get(workflowId));
	}

	public void setWorkflowEntityDAO(WorkflowEntityDAO workflowEntityDAO) {
		this.workflowEntityDAO = workflowEntityDAO;
	}

	public void setWorkflowNodePositionDAO(
			WorkflowNodePositionDAO workflowNodePositionDAO) {
		this.workflowNodePositionDAO = workflowNodePositionDAO;
	}

	public void setWorkflowTemplateDAO(WorkflowTemplateDAO workflowTemplateDAO) {
		this.workflowTemplateDAO = workflowTemplateDAO;
	}

	public void setWorkflowTokenDAO(WorkflowTokenDAO workflowTokenDAO) {
		this.workflowTokenDAO = workflowTokenDAO;
	}

	public void setWorkflowNodePositionResultOptionDAO(
			WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO) {
		this.workflowNodePositionResultOptionDAO = workflowNodePositionResultOptionDAO;
	}

	public void setWorkflowEntityStatusDAO(
			WorkflowEntityStatusDAO workflowEntityStatusDAO) {
		this.workflowEntityStatusDAO = workflowEntityStatusDAO;
	}

	@Override
	public List<PlanningNotificationTaskDTO> getPlanningNotificationTaskDTOs(Integer organisationPersonId) {
		List<PlanningNotificationTaskDTO> planningNotificationTasks = new ArrayList<PlanningNotificationTaskDTO>();
		List<WorkflowToken> tokens = workflowTokenDAO.getAllTokensOwnedByOrganisationPerson(organisationPersonId);
		for(WorkflowToken token : tokens){
			if(token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities() != null){
				Iterator it = token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities().values().iterator();
				if(it.hasNext()){
					WorkflowEntity entity = (WorkflowEntity)it.next();
					PlanningNotificationTaskDTO planningNotificationTask = CdesDTOHelper.getPlanningNotificationTaskDTO((PlanningNotificationOrder)entity, token);
					planningNotificationTasks.add(planningNotificationTask);
				}
			}
		}
		return planningNotificationTasks;
	}

	@Override
	public List<PlanningNotificationTaskDTO> getPlanningNotificationTasksByFilter(
			OrderFilterDTO filter, Integer organisationPersonId) {
		List<PlanningNotificationTaskDTO> planningNotificationTasks = new ArrayList<PlanningNotificationTaskDTO>();
		Iterator <WorkflowToken> tokenIT = workflowEntityDAO.getPlanningNotificationTasksByFilter(filter,organisationPersonId).iterator();
		while(tokenIT.hasNext()){
			WorkflowToken token = tokenIT.next();
			if(token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities() != null){
				Iterator it = token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities().values().iterator();
				if(it.hasNext()){
					WorkflowEntity entity = (WorkflowEntity)it.next();
					PlanningNotificationTaskDTO planningNotificationTask = CdesDTOHelper.getPlanningNotificationTaskDTO((PlanningNotificationOrder)entity, token);
					planningNotificationTasks.add(planningNotificationTask);
				}
			}
		}
		return planningNotificationTasks;
	}

	@Override
	public List<ProjectParticipationDTO> getProjectParticipationsForRoleTypeAndProjects(
			Integer organisationPersonId, List<ProjectDTO> projects, Integer roleTypeId) {
		List<ProjectParticipationDTO> list = new ArrayList<ProjectParticipationDTO>();
		List<Project> projectsList = new ArrayList<Project>();
		for(ProjectDTO project : projects){
			projectsList.add(projectDAO.get(project.getId()));
		}
		Iterator <ProjectParticipation> projectParticipationListIT = projectParticipationDAO.getAllForRoleTypeAndProjects(organisationPersonId, projectsList, roleTypeId).iterator();

		while(projectParticipationListIT.hasNext()){
			ProjectParticipation projectParticipation = projectParticipationListIT.next();
			list.add(CdesDTOHelper.getProjectParticipationDTO(projectParticipation));
		}
		return list;
	}

	@Override
	public void deleteTasksAndReleaseDocumentVersionsForSubProject(
			Integer subProjectId) {
		// Tasks are deleted before the document versions are touched. Every version returned for
		// the subproject is set to status 2, which the log reports as RELEASEDPOSITIV, and each is
		// updated on its own.
		log.info("---> Critical action: starting to delete all tasks of subproject with id=["+subProjectId+"]");
		taskOperations.deleteAllTasksOfSubProject(subProjectId);	
		log.info("---> Critical action: deletion of tasks for subproject with id=["+subProjectId+"] successful.");
		log.info("---> Critical action: starting to change all documentVersion stati to RELEASEDPOSITIV in subproject with id=["+subProjectId+"]");
		List<DocumentVersion> documentVersions = documentVersionDAO.getDocumentVersions(subProjectId, DocumentVersionDAO.SUBPROJECT);
		for(DocumentVersion dv: documentVersions){
			log.info("---> Critical action: changing documentVersion status from ["+dv.getStatus()+"] to RELEASEDPOSITIV");
			dv.setStatus(DocumentVersion.RELEASEDPOSITIV);
			documentVersionDAO.update(dv);
		}
		log.info("---> Critical action: change of documentVersion stati to RELEASEDPOSITIV in subproject with id=["+subProjectId+"] successful");
	}

	@Override
	public void insertPlanningNotificationOrdersImport(
			List<PlanningNotificationOrderDTO> orders, Integer planningNotificationId, Integer networkId) throws MissingPropertyException {
		Long prevSerialNumber = null;
		for(PlanningNotificationOrderDTO order : orders){
			PlanningNotificationOrderDTO result = saveOrUpdatePlanningNotificationOrder(order, planningNotificationId, prevSerialNumber, networkId);
			prevSerialNumber = result.getSerialNumber();
		}
	}

	@Override
	public boolean checkWorkflowNodePositionHasTokens(
			Integer workflowNodePositionId) {
		WorkflowToken tokenByInitiatorPosition = workflowTokenDAO.getTokenByInitiatorPosition(workflowNodePositionId);
		if(tokenByInitiatorPosition != null){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for token: has token as initiator, returning true");
			return true;
		}
		List<WorkflowToken> allTokensByOwnerPosition = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePositionId);
		if(allTokensByOwnerPosition != null && !allTokensByOwnerPosition.isEmpty()){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for token: has token(s) as owner, returning true");
			return true;
		}
		return false;
	}


	@Override
	public boolean checkWorkflowHasTokens(
			Integer workflowId) {
		Workflow workflow = workflowDAO.getWithNodes(workflowId);
		WorkflowNode startNode = workflow.getStartNode();
		Map<Integer,WorkflowNodePosition> startNodePositions = startNode.getWorkflowNodePositions();
		for(WorkflowNodePosition nodePosition : startNodePositions.values()){
			if(this.checkWorkflowNodePositionHasTokens(nodePosition.getId())){
				return true;
			}
		}

		return false;

	}

	@Override
	public boolean checkWorkflowNodePositionHasPositionResults(
			Integer workflowNodePositionId) {

		List<WorkflowActivityPositionResult> positionResultsByInitiatorPosition = workflowActivityDAO.getPositionResultsByInitiator(
				workflowNodePositionId);
		if(positionResultsByInitiatorPosition != null && !positionResultsByInitiatorPosition.isEmpty()){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for positionResults: has positionResults as initiator, returning true");
			return true;
		}
		return false;
	}


	public void setWorkflowActivityNotificationSnippetDAO(
			WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO) {
		this.workflowActivityNotificationSnippetDAO = workflowActivityNotificationSnippetDAO;
	}

	private void createWorkflowActivityNotificationSnippets(
			WorkflowActivity workflowActivity, WorkflowEntity workflowEntity) {
		List<Integer> processedOrgPersonIds = new ArrayList<Integer>();
		for (WorkflowNode workflowNode : workflowEntity.getWorkflow().getWorkflowNodes().values()) {
			for (WorkflowNodePosition position : workflowNode.getWorkflowNodePositions().values()) {
				for (ProjectParticipant pp : position.getProjectParticipation().getAllParticipants()) {
					if (!processedOrgPersonIds.contains(pp.getOrganisationPerson().getId()) && !pp.getOrganisationPerson().isInActive()) {
						createWorkflowActivityNotificationSnippets(workflowActivity, pp);
						processedOrgPersonIds.add(pp.getOrganisationPerson().getId());
					}
				}
			}
		}
	}

	private void createWorkflowActivityNotificationSnippets(
			WorkflowActivity workflowActivity, ProjectParticipant pp) {	
		Calendar nextSendTime = Calendar.getInstance();
		nextSendTime = pp.getOrganisationPerson().getNextEMailSendTime(nextSendTime);
		if (nextSendTime != null) {
			WorkflowActivityNotificationSnippet snippet = new WorkflowActivityNotificationSnippet();
			snippet.setOrganisationPerson(pp.getOrganisationPerson());
			snippet.setWorkflowActivity(workflowActivity);
			snippet.setSendTime(nextSendTime);
			workflowActivityNotificationSnippetDAO.save(snippet);
		}
	}


	@Override
	public boolean isAsBuiltReferenced(Integer documentVersionId) {
		return documentVersionDAO.isAsBuiltReferenced(documentVersionId);
	}
	
	@Override
	public String CleanHTMLComments(String sTextHTML) {
		String  sStartComment;
		String  sEndComment;
		int	 iStart;
		int	 iEnd;
		// -- Remove HTML comments
		sStartComment = "<!--";
		sEndComment = "-->";
		// Comments are stripped before unescaping, so the encoded form is handled by the second
		// loop and never becomes a real comment. Each pass cuts from the first "<!--" through the
		// first "-->" after it. For example, "a<!--x-->b" becomes "ab". A "<!--" with no closing
		// marker stops the loop and is left for Jsoup. A null input throws.
		while ((iStart = sTextHTML.indexOf(sStartComment)) != -1) {
			if ((iEnd = sTextHTML.indexOf(sEndComment, iStart)) == -1) {
				break;
			}
			sTextHTML = sTextHTML.substring(0, iStart) + sTextHTML.substring(iEnd + sEndComment.length());
		}
		// -- Remove HTML comments (encoded html only)
		sStartComment = "&lt;!--";
		sEndComment = "--&gt;";
		while ((iStart = sTextHTML.indexOf(sStartComment)) != -1) {
			if ((iEnd = sTextHTML.indexOf(sEndComment, iStart)) == -1) {
				break;
			}
			sTextHTML = sTextHTML.substring(0, iStart) + sTextHTML.substring(iEnd + sEndComment.length());
		}
		
		// Unescaping runs before cleaning, so entity-encoded tags such as "&lt;b&gt;" turn into
		// real tags and are then filtered by the Safelist rather than passing through as text.
		String unescTextHTML = StringEscapeUtils.unescapeHtml(sTextHTML);
		
		// removes all HTML-Tags not allowed by the basic Safelist
		String junescTextHTML = Jsoup.clean(unescTextHTML,Safelist.basic());
		return junescTextHTML;
	}

	@Override
	public Map<Long, String> getStatutoryDutyIdToName(Integer networkId) {
		List<StatutoryDuty> statutoryDuties = gwtDelegateService.getStatutoryDutiesByNetworkId(networkId);
		Map<Long, String> statutoryDutyIdToName = new HashMap<Long, String>();
		for(StatutoryDuty statutoryDuty : statutoryDuties){
			statutoryDutyIdToName.put(statutoryDuty.getId(), statutoryDuty.getName());
		}
		return statutoryDutyIdToName;
	}
	@Override
	public boolean verifyReviewCycleNodeSkippingRuleForProject(
			ReviewCycleNode node, Project project) throws ReviewException {
		return reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRuleForProject(node, project);
	}
}
