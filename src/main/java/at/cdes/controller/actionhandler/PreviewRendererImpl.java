/*
 * Renders a preview stream for a temporary document version. It first maps the API
 * TemporaryDocumentVersion into the business object of the same name. It then binds a TabSession
 * and that mapped version through ImplContextHelper. Last, it asks the temporary-document mime
 * source for a stream, passing only pixel size, a true flag and the angle. The binding must happen
 * before getMimeStream, because the call itself carries no document or user.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.PreviewRenderer;
import at.cdes.api.document.compositeDto.SeekLabelResult;
import at.cdes.api.document.compositeDto.TemporaryDocumentVersion;
import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.ReviewCycleCellDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;
import at.cdes.util.ImplContextHelper;
import at.cdes.util.TemporaryDocumentVersionMapper;

public class PreviewRendererImpl implements PreviewRenderer {

	private VisitlessMimeSource temporaryDocumentMimeSource;
	private NumberCalculator numberCalculator;
	private DocumentDAO documentDAO;
	private ReviewCycleCellDAO reviewCycleCellDAO;
	private VisitlessMimeSource temporaryDocumentPngTileMimeSource;

	public void setTemporaryDocumentMimeSource(VisitlessMimeSource temporaryDocumentMimeSource) {	this.temporaryDocumentMimeSource = temporaryDocumentMimeSource;	}
	public void setNumberCalculator(NumberCalculator numberCalculator) { this.numberCalculator = numberCalculator; }
	public void setDocumentDAO(DocumentDAO documentDAO) { this.documentDAO = documentDAO; }
	public void setReviewCycleCellDAO(ReviewCycleCellDAO reviewCycleCellDAO) { this.reviewCycleCellDAO = reviewCycleCellDAO; }
	public void setTemporaryDocumentPngTileMimeSource(VisitlessMimeSource temporaryDocumentPngTileMimeSource) { this.temporaryDocumentPngTileMimeSource = temporaryDocumentPngTileMimeSource; }


	public IMimeInputStream renderPngPreview(TemporaryDocumentVersion documentVersion, Long personId, String userName, SeekLabelResult seekResult, Long reviewCycleCellId,	Integer pixelSize, Integer angle) {
		documentDAO.get(documentVersion.getUnreleasedDocumentId().intValue());

		// reviewCycleCellId goes into the mapping, and the version parts are then copied
		// explicitly from the DTO onto the mapped object.
		final at.cdes.bo.data.document.TemporaryDocumentVersion tdv = TemporaryDocumentVersionMapper.mapVersion(documentVersion, reviewCycleCellId);
		tdv.setVersionPartA(documentVersion.getVersionPartA());
		tdv.setVersionPartB(documentVersion.getVersionPartB());

		// personId is narrowed with intValue, so a null personId throws NullPointerException, and
		// a value outside int range wraps around.
		ImplContextHelper.bindTabSession(new TabSession(Integer.valueOf(personId.intValue()), userName));
		ImplContextHelper.setTemporaryDocumentVersion(tdv);

		try {
			// The arguments are passed positionally as pixel size, the flag true, then angle, so
			// their order must match what the mime source expects.
			return temporaryDocumentMimeSource.getMimeStream(new Object[] { pixelSize, true, angle });
		} catch (PreviewException e) {
			// The checked PreviewException is wrapped unchecked with its cause kept, so this
			// method declares no checked exception.
			throw new RuntimeException(e);
		}
	}
}
