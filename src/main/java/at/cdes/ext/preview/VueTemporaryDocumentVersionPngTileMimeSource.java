/*
 * Turns a request that names a temporary document version by UUID into a PNG thumbnail or tile.
 * getMimeStream loads the DTO, maps it to the business object with the review cycle cell id,
 * applies the requested rotation and version parts, and stores the result in ImplContextHelper's
 * thread context. It then forwards the parameters from index 4 onward to the thumbnail or the tile
 * source. The context must be set before delegating, because both delegates read the version only
 * from there.
 */
package at.cdes.ext.preview;

import at.cdes.api.dao.TemporaryDocumentDAO;
import at.cdes.api.document.compositeDto.TemporaryDocumentVersion;
import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.ReviewCycleCellDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;
import at.cdes.util.ImplContextHelper;
import at.cdes.util.TemporaryDocumentVersionMapper;

import java.util.Arrays;
import java.util.UUID;

public class VueTemporaryDocumentVersionPngTileMimeSource implements VisitlessMimeSource {

	private TemporaryDocumentDAO temporaryDocumentDAO;
	/**
	 * The tile and thumbnail delegates receive only the forwarded tail of the parameters, so they
	 * must take the version from the thread context.
	 */
	private VisitlessMimeSource temporaryDocumentVersionPngTileMimeSource;
	private VisitlessMimeSource temporaryDocumentVersionPngMimeSource;
	private NumberCalculator numberCalculator;
	private DocumentDAO documentDAO;
	private ReviewCycleCellDAO reviewCycleCellDAO;

	public void setTemporaryDocumentDAO(
			final TemporaryDocumentDAO temporaryDocumentDAO) {
		this.temporaryDocumentDAO = temporaryDocumentDAO;
	}

	public void setTemporaryDocumentVersionPngTileMimeSource(
			final VisitlessMimeSource temporaryDocumentVersionPngTileMimeSource) {
		this.temporaryDocumentVersionPngTileMimeSource = temporaryDocumentVersionPngTileMimeSource;
	}

	public void setTemporaryDocumentVersionPngMimeSource(
			final VisitlessMimeSource temporaryDocumentVersionPngMimeSource) {
		this.temporaryDocumentVersionPngMimeSource = temporaryDocumentVersionPngMimeSource;
	}

	public void setNumberCalculator(final NumberCalculator numberCalculator) {
		this.numberCalculator = numberCalculator;
	}
	
	public void setDocumentDAO(final DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}
	
	public void setReviewCycleCellDAO (final ReviewCycleCellDAO reviewCycleCellDAO){
		this.reviewCycleCellDAO = reviewCycleCellDAO;
	}
	
	
	@Override
	public String getActionName() {
		// This source reports no action name and no destination object.
		return null;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getDestinationObject(Object[] parameters) {
		return null;
	}

	@Override
	public IMimeInputStream getMimeStream(final Object[] parameters)
			throws PreviewException {
		//parameters 0 to 3 select the version and choose between thumb and tile,
		//the remaining parameters are passed on to the chosen source
		
		final boolean isThumb = (Boolean) parameters[0];
		// A malformed UUID string throws IllegalArgumentException here.
		final UUID uuid = UUID.fromString((String) parameters[1]);
		final TemporaryDocumentVersion documentVersion = temporaryDocumentDAO
				.get(uuid);
		
		// The review cycle cell id may be null, since casting null to Long succeeds, and it is
		// passed unchanged to the mapper.
		final Long reviewCycleCellId = ((Long) parameters[2]);
		final int previewRotation = (Integer) parameters[3];
		
		documentDAO.get(documentVersion.getUnreleasedDocumentId().intValue());
		final at.cdes.bo.data.document.TemporaryDocumentVersion tdv = TemporaryDocumentVersionMapper.mapVersion(documentVersion,
				reviewCycleCellId);
		
		// The delegates use this rotation as their default angle unless the forwarded parameters
		// carry one: index 2 for the thumbnail source and index 5 for the tile source, which are
		// indices 6 and 9 of the original request.
		tdv.setPreviewRotation(previewRotation);
		
		// take the version parts from the dto
		tdv.setVersionPartA(documentVersion.getVersionPartA());
		tdv.setVersionPartB(documentVersion.getVersionPartB());
		// set the implementation context for the current thread
		ImplContextHelper.setTemporaryDocumentVersion(tdv);
		
		// Example: [true, uuid, cellId, 90, 800, true] forwards [800, true] and gives an 800-pixel
		// antialiased thumbnail rotated 90, while [false, uuid, cellId, 0, 1000, false, 2.0, 1, 3]
		// forwards the five tile parameters. With exactly four entries the thumbnail source
		// receives an empty array and uses all its defaults.
		if (isThumb) {
			return temporaryDocumentVersionPngMimeSource
					.getMimeStream(Arrays.copyOfRange(parameters, 4,
							parameters.length));
		} else {
			return temporaryDocumentVersionPngTileMimeSource
					.getMimeStream(Arrays.copyOfRange(parameters, 4,
							parameters.length));
		}
	}
	
}
