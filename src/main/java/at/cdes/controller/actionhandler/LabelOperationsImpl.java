/*
 * Manages labels, their contents and text fields, renders FDF overlays for stored, temporary and
 * sample document versions, and finds where a label sits inside a plan file. Rendering methods
 * load a LabelContent, take an offset from pdfBorder when the target file type is not PDF, filter
 * text fields by review cycle, and pass them to a text field renderer that writes into an
 * in-memory buffer. seekLabel looks at the document's released object planner to decide whether a
 * label applies. Without a label it records the page bounding box; with one it runs the HPGL
 * renderer's pattern search and keeps the match with the highest correlation. Every collaborator
 * is injected through a setter and must be set before use, and formatFDF and formatFDFCustomLabel
 * also read the application URL bound to the current thread.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.SignatureTextField;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.bo.data.label.TextField;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.label.DocumentVersionTextFieldRenderer;
import at.cdes.bo.label.SampleTextFieldRenderer;
import at.cdes.bo.label.TemporaryDocumentVersionTextFieldRenderer;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.DRMError;
import at.cdes.preview.api.HPGSError;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PatternParameters;
import at.cdes.preview.api.PatternSeekResult;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.api.Timeout;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.DuplicateEntryException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.activation.DataSource;

import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.io.IOUtil;
import org.clazzes.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelOperationsImpl implements LabelOperations {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Main persistence gateway for labels, label contents and text fields; nearly every method
	 * here reads or writes through it.
	 */
	private LabelDAO labelDAO;
	private OrganisationDAO organisationDAO;
	private DocumentDAO documentDAO;
	private ReviewCycleDAO reviewCycleDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	/**
	 * Used directly by formatFDF to find the released node instance and the relevant positions for
	 * each signature field, and also handed to every document version renderer.
	 */
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;

	/**
	 * Passed unchanged to each DocumentVersionTextFieldRenderer; this class does not call it
	 * directly.
	 */
	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;
	private ObjectPlannerDAO objectPlannerDAO;

	/**
	 * Stores, copies and deletes label files in the label repository; the file names it returns
	 * are what LabelContent records and what fileFinder later resolves.
	 */
	private UploadFileHandler uploadHandler;
	/**
	 * Each digest computation asks it for a new File-based calculator; that calculator's class
	 * name is then looked up in digestCalculatorDAO to record which digester produced the stored
	 * digests.
	 */
	private DigestCalculatorFactory digestCalculatorFactory;
	private DigestCalculatorDAO digestCalculatorDAO;
	private FileFinder fileFinder;
	/**
	 * Reads plan and label files to compute overall bounding boxes, per-page boxes and label
	 * pattern matches; its calls throw the preview exceptions that seekLabel maps to service
	 * exceptions.
	 */
	private IHPGLRenderer hpglRenderer;
	/**
	 * Used by delete to save review cycle instances after their label is cleared, and by
	 * updateLabelContent2 to load an alternative review cycle.
	 */
	private ReviewCycleOperations reviewCycleOperations;
	/**
	 * Offset applied equally to x and y when rendering FDF for a non-PDF file; when it is null no
	 * offset is applied, whatever the file type. With a value of 10.0 and a file type of tif, the
	 * renderer gets dx = dy = 10.0.
	 */
	private Double pdfBorder;
	
	/**
	 * Set through its setter; the rendering methods take the URL from the current thread instead
	 * of reading this field.
	 */
	private String applicationUrl;

	public void setApplicationUrl(String applicationUrl) {
		this.applicationUrl = applicationUrl;
	}

	/**
	 * Key passed to ThreadLocalManager.getBoundResource in formatFDF and formatFDFCustomLabel; the
	 * renderer gets whatever String is bound to the calling thread under this key at that moment.
	 */
	private String applicationUrlThreadLocalKey;

	public void setApplicationUrlThreadLocalKey(String applicationUrlThreadLocalKey) {
		this.applicationUrlThreadLocalKey = applicationUrlThreadLocalKey;
	}

	
	static Logger logger = LoggerFactory.getLogger(LabelOperationsImpl.class);
	
	/**
	 * Every type other than pdf, compared case-insensitively, needs the border offset. A null type
	 * needs it too, because equalsIgnoreCase returns false for null. So PDF and pdf give false,
	 * while tif gives true.
	 */
	private boolean needBorderOffset(String fileType) {
		return !"pdf".equalsIgnoreCase(fileType);
	}
	
	/**
	 * Without a review cycle id, all labels of the organisation are returned; with one, the
	 * two-argument DAO query is used instead.
	 */
	public List getLabelsOfOrganisation(Integer organisationId, Integer reviewCycleId) {
		if (reviewCycleId != null)
			return labelDAO.getAllLabels(organisationId, reviewCycleId);
		return labelDAO.getAllLabels(organisationId);
	}
	
	public Label getLabel(final Integer labelId) {
		return labelDAO.getLabel(labelId);
	}

	public void setLabelDAO(LabelDAO labelDAO) {
		this.labelDAO = labelDAO;
	}

	public void setOrganisationDAO(OrganisationDAO organisationDAO) {
		this.organisationDAO = organisationDAO;
	}

	public void setReviewCycleDAO(ReviewCycleDAO reviewCycleDAO) {
		this.reviewCycleDAO = reviewCycleDAO;
	}
	
	public void setUploadHandler(UploadFileHandler uploadHandler) {
		this.uploadHandler = uploadHandler;
	}
	
	public void setDigestCalculatorFactory(DigestCalculatorFactory digestCalculatorFactory) {
		this.digestCalculatorFactory = digestCalculatorFactory;
	}
	
	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}
	
	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	/**
	 * Formats a fdf file from the given label content.
	 * 
	 * @param labelContent
	 * @param now
	 * @param reviewCycleId
	 * @return
	 * @throws IOException 
	 */
	public byte[] formatFDFSample(final LabelContent labelContent, Date now, Integer reviewCycleId) throws IOException {
		// The offset stays 0 unless a border is configured and the label content's own file type
		// is not PDF; a sample has no document version, so only the label file type decides.
		double dx = 0.0, dy = 0.0;
		if (pdfBorder != null && needBorderOffset(labelContent.getFileType())) {
			dx = pdfBorder;
			dy = pdfBorder;
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The sample renderer receives the given date, and dx and dy shift every field by the
		// border.
		SampleTextFieldRenderer renderer = new SampleTextFieldRenderer(dx, dy, now);
		Collection<TextField> allLabelContentTextFields = labelContent.getTextFields().values();
		Collection<TextField> labelContentTextFields = new ArrayList<TextField>();
		// Without a review cycle id, only fields bound to no cycle are kept; with an id, only
		// fields whose cycle has that id are kept, so cycle-free fields are then dropped. Example:
		// fields A (no cycle) and B (cycle 5); id null keeps A, id 5 keeps B, id 6 keeps neither.
		for (TextField textField : allLabelContentTextFields) {
			if ((reviewCycleId == null && textField.getReviewCycle() == null)
					|| (textField.getReviewCycle() != null && textField.getReviewCycle().getId().equals(reviewCycleId)))
				labelContentTextFields.add(textField);
			
		}
		// The renderer writes the FDF into the in-memory buffer, whose bytes become the result.
		renderer.renderFDFFile(os, labelContentTextFields);
		return os.toByteArray();

	}

	/**
	 * Builds the FDF overlay for a stored document version. Fields bound to a review cycle other
	 * than the cycle of the document's review cycle instance are skipped, while fields bound to no
	 * cycle are kept. Signature fields without a cycle are paired, in iteration order, with the
	 * nodes of the version's current review cycle cell sorted by position. Signature fields that
	 * end up on a node already claimed are marked as not unique before rendering.
	 */
	public byte[] formatFDF(final DocumentVersion documentVersion, boolean respectUserUnit) throws IOException {

		LabelContent labelContent = labelDAO.getLabelContent(documentVersion.getLabelContentId());
		double dx = 0.0, dy = 0.0;
		// A null label correlation marks a label attached to the plan rather than found by pattern
		// search; in that case the label file's type decides the border offset, otherwise the
		// version's own file type does.
		boolean attachedLabel = documentVersion.getLabelCorrelation() == null;
		if (pdfBorder != null && needBorderOffset(attachedLabel ? labelContent.getFileType() : documentVersion.getFileType())) {
			dx = pdfBorder;
			dy = pdfBorder;
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The URL comes from the resource bound to the current thread under the configured key.
		String applicationUrl = (String) ThreadLocalManager.getBoundResource(applicationUrlThreadLocalKey);
		DocumentVersionTextFieldRenderer renderer = new DocumentVersionTextFieldRenderer(
				applicationUrl,
				documentVersion, dx, dy, respectUserUnit, reviewCyclePositionResultDAO, reviewCycleCellConnectionResultDAO,
				reviewCycleCellConnectionEvaluator, reviewCycleEntryResultDAO, reviewCycleInstanceDAO, reviewCycleNodeInstanceDAO, reviewCycleNodeResultDAO,
				objectPlannerDAO, documentDAO, null);
		Collection<TextField> allLabelContentTextFields = labelContent.getTextFields().values();
		Collection<TextField> labelContentTextFields = new ArrayList<TextField>();
		// Node ids already claimed by a signature field during this call; used to detect a second
		// field pointing at the same node.
		List<Integer> textFieldsNodeId = new ArrayList<Integer>();
		// Each cycle-free signature field takes the next node from this iterator, so the n-th such
		// field is tested against the n-th node by position. Once the nodes run out, later fields
		// keep whatever node they already had.
		Iterator<ReviewCycleNode> documentsActualReviewCycleNodesIt = documentVersion.getActualReviewCycleNode().getReviewCycleCell()
				.getReviewCycleNodesSortedByPosition().iterator();
		// The released object planner of the document, found in the active object list of its
		// document list's subproject, supplies the review cycle instance whose released node data
		// is queried below.
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(documentVersion.getDocument().getDocumentList().getSubProject()
				.getActiveObjectList().getId(), documentVersion.getDocument().getObjectPlanner().getId());

		for (TextField textField : allLabelContentTextFields) {
			if (textField.getReviewCycle() != null && !textField.getReviewCycle().getId()
					.equals(documentVersion.getDocument().getObjectPlanner().getReviewCycleInstance().getReviewCycle().getId()))
				continue;
			
			// A node is used up even when none of its relevant positions allows a signature on the
			// label; the field's node is then not set, and the next field is tested against the
			// following node. Example: nodes N1, N2 and fields S1, S2; if N1 has no such realm, S1
			// is left as it was and S2 is tested against N2.
			if (documentsActualReviewCycleNodesIt != null && textField.getReviewCycle() == null && textField instanceof SignatureTextField
					&& documentsActualReviewCycleNodesIt.hasNext()) {
				ReviewCycleNode textFieldsNode = documentsActualReviewCycleNodesIt.next();

				// The released instance of this node within the planner's review cycle instance
				// decides which positions count for this document version.
				ReviewCycleNodeInstanceRelease textFieldsNodeRel = reviewCycleNodeInstanceDAO.getReleased(rop.getReviewCycleInstance().getId(), textFieldsNode.getId());
				List<ReviewCyclePosition> relevantReviewCyclePositions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(textFieldsNodeRel, documentVersion);
				for (Iterator iterator = relevantReviewCyclePositions.iterator(); iterator.hasNext();) {
					ReviewCyclePosition pos = (ReviewCyclePosition) iterator.next();
					// The first position whose realm allows a signature on the label binds the
					// node to the field; the remaining positions are not examined.
					if(pos.getRealm().isSignatureOnLabel()){
						((SignatureTextField) textField).setReviewCycleNode(textFieldsNode);
						break;
					}
				}
			}

			// The first field seen for a node records the node's id, and a later field with the
			// same node id gets nodeRefUnique set to false. Example: S1 and S3 both on node 7; S1
			// adds 7 and S3 is flagged. The first field's flag is not touched here.
			if (textField instanceof SignatureTextField && ((SignatureTextField) textField).getReviewCycleNode() != null
					&& !textFieldsNodeId.contains(((SignatureTextField) textField).getReviewCycleNode().getId()))
				textFieldsNodeId.add(((SignatureTextField) textField).getReviewCycleNode().getId());
			else if (textField instanceof SignatureTextField && ((SignatureTextField) textField).getReviewCycleNode() != null
					&& textFieldsNodeId.contains(((SignatureTextField) textField).getReviewCycleNode().getId()))
				((SignatureTextField) textField).setNodeRefUnique(false);

			// Every field that passed the cycle filter is rendered, whether or not it is a
			// signature field.
			labelContentTextFields.add(textField);
		}
		renderer.renderFDFFile(os, labelContentTextFields);
		return os.toByteArray();
	}

	/**
	 * Uses the same cycle filter as formatFDF but without pairing signature fields with nodes. The
	 * caller's custom text fields are added after the label's fields, and their values go to the
	 * renderer as pairs. The border offset depends only on the version's file type here, not on
	 * whether the label is attached.
	 */
	public byte[] formatFDFCustomLabel(final DocumentVersion documentVersion, List<Pair> customTextFieldValues,
			List<TemporaryCustomTextField> customTextFields, boolean respectUserUnit) throws IOException {
		LabelContent labelContent = labelDAO.getLabelContent(documentVersion.getLabelContentId());
		double dx = 0.0, dy = 0.0;
		if (pdfBorder != null && needBorderOffset(documentVersion.getFileType())) {
			dx = pdfBorder;
			dy = pdfBorder;
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		String applicationUrl = (String) ThreadLocalManager.getBoundResource(applicationUrlThreadLocalKey);
		DocumentVersionTextFieldRenderer renderer = new DocumentVersionTextFieldRenderer(
				applicationUrl,
				documentVersion, dx, dy, respectUserUnit, reviewCyclePositionResultDAO, reviewCycleCellConnectionResultDAO, 
				reviewCycleCellConnectionEvaluator, reviewCycleEntryResultDAO, reviewCycleInstanceDAO, reviewCycleNodeInstanceDAO, reviewCycleNodeResultDAO, 
				objectPlannerDAO, documentDAO, customTextFieldValues);
		Collection<TextField> allLabelContentTextFields = labelContent.getTextFields().values();
		Collection<TextField> labelContentTextFields = new ArrayList<TextField>();

		for (TextField textField : allLabelContentTextFields) {
			if (textField.getReviewCycle() != null && !textField.getReviewCycle().getId()
					.equals(documentVersion.getDocument().getObjectPlanner().getReviewCycleInstance().getReviewCycle().getId()))
				continue;
			labelContentTextFields.add(textField);

		}
		// Custom fields are added unfiltered, after the cycle filter has run on the label's own
		// fields.
		labelContentTextFields.addAll(customTextFields);
		renderer.renderFDFFile(os, labelContentTextFields);
		return os.toByteArray();
	}

	/**
	 * Renders the FDF overlay for a temporary version that is not yet stored, using
	 * TemporaryDocumentVersionTextFieldRenderer. Unlike formatFDF, only fields bound to the
	 * document's current review cycle are rendered; fields without a cycle are left out.
	 */
	public byte[] formatFDFPreview(final TemporaryDocumentVersion temporaryDocumentVersion, boolean respectUserUnit) throws IOException {

		// The version's label content id must resolve to a content, because its text fields are
		// read below.
		LabelContent labelContent = labelDAO.getLabelContent(temporaryDocumentVersion.getLabelContentId());
		final ByteArrayOutputStream os = new ByteArrayOutputStream();

		double dx = 0.0, dy = 0.0;
		boolean attachedLabel = false;
		LabelContent label = null;

		// The same content is loaded again here, only when the id is set; it supplies the file
		// type for an attached label.
		if (temporaryDocumentVersion.getLabelContentId() != null)
			label = getLabelContent(temporaryDocumentVersion.getLabelContentId());
		// Attached means a label content is set and no pattern correlation has been recorded, as
		// in formatFDF.
		if (temporaryDocumentVersion.getLabelContentId() != null && temporaryDocumentVersion.getLabelCorrelation() == null)
			attachedLabel = true;

		boolean needBorderOffset = false;

		if (attachedLabel)
			needBorderOffset = needBorderOffset(label.getFileType());
		else
			needBorderOffset = needBorderOffset(temporaryDocumentVersion.getFileType());

		if (pdfBorder != null && needBorderOffset) {
			dx = pdfBorder;
			dy = pdfBorder;
		}
		// The document supplies the review cycle that the text fields are filtered against.
		Document document = documentDAO.get(temporaryDocumentVersion.getDocumentId());
		TemporaryDocumentVersionTextFieldRenderer renderer = new TemporaryDocumentVersionTextFieldRenderer(temporaryDocumentVersion, dx, dy,
				respectUserUnit, documentDAO);
		Collection<TextField> allLabelContentTextFields = labelContent.getTextFields().values();
		Collection<TextField> labelContentTextFields = new ArrayList<TextField>();
		for (TextField textField : allLabelContentTextFields) {
			if (textField.getReviewCycle() != null
					&& textField.getReviewCycle().getId().equals(document.getObjectPlanner().getReviewCycleInstance().getReviewCycle().getId()))
				labelContentTextFields.add(textField);
		}
		renderer.renderFDFFile(os, labelContentTextFields);
		return os.toByteArray();
	}

	/**
	 * Reports whether seekLabel would have work to do for this version. Without a label on the
	 * planner's review cycle instance, a complete bounding box (all four corners) means no seek is
	 * needed. With a label, the content id, correlation, separation and both offsets must all be
	 * present. Any missing value gives true. Unlike seekLabel, this method ignores the
	 * outside-of-plan and label-ignored flags.
	 */
	public boolean needToSeekLabel(final TemporaryDocumentVersion documentVersion) {
		Document document = documentDAO.get(documentVersion.getDocumentId());
		ObjectPlanner op = document.getObjectPlanner();
		ReleasedObjectList releasedObjectList = document.getObjectPlanner().getObject().getObjectList().getSubProject().getActiveObjectList();
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(releasedObjectList.getId(), op.getId());
		Label label = rop.getReviewCycleInstance().getLabel();

		if (label == null) {
			if (documentVersion.getLlx() != null && documentVersion.getLly() != null && documentVersion.getUrx() != null
					&& documentVersion.getUry() != null)
				return false;
		} else {
			if (documentVersion.getLabelContentId() != null && documentVersion.getLabelCorrelation() != null
					&& documentVersion.getLabelSeparation() != null && documentVersion.getLabelXOffset() != null
					&& documentVersion.getLabelYOffset() != null)
				return false;
		}

		return true;
	}

	/**
	 * Runs the temporary-version seek for a stored version. Only name, document id, file name and
	 * label content id are copied into a new TemporaryDocumentVersion, and the plan repository is
	 * used because isTemporaryDocumentVersion is false. Rotation, correlation, overlap,
	 * separation, offsets, content id, bounding box, user unit, native rotation and page count are
	 * then written back onto the given version, which is returned without being saved.
	 */
	public DocumentVersion seekLabel(final DocumentVersion documentVersion) throws MimeSeekIOError, MimeSeekTimeout, MimeHPGSError,MimeDRMError {

		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();

		tdv.setName(documentVersion.getName());
		tdv.setDocumentId(documentVersion.getDocument().getId());
		tdv.setFileName(documentVersion.getFileName());
		tdv.setLabelContentId(documentVersion.getLabelContentId());
		// The temporary variant changes and returns its argument, so tdv holds the seek results
		// afterwards.
		tdv = seekLabel(tdv, false);

		documentVersion.setPreviewRotation(tdv.getPreviewRotation());
		documentVersion.setLabelCorrelation(tdv.getLabelCorrelation());
		documentVersion.setLabelOverlap(tdv.getLabelOverlap());
		documentVersion.setLabelSeparation(tdv.getLabelSeparation());
		documentVersion.setLabelXOffset(tdv.getLabelXOffset());
		documentVersion.setLabelYOffset(tdv.getLabelYOffset());
		documentVersion.setLabelContentId(tdv.getLabelContentId());
		documentVersion.setLlx(tdv.getLlx());
		documentVersion.setLly(tdv.getLly());
		documentVersion.setUrx(tdv.getUrx());
		documentVersion.setUry(tdv.getUry());
		documentVersion.setUserUnit(tdv.getUserUnit());
		documentVersion.setNativeRotation(tdv.getNativeRotation());
		documentVersion.setNumberOfPages(tdv.getNumberOfPages());

		return documentVersion;
	}

	/**
	 * Returns the bounding box of either the version's label content file (label repository) or
	 * its plan file (plan repository). For the label, the angle is replaced by the content's
	 * configured rotation angle. The result is null when a label box is asked for but the version
	 * has no label content id, or when the renderer throws a PreviewException, which is only
	 * printed.
	 */
	public BoundingBoxWithAngle getBoundingBox(final DocumentVersion documentVersion, boolean getLabelsBB) {

		Integer labelContentId = documentVersion.getLabelContentId();
		if (getLabelsBB && labelContentId == null)
			return null;
		LabelContent labelContent = getLabelsBB ? labelDAO.getLabelContent(labelContentId) : null;
		String fileName = null;
		String unique = null;
		FileMimeInputStream stream = null;
		File file = null;

		if (getLabelsBB) {
			// The unique name is given to the stream and named in the warning if closing fails.
			unique = getFileFinder().makeUniqueName(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);
			fileName = labelContent.getFileName();

			try {
				file = getFileFinder().findFile(fileName, CDESFileRepository.LABELREPOSITORY);
			} catch (FileHandleException e1) {
				e1.printStackTrace();
			}
			try {
				// The stream's display name is the content name plus its file type, and the MIME
				// type is derived from the stored file name.
				stream = new FileMimeInputStream(file, unique, labelContent.getName() + "." + labelContent.getFileType(), DefaultHttpContext
						.getInstance().getMimeType(fileName));
			} catch (IOError e) {
				e.printStackTrace();
			}
		} else {
			unique = getFileFinder().makeUniqueName(documentVersion.getFileName(), CDESFileRepository.PLANREPOSITORY);
			fileName = documentVersion.getFileName();
			try {
				file = getFileFinder().findFile(fileName, CDESFileRepository.PLANREPOSITORY);
			} catch (FileHandleException e1) {
				e1.printStackTrace();
			}
			try {
				stream = new FileMimeInputStream(file, unique, documentVersion.getName() + "." + documentVersion.getFileType(), DefaultHttpContext
						.getInstance().getMimeType(fileName));
			} catch (IOError e) {
				e.printStackTrace();
			}
		}

		BoundingBoxWithAngle bb = null;
		try {
			bb = hpglRenderer.getBoundingBox(stream);
			if (getLabelsBB)
				bb.setAngle(labelContent.getRotationAngle());
		} catch (PreviewException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not the renderer succeeded; close failures are only
			// logged.
			try {
				if (stream != null)
					stream.close();
			} catch (Throwable e) {
				logger.warn("Error closing input stream for file [" + unique + "]", e);
			}
		}
		return bb;
	}
	
	/**
	 * Returns one bounding box per page of the version's file, or an empty list when the renderer
	 * fails, since every exception is logged and the initial empty list is kept. For a temporary
	 * version the file name is used directly as a path, and the unique name is made against the
	 * temporary repository; otherwise the file is looked up in the plan repository.
	 */
	@Override
	public List<BoundingBoxWithAngle> getPageBBoxes(final TemporaryDocumentVersion documentVersion, boolean isTemporaryDocumentVersion) {
		String fileName = null;
		String unique = null;
		FileMimeInputStream stream = null;
		File file = null;
		
		CDESFileRepository fileRepository = null; 
		
		fileName = documentVersion.getFileName();
		
		if(isTemporaryDocumentVersion) {
			fileRepository = CDESFileRepository.TEMPREPOSITORY;
		} else {
			fileRepository = CDESFileRepository.PLANREPOSITORY;
		}
			
		unique = getFileFinder().makeUniqueName(fileName, fileRepository);
		
		if(isTemporaryDocumentVersion) {		
			file = new File(documentVersion.getFileName());
		} else {
			try {
				file = getFileFinder().findFile(fileName, fileRepository);
			} catch (FileHandleException e1) {
				e1.printStackTrace();
			}
		}
		
		try {
			stream = new FileMimeInputStream(file, unique, documentVersion.getName() + "." + documentVersion.getFileType(), DefaultHttpContext
					.getInstance().getMimeType(fileName));
		} catch (IOError e) {
			e.printStackTrace();
		}

		List<BoundingBoxWithAngle> ret = new ArrayList<BoundingBoxWithAngle>();
		try {
			ret = hpglRenderer.getPageBoundingBoxes(stream);			
		} catch (PreviewException e) {
			logger.error("hpglRenderer.getPageBoundingBoxes throws PreviewException.", e);
		} catch (Exception e) {
			logger.error("hpglRenderer.getPageBoundingBoxes throws exception.", e);			
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Throwable e) {
				logger.warn("Error closing input stream for file [" + unique + "]", e);
			}
		}
		
		return ret;
		
	}

	/**
	 * Fills in label placement or plan geometry for a version. It first decides which label
	 * applies. With renderLabelOutsideOfPlan set, an outside label content is chosen and no Label
	 * is used; otherwise, unless the label is ignored, the label of the released planner's review
	 * cycle instance is used. Work already done is detected and returned early. Without a label
	 * the first page's box is stored; with one, the best pattern match is stored. Renderer errors
	 * are rethrown as the declared Mime exceptions.
	 */
	public TemporaryDocumentVersion seekLabel(final TemporaryDocumentVersion documentVersion, boolean isTemporaryDocumentVersion)
			throws MimeSeekIOError, MimeSeekTimeout, MimeHPGSError, MimeDRMError {

		Document document = documentDAO.get(documentVersion.getDocumentId());
		document.getDocumentList().getSubProject().getProject().getNetwork();

		Label label = null;

		if (documentVersion.isRenderLabelOutsideOfPlan()) {
			// An explicit outside content id comes first. If it resolves to nothing, the
			// document's planner label is searched, then the maintainer organisation's global
			// labels. Finding a content sets its id and clears the correlation, which the
			// rendering methods read as an attached label.
			LabelContent outsideLabelContent = getLabelContent(documentVersion.getLabelOutsideContentId());
			if (outsideLabelContent == null)
				outsideLabelContent = getLabelOutsideContent(document.getId(), true);
			if (outsideLabelContent != null) {
				documentVersion.setLabelContentId(outsideLabelContent.getId());
				documentVersion.setLabelCorrelation(null);
			}
		} else {

			// label stays null both in the outside case and when the label is ignored, so both
			// take the bounding-box path below.
			if (!documentVersion.isLabelIgnored()) {
				ObjectPlanner op = document.getObjectPlanner();
				ReleasedObjectList releasedObjectList = document.getObjectPlanner().getObject().getObjectList().getSubProject().getActiveObjectList();
				ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(releasedObjectList.getId(), op.getId());

				label = rop.getReviewCycleInstance().getLabel();
			}
		}

		// Without a label, a version that already has all four corners is flagged as label-ignored
		// and returned without further change. With a label, a version that already has content,
		// correlation, separation and both offsets is returned unchanged. needToSeekLabel applies
		// the same two tests.
		if (label == null) {
			if (documentVersion.getLlx() != null && documentVersion.getLly() != null && documentVersion.getUrx() != null
					&& documentVersion.getUry() != null) {
				documentVersion.setLabelIgnored(true);
				return documentVersion;
			}
		} else {
			if (documentVersion.getLabelContentId() != null && documentVersion.getLabelCorrelation() != null
					&& documentVersion.getLabelSeparation() != null && documentVersion.getLabelXOffset() != null
					&& documentVersion.getLabelYOffset() != null)
				return documentVersion;
		}

		FileMimeInputStream stream = null;
		FileMimeInputStream labelStream = null;
		String unique = null;
		// Temporary uploads are named against the temporary repository and stored versions against
		// the plan repository; the same split decides how the file is found below.
		if(isTemporaryDocumentVersion) {		
			unique = getFileFinder().makeUniqueName(documentVersion.getFileName(), CDESFileRepository.TEMPREPOSITORY);
		} else {
			unique = getFileFinder().makeUniqueName(documentVersion.getFileName(), CDESFileRepository.PLANREPOSITORY );
		}
		String labelUnique = null;
		int numberOfPages = 0;
		try {
			File file = null;
			if(isTemporaryDocumentVersion) {		
				file = new File(documentVersion.getFileName());
			} else {
				file = getFileFinder().findFile(documentVersion.getFileName(), CDESFileRepository.PLANREPOSITORY);
			}
			
			// The lowercased extension and the version name together form the stream's display
			// name.
			String fileType = IOUtil.getFileExtension(documentVersion.getFileName()).toLowerCase();
			stream = new FileMimeInputStream(file, unique, documentVersion.getName() + "." + fileType, DefaultHttpContext.getInstance().getMimeType(
					documentVersion.getFileName()));

			if (label == null) {

				List<BoundingBoxWithAngle> bbs = null;
				BoundingBoxWithAngle bb = null;
				try {
					// Page boxes are read first; failures are logged and swallowed here, leaving
					// bbs null and the page count at 0.
					bbs = hpglRenderer.getPageBoundingBoxes(stream);
					numberOfPages = bbs.toArray().length;
				} catch (PreviewException e) {
					logger.error("hpglRenderer.getPageBoundingBoxes throws PreviewException.", e);
				} catch (Exception e) {
					logger.error("hpglRenderer.getPageBoundingBoxes throws exception.", e);
				} finally {
					try {
						if (stream != null)
							stream.close();
					} catch (Throwable e) {
						logger.warn("Error closing input stream for file [" + unique + "]", e);
					}
				}
				
				// A file whose pages could not be counted is treated as one page: 0 becomes 1,
				// while 3 stays 3.
				numberOfPages = numberOfPages == 0 ? 1 : numberOfPages;

				// The first page's box is used when page boxes exist; otherwise the file is
				// reopened and its overall bounding box is requested, and errors from that call
				// reach the outer catches.
				if (bbs != null && !bbs.isEmpty())
					bb = bbs.get(0);
				else {
					stream = new FileMimeInputStream(file, unique, documentVersion.getName() + "." + fileType, DefaultHttpContext.getInstance().getMimeType(
							documentVersion.getFileName()));
					bb = hpglRenderer.getBoundingBox(stream);
				}
				logger.info("getBoundingBox for file [" + unique + "] returned [llx=" + bb.getLlx() + ",lly=" + bb.getLly() + ",urx=" + bb.getUrx()
						+ ",ury=" + bb.getUry() + ",angle=" + bb.getAngle() + ",pages=" + numberOfPages + "]");
				
				documentVersion.setLlx(bb.getLlx());
				documentVersion.setLly(bb.getLly());
				documentVersion.setUrx(bb.getUrx());
				documentVersion.setUry(bb.getUry());
				documentVersion.setUserUnit(bb.getUserUnit());
				
				// Native and preview rotation both start from the box angle.
				documentVersion.setNativeRotation(bb.getAngle());
				documentVersion.setPreviewRotation(bb.getAngle());
				
				documentVersion.setNumberOfPages(numberOfPages);

			} else {

				{
					LabelContent content = null;
					// The content is chosen in this order: the as-built reference's label content,
					// then a content belonging to the chosen label among those of the document
					// type's group, or of the type itself when it has no group. The loop takes the
					// first match in the map's order.
					if (documentVersion.getAsBuiltReference() != null && documentVersion.getAsBuiltReference().getLabelContentId() != null)
						content = labelDAO.getLabelContent(documentVersion.getAsBuiltReference().getLabelContentId());
					else {

						DocumentType typegroup = document.getDocumentType();
						if (typegroup.getDocumentTypeGroup() != null)
							typegroup = typegroup.getDocumentTypeGroup();

						if (typegroup.getLabelContents() != null && typegroup.getLabelContents().size() > 0) {
							List<LabelContent> labelContents = new ArrayList<LabelContent>(typegroup.getLabelContents().values());
							for (LabelContent labelContent : labelContents) {
								if (Objects.equals(labelContent.getLabel().getId(), label.getId())) {
									content = labelContent;
									break;
								}
							}
						}
					}

					// A content of another label, or none at all, falls back to the label's
					// default content; the as-built reference's content is checked here as well,
					// since it may belong to a different label.
					if (content == null || !Objects.equals(content.getLabel().getId(), label.getId()))
						content = labelDAO.getDefaultLabelContent(label);

					File labelFile = getFileFinder().findFile(content.getFileName(), CDESFileRepository.LABELREPOSITORY);
					labelUnique = getFileFinder().makeUniqueName(content.getFileName(), CDESFileRepository.LABELREPOSITORY);
					labelStream = new FileMimeInputStream(labelFile, labelUnique, content.getName() + "." + content.getFileType(),
							DefaultHttpContext.getInstance().getMimeType(content.getFileName()));

					// The plan stream is searched for the label file at the content's rotation
					// angle; errors from this call are not caught here and are mapped by the outer
					// catches.
					PatternSeekResult pp = hpglRenderer.seekPattern(stream, labelStream, content.getRotationAngle());
					PatternParameters[] params = pp.getParameters();
					
					try {
						// Page boxes are read from the same stream after the search; failures only
						// log and leave the page count at 0, which then becomes 1.
						List<BoundingBoxWithAngle> bbs = hpglRenderer.getPageBoundingBoxes(stream);
						numberOfPages = bbs.toArray().length;
					} catch (PreviewException e) {
						logger.error("hpglRenderer.getPageBoundingBoxes throws PreviewException.", e);
					} catch (Exception e) {
						logger.error("hpglRenderer.getPageBoundingBoxes throws exception.", e);
					} finally {
						try {
							if (stream != null)
								stream.close();
						} catch (Throwable e) {
							logger.warn("Error closing input stream for file [" + unique + "]", e);
						}
					}

					numberOfPages = numberOfPages == 0 ? 1 : numberOfPages;
					
					logger.info("seekPattern for file [" + unique + "] returned [llx=" + pp.getBoundingBox().getLlx() + ",lly="
							+ pp.getBoundingBox().getLly() + ",urx=" + pp.getBoundingBox().getUrx() + ",ury=" + pp.getBoundingBox().getUry() + ",angle="
							+ pp.getBoundingBox().getAngle() + ",pages=" + numberOfPages + "]");
					PatternParameters pfinal = null;
					// The match with the highest correlation wins, and ties keep the earlier match
					// because the comparison is strict. Example: correlations 0.4, 0.9, 0.9 select
					// the second entry.
					for (PatternParameters p : params) {
						logger.info("seekPattern for file [" + unique + "] returned [rotation=" + p.getAngle() + ",correlation="
								+ p.getCorrelation() + ",overlap=" + p.getOverlap() + ",separation=" + p.getSeparation() + ",dx=" + p.getDx() + ",dy="
								+ p.getDy() + "]");
						if (pfinal == null || p.getCorrelation() > pfinal.getCorrelation())
							pfinal = p;
					}

					// An empty parameter array leaves no match, which is reported as a seek IO
					// error.
					if (pfinal == null)
						throw new MimeSeekIOError("seekPattern did not return a valid rotation angle.");

					documentVersion.setPreviewRotation(pfinal.getAngle());
					documentVersion.setLabelCorrelation(pfinal.getCorrelation());
					documentVersion.setLabelOverlap(pfinal.getOverlap());
					documentVersion.setLabelSeparation(pfinal.getSeparation());
					documentVersion.setLabelXOffset(pfinal.getDx());
					documentVersion.setLabelYOffset(pfinal.getDy());
					// The chosen content's id is stored so that later rendering uses the content
					// that was actually searched for.
					documentVersion.setLabelContentId(content.getId());
					// Bounding box, user unit and native rotation come from the search result's
					// box, while the preview rotation comes from the chosen match.
					documentVersion.setLlx(pp.getBoundingBox().getLlx());
					documentVersion.setLly(pp.getBoundingBox().getLly());
					documentVersion.setUrx(pp.getBoundingBox().getUrx());
					documentVersion.setUry(pp.getBoundingBox().getUry());
					documentVersion.setUserUnit(pp.getBoundingBox().getUserUnit());
					documentVersion.setNativeRotation(pp.getBoundingBox().getAngle());
					documentVersion.setNumberOfPages(numberOfPages);
				}
			}

		} catch (Timeout e) {
			// Timeouts are logged only at debug level, unlike the other failures, and become
			// MimeSeekTimeout.
			if (logger.isDebugEnabled())
				logger.debug("Timeout seeking label: ", e);
			throw new MimeSeekTimeout("Timeout seeking label", e);
		} catch (HPGSError e) {
			logger.error("HPGSError seeking label: ", e);
			throw new MimeHPGSError("HPGSError seeking label", e);
		} catch (FileHandleException e) {
			// A label or plan file that cannot be found becomes MimeSeekIOError, the same type
			// used for general preview failures and for an empty match list.
			logger.error("FileHandleException seeking label: ", e);
			throw new MimeSeekIOError("FileHandleException seeking label", e);
		} catch(DRMError e) {
			logger.error("DRMError seeking label: ", e);
			throw new MimeDRMError("DRMError seeking label", e);
		} catch (PreviewException e) {
			// This general PreviewException catch comes after the specific ones, so only preview
			// errors not caught above arrive here.
			logger.error("IOError seeking label: ", e);
			throw new MimeSeekIOError("IOError seeking label: ", e);
		} finally {
			// Both streams are closed again here on every exit, including the plan stream already
			// closed above; close failures are only logged and do not replace an exception being
			// thrown.
			try {
				if (stream != null)
					stream.close();
			} catch (Throwable e) {
				logger.warn("Error closing input stream for file [" + unique + "]", e);
			}
			try {
				if (labelStream != null)
					labelStream.close();
			} catch (Throwable e) {
				logger.warn("Error closing input stream for label [" + labelUnique + "] during pattern seek of file [" + unique + "]", e);
			}
		}

		return documentVersion;
	}

	public void setReviewCyclePositionResultDAO(ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
		this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
	}

	public void setReviewCycleInstanceDAO(ReviewCycleInstanceDAO reviewCycleInstanceDAO) {
		this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
	}

	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	protected FileFinder getFileFinder() {
		return fileFinder;
	}

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	public void setReviewCycleCellConnectionResultDAO(ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO) {
		this.reviewCycleCellConnectionResultDAO = reviewCycleCellConnectionResultDAO;
	}

	public void setReviewCycleCellConnectionEvaluator(ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator) {
		this.reviewCycleCellConnectionEvaluator = reviewCycleCellConnectionEvaluator;
	}

	public void setReviewCycleEntryResultDAO(ReviewCycleEntryResultDAO reviewCycleEntryResultDAO) {
		this.reviewCycleEntryResultDAO = reviewCycleEntryResultDAO;
	}

	public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	/**
	 * Deletes a label together with everything under it. Review cycle instances still referring to
	 * the label are first detached and saved through reviewCycleOperations with each instance's
	 * subproject id. Each content is then removed with deleteLabelContent, which also deletes its
	 * text fields and files, and the label itself is deleted last.
	 */
	@Override
	public void delete(final Integer labelId) {
		Label label = labelDAO.getLabel(labelId);

		List<ReviewCycleInstanceImpl> instances = reviewCycleInstanceDAO.getAllForLabel(label);
		if (instances != null && !instances.isEmpty()) {
			for (ReviewCycleInstanceImpl instance : instances) {
				instance.setLabel(null);
				this.reviewCycleOperations.updateReviewCycleInstance(instance, instance.getSubProject().getId());
			}
		}

		Collection<LabelContent> labelContents = label.getLabelContents().values();

		for (LabelContent labelContent : labelContents) {
			deleteLabelContent(labelContent.getId());
		}

		labelDAO.deleteLabel(label);
	}

	public void setReviewCycleOperations(ReviewCycleOperations reviewCycleOperations) {
		this.reviewCycleOperations = reviewCycleOperations;
	}

	public void setReviewCycleNodeResultDAO(ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
		this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
	}

	public void setPdfBorder(Double pdfBorder) {
		this.pdfBorder = pdfBorder;
	}

	public LabelContent getLabelContent(final Integer id) {
		return labelDAO.getLabelContent(id);
	}

	public LabelContent updateLabelContent(final LabelContent labelContent) {
		return labelDAO.mergeLabelContent(labelContent);
	}

	/**
	 * Deletes a content's text fields one by one and clears its map before deleting the content
	 * itself, then deletes the view file and the original file from the label repository when
	 * their names are set. A failed file deletion is printed and does not undo the database
	 * deletion.
	 */
	public void deleteLabelContent(final Integer labelContentId) {
		LabelContent labelContent = labelDAO.getLabelContent(labelContentId);
		if (labelContent.getTextFields() != null && !labelContent.getTextFields().isEmpty()) {
			Collection<TextField> fields = labelContent.getTextFields().values();
			for (TextField field : fields)
				labelDAO.deleteTextField(field);

			labelContent.getTextFields().clear();
		}
		labelDAO.deleteLabelContent(labelContent);

		if (labelContent.getFileName() != null)
			try {
				uploadHandler.deleteLabelFile(labelContent.getFileName());
			} catch (FileHandleException e) {
				e.printStackTrace(); // TODO: define and throw ActionException
			}

		if (labelContent.getOrigFileName() != null)
			try {
				uploadHandler.deleteLabelFile(labelContent.getOrigFileName());
			} catch (FileHandleException e) {
				e.printStackTrace(); // TODO: define and throw ActionException
			}
	}

	public void deleteTextField(final Integer textFieldId) {
		TextField textField = labelDAO.getTextField(textFieldId);
		labelDAO.deleteTextField(textField);
	}

	/**
	 * Shifts all four corners by the same delta, so the field keeps its size. Example: llx 10 and
	 * urx 50 with deltaX 5 become 15 and 55. The deltas are unboxed, so a null delta throws
	 * NullPointerException.
	 */
	public void moveTextField(final Integer textFieldId, final Integer deltaX, final Integer deltaY) {
		TextField textField = labelDAO.getTextField(textFieldId);
		textField.setLlx(textField.getLlx() + deltaX);
		textField.setLly(textField.getLly() + deltaY);
		textField.setUrx(textField.getUrx() + deltaX);
		textField.setUry(textField.getUry() + deltaY);
		labelDAO.updateTextField(textField);
	}

	/**
	 * Each field is reloaded and saved separately through moveTextField; a content with a null or
	 * empty field map is left alone.
	 */
	public void moveAllTextFields(final Integer labelContentId, final Integer deltaX, final Integer deltaY) {
		LabelContent labelContent = labelDAO.getLabelContent(labelContentId);
		if (labelContent.getTextFields() != null && !labelContent.getTextFields().isEmpty()) {
			Collection<TextField> fields = labelContent.getTextFields().values();
			for (TextField field : fields)
				moveTextField(field.getId(), deltaX, deltaY);
		}
	}

	public Label insertLabel(final Label label) {
		return labelDAO.saveLabel(label);
	}

	public Label updateLabel(final Label label) {
		return labelDAO.updateLabel(label);
	}

	/**
	 * Stores the uploaded view and original files of a new label content, records their names,
	 * types and digests, saves the content, and marks it as default when its label has at most one
	 * content and no default yet. Files are filed under the review cycle id when one is given,
	 * otherwise under the content's label id. Storage and digest errors become ActionException,
	 * and both input streams are then closed, with close failures only logged.
	 */
	public LabelContent insertLabelContent(LabelContent labelContent, Integer organisationId, Integer reviewCycleId, IMimeInputStream orig,
			IMimeInputStream view) {
		// We just bind selected reviewcycle or organisation if no is deliverd.
		ReviewCycle cycle = null;
		if (reviewCycleId != null)
			cycle = reviewCycleDAO.get(reviewCycleId);

		Organisation org1 = organisationDAO.get(organisationId);

		try {
			DataSource origDS = null;
			DataSource viewDS = null;
			// A calculator is obtained up front so that a digester is recorded even when only the
			// original file, or no file, is uploaded; the class name of the last calculator
			// obtained is the one stored.
			DigestCalculator calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
			if (view != null) {
				viewDS = DataSourceHelper.toDataSource(view);
				labelContent.setFileName(uploadHandler.saveLabel(view.getPrettyName(), cycle != null ? cycle.getId() : labelContent.getLabel().getId(), org1,
						viewDS.getInputStream()));
				labelContent.setFileType(IOUtil.getFileExtension(labelContent.getFileName()));
				// The digest is computed over the stored copy found in the label repository, not
				// over the incoming stream.
				labelContent.setFileDigest(calc.getDigest(fileFinder.findFile(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY)));
			}
			if (orig != null) {
				origDS = DataSourceHelper.toDataSource(orig);
				labelContent.setOrigFileName(uploadHandler.saveLabel(orig.getPrettyName(), cycle != null ? cycle.getId() : labelContent.getLabel().getId(),
						org1, origDS.getInputStream()));
				labelContent.setOrigFileType(IOUtil.getFileExtension(labelContent.getOrigFileName()));
				calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
				labelContent.setOrigFileDigest(calc.getDigest(fileFinder.findFile(labelContent.getOrigFileName(), CDESFileRepository.LABELREPOSITORY)));
			}
			labelContent.setFileDigestDigester(digestCalculatorDAO.get(calc.getClass().getName()));
		} catch (DigestCalculatorException e) {
			throw new ActionException("Digesting of the uploaded label failed", e);
		} catch (FileHandleException e) {
			throw new ActionException("Saving of the uploaded label failed", e);
		} catch (IOException e) {
			throw new ActionException("IOException - Saving of the uploaded label failed", e);
		} catch (IOError e) {
			throw new ActionException("IOError - Saving of the uploaded label failed", e);
		} finally {
			try {
				view.close();
			} catch (Throwable e) {
				logger.warn("IOError - Saving of the uploaded label failed", e);
			}
			try {
				orig.close();
			} catch (Throwable e) {
				logger.warn("IOError - Saving of the uploaded label failed", e);
			}
		}

		// The content is saved first so it has an id; the default check below reloads the label to
		// see its current contents.
		labelContent = labelDAO.saveLabelContent(labelContent);
		if (labelContent.getTextFields() == null)
			labelContent.setTextFields(new HashMap<Integer, TextField>());

		Label label = labelDAO.getLabel(labelContent.getLabel().getId());
		// Example: the first content added to a new label finds at most one content and no
		// default, so it becomes the default; a later content finds either two contents or an
		// existing default and stays non-default.
		if ((label.getLabelContents() == null || label.getLabelContents().size() <= 1) && labelDAO.getDefaultLabelContent(label) == null)
			labelContent.setDefaultLabelContent(true);

		return labelDAO.mergeLabelContent(labelContent);
	}
	
	/**
	 * Applies a batch of edits to one content; for each field kind, updates run before deletes.
	 * Existing fields are updated. New fields are saved and added to the content's map only when
	 * they carry something: a node for signature fields, non-empty content for the other kinds. A
	 * deleted id either removes the field or, when deletedKeysToAdd is true, keeps it and saves a
	 * copy bound to the alternative review cycle if one was given. New view and original files are
	 * then stored and digested, and the merged content is returned.
	 */
	public LabelContent updateLabelContent2(final LabelContent labelContent, List<SignatureTextField> supdates, List<DocumentVersionTextField> dupdates,
			List<FreeTextLabelTextField> fupdates, List<Integer> sdeletes, List<Integer> ddeletes, List<Integer> fdeletes, IMimeInputStream orig,
			IMimeInputStream view,Boolean deletedKeysToAdd, Integer alternativeReviewCycleId) {
		// We just bind selected reviewcycle or organisation if no is deliverd.
		ReviewCycle cycle = labelContent.getLabel().getReviewCycle();
		Organisation org1 = labelContent.getLabel().getOrganisation();
		ReviewCycle alternativeReviewCycle = null;
		if (alternativeReviewCycleId != null)
			alternativeReviewCycle = reviewCycleOperations.getReviewCycle(alternativeReviewCycleId);

		for (int i = 0; i < supdates.size(); i++) {
			SignatureTextField field = supdates.get(i);

			field.setLabelContent(labelContent);

			// A field without its own cycle takes the label's review cycle; the document version
			// and free-text loops below do the same.
			if (field.getReviewCycle() == null)
				field.setReviewCycle(labelContent.getLabel().getReviewCycle());

			// A node whose id is 1 is stored as no node at all, for existing and new signature
			// fields alike.
			if (field.getId() != null) {
				if (field.getReviewCycleNode().getId() == 1)
					field.setReviewCycleNode(null);
				field = (SignatureTextField) labelDAO.updateTextField(field);
			} else {
				if (field.getReviewCycleNode() != null) {
					if (field.getReviewCycleNode().getId() == 1)
						field.setReviewCycleNode(null);
					field = (SignatureTextField) labelDAO.saveTextField(field);
					labelContent.getTextFields().put(field.getId(), field);
				}
			}
		}

		// deletedKeysToAdd is unboxed for each listed field that is found, so it must be non-null
		// whenever a delete list names an existing field.
		for (int i = 0; i < sdeletes.size(); i++) {
			Integer id = sdeletes.get(i);
			SignatureTextField field = (SignatureTextField) labelDAO.getTextField(id);
			if (field != null) {
				if (!deletedKeysToAdd) {
					if (field.getReviewCycleNode() != null && field.getReviewCycleNode().getId() == 1)
						field.setReviewCycleNode(null);
					labelContent.getTextFields().remove(field.getId());
					labelDAO.deleteTextField(field);
				} else {
					// The copy keeps geometry, font and alignment. With an alternative cycle, its
					// node becomes the first node of that cycle's first cell by position and its
					// cycle becomes the alternative one; otherwise node and cycle come from the
					// original field.
					SignatureTextField newField = new SignatureTextField();
					newField.setLlx(field.getLlx());
					newField.setLly(field.getLly());
					newField.setUrx(field.getUrx());
					newField.setUry(field.getUry());
					newField.setFont(field.getFont());
					newField.setFontPtSize(field.getFontPtSize());
					newField.setFontStyle(field.getFontStyle());
					newField.setAlignment(field.getAlignment());
					newField.setReviewCycleNode(alternativeReviewCycle != null ? ((ReviewCycleCell) alternativeReviewCycle
							.getReviewCycleCellsSortedByPosition().toArray()[0]).getFirstReviewCycleNode()
							: field.getReviewCycleNode());
					newField.setLabelContent(labelContent);
					newField.setReviewCycle(alternativeReviewCycle != null ? alternativeReviewCycle : field.getReviewCycle());
					newField = (SignatureTextField) labelDAO.saveTextField(newField);
					labelContent.getTextFields().put(newField.getId(), newField);
				}
			}
		}

		for (int i = 0; i < dupdates.size(); i++) {
			DocumentVersionTextField field = dupdates.get(i);

			field.setLabelContent(labelContent);
			
			if (field.getReviewCycle() == null)
				field.setReviewCycle(labelContent.getLabel().getReviewCycle());

			if (field.getId() != null) {
				field = (DocumentVersionTextField) labelDAO.updateTextField(field);
			} else {
				// A new document version field with null or empty content is dropped without being
				// saved.
				if (field.getContent() != null && field.getContent().length() > 0) {
					field = (DocumentVersionTextField) labelDAO.saveTextField(field);
					labelContent.getTextFields().put(field.getId(), field);
				}
			}
		}

		for (int i = 0; i < ddeletes.size(); i++) {
			Integer id = ddeletes.get(i);
			TextField field = labelDAO.getTextField(id);
			if (field != null) {
				if (!deletedKeysToAdd) {
					labelContent.getTextFields().remove(field.getId());
					labelDAO.deleteTextField(field);
				} else {
					DocumentVersionTextField newField = new DocumentVersionTextField();
					newField.setLlx(field.getLlx());
					newField.setLly(field.getLly());
					newField.setUrx(field.getUrx());
					newField.setUry(field.getUry());
					newField.setFont(field.getFont());
					newField.setFontPtSize(field.getFontPtSize());
					newField.setFontStyle(field.getFontStyle());
					newField.setAlignment(field.getAlignment());
					newField.setContent(((DocumentVersionTextField) field).getContent());
					newField.setLabelContent(labelContent);
					newField.setReviewCycle(alternativeReviewCycle != null ? alternativeReviewCycle : field.getReviewCycle());
					newField = (DocumentVersionTextField) labelDAO.saveTextField(newField);
					labelContent.getTextFields().put(newField.getId(), newField);
				}
			}
		}

		for (int i = 0; i < fupdates.size(); i++) {
			FreeTextLabelTextField field = fupdates.get(i);

			field.setLabelContent(labelContent);
			
			if (field.getReviewCycle() == null)
				field.setReviewCycle(labelContent.getLabel().getReviewCycle());

			if (field.getId() != null) {
				field = (FreeTextLabelTextField) labelDAO.updateTextField(field);
			} else {
				if (field.getContent() != null && field.getContent().length() > 0) {
					field = (FreeTextLabelTextField) labelDAO.saveTextField(field);
					labelContent.getTextFields().put(field.getId(), field);
				}
			}
		}

		for (int i = 0; i < fdeletes.size(); i++) {
			Integer id = fdeletes.get(i);
			TextField field = labelDAO.getTextField(id);
			if (field != null) {
				if (!deletedKeysToAdd) {
					labelContent.getTextFields().remove(field.getId());
					labelDAO.deleteTextField(field);
				} else {
					FreeTextLabelTextField newField = new FreeTextLabelTextField();
					newField.setLlx(field.getLlx());
					newField.setLly(field.getLly());
					newField.setUrx(field.getUrx());
					newField.setUry(field.getUry());
					newField.setFont(field.getFont());
					newField.setFontPtSize(field.getFontPtSize());
					newField.setFontStyle(field.getFontStyle());
					newField.setAlignment(field.getAlignment());
					newField.setContent(((FreeTextLabelTextField) field).getContent());
					newField.setLabelContent(labelContent);
					newField.setReviewCycle(alternativeReviewCycle != null ? alternativeReviewCycle : field.getReviewCycle());
					newField = (FreeTextLabelTextField) labelDAO.saveTextField(newField);
					labelContent.getTextFields().put(newField.getId(), newField);
				}
			}
		}

		// Each uploaded file replaces the stored name, type and digest, and the digester is set
		// from the calculator used for that file.
		try {
			if (view != null) {
				DataSource viewDS = DataSourceHelper.toDataSource(view);

				labelContent.setFileName(uploadHandler.saveLabel(view.getPrettyName(), cycle != null ? cycle.getId() : labelContent.getLabel().getId(), org1,
						viewDS.getInputStream()));
				labelContent.setFileType(IOUtil.getFileExtension(labelContent.getFileName()));
				DigestCalculator calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
				labelContent.setFileDigest(calc.getDigest(fileFinder.findFile(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY)));
				labelContent.setFileDigestDigester(digestCalculatorDAO.get(calc.getClass().getName()));
			}
			if (orig != null) {
				DataSource origDS = DataSourceHelper.toDataSource(orig);
				labelContent.setOrigFileName(uploadHandler.saveLabel(orig.getPrettyName(), cycle != null ? cycle.getId() : labelContent.getLabel().getId(),
						org1, origDS.getInputStream()));
				labelContent.setOrigFileType(IOUtil.getFileExtension(labelContent.getOrigFileName()));
				DigestCalculator calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
				labelContent.setOrigFileDigest(calc.getDigest(fileFinder.findFile(labelContent.getOrigFileName(), CDESFileRepository.LABELREPOSITORY)));
				labelContent.setFileDigestDigester(digestCalculatorDAO.get(calc.getClass().getName()));
			}
		} catch (DigestCalculatorException e) {
			throw new ActionException("Digesting of the uploaded label failed", e);
		} catch (FileHandleException e) {
			throw new ActionException("Saving of the uploaded label failed", e);
		} catch (IOException e) {
			throw new ActionException("IOException - Saving of the uploaded label failed", e);
		} catch (IOError e) {	
			throw new ActionException("IOError - Saving of the uploaded label failed", e);
		} finally {
			// Closing happens after the uploads; unlike insertLabelContent, a close failure here
			// is rethrown as ActionException.
			try {
				if (orig != null)
					orig.close();
			} catch (Throwable e) {
				throw new ActionException("IOError - Saving of the uploaded label failed", e);
			}
			try {
				if (view != null)
					view.close();
			} catch (Throwable e) {
				throw new ActionException("IOError - Saving of the uploaded label failed", e);
			}
		}

		return labelDAO.mergeLabelContent(labelContent);
	}

	/**
	 * Makes the given content the only default among its label's contents: every content currently
	 * flagged is cleared and merged, then the given one is flagged and merged. Example: with
	 * contents A (default) and B, calling it with B clears A and sets B.
	 */
	@Override
	public void updateDefaultLabelContent(final LabelContent labelContent) {
		Collection<LabelContent> lcs = labelContent.getLabel().getLabelContents().values();
		for (LabelContent lc : lcs) {
			if (lc.isDefaultLabelContent()) {
				lc.setDefaultLabelContent(false);
				labelDAO.mergeLabelContent(lc);
			}
		}

		labelContent.setDefaultLabelContent(true);
		labelDAO.mergeLabelContent(labelContent);
	}

	/**
	 * Copies a label within its organisation, including its contents, their files, document type
	 * assignments and text fields. The copy is named name~n, using the smallest n from 0 to 98
	 * that no label of the organisation already uses; if all are taken, DuplicateEntryException is
	 * thrown. Each content's files are duplicated through the upload handler and digested again,
	 * and the label is saved before its contents so they can refer to it.
	 */
	public Label copyLabel(final Integer labelId) throws DuplicateEntryException {
		Label label = labelDAO.getLabel(labelId);
		Label labelCopy = new Label();

		List<Label> labels = labelDAO.getAllLabels(label.getOrganisation().getId());
		boolean findingUniqueName = true;

		String name = label.getName();
		String nameCopy = name;
		String postfix = "~";
		int count = 0;

		// Example: for name Plan with labels Plan~0 and Plan~1 present, count goes 0, 1, 2 and the
		// copy is named Plan~2. The suffix is always added, even when no other label shares the
		// base name.
		while (findingUniqueName && count < 99) {
			boolean foundSameName = false;

			for (Label l : labels)
				if (l.getName().equals(name + postfix + count))
					foundSameName = true;

			if (foundSameName)
				count++;
			else {
				nameCopy = name + postfix + count;
				findingUniqueName = false;
			}

		}

		if (nameCopy != null && !findingUniqueName) {
			labelCopy.setName(nameCopy);
			labelCopy.setComment(label.getComment());
			labelCopy.setOrganisation(label.getOrganisation());
			labelCopy.setReviewCycle(label.getReviewCycle());
			labelCopy.setLabelContents(new HashMap<Integer, LabelContent>());
			labelCopy = labelDAO.saveLabel(labelCopy);

			ArrayList<LabelContent> originalContents = new ArrayList<LabelContent>(label.getLabelContents().values());

			for (LabelContent lc : originalContents) {

				LabelContent copyLC = new LabelContent();

				copyLC.setComment(lc.getComment());
				copyLC.setDefaultLabelContent(lc.isDefaultLabelContent());
				copyLC.setAsBuiltUnchangedDestination(lc.isAsBuiltUnchangedDestination());
				copyLC.setRenderableOutside(lc.isRenderableOutside());
				copyLC.setLabel(labelCopy);
				copyLC.setName(lc.getName());
				copyLC.setRotationAngle(lc.getRotationAngle());
				copyLC.setTextFields(new HashMap<Integer, TextField>());

				try {
					// The file is copied under the original content's label, and the copy's type
					// comes from the new file name's extension.
					copyLC.setFileName(uploadHandler.copyLabel(lc.getLabel(), lc.getFileName()));
					copyLC.setFileType(IOUtil.getFileExtension(copyLC.getFileName()));
					if (lc.getOrigFileName() != null && lc.getOrigFileName().length() > 0) {
						copyLC.setOrigFileName(uploadHandler.copyLabel(lc.getLabel(), lc.getOrigFileName()));
						copyLC.setOrigFileType(IOUtil.getFileExtension(copyLC.getOrigFileName()));
					}
					DigestCalculator calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
					copyLC.setFileDigest(calc.getDigest(fileFinder.findFile(copyLC.getFileName(), CDESFileRepository.LABELREPOSITORY)));
					if (lc.getOrigFileName() != null && lc.getOrigFileName().length() > 0) {
						calc = digestCalculatorFactory.getDigestCalculator(null, File.class);
						copyLC.setOrigFileDigest(calc.getDigest(fileFinder.findFile(copyLC.getOrigFileName(), CDESFileRepository.LABELREPOSITORY)));
					}
					// The digester recorded is the class of the last calculator obtained, which is
					// the one used for the original file when there is one.
					copyLC.setFileDigestDigester(digestCalculatorDAO.get(calc.getClass().getName()));
				} catch (DigestCalculatorException e) {
					throw new ActionException("Digesting of the uploaded label failed", e);
				} catch (FileHandleException e) {
					throw new ActionException("Saving of the uploaded label failed", e);
				}
				// The copied content is saved before the text fields are copied, so each new field
				// can refer to a stored content.
				copyLC = labelDAO.saveLabelContent(copyLC);
				labelCopy.getLabelContents().put(copyLC.getId(), copyLC);

				// Document type assignments are copied key by key into a new map, so later
				// removals on the copy leave the original's map alone; the document type objects
				// themselves are shared by both maps.
				Map originalDTs = lc.getDocumentTypes();
				Map copyDTs = new HashMap();
				Iterator it = originalDTs.keySet().iterator();

				while (it.hasNext()) {
					Object k = it.next();
					copyDTs.put(k, originalDTs.get(k));
				}

				copyLC.setDocumentTypes(copyDTs);
				ArrayList<TextField> textfields = new ArrayList<TextField>(lc.getTextFields().values());

				for (TextField t : textfields) {
					TextField copyTextfield;
					// The field kind is chosen by instanceof; anything that is not a document
					// version, signature or free-text field is copied as a
					// TemporaryCustomTextField along with its name.
					if (t instanceof DocumentVersionTextField) {
						copyTextfield = new DocumentVersionTextField();
						((DocumentVersionTextField) copyTextfield).setContent(((DocumentVersionTextField) t).getContent());
					} else if (t instanceof SignatureTextField) {
						copyTextfield = new SignatureTextField();
						((SignatureTextField) copyTextfield).setReviewCycleNode(((SignatureTextField) t).getReviewCycleNode());
					} else if (t instanceof FreeTextLabelTextField) {
						copyTextfield = new FreeTextLabelTextField();
						((FreeTextLabelTextField) copyTextfield).setContent(((FreeTextLabelTextField) t).getContent());
					} else {
						copyTextfield = new TemporaryCustomTextField();
						((TemporaryCustomTextField) copyTextfield).setName(((TemporaryCustomTextField) t).getName());
					}
					copyTextfield.setAlignment(t.getAlignment());
					copyTextfield.setFont(t.getFont());
					copyTextfield.setFontPtSize(t.getFontPtSize());
					copyTextfield.setFontStyle(t.getFontStyle());
					copyTextfield.setLlx(t.getLlx());
					copyTextfield.setLly(t.getLly());
					copyTextfield.setUrx(t.getUrx());
					copyTextfield.setUry(t.getUry());
					copyTextfield.setLabelContent(copyLC);
					copyTextfield = labelDAO.saveTextField(copyTextfield);
					// The content is updated after each field is saved, and the field is then
					// added to the in-memory map.
					labelDAO.updateLabelContent(copyLC);
					copyLC.getTextFields().put(copyTextfield.getId(), copyTextfield);
				}
			}
			// The label is updated last, so it is returned with its filled content map.
			return labelDAO.updateLabel(labelCopy);
		} else
			throw new DuplicateEntryException("name", name + postfix + count);
	}

	/**
	 * Removes the document type by id from the content's map and merges the content; an id not in
	 * the map leaves the map unchanged, and the merge still happens.
	 */
	@Override
	public void deleteDocumentTypeFromLabelContent(Integer documentTypeId, Integer labelContentId) {
		LabelContent labelContent = labelDAO.getLabelContent(labelContentId);
		labelContent.getDocumentTypes().remove(documentTypeId);
		updateLabelContent(labelContent);
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	/**
	 * Activating makes this content the only as-built unchanged destination of its label by
	 * clearing the flag on every other flagged content; deactivating changes only this content.
	 */
	@Override
	public void updateAsBuiltUnchangedDestinationLabelContent(final Integer labelContentId, boolean activate) {
		LabelContent labelContent = getLabelContent(labelContentId);
		labelContent.setAsBuiltUnchangedDestination(activate);
		labelDAO.mergeLabelContent(labelContent);

		if (activate) {
			Collection<LabelContent> lcs = labelContent.getLabel().getLabelContents().values();
			for (LabelContent lc : lcs) {
				if (!lc.getId().equals(labelContent.getId()) && lc.isAsBuiltUnchangedDestination()) {
					lc.setAsBuiltUnchangedDestination(false);
					labelDAO.mergeLabelContent(lc);
				}
			}
		}
	}

	/**
	 * Activating makes this content the only one of its label rendered outside the plan; every
	 * other content is set to false and merged, whether or not it was flagged. Deactivating
	 * changes only this content.
	 */
	@Override
	public void updateLabelContentRenderableOutside(final Integer labelContentId, boolean activate) {
		LabelContent labelContent = getLabelContent(labelContentId);
		labelContent.setRenderableOutside(activate);
		labelDAO.mergeLabelContent(labelContent);

		if (activate) {
			Collection<LabelContent> lcs = labelContent.getLabel().getLabelContents().values();
			for (LabelContent lc : lcs) {
				if (!lc.getId().equals(labelContent.getId())) {
					lc.setRenderableOutside(false);
					labelDAO.mergeLabelContent(lc);
				}
			}
		}
	}

	/**
	 * Finds a content to render outside the plan. It first looks among the contents of the label
	 * on the document's released planner review cycle instance. If allowed, it then looks among
	 * the active labels of the network maintainer's organisation that have no review cycle. The
	 * first flagged content in iteration order wins, and null is returned when there is none.
	 */
	public LabelContent getLabelOutsideContent(final Integer documentId, boolean checkAlsoGlobal) {
		Document document = documentDAO.get(documentId);
		Network network = document.getDocumentList().getSubProject().getProject().getNetwork();
		ObjectPlanner op = document.getObjectPlanner();
		ReleasedObjectList releasedObjectList = document.getObjectPlanner().getObject().getObjectList().getSubProject().getActiveObjectList();
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(releasedObjectList.getId(), op.getId());

		LabelContent outsideLabelContent = null;
		if (rop.getReviewCycleInstance().getLabel() != null) {
			List<LabelContent> labelContents = new ArrayList<LabelContent>(rop.getReviewCycleInstance().getLabel().getLabelContents().values());
			for (LabelContent labelContent : labelContents) {
				if (labelContent.isRenderableOutside()) {
					outsideLabelContent = labelContent;
					break;
				}
			}
		}

		// The global search stops at the first label that yields a flagged content; labels tied to
		// a review cycle, and inactive labels, are skipped.
		if (outsideLabelContent == null && checkAlsoGlobal) {
			List<Label> allLabels = getLabelsOfOrganisation(network.getMaintainer().getId(), null);
			for (Label labelGlobal : allLabels) {
				if (labelGlobal.getReviewCycle() == null && labelGlobal.isActive()) {
					List<LabelContent> labelContents = new ArrayList<LabelContent>(labelGlobal.getLabelContents().values());
					for (LabelContent labelContent : labelContents) {
						if (labelContent.isRenderableOutside()) {
							outsideLabelContent = labelContent;
							break;
						}
					}
					if (outsideLabelContent != null)
						break;
				}
			}
		}
		return outsideLabelContent;
	}
}
