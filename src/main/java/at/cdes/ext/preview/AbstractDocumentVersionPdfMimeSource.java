/*
 * Base for preview sources that deliver a document version's plan file as a PDF stream.
 * getMimeStream resolves the version from the id in parameters[0] and opens its file from the plan
 * repository. A PDF that needPDFPostProcessing finds has no rotation difference and no status
 * stamp is returned untouched. Any other file goes to the HPGL renderer together with the status
 * stamp and the subclass-supplied PDF properties and annotations, and is merged with a label file
 * when the version has label content but no label correlation. The finally block closes every
 * stream still held when the method exits.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.document.DocumentVersionHelper;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.activation.UnsupportedDataTypeException;

import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.xnap.commons.i18n.I18n;

public abstract class AbstractDocumentVersionPdfMimeSource extends AbstractDocumentVersionMimeSource {

	static Logger logger = Logger.getLogger(AbstractDocumentVersionPdfMimeSource.class);
	
	protected abstract List<PDFProperty> getPDFProperties(DocumentVersion dv, Object[] parameters, I18n i18n) throws UnsupportedDataTypeException;

	/**
	 * Post-processing is needed when the preview rotation differs from the native rotation, or
	 * when the version's status translates to a non-empty stamp in the project's locale;
	 * parameters is not used here.
	 */
	public boolean needPDFPostProcessing(DocumentVersion dvDocumentVersion, Object[] parameters) {
		if(dvDocumentVersion.getPreviewRotation() != dvDocumentVersion.getNativeRotation())
			return true;
		
		Locale locale = DocumentVersionHelper.getProjectLocaleFromDocumentVersion(dvDocumentVersion);
		I18n i18n = I18nFactory.getI18n(locale);		
		String stamp = DocumentTranslator.getStatusStamp(i18n, dvDocumentVersion.getStatus());	
		// An empty stamp means the status adds nothing to the page.
		return stamp.length() > 0;	
	}
	
	public abstract List<Annotation> getAnnotations(DocumentVersion dvDocumentVersion, Object[] parameters) throws PreviewException, IOException, FileHandleException;

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {

		Integer id = null;
		
		// The id may arrive as Long or Integer; a Long is narrowed with intValue, and any other
		// type fails the Integer cast.
		if(parameters[0] instanceof Long) {
			Long lid = (Long)parameters[0];
			id = lid.intValue();
		}
		else
			id = (Integer)parameters[0];
		
		DocumentVersion dv = getDocumentVersionDAO().get(id);

		FileMimeInputStream fileStream = null;
		FileMimeInputStream fileLabelStream = null;
		try {
			File file = getFileFinder().findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String sUniqueName = getFileFinder().makeUniqueName(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
			fileStream = new FileMimeInputStream(file, sUniqueName, dv.getName() + "." + dv.getFileType(),
					DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));

			// Only PDFs needing no rotation or stamp skip rendering; every other file type is
			// always rendered.
			if ("pdf".equalsIgnoreCase(dv.getFileType()) && !needPDFPostProcessing(dv,parameters)) {
				// Nothing to do
				IMimeInputStream ret = fileStream;
				// Clearing the reference keeps the finally block from closing the stream that is
				// being returned.
				fileStream = null;
				return ret;
			}
						
		    // The stamp is computed the same way as in needPDFPostProcessing, now for rendering.
		    Locale locale = DocumentVersionHelper.getProjectLocaleFromDocumentVersion(dv);
			I18n i18n = I18nFactory.getI18n(locale);		
			String stamp = DocumentTranslator.getStatusStamp(i18n, dv.getStatus());	
						
			IHPGLRenderer renderer = getHpglRenderer();
		    
		    List<PDFProperty> properties = getPDFProperties(dv, parameters, i18n);	
			List<Annotation> annotations = getAnnotations(dv, parameters);
			
			// The label is merged only when a label content id is set and no label correlation
			// exists; otherwise the plan is rendered alone.
			if (null != dv.getLabelContentId() && null == dv.getLabelCorrelation()) {
				
				LabelContent label = getLabelOperations().getLabelContent(dv.getLabelContentId());
				File fileLabel;
				String fileUniqueNameLabel;
                fileLabel = getFileFinder().findFile(label.getFileName(), CDESFileRepository.LABELREPOSITORY);
                fileUniqueNameLabel = getFileFinder().makeUniqueName(label.getFileName(), CDESFileRepository.LABELREPOSITORY);
                				
                fileLabelStream = new FileMimeInputStream(fileLabel, fileUniqueNameLabel, label.getName() + "." + label.getFileType(),
						DefaultHttpContext.getInstance().getMimeType(label.getFileName()));
                
                // The label stream with its own rotation and the plan stream with the preview
                // rotation go to the renderer; both streams are still referenced, so finally
                // closes them after this returns.
                IMimeInputStream ret = renderer.mergePdfWithAnnotations(fileLabelStream, label.getRotationAngle(), 
                		fileStream, dv.getPreviewRotation(), 
                		annotations, stamp, properties);
					
				return ret;
			} else {
				return renderer.renderPdf(fileStream, properties, dv.getPreviewRotation(), stamp, annotations);
			}
					
		} catch (FileHandleException e) {
			// File lookup and rendering failures are both rethrown as IOError with a message
			// naming the stage.
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} catch (IOException e) {
			throw new IOError("IOException preparing PDF MimeSource", e);
		} finally {
			// Closing here covers every exit path, including exceptions thrown before rendering.
			if (null != fileStream)
				fileStream.close();
			if (null != fileLabelStream)
				fileLabelStream.close();
		}

	}
}
