/*
 * Renders one PNG tile of the temporary document version held in ImplContextHelper's thread
 * context, with an optional FDF label overlay built the same way as in the whole-image PNG source.
 * getMimeStream reads a base size, antialias flag, resolution, two tile indices and an optional
 * angle from the parameters. It then builds a TiledImage from the version and those values to get
 * the tile's bounding box, and asks the HPGL renderer to render only that box at the given
 * resolution. The context version must be set on the current thread before this source is called.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.plot.TiledImage;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.BoundingBoxWithAngle;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.clazzes.util.http.osgi.DefaultHttpContext;

public class TemporaryDocumentVersionPngTileMimeSource implements VisitlessMimeSource {

	/**
	 * Used only for debug output, and every call is guarded by isDebugEnabled.
	 */
	private final static Log log = LogFactory.getLog(TemporaryDocumentVersionPngTileMimeSource.class);
	
	/**
	 * These are injected through the setters at the end of the class and are never null-checked,
	 * so all of them must be set before use.
	 */
	private IHPGLRenderer         hpglRenderer;
	private LabelOperations       labelOperations;
	private ObjectOperations      objectOperations;
	private ReviewOperations      reviewOperations;
	private FileFinder            fileFinder;
		
	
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
		// Same lookup chain as the whole-image source: the released planner for the document's
		// planner id within its sub project's active object list.
		final Document document = reviewOperations.getDocument(ImplContextHelper.getTemporaryDocumentVersion().getDocumentId());
		final SubProject subProject = document.getObjectPlanner().getObject().getObjectList().getSubProject();
		return objectOperations.getReleasedObjectPlannerFromList(
				document.getObjectPlanner().getId(), subProject
						.getActiveObjectList().getId());
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters)
			throws PreviewException {
		// The first five entries are required: fewer than five throws
		// ArrayIndexOutOfBoundsException, a null entry throws NullPointerException on unboxing,
		// and a wrongly typed entry throws ClassCastException.
		int baseSize = (Integer)parameters[0];
		boolean antialias = (Boolean)parameters[1];
		double resolution = (Double)parameters[2];
		int itile = (Integer)parameters[3];
		int jtile = (Integer)parameters[4];
		LabelContent labelContent = null;
		final TemporaryDocumentVersion dv = ImplContextHelper.getTemporaryDocumentVersion();
		
		if (dv.getLabelContentId() != null) {
			labelContent = labelOperations.getLabelContent(dv.getLabelContentId());
		}
		int angle = dv.getPreviewRotation();
		// The angle defaults to the version's stored preview rotation unless a sixth parameter
		// overrides it.
		if ((parameters.length > 5)) angle = (Integer)parameters[5];
		// The guard skips building the concatenated message strings when debug logging is off.
		if(log.isDebugEnabled()) {
			log.debug("tdv: llx="+dv.getLlx()+",lly="+dv.getLly()+",urx="+dv.getUrx()+",ury="+dv.getUry()+",angle="+angle);
			log.debug("req:baseSize="+baseSize+",antialias="+antialias+",resolution="+resolution+",itile="+itile+",jtile="+jtile+",angle="+angle);
		}
		
		FileMimeInputStream stream = null;
		try {
			final File file = new File(dv.getFileName());
			final String unique = fileFinder.makeUniqueName(dv.getFileName(), CDESFileRepository.TEMPREPOSITORY);
			// Unlike the whole-image source, the display name's extension comes from the version's
			// file type and not from its file name.
			stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(), DefaultHttpContext.getInstance().getMimeType(
					dv.getFileName()));

			List<Annotation> annotations = null;
			// The annotation list stays null when there is no label content or the label is
			// rendered outside the plan.
			if (labelContent != null && !dv.isRenderLabelOutsideOfPlan()) {
				annotations = new ArrayList<Annotation>();
				// Add a Label
				final Date creationDate = new Date();
				creationDate.setTime(file.lastModified());
				final byte[] fdf_data = labelOperations.formatFDFPreview(dv, false /* pdf/a */);
				// The FDF stream is stamped with the file's modification time in seconds, which is
				// milliseconds times 0.001.
				final ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), labelContent.getName(),
						"application/vnd.fdf");
				annotations.add(new Annotation(fdf_is, "", "", "", 2));
			}

			// The tiling depends on the version, base size, resolution and angle, so the same
			// indices select a different region when any of these changes.
			final TiledImage ti = new TiledImage(dv, baseSize, resolution, angle);
			final BoundingBoxWithAngle tileBox = ti.getTileBox(itile, jtile);
			if(log.isDebugEnabled()) {
				log.debug("tile:llx="+tileBox.getLlx()+",lly="+tileBox.getLly()+",urx="+tileBox.getUrx()+",ury="+tileBox.getUry()+",angle="+tileBox.getAngle());
			}
			
			// Only the tile's bounding box, which carries its own angle, is rendered, at the
			// requested resolution rather than at a pixel size.
			final IMimeInputStream ret = hpglRenderer.renderPngTileByResolution(stream, resolution, antialias, tileBox, "" /* mime-type */, annotations);
			return ret;
		}
		catch (IOException e) {
			// IOExceptions are converted to the preview API's IOError.
			throw new IOError("Error rendering FDF sample", e);
		}
		finally {
			// The source file stream is closed on success as well as on failure.
			if (stream != null) {
				stream.close();
			}
		}
	}
	
	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	public void setLabelOperations(LabelOperations labelOperations) {
		this.labelOperations = labelOperations;
	}

	public void setObjectOperations(ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}
}

/* vim:set ts=4 sw=4: */
