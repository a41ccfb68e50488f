/*
 * Builds the PDF-specific parts of a document version preview. It supplies one annotation property
 * text, adds the version's label as an FDF annotation when label content exists, and flags
 * post-processing for labelled versions. The three overrides are hooks of the abstract base and
 * keep no state of their own.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PDFPropertyType;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.UnsupportedDataTypeException;

import org.xnap.commons.i18n.I18n;

public class DocumentVersionPdfMimeSource extends AbstractDocumentVersionPdfMimeSource {
    
    @Override
    protected List<PDFProperty> getPDFProperties(DocumentVersion dv, Object[] parameters, I18n i18n) throws UnsupportedDataTypeException {
        List<PDFProperty> ret = new ArrayList<PDFProperty>();
        String annotation;
        // The generic text is used only when neither the version nor its document has an as-built
        // reference. Otherwise the transfer text names both plans.
        if (dv.getAsBuiltReference() == null && ((DocumentImpl) dv.getDocument()).getAsBuiltReference() == null) {
            annotation = i18n.tr("Automatisch generiert durch die Planprüfplattform c.des");
        } else {
            DocumentVersion asBuiltReference;
            // A reference set on the version itself takes priority. A document-level reference
            // contributes its last document version instead.
            if (dv.getAsBuiltReference() != null) {
                asBuiltReference = dv.getAsBuiltReference();
            } else {
                asBuiltReference = ((DocumentImpl) dv.getDocument()).getAsBuiltReference().getLastDocumentVersion();
            }
            // The first placeholder gets the reference's name and the second gets this version's
            // name. For example, reference "A-01" and version "B-01" give "... Plan A-01 nach
            // Bestandsplan B-01".
            annotation = String.format(i18n.tr("c.des Bestandsplanüberführung Plan %s nach Bestandsplan %s"), 
                    asBuiltReference.getName(), 
                    dv.getName());
        }
        ret.add(new PDFProperty(PDFPropertyType.ANNOTATION, annotation));
        return ret;
    }

    @Override
    public List<Annotation> getAnnotations(DocumentVersion documentVersion, Object[] parameters) throws IOException, IOError, FileHandleException {
        List<Annotation> ret = new ArrayList<Annotation>();
        // Without label content the list stays empty, and needPDFPostProcessing then depends only
        // on the base class.
        if (documentVersion.getLabelContentId() != null) {
            LabelContent label = getLabelOperations().getLabelContent(documentVersion.getLabelContentId());
            byte[] fdf_data = getLabelOperations().formatFDF(documentVersion, true);
            ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, documentVersion.getUploaded().getTime(), label.getName(), "application/vnd.fdf");
            // The final argument 2 is passed unchanged, as in the PNG sources.
            ret.add(new Annotation(fdf_is, "", "", "", 2));
        }
        return ret;
    }

    @Override
    public boolean needPDFPostProcessing(DocumentVersion documentVersion, Object[] parameters) {
        // Post-processing is needed when the base class requires it, or when a label overlay from
        // getAnnotations has to be merged in.
        if (super.needPDFPostProcessing(documentVersion, parameters))
            return true;
        return documentVersion.getLabelContentId() != null;
    }
}
