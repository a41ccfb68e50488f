/*
 * Renders one tile of a document version's plan as a PNG at a given resolution. Six positional
 * parameters are required: id, base size, antialiasing, resolution and the tile indices itile and
 * jtile. An optional seventh entry overrides the version's stored preview rotation. TiledImage
 * turns the version, base size, resolution and angle into a bounding box for the requested tile,
 * and the renderer draws that box. It adds the same label FDF overlay and status stamp as the
 * full-page PNG source. The plan file stream is closed after rendering or on failure.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.document.DocumentVersionHelper;
import at.cdes.bo.plot.TiledImage;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.BoundingBoxWithAngle;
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

import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.xnap.commons.i18n.I18n;

public class DocumentVersionPngTileMimeSource extends AbstractDocumentVersionMimeSource {
    
    /**
     * Class-wide log4j logger, used only for debug output of the request parameters and the
     * computed tile box.
     */
    private static Logger log = Logger.getLogger(DocumentVersionPngTileMimeSource.class);

    @Override
    public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
        // Unlike the full-page PNG source, the first six entries are mandatory. A shorter array
        // raises ArrayIndexOutOfBoundsException, and a wrong type raises ClassCastException. For
        // example, resolution must be a Double, not an Integer.
        Integer id = (Integer) parameters[0];
        int baseSize = (Integer) parameters[1];
        boolean antialias = (Boolean) parameters[2];
        double resolution = (Double) parameters[3];
        int itile = (Integer) parameters[4];
        int jtile = (Integer) parameters[5];
        
        LabelContent labelContent = null;
        DocumentVersion dv = getDocumentVersionDAO().get(id);
        if (dv.getLabelContentId() != null)
            labelContent = getLabelOperations().getLabelContent(dv.getLabelContentId());
        int angle = dv.getPreviewRotation();
        // Only the angle is optional. Without it, the version's stored preview rotation is used.
        if (parameters.length > 6)
            angle = (Integer) parameters[6];
        
        // The guard keeps the string concatenation from running unless debug output is enabled.
        if (log.isDebugEnabled())
            log.debug("id=" + id + ",baseSize=" + baseSize + ",antialias=" +
                    antialias + ",resolution=" + resolution + ",itile=" + itile +
                    ",jtile=" + jtile + ",angle=" + angle);
        
        FileMimeInputStream stream = null;
        try {
            File file = getFileFinder().findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
            String unique = getFileFinder().makeUniqueName(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
            IHPGLRenderer renderer = getHpglRenderer();
            stream = new FileMimeInputStream(file, unique, dv.getName() + "." + dv.getFileType(), 
                    DefaultHttpContext.getInstance().getMimeType(dv.getFileName()));
            List<Annotation> annotations = null;
            // The overlay is built only when both label content and a label correlation exist.
            // Otherwise annotations is passed as null.
            if (labelContent != null && dv.getLabelCorrelation() != null) {
                annotations = new ArrayList<Annotation>();
                Date creationDate = new Date();
                creationDate.setTime(file.lastModified());
                byte[] fdf_data = getLabelOperations().formatFDF(dv, false);
                // As in the full-page source, the FDF timestamp is the file's modification time
                // converted from milliseconds to seconds.
                ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, 0.001 * file.lastModified(), labelContent.getName(), 
                        "application/vnd.fdf");
                annotations.add(new Annotation(fdf_is, "", "", "", 2));
            }
            Locale locale = DocumentVersionHelper.getProjectLocaleFromDocumentVersion(dv);
            I18n i18n = I18nFactory.getI18n(locale);
            String stamp = DocumentTranslator.getStatusStamp(i18n, dv.getStatus());
            
            // TiledImage receives base size, resolution and angle together. getTileBox then maps
            // itile and jtile to a bounding box that carries its own angle.
            TiledImage ti = new TiledImage(dv, baseSize, resolution, angle);
            BoundingBoxWithAngle tileBox = ti.getTileBox(itile, jtile);
            if (log.isDebugEnabled())
                log.debug("llx=" + tileBox.getLlx() + ",lly=" + tileBox.getLly() + ",urx=" + tileBox.getUrx() +
                        ",ury=" + tileBox.getUry() + ",angle=" + tileBox.getAngle());
            
            // The same resolution value is passed to TiledImage and to the renderer. The renderer
            // draws only the area of tileBox.
            IMimeInputStream ret = renderer.renderPngTileByResolution(stream, resolution, antialias, tileBox, stamp, annotations);
            return ret;
        } catch (FileHandleException e) {
            // Both failure kinds are wrapped as IOError with the cause kept. The file stream is
            // still closed in the finally block.
            throw new IOError("Invalid file handle when fetching the documentversion", e);
        } catch (IOException e) {
            throw new IOError("Error rendering FDF sample", e);
        } finally {
            if (stream != null)
                stream.close();
        }
    }

}
