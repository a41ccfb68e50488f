package at.cdes.api.document;

import at.cdes.api.document.compositeDto.SeekLabelResult;

/**
 * Seeks the label of a document that is not yet released.
 */
public interface LabelSeeker {

	/**
	 * Seeks the label in the given file and reports where and how well it was found.
	 */
	public SeekLabelResult seekLabel(Long unreleasedDocumentId, String fileName, String planNumber, ManualNotFoundResolution manualNotFoundResolution, boolean mayChoseRenderLabelOutside);
}
