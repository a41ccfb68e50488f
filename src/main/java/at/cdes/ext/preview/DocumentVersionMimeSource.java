/*
 * Serves a plan document version as a stream, stamped with its label where possible. Unsupported
 * preview types and versions without label content get the raw file. Otherwise the label is
 * formatted as FDF. Without a label correlation, the FDF is merged together with the label's own
 * template file onto the plan; with one, it is inserted directly into the plan. Streams not handed
 * to the caller are closed in finally.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;

public class DocumentVersionMimeSource extends AbstractDocumentVersionMimeSource {
	static Logger logger = Logger.getLogger(AbstractDocumentVersionPdfMimeSource.class);

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		final Object firstParameter = parameters[0];
		final Integer id;
		// The id may arrive as a Long or an Integer; a Long is narrowed with intValue.
		if(firstParameter instanceof Long) {
			 id = ((Long) firstParameter).intValue();
		} else {
			id = (Integer) parameters[0];
		}
		DocumentVersion dv = getDocumentVersionDAO().get(id);
		
		// The file type is checked before anything is opened; an unsupported type skips all label
		// rendering.
		boolean fileTypeSupported = ConfigurationHelper.isFileTypeSupportedForPreview(dv.getFileType());
		
		FileMimeInputStream stream = null;
		FileMimeInputStream labelStream = null;
		
		try {
			File file = getFileFinder().findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String unique = getFileFinder().makeUniqueName(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			
			stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(), DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));
			
			if (!fileTypeSupported
					|| dv.getLabelContentId() == null) {
				// Clearing stream transfers it to the caller, so the finally block leaves the
				// returned stream open.
				IMimeInputStream ret = stream; stream = null;
				return ret;
			}

			IHPGLRenderer renderer = getHpglRenderer();
	
			LabelContent label = getLabelOperations().getLabelContent(dv.getLabelContentId());
			int angle = dv.getPreviewRotation();
			List<Annotation> annotations = new ArrayList<Annotation>();
	
			Date creationDate = new Date();
			creationDate.setTime(file.lastModified());
			
			// The flag tells the formatter whether the plan is a PDF, compared case-insensitively.
			byte[] fdf_data = getLabelOperations().formatFDF(dv, "pdf".equalsIgnoreCase(dv.getFileType()));
	
			// File.lastModified is in milliseconds, so the factor 0.001 passes the modification
			// time in seconds.
			ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), label.getName(), "application/vnd.fdf");
			annotations.add(new Annotation(fdf_is, "", "", "", 2));
			IMimeInputStream ret;
			// Without a label correlation, the label's own file is loaded from the label
			// repository and merged with the plan, each at its own rotation. The file and unique
			// variables are reused for it.
			if (dv.getLabelCorrelation() == null) {
				file = getFileFinder().findFile(label.getFileName(), CDESFileRepository.LABELREPOSITORY);
				unique = getFileFinder().makeUniqueName(label.getFileName(), CDESFileRepository.LABELREPOSITORY);

				labelStream = new FileMimeInputStream(file, unique, label.getName() + "." + label.getFileType(), DefaultHttpContext.getInstance().getMimeType(label.getFileName()));
				ret = renderer.mergeWithAnnotations(labelStream, label.getRotationAngle(), stream, angle, annotations, "");
			} else {
				// With a correlation, only the FDF annotation is inserted into the plan.
				ret = renderer.insertAnnotations(stream, angle, "", annotations);
			}
			
			return ret;
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} catch (IOException e) {
			throw new IOError("Error rendering FDF sample", e);
		} finally {
			// Both the plan and label streams are closed here after the renderer has built its
			// result, including when an exception is thrown.
			if (stream != null)
				stream.close();
			if (labelStream != null)
				labelStream.close();
		}
	}

}
