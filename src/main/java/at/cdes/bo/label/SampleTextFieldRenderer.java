/*
 * Renders each kind of label text field with placeholder signer text and the single creation date
 * given at construction, rather than with data from an uploaded version. Each visit method builds
 * the field's content and passes it to an inherited render helper along with the offsets fixed in
 * the constructor.
 */
package at.cdes.bo.label;

import at.cdes.bo.data.label.CDataRichTextItem;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.ParagraphRichTextItem;
import at.cdes.bo.data.label.SignatureTextField;
import at.cdes.util.TapestryI18nHelper;

import java.io.IOException;
import java.util.Date;

public class SampleTextFieldRenderer extends AbstractTextFieldRenderer {
	Date creationDate;
	
	/**
	 * The offsets go to the base renderer with a scale factor of 1.0.
	 */
	public SampleTextFieldRenderer(double _dx, double _dy, Date _creationDate) {
		super(_dx,_dy,1.0);
		creationDate = _creationDate;
	}
	
	@Override
	public void visit(SignatureTextField field) throws IOException {
		// The node label is the localized node name, plus the comment in square brackets when that
		// is non-empty, or "dummy Node" when the field has no review cycle node.
		super.renderSignatureTextFieldInternal(field, 
				creationDate, 
				(field.getReviewCycleNode() != null ? 
						TapestryI18nHelper.getLocalizedString(field.getReviewCycleNode().getName()) + 
						(field.getComment() != null && field.getComment().length() > 0 ? " [" + field.getComment() + "]" : "" ) : "dummy Node"), 
				"Titel Vorname Nachname, Firmenbezeichnung",
				"xxxxxxxxxxxxxxxxxxxx",
				null, 
				null, 
				0, 
				1, 
				false, 
				false);
	}
	
	@Override
	public void visit(DocumentVersionTextField field) throws IOException {
		String cdata = field.getContent();
		int idx = cdata.indexOf("${upload_sig}");
		if(idx < 0) {
			CDataRichTextItem cdata_item = new CDataRichTextItem(cdata + "\r");
			super.renderFDFObject(field,
					"DocumentVersion",  
					"c.des", 
					creationDate, 
					new ParagraphRichTextItem(cdata_item),  
					0, 
					1);
		} else {
			// Text before the marker becomes the header, and a marker at index 0 gives the fixed
			// header "Planung"; for "Plan ${upload_sig} end", idx is 5, the header is "Plan " and
			// the trailer is " end".
			String header = null;
			if(idx > 0) {
				header = cdata.substring(0, idx);
			}else{
				header = "Planung";
			}
			// The trailer stays null when nothing follows the marker.
			String trailer = null;
			// 13 is the length of "${upload_sig}"
			if(idx + 13 < cdata.length()) {
				trailer = cdata.substring(idx + 13, cdata.length());
			}
			renderSignatureTextFieldInternal(
					field, 
					creationDate, 
					"upload", 
					"Titel Vorname Nachname, Firmenbezeichnung",
					"xxxxxxxxxxxxxxxxxxxx",
					header, 
					trailer, 
					0, 
					1,
					false,
					false
					);
		}
	}
	
	@Override
	public void visit(FreeTextLabelTextField textField) throws IOException {
		CDataRichTextItem cdata_item = new CDataRichTextItem(textField.getContent() + "\r");
		super.renderFDFObject(textField, 
				"Freitext", 
				"c.des", 
				creationDate, 
				new ParagraphRichTextItem(cdata_item),  
				0, 
				1);
	}
}
