package at.cdes.controller.actionhandler;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import org.clazzes.util.lang.Pair;

public class ReviewOperationsImpl implements ReviewOperations {


	private DocumentDAO documentDAO;
	private DocumentVersionDAO documentVersionDAO;
	private DigestCalculatorFactory digestCalculatorFactory;
	private SignatureCalculatorFactory signatureCalculatorFactory;
	private FileFinder fileFinder;
	private DigestCalculatorDAO digestCalculatorDAO;
	private SignatureDAO signatureDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	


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

		// release old node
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
					&& version.getStatus() == 2) {
				version.setStatus(4);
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

	




}
