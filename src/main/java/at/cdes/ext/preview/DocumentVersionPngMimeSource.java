/*
 * Renders a document version's plan file as a PNG scaled to a pixel size. Parameters are
 * positional: the version id, then optionally the pixel size (default 1000), antialiasing (default
 * false) and the angle (default is the version's stored preview rotation). The plan file is looked
 * up in the plan repository and wrapped in a file stream. An FDF label overlay is added when the
 * version has both label content and a label correlation, and a localized status stamp is passed
 * to the renderer. The file stream is closed once rendering returns or fails.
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
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.xnap.commons.i18n.I18n;

public class DocumentVersionPngMimeSource extends AbstractDocumentVersionMimeSource {

    @Override
    public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
        // parameters[0] must hold an Integer. Any other type causes a ClassCastException before
        // anything is loaded.
        Integer id = (Integer) parameters[0];
        int pixel_sz = 1000;
        // Optional entries are read by position only, so giving an angle requires all three
        // entries before it. For example, {id, 800} renders at 800 pixels with antialiasing off
        // and the stored rotation.
        if (parameters.length > 1)
            pixel_sz = (Integer) parameters[1];
        boolean antialias = false;
        if (parameters.length > 2)
            antialias = (Boolean) parameters[2];
        LabelContent label = null;
        DocumentVersion dv = getDocumentVersionDAO().get(id);
        if (dv.getLabelContentId() != null)
            label = getLabelOperations().getLabelContent(dv.getLabelContentId());
        int angle = dv.getPreviewRotation();
        if (parameters.length > 3)
            angle = (Integer) parameters[3];
        FileMimeInputStream stream = null;
        try {
            File file = getFileFinder().findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
            String unique = getFileFinder().makeUniqueName(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
            IHPGLRenderer renderer = getHpglRenderer();
            stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(), DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));
            List<Annotation> annotations = null;
            // annotations stays null rather than empty when there is no label overlay.
            if (label != null && dv.getLabelCorrelation() != null) {
                annotations = new ArrayList<Annotation>();
                Date creationDate = new Date();
                creationDate.setTime(file.lastModified());
                byte[] fdf_data = getLabelOperations().formatFDF(dv, false);
                // The stream timestamp is the file's modification time in milliseconds scaled by
                // 0.001, which gives seconds.
                ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), label.getName(), "application/vnd.fdf");
                annotations.add(new Annotation(fdf_is, "", "", "", 2));
            }
            // The stamp text for the version's status is translated with the locale obtained from
            // the version.
            Locale locale = DocumentVersionHelper.getProjectLocaleFromDocumentVersion(dv);
            I18n i18n = I18nFactory.getI18n(locale);
            String stamp = DocumentTranslator.getStatusStamp(i18n, dv.getStatus());
            IMimeInputStream ret = renderer.renderPngByPixelSize(stream, pixel_sz, antialias, angle, stamp, annotations);
            return ret;
        } catch (FileHandleException e) {
            throw new IOError("Invalid file handle when fetching the documentversion", e);
        } catch (IOException e) {
            throw new IOError("Error rendering FDF sample", e);
        } finally {
            // stream is null only when the failure happened before the file stream was built. In
            // every other case it is closed here, after the renderer returns or throws.
            if (stream != null)
                stream.close();
        }
    }

}
