/*
 * Renders a label's stored file to a PNG through the HPGL renderer, always overlaying an FDF
 * sample that the label operations build for a review cycle. getMimeStream reads four parameters:
 * label content id, resolution, pixel size and review cycle id. getDestinationObject uses only the
 * first and returns the label organisation's networks as a new list. The resolution value picks
 * which of the renderer's two PNG entry points is called.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class LabelPngMimeSource implements VisitlessMimeSource {

	private IHPGLRenderer hpglRenderer;
	private LabelOperations labelOperations;
	private FileFinder fileFinder;

	public String getActionName() {
		return "labelsOverview";
	}

	public boolean isEditable() {
		return false;
	}

	public Object getDestinationObject(Object[] parameters) {
		Integer id = (Integer) parameters[0];

		LabelContent label = getLabelOperations().getLabelContent(id);
		Collection networks = label.getLabel().getOrganisation().getNetworks().values();
		List ret = new ArrayList(networks.size());
		ret.addAll(networks);
		return ret;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {

		Integer id = (Integer) parameters[0];
		// All four parameters are read by index, so an array shorter than four fails with
		// ArrayIndexOutOfBoundsException before any label or file is loaded.
		Integer resolution = (Integer) parameters[1];
		Integer pixelSz = (Integer) parameters[2];
		Integer reviewCycleId = (Integer) parameters[3];

		LabelContent labelContent = getLabelOperations().getLabelContent(id);

		File file;
		String unique;
		FileMimeInputStream stream = null;
		try {
			file = getFileFinder().findFile(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);
			unique = getFileFinder().makeUniqueName(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);

			stream = new FileMimeInputStream(
					file,
					unique,
					labelContent.getName() + "." + labelContent.getFileType(),
					DefaultHttpContext.getInstance().getMimeType(
							labelContent.getFileName()));

			List<Annotation> annotations = new ArrayList<Annotation>();
			// FDF Input Stream (for Reviews/Annotations)
			Date creationDate = new Date();
			creationDate.setTime(file.lastModified());
			// Unlike the PDF source, the FDF annotation cannot be switched off here. Its date is
			// the file's last-modified time, and its stream timestamp is that time scaled by
			// 0.001.
			byte[] fdf_data = labelOperations.formatFDFSample(labelContent, creationDate, reviewCycleId);
			ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(),
					labelContent.getName() + ".fdf", "application/vnd.fdf");
			annotations.add(new Annotation(fdf_is, "", "", "", 2));

			IMimeInputStream ret;
			// a resolution of -1 selects rendering by pixel size
			if (resolution == -1) {
				// Both branches pass true, the rotation angle, an empty string and the
				// annotations. Only the size argument differs: a resolution of 150 goes to
				// renderPngByResolution as 150.
				ret = hpglRenderer.renderPngByPixelSize(stream, pixelSz, true, labelContent
						.getRotationAngle(), "", annotations);
			} else {
				ret = hpglRenderer.renderPngByResolution(stream, resolution.intValue(), true, labelContent
						.getRotationAngle(), "", annotations);
			}
			return ret;
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion: " + e);
		} catch (IOException e) {
			throw new IOError("Error rendering FDF samples", e);
		} finally {
			// The source stream is closed once rendering has returned or failed, on every path out
			// of the try block.
			if (stream != null) {
				stream.close();
			}
		}
	}

	protected FileFinder getFileFinder() {
		return fileFinder;
	}

	protected IHPGLRenderer getHpglRenderer() {
		return hpglRenderer;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	protected LabelOperations getLabelOperations() {
		return labelOperations;
	}

	public void setLabelOperations(LabelOperations labelOperations) {
		this.labelOperations = labelOperations;
	}
}
