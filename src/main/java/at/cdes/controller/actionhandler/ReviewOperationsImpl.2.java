package at.cdes.controller.actionhandler;
import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.DRMError;
import at.cdes.preview.api.HPGSError;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.api.Timeout;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;
import at.cdes.service.exception.WrongPasswordException;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

/**
 * This class contains all actions for processing Review Cycles
 *
 */
public class ReviewOperationsImpl implements ReviewOperations {
	/** The logger */
	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);
	/** The DocumentVersionDAO*/
	private DocumentVersionDAO documentVersionDAO;	
	
	/** The DigestCalculatorFactory */
	private DigestCalculatorFactory digestCalculatorFactory;
	
	/** The SignatureCalculatorFactory */
	private SignatureCalculatorFactory signatureCalculatorFactory;
	
	private FileFinder fileFinder;
	
	private DigestCalculatorDAO digestCalculatorDAO;
	
	private SignatureDAO signatureDAO;
	
	private ObjectPlannerDAO objectPlannerDAO;
	
	/** The ReviewCycleNodeInstanceDAO */
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	
	/** The ReviewCycleCellResultDAO */
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	
	/** The ReviewCycleNodeResultDAO */
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	
	/** The ReviewCycleCellConnectionResultDAO */
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
	
	/** The ReviewCycleCellConnectionDAO */
	private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;
	
	/** The ReviewCycleCellConnectionEvaluator */
	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
	
	/** The ReviewCycleInstanceDAO */
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	
	private TaskOperations taskOperations;
	
	private IHPGLRenderer hpglRenderer;
	
	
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
				result = (ReviewCycleCellConnectionStatementResult) reviewCycleCellConnectionResultDAO.save(result);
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
				&& oldDocumentVersion.getRevisedDocumentVersion().getStatus()!= 4 ){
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

}
