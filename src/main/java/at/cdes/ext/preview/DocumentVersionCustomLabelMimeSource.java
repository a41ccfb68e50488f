/*
 * Produces a preview of a plan document version with a custom label stamped on it. The label
 * content comes from caller-supplied custom fields and their values. The label operations format
 * it as FDF, and the HPGL renderer inserts it as an annotation. Versions without label content are
 * served as the plain file.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.lang.Pair;

public class DocumentVersionCustomLabelMimeSource extends AbstractDocumentVersionMimeSource {

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		// Parameters are the version id, the custom text fields, and their values as pairs.
		Integer id = (Integer) parameters[0];
		DocumentVersion dv = getDocumentVersionDAO().get(id);
		
		@SuppressWarnings("unchecked")
		List<TemporaryCustomTextField> customTextFields = (List<TemporaryCustomTextField>)parameters[1];
		@SuppressWarnings("unchecked")
		List<Pair> customTextFieldValues = (List<Pair>)parameters[2];
		FileMimeInputStream stream = null;
		
		try {
			File file = getFileFinder().findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String unique = getFileFinder().makeUniqueName(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			
			stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(), DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));
			
			if (dv.getLabelContentId() == null) {
				// Clearing stream hands it to the caller, so the finally block does not close the
				// returned stream.
				IMimeInputStream ret = stream; stream = null;
				return ret;
			}

			IHPGLRenderer renderer = getHpglRenderer();
	
			LabelContent label = getLabelOperations().getLabelContent(dv.getLabelContentId());
			int angle = dv.getPreviewRotation();
			List<Annotation> annotations = new ArrayList<Annotation>();
	
			Date creationDate = new Date();
			creationDate.setTime(file.lastModified());
			
			// The last flag tells the formatter whether the plan itself is a PDF, compared
			// case-insensitively.
			byte[] fdf_data = getLabelOperations().formatFDFCustomLabel(dv, customTextFieldValues, customTextFields, "pdf".equalsIgnoreCase(dv.getFileType()));
	
			// File.lastModified is in milliseconds, so the factor 0.001 passes the modification
			// time in seconds.
			ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), label.getName(), "application/vnd.fdf");
			
			annotations.add(new Annotation(fdf_is, "", "", "", 2));
			// The renderer reads the plan stream, which is closed in finally once the annotated
			// result exists.
			IMimeInputStream ret = renderer.insertAnnotations(stream, angle, "", annotations);
			
			return ret;
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} catch (IOException e) {
			throw new IOError("Error rendering FDF sample", e);
		} finally {
			if (stream != null)
				stream.close();
		}
	}

}
