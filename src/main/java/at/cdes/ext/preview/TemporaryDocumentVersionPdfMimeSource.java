/*
 * Produces a PDF of the temporary document version held in the current ImplContextHelper context.
 * The parameters array is ignored by both methods. A file whose type is pdf and which has no label
 * is returned unchanged. Every other case goes through the HPGL renderer with a title and a
 * translated annotation property. A label without a correlation is merged with the document.
 * Otherwise the document is rendered, with FDF label annotations when a label exists.
 * getDestinationObject returns the released object planner of the document's planner, taken from
 * the sub-project's active object list.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.project.SubProject;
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
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.io.IOUtil;
import org.xnap.commons.i18n.I18n;

public class TemporaryDocumentVersionPdfMimeSource implements VisitlessMimeSource {

    private IHPGLRenderer hpglRenderer;
    private FileFinder fileFinder;
    private LabelOperations labelOperations;
    private ObjectOperations objectOperations;
    private ReviewOperations reviewOperations;

    protected ObjectOperations getObjectOperations() {
        return objectOperations;
    }

    public void setObjectOperations(ObjectOperations objectOperations) {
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

    public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
    }

    public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
        this.hpglRenderer = hpglRenderer;
    }

    public void setLabelOperations(LabelOperations labelOperations) {
        this.labelOperations = labelOperations;
    }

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
        // The version is taken from the context, so this method only works while a temporary
        // document version is set there.
        Document document = reviewOperations.getDocument(ImplContextHelper.getTemporaryDocumentVersion().getDocumentId());
        SubProject subProject = document.getObjectPlanner().getObject().getObjectList().getSubProject();
        return objectOperations.getReleasedObjectPlannerFromList(document.getObjectPlanner().getId(), subProject.getActiveObjectList().getId());
    }

    @Override
    public IMimeInputStream getMimeStream(Object[] parameters)
            throws PreviewException {

        TemporaryDocumentVersion tdv = ImplContextHelper.getTemporaryDocumentVersion();
        LabelContent label = null;
        // The label content is loaded only when an id is present. A null label later selects the
        // paths without annotations.
        if (tdv.getLabelContentId() != null) {
            label = labelOperations.getLabelContent(tdv.getLabelContentId());
        }

        FileMimeInputStream stream = null;
        FileMimeInputStream labelStream = null;

        try {
            // The stored file name is used directly as a path, while the unique name is keyed to
            // the temp repository.
            File file = new File(tdv.getFileName());
            String unique = getFileFinder().makeUniqueName(tdv.getFileName(), CDESFileRepository.TEMPREPOSITORY);
            String fileType = IOUtil.getFileExtension(tdv.getFileName());
            // The download name is the version's name followed by a dot and the extension of the
            // stored file name.
            stream = new FileMimeInputStream(file, unique, tdv.getName() + "." + fileType, DefaultHttpContext.getInstance().getMimeType(tdv.getFileName()));

            // Rendering is skipped only when the declared file type equals "pdf" in any case and
            // there is no label. For example, "PDF" without a label passes straight through, while
            // "pdf" with a label or "dwg" is rendered.
            if(!("pdf".equalsIgnoreCase(tdv.getFileType()) && label == null)) {
                Document doc = reviewOperations.getDocument(tdv.getDocumentId());
                // The locale is built from the project's localisation country code and used to
                // translate the annotation text.
                Locale locale = new java.util.Locale(doc.getDocumentList().getSubProject().getProject().getLocalisation().getCountry().getCode2());
                I18n i18n = I18nFactory.getI18n(locale);

                List<PDFProperty> properties = new ArrayList<PDFProperty>();
                properties.add(new PDFProperty(PDFPropertyType.ANNOTATION, i18n.tr("Automatisch generiert durch die Planprüfplattform c.des")));
                properties.add(new PDFProperty(PDFPropertyType.TITLE, tdv.getName()));

                List<Annotation> annotations = null;
                if (label != null) {
                    annotations = new ArrayList<Annotation>();
                    Date creationDate = new Date();
                    creationDate.setTime(file.lastModified());

                    // Null label offsets are set to 0 before the FDF preview is formatted. This
                    // changes the version object held in the context, so later readers see 0.
                    if (tdv.getLabelXOffset() == null) {
                        tdv.setLabelXOffset(0d);
                    }
                    if (tdv.getLabelYOffset() == null) {
                        tdv.setLabelYOffset(0d);
                    }
                    byte[] fdf_data = labelOperations.formatFDFPreview(tdv, true);

                    // The file's modification time is passed in seconds. For example, 1500 ms
                    // becomes 1.5.
                    ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, (0.001 * file.lastModified()), label.getName(),
                            "application/vnd.fdf");
                    annotations.add(new Annotation(fdf_is, "", "", "", 2));
                }

                // The label was loaded above because its content id is set. Without a correlation
                // it is merged as a separate PDF instead of being rendered over the document.
                if (tdv.getLabelContentId() != null && tdv.getLabelCorrelation() == null) {
                    String stamp = null;

                    // file and unique are reused for the label file. The document stream was
                    // already built from the original values.
                    file = getFileFinder().findFile(label.getFileName(), CDESFileRepository.LABELREPOSITORY);
                    unique = getFileFinder().makeUniqueName(label.getFileName(), CDESFileRepository.LABELREPOSITORY);
                    labelStream = new FileMimeInputStream(file, unique, label.getName() + "." + label.getFileType(),
                            DefaultHttpContext.getInstance().getMimeType(label.getFileName()));

                    // The label stream is passed with its own rotation angle and the document
                    // stream with the preview rotation. The FDF annotations built above are passed
                    // as well.
                    return hpglRenderer.mergePdfWithAnnotations(labelStream, label.getRotationAngle(), stream, tdv.getPreviewRotation(), annotations, stamp, properties);
                } else {
                    // annotations is null here unless a label exists, which happens when the label
                    // has a correlation.
                    return hpglRenderer.renderPdf(stream, properties, tdv.getPreviewRotation(), "", annotations);
                }
            } else {
                //already a pdf and no label: no need for the background renderer
                IMimeInputStream ret = stream;
                // the caller takes over the stream, so it must not be closed below
                stream = null;
                // stream was set to null above, so the finally block does not close the stream
                // being returned.
                return ret;
            }
        } catch (IOException e1) {
            // Checked IOExceptions raised in the try block are reported as an IOError.
            throw new IOError("Error rendering FDF sample", e1);
        } catch (FileHandleException e2) {
            throw new IOError("Invalid file handle when fetching the documentversion", e2);
        } finally {
            // After a render call returns, the document and label streams are closed. The returned
            // result must not rely on them being open.
            if (stream != null) {
                stream.close();
            }
            if (labelStream != null) {
                labelStream.close();
            }
        }
    }

    public void setReviewOperations(ReviewOperations reviewOperations) {
        this.reviewOperations = reviewOperations;
    }
}
