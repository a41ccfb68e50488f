/*
 * Renders a PNG preview of the temporary document version stored in ImplContextHelper's thread
 * context, and can overlay that version's label as an FDF annotation. getMimeStream reads the
 * version from the context, takes optional positional parameters with defaults, wraps the stored
 * file in a FileMimeInputStream and passes it to the HPGL renderer. getDestinationObject resolves
 * a released object planner from the same context version.
 * ImplContextHelper.setTemporaryDocumentVersion must therefore run on the same thread before
 * either method is called; VueTemporaryDocumentVersionPngTileMimeSource does this before it
 * delegates here.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.util.ImplContextHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.io.IOUtil;

public class TemporaryDocumentVersionPngMimeSource implements VisitlessMimeSource {

	/**
	 * The setters inject these collaborators and nothing checks them for null, so every one that
	 * getMimeStream or getDestinationObject uses must be set before the first request.
	 */
	private IHPGLRenderer         hpglRenderer;
	private LabelOperations       labelOperations;
	private ObjectOperations      objectOperations;
	private ReviewOperations      reviewOperations;
	private FileFinder            fileFinder;

	protected ObjectOperations getObjectOperations() {
		return objectOperations;
	}

	public void setObjectOperations(final ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}

	protected FileFinder getFileFinder() {
		return fileFinder;
	}

	protected IHPGLRenderer getHpglRenderer() {
		return hpglRenderer;
	}

	protected LabelOperations getLabelOperations() {
		return labelOperations;
	}

	public void setFileFinder(final FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setHpglRenderer(final IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	public void setLabelOperations(final LabelOperations labelOperations) {
		this.labelOperations = labelOperations;
	}

	public void setReviewOperations(final ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	static Logger logger=Logger.getLogger(TemporaryDocumentVersionPngMimeSource.class);
	
	@Override
	public String getActionName() {
		return "uploadDocument";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getDestinationObject(Object[] parameters) {
		// Walks from the document through its object planner, object and object list to the sub
		// project, then looks up the released planner for the document's planner id in the sub
		// project's active object list; any null link along the chain ends in a
		// NullPointerException.
		final Document document = reviewOperations.getDocument(ImplContextHelper.getTemporaryDocumentVersion().getDocumentId());
		final SubProject subProject = document.getObjectPlanner().getObject().getObjectList().getSubProject();
		return objectOperations.getReleasedObjectPlannerFromList(document.getObjectPlanner().getId(), subProject
				.getActiveObjectList().getId());
	}

	@Override
	public IMimeInputStream getMimeStream(final Object[] parameters) throws PreviewException {
		final TemporaryDocumentVersion tdv = ImplContextHelper.getTemporaryDocumentVersion();
		// The parameters are optional and positional, and missing trailing entries keep their
		// defaults: for example, [800] gives 800 pixels, no antialiasing and the version's stored
		// rotation. A wrongly typed entry throws ClassCastException.
		int pixel_sz = 1000;
		if(parameters.length > 0) pixel_sz = (Integer) parameters[0];
		boolean antialias = false;
		if(parameters.length > 1) antialias = (Boolean) parameters[1];
		int angle = tdv.getPreviewRotation();
		if(parameters.length > 2) angle = (Integer) parameters[2];
		
		LabelContent labelContent = null;
		// A label is loaded only when the version names a label content.
		if (tdv.getLabelContentId() != null) {
			labelContent = labelOperations.getLabelContent(tdv.getLabelContentId());
		}

		FileMimeInputStream stream = null;
		try {
			final File file = new File(tdv.getFileName());
			// The unique name is built against the temporary repository and becomes the stream's
			// identifier, next to the display name and MIME type below.
			final String unique = getFileFinder().makeUniqueName(tdv.getFileName(), CDESFileRepository.TEMPREPOSITORY);
			final String fileType = IOUtil.getFileExtension(tdv.getFileName());
			// The display name joins the version name with the extension taken from the stored
			// file name, and the MIME type comes from the HTTP context's mapping of that file
			// name.
			stream = new FileMimeInputStream(file, unique, tdv.getName() + "." + fileType, DefaultHttpContext.getInstance().getMimeType(
					tdv.getFileName()));

			List<Annotation> annotations = null;
			// The list stays null, not empty, when there is no label or the label is drawn outside
			// the plan, so the renderer then gets null.
			if (labelContent != null && !tdv.isRenderLabelOutsideOfPlan()) {
				annotations = new ArrayList<Annotation>();
				// Add a Label
				final Date creationDate = new Date();
				creationDate.setTime(file.lastModified());
				final byte[] fdf_data = labelOperations.formatFDFPreview(tdv, false /* pdf/a */);
				// The second argument is the file's last-modified time converted from milliseconds
				// to seconds, e.g. 1500000000000 ms becomes 1.5E9; a missing file gives 0.
				final ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), labelContent.getName(),
						"application/vnd.fdf");
				annotations.add(new Annotation(fdf_is, "", "", "", 2));
			}

			final IMimeInputStream ret = hpglRenderer.renderPngByPixelSize(stream, pixel_sz, antialias, angle, "" /* mime-type */, annotations);
			return ret;
		}
		catch (IOException e) {
			// An IOException from any step is rethrown as the preview API's IOError so that it
			// matches the declared PreviewException contract.
			throw new IOError("Error rendering FDF sample", e);
		}
		finally {
			// The input stream is closed on every exit path, once rendering has returned or
			// failed.
			if (stream != null) {
				stream.close();
			}
		}
	}

}

/* vim:set ts=4 sw=4: */
