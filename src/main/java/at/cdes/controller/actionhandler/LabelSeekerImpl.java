/*
 * Runs a label search for one unreleased document file and turns the outcome into a
 * SeekLabelResult. It loads the document and fills an in-memory TemporaryDocumentVersion with the
 * document id, file name, plan number and the user's choice for a label that was not found. It
 * then passes that object to LabelOperations.seekLabel, which writes the search results back into
 * it. A seek timeout yields a result whose only set field is the PENDING status; other seek errors
 * are rethrown as unchecked exceptions.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.LabelSeeker;
import at.cdes.api.document.ManualNotFoundResolution;
import at.cdes.api.document.compositeDto.LabelStatus;
import at.cdes.api.document.compositeDto.SeekLabelResult;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.service.LabelOperations;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;
import at.cdes.util.ConfigurationHelper;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelSeekerImpl implements LabelSeeker {

	private static final Logger log = LoggerFactory.getLogger(LabelSeekerImpl.class);
	private LabelOperations labelOperations;
	private DocumentDAO documentDAO;

	public void setLabelOperations(LabelOperations labelOperations) {
		this.labelOperations = labelOperations;
	}

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	/**
	 * The Long id is narrowed with intValue for every DAO and label call, so it has to fit in an
	 * int.
	 */
	public SeekLabelResult seekLabel(Long unreleasedDocumentId, String fileName, String planNumber, ManualNotFoundResolution manualNotFoundResolution, boolean mayChoseRenderLabelOutside) {
		// need to get some of the fields of the document
		Document document = documentDAO.get(unreleasedDocumentId.intValue());
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setDocumentId(unreleasedDocumentId.intValue());
		boolean labelOutsidePossible = ((ReviewCycleInstanceImpl) document.getObjectPlanner().getReviewCycleInstance()).isRenderLabelOutside();
		// The outside label content is fetched before the seek so its id can be stored on tdv;
		// when none exists, the id stays null.
		LabelContent outsideLabelContent = labelOperations.getLabelOutsideContent(unreleasedDocumentId.intValue(), true);
		labelOutsidePossible = outsideLabelContent != null && mayChoseRenderLabelOutside;
		// set fields according to dialogue bo
		tdv.setRenderLabelOutsideOfPlan(manualNotFoundResolution == ManualNotFoundResolution.RENDER_LABEL_OUTSIDE_OF_PLAN);
		tdv.setLabelOutsideContentId(outsideLabelContent != null ? outsideLabelContent.getId() : null);
		tdv.setLabelIgnored(manualNotFoundResolution == ManualNotFoundResolution.LABEL_IGNORED);
		tdv.setFileName(fileName);
		tdv.setName(planNumber);

		boolean pending = false;
		try {
			labelOperations.seekLabel(tdv, true);
		} catch (MimeSeekTimeout e) {
			log.warn("Received MimeSeekTimeout, returning LabelStatus.PENDING");
			pending = true;
		} catch (MimeSeekIOError | MimeHPGSError | MimeDRMError e) {
			// just our technical errors
			throw new RuntimeException(e);
		}

		// build result
		SeekLabelResult ret = new SeekLabelResult();
		if (pending) {
			ret.setLabelStatus(LabelStatus.PENDING);
		} else {
			// The Integer content id is widened to Long, and null stays null.
			ret.setLabelContentId(tdv.getLabelContentId() != null ? Long.valueOf(tdv.getLabelContentId()) : null);
			ret.setLabelStatus(LabelStatus.fromValue(tdv.getLabelStatus()));
			ret.setNumberOfPages(tdv.getNumberOfPages());
			ret.setNativeRotation(tdv.getNativeRotation());
			ret.setPreviewRotation(tdv.getPreviewRotation());
			ret.setLabelXOffset(tdv.getLabelXOffset());
			ret.setLabelYOffset(tdv.getLabelYOffset());
			ret.setLabelCorrelation(tdv.getLabelCorrelation());
			ret.setLabelSeperation(tdv.getLabelSeparation());
			ret.setLabelOverlap(tdv.getLabelOverlap());
			ret.setLlx(tdv.getLlx());
			ret.setLly(tdv.getLly());
			ret.setUrx(tdv.getUrx());
			ret.setUry(tdv.getUry());
			// Support is decided from the file extension alone, via ConfigurationHelper.
			ret.setSupportsType(ConfigurationHelper.isFileTypeSupportedForLabelSeeking(FilenameUtils.getExtension(fileName)));
			// found is true when needToSeekLabel, checked after the seek, no longer asks for a
			// search on tdv.
			ret.setFound(!labelOperations.needToSeekLabel(tdv));
			ret.setUserUnit(tdv.getUserUnit());
		}
		return ret;
	}
}
