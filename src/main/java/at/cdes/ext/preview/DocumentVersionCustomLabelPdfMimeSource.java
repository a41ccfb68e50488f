/*
 * Configures PDF output of a document version with a custom label by overriding hooks of the PDF
 * source superclass. It adds one fixed, translated annotation property. It builds the label
 * annotation from caller-supplied custom fields and values. It requests post-processing whenever
 * the version has label content.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PDFPropertyType;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.UnsupportedDataTypeException;

import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

public class DocumentVersionCustomLabelPdfMimeSource extends AbstractDocumentVersionPdfMimeSource {

	@Override
	protected List<PDFProperty> getPDFProperties(DocumentVersion dv, Object[] parameters, I18n i18n) throws UnsupportedDataTypeException {
		List<PDFProperty> p = new ArrayList<PDFProperty>();
		// A single annotation property carries a fixed notice, translated through the given I18n.
		p.add(new PDFProperty(PDFPropertyType.ANNOTATION, i18n.tr("Automatisch generiert durch die Planpr\u00fcfplattform c.des")));
		return p;
	}

	@Override
	public List<Annotation> getAnnotations(DocumentVersion documentVersion, Object[] parameters) throws PreviewException, IOException {
		List<Annotation> ret = new ArrayList<Annotation>();
		
		@SuppressWarnings("unchecked")
		List<TemporaryCustomTextField> customTextFields = (List<TemporaryCustomTextField>)parameters[1];
		@SuppressWarnings("unchecked")
		List<Pair> customTextFieldValues = (List<Pair>)parameters[2];
		
	
		// Without label content, the list stays empty.
		if (documentVersion.getLabelContentId() != null) {
			LabelContent label = getLabelOperations().getLabelContent(documentVersion.getLabelContentId());
			// Formats with the PDF flag set unconditionally, whereas the plain preview source
			// derives it from the file type.
			byte[] fdf_data = getLabelOperations().formatFDFCustomLabel(documentVersion, customTextFieldValues, customTextFields, true);
			ByteArrayMimeInputStream fdf_is = new ByteArrayMimeInputStream(fdf_data, documentVersion.getUploaded().getTime(), label.getName(), "application/vnd.fdf");
			ret.add(new Annotation(fdf_is, "", "", "", 2));
		}
		return ret;
	}

	@Override
	public boolean needPDFPostProcessing(DocumentVersion documentVersion, Object[] parameters) {
		if (super.needPDFPostProcessing(documentVersion, parameters))
			return true;
		
		// Post-processing is also needed whenever a label must be stamped, even if the superclass
		// needs none.
		return documentVersion.getLabelContentId() != null;
	}
	
}
