/*
 * Renders a label's stored file to PDF through the HPGL renderer. It adds a translated note and
 * the label name as PDF properties and, unless told not to, an FDF sample that the label
 * operations build for a review cycle. getDestinationObject returns the label organisation's
 * networks as a new list. getMimeStream builds the source stream, the properties and the
 * annotations, then makes a single renderPdf call. The renderer, label operations and file finder
 * come in through the setters.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.file.FileFinder;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PDFPropertyType;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.xnap.commons.i18n.I18n;

public class LabelPdfMimeSource implements VisitlessMimeSource {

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
		// Copies the values of the organisation's network map into a fresh ArrayList, so the
		// caller gets a List instead of the map's value view.
		Collection networks = label.getLabel().getOrganisation().getNetworks().values();
		List ret = new ArrayList(networks.size());
		ret.addAll(networks);
		return ret;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {

		Integer id = (Integer) parameters[0];
		Integer reviewCycleId = (Integer) parameters[1];
		boolean withoutAnnotations = false;
		// parameters[2] is optional and must be a Boolean when present; with only two parameters
		// the FDF annotation is included.
		if (parameters.length > 2) {
			withoutAnnotations = (Boolean) parameters[2];
		}

		LabelContent labelContent = getLabelOperations().getLabelContent(id);

		File file;
		String unique;
		FileMimeInputStream stream = null;
		try {
			// Uses getFileName and getFileType, not the original-file accessors that
			// LabelMimeSource serves.
			file = getFileFinder().findFile(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);
			unique = getFileFinder().makeUniqueName(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);

			stream = new FileMimeInputStream(
					file,
					unique,
					labelContent.getName() + "." + labelContent.getFileType(),
					DefaultHttpContext.getInstance().getMimeType(
							labelContent.getFileName()));

			Locale locale = ImplContextHelper.getLocale();
			I18n i18n = I18nFactory.getI18n(locale);

			List<PDFProperty> properties = new ArrayList<PDFProperty>();
			// The note goes through the I18n of the context locale, so its wording follows the
			// user's language.
			properties.add(new PDFProperty(PDFPropertyType.ANNOTATION, i18n
					.tr("Automatisch generiert durch die Planpr\u00fcfplattform c.des")));
			properties.add(new PDFProperty(PDFPropertyType.TITLE, labelContent.getName()));

			List<Annotation> annotations = new ArrayList<Annotation>();
			if (!withoutAnnotations) {
				// FDF Input Stream (for Reviews/Annotations)
				Date creationDate = new Date();
				// The FDF sample is dated by the label file's last-modified time. The stream
				// timestamp is that millisecond value scaled by 0.001, so 1500 gives 1.5.
				creationDate.setTime(file.lastModified());
				byte[] fdf_data = labelOperations.formatFDFSample(labelContent, creationDate, reviewCycleId);
				ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(),
						labelContent.getName() + ".fdf", "application/vnd.fdf");
				annotations.add(new Annotation(fdf_is, "", "", "", 2));
			}

			// The label's rotation angle, an empty string and the possibly empty annotation list
			// are passed straight to the renderer.
			IMimeInputStream ret = hpglRenderer.renderPdf(stream, properties, labelContent.getRotationAngle(), "",
					annotations);
			return ret;

		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} catch (IOException e) {
			throw new IOError("Error rendering FDF sample", e);
		} finally {
			// The source stream is closed on every path: after a successful render, and after
			// either IOError is thrown.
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
