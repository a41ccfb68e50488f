/*
 * Renders label text fields for one temporary document version, filling them from the version and
 * from the document it belongs to. The constructor shifts the version's label offsets by the given
 * amounts and uses the version's user unit as scale only on request. Signature fields show a
 * pending-review notice, but only for a matching review cycle cell. Document version fields have
 * their ${...} placeholders replaced with version, document, object and project values, and free
 * text fields are drawn unchanged. Every field uses the upload time as its date.
 */
package at.cdes.bo.label;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.label.BoldRichTextItem;
import at.cdes.bo.data.label.CDataRichTextItem;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.ParagraphRichTextItem;
import at.cdes.bo.data.label.RichTextItemContainer;
import at.cdes.bo.data.label.SignatureTextField;
import at.cdes.bo.data.object.CDESObject;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.util.TapestryI18nHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class TemporaryDocumentVersionTextFieldRenderer extends AbstractTextFieldRenderer {

	private TemporaryDocumentVersion temporaryDocumentVersion;
	private DocumentDAO documentDAO;

	public TemporaryDocumentVersionTextFieldRenderer(TemporaryDocumentVersion _temporaryDocumentVersion, 
			double xoff, 
			double yoff,
			boolean respectUserUnit,
			DocumentDAO documentDAO) {
		// With respectUserUnit false the scale is 1.0 whatever user unit the version carries.
		super(_temporaryDocumentVersion.getLabelXOffset() + xoff, _temporaryDocumentVersion.getLabelYOffset() + yoff, (respectUserUnit? _temporaryDocumentVersion.getUserUnit() : 1.0));
		this.temporaryDocumentVersion = _temporaryDocumentVersion;
		this.documentDAO = documentDAO;
	}

	@Override
	public void visit(SignatureTextField field) throws IOException {
		// The field is skipped when any of the destination, revision or invalidation ids is set
		// and differs from the cell id of the field's node; with all three null, every signature
		// field is drawn.
		if((temporaryDocumentVersion.getDestinationCellId() != null && !temporaryDocumentVersion.getDestinationCellId().equals(field.getReviewCycleNode().getReviewCycleCell().getId()))
			|| (temporaryDocumentVersion.getRevisionCellConnectionId() != null && !temporaryDocumentVersion.getRevisionCellConnectionId().equals(field.getReviewCycleNode().getReviewCycleCell().getId()))
			|| (temporaryDocumentVersion.getInvalidationCellConnectionId() != null && !temporaryDocumentVersion.getInvalidationCellConnectionId().equals(field.getReviewCycleNode().getReviewCycleCell().getId()))) {
				return;
		}

		// Two paragraphs: the localized node name in bold, then the fixed notice "Prüfung
		// ausständig"; the same localized name is also passed as the title.
		RichTextItemContainer root = new RichTextItemContainer();
		
		root.addItem(new ParagraphRichTextItem(
				new BoldRichTextItem(
						new CDataRichTextItem(
								TapestryI18nHelper.getLocalizedString(field.getReviewCycleNode().getName()) + "\r" ))));
		
		root.addItem(new ParagraphRichTextItem(
				new CDataRichTextItem("Pr\u00fcfung ausst\u00e4ndig" + "\r")));
		
		super.renderFDFObject(field, 
				TapestryI18nHelper.getLocalizedString(field.getReviewCycleNode().getName()), 
				"c.des", 
				temporaryDocumentVersion.getUploaded(), 
				root, 
				0, 
				1);
	}

	@Override
	public void visit(DocumentVersionTextField field) throws IOException { 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		// The document is loaded once here because several placeholder groups below read from it
		// or from its object planner.
		DocumentImpl document = documentDAO.get(temporaryDocumentVersion.getDocumentId());
		
		String cdata = field.getContent();
		// Name, version part B, scale, codes and object names are inserted without a null check.
		// String.replace throws NullPointerException on a null replacement.
		cdata = cdata.replace("${name}", temporaryDocumentVersion.getName());
		cdata = cdata.replace("${alt_name}", temporaryDocumentVersion.getAlternativeName() != null ? temporaryDocumentVersion.getAlternativeName() : "");
		cdata = cdata.replace("${comment}", temporaryDocumentVersion.getComment() != null ? temporaryDocumentVersion.getComment() : "");
		// The upload time uses the pattern above, including the time zone offset.
		cdata = cdata.replace("${uploaded}", df.format(temporaryDocumentVersion.getUploaded()));
		cdata = cdata.replace("${version_parta}", temporaryDocumentVersion.getVersionPartA() != null ? temporaryDocumentVersion.getVersionPartA() : "");
		cdata = cdata.replace("${version_partb}", temporaryDocumentVersion.getVersionPartB());

		// The object is only looked up when one of its two placeholders occurs.
		if(cdata.contains("${object_code}") || cdata.contains("${object_name}")) {
			CDESObject obj = document.getObjectPlanner().getObject();
			cdata = cdata.replace("${object_code}", obj.getCode());
			cdata = cdata.replace("${object_name}", obj.getName());
		}
		
		if(cdata.contains("${as_built_name}")) {
			DocumentImpl asBuiltDoc = document.getAsBuiltReference();
			// A missing as-built reference, or one without a last version, yields an empty name.
			DocumentVersion lastVersion = asBuiltDoc != null ? asBuiltDoc.getLastDocumentVersion() : null;
			cdata = cdata.replace("${as_built_name}", lastVersion != null ? lastVersion.getName() : "");
		}

		// This test matches any text containing lower-case "project", such as "${project_code}";
		// the second test covers templates that use only "${subProject_...}" placeholders, which
		// contain a capital "Project".
		if(cdata.contains("project") || cdata.contains("subProject")) {
			SubProject subProject = document.getDocumentList().getSubProject();
			Project project = document.getDocumentList().getSubProject().getProject();
			cdata = cdata.replace("${project_code}", project.getCode());
			cdata = cdata.replace("${project_name}", project.getName());
			cdata = cdata.replace("${principal_project}", project.getPrincipalProject() != null ? project.getPrincipalProject() : "");
			cdata = cdata.replace("${project_stretch}", project.getStretchName() != null ? project.getStretchName() : "");
			cdata = cdata.replace("${project_route}", project.getRouteName() != null ? project.getRouteName() : "");
			cdata = cdata.replace("${project_kms}", project.getKms() != null ? project.getKms() : "");
			cdata = cdata.replace("${subProject_code}", subProject.getCode());
			cdata = cdata.replace("${subProject_name}", subProject.getName());
		}

		// The object type and object kms placeholders are filled unconditionally, so the object is
		// fetched and cast to CDESObjectImpl for every document version field.
		CDESObjectImpl object = (CDESObjectImpl) document.getObjectPlanner().getObject();
		// The type appears as its code and name separated by a space, or as empty text when the
		// object has no type.
		cdata = cdata.replace("${object_type}", object.getObjectType() != null ? object.getObjectType().getCode() + ' ' + object.getObjectType().getName() : "");
		cdata = cdata.replace("${object_kms}", object.getKms() != null ? object.getKms() : "");
		
		cdata = cdata.replace("${document_title}", TapestryI18nHelper.getLocalizedString(document.getContent()));
		cdata = cdata.replace("${scale}", document.getScale());
		
		// A template that ends up as empty text renders nothing.
		if (cdata.length() <= 0) {
			return;
		}

		CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
		super.renderFDFObject(field, 
				temporaryDocumentVersion.getName(), 
				"c.des", 
				temporaryDocumentVersion.getUploaded(), 
				new ParagraphRichTextItem(name_item),  
				0, 
				1);
	}

	@Override
	public void visit(FreeTextLabelTextField textField) throws IOException {
		String cdata = textField.getContent();

		// Free text is drawn as it is, with no placeholder substitution, followed by a carriage
		// return like the other fields.
		CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
		super.renderFDFObject(textField, 
				temporaryDocumentVersion.getName(), 
				"c.des", 
				temporaryDocumentVersion.getUploaded(), 
				new ParagraphRichTextItem(name_item),  
				0, 
				1);
	}
}
