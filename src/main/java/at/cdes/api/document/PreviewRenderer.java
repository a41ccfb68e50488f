/*
 * Declares one operation that turns a temporary document version, the viewer and a label seek
 * result into a PNG stream.
 */
package at.cdes.api.document;

import at.cdes.api.document.compositeDto.SeekLabelResult;
import at.cdes.api.document.compositeDto.TemporaryDocumentVersion;
import at.cdes.preview.api.IMimeInputStream;

/**
 * Renders previews of temporary document versions.
 */
public interface PreviewRenderer {

	/**
	 * pixelSize and angle are boxed Integers, so callers can pass null.
	 */
	public IMimeInputStream renderPngPreview(TemporaryDocumentVersion documentVersion, Long personId, String userName, SeekLabelResult seekResult, Long reviewCycleCellId, Integer pixelSize, Integer angle);
}
