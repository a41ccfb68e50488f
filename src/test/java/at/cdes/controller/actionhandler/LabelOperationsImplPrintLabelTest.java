/*
 * Builds a review world, a label on its review cycle with one PDF stamp content, and text fields
 * holding placeholders. It then creates a document version from an upload that points at that
 * content. formatFDF on the reloaded version gives the filled label, and the tests search its rich
 * text, where each field's text ends in "&#13;<".
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TextField;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The label of an uploaded plan filled with the version's data and its upload signature, through
 * the published labelOperations.
 */
public class LabelOperationsImplPrintLabelTest {

	/**
	 * Each field spans x 10 to 190 and is 20 high from lly. The same instance is returned with its
	 * own type, so callers can keep setting fields on it.
	 */
	private static <T extends TextField> T place(T field, double lly) {
		field.setLlx(10);
		field.setLly(lly);
		field.setUrx(190);
		field.setUry(lly + 20);
		field.setFont("Helvetica");
		field.setFontPtSize(8);
		return field;
	}

	@Test
	public void fillsTheLabelWithTheVersionsNameProjectAndUploadSignature() throws Exception {
		LabelOperations ops = Fixtures.service("labelOperations");
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		Label label = new Label();
		label.setName(Fixtures.unique("Stempel"));
		label.setOrganisation(w.organisation);
		// The label and its content are both bound to the world's review cycle.
		label.setReviewCycle(w.reviewCycle);
		label = ops.insertLabel(label);
		LabelContent content = new LabelContent();
		content.setName("Planstempel");
		content.setLabel(label);
		content = ops.insertLabelContent(content, w.organisation.getId(), w.reviewCycle.getId(), null,
				new ByteArrayMimeInputStream(Fixtures.pdf(), "stempel.pdf", "application/pdf"));
		// Fields are placed at y 10, 50 and 80, each 20 high, so none of them overlap.
		DocumentVersionTextField versionField = place(new DocumentVersionTextField(), 50);
		versionField.setContent("${name} ${project_code}");
		DocumentVersionTextField signatureField = place(new DocumentVersionTextField(), 80);
		signatureField.setContent("${upload_sig}");
		FreeTextLabelTextField freeText = place(new FreeTextLabelTextField(), 10);
		freeText.setContent("Zur Ausführung");
		content = ops.updateLabelContent2(content, new ArrayList(), Arrays.asList(versionField, signatureField), Collections.singletonList(freeText),
				new ArrayList(), new ArrayList(), new ArrayList(), null, null, false, null);
		TemporaryDocumentVersion upload = Fixtures.temporaryVersion(w, Fixtures.pdf());
		// Points the upload at this label content so that the version created from it uses the
		// content.
		upload.setLabelIgnored(false);
		upload.setLabelContentId(content.getId());

		DocumentVersion version = Fixtures.documentVersion(w, upload);

		// The version is reloaded and formatted in one session. The FDF is decoded as ISO-8859-1
		// so that each byte stays one char.
		String fdf = Fixtures.inSession(() -> new String(
				ops.formatFDF(((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersion(version.getId()), false),
				StandardCharsets.ISO_8859_1));
		// The rich text (RC) of each annotation holds the filled text.
		assertTrue(fdf, fdf.contains(">" + version.getName() + " " + w.project.getCode() + "&#13;<"));
		// The upload signature expands to the uploader's surname and organisation name, plus a
		// "sigId: " entry.
		assertTrue(fdf, fdf.contains(w.person.getSurName() + ", " + w.organisation.getName()));
		assertTrue(fdf, fdf.contains("sigId: "));
		// Only the ASCII prefix is checked, so the test does not depend on how "ü" is encoded in
		// the FDF.
		assertTrue(fdf, fdf.contains(">Zur Ausf"));
	}

	@Test
	public void theTextBeforeTheUploadSignatureHeadsIt() throws Exception {
		LabelOperations ops = Fixtures.service("labelOperations");
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		Label label = new Label();
		label.setName(Fixtures.unique("Stempel"));
		label.setOrganisation(w.organisation);
		label.setReviewCycle(w.reviewCycle);
		label = ops.insertLabel(label);
		LabelContent content = new LabelContent();
		content.setName("Planstempel");
		content.setLabel(label);
		content = ops.insertLabelContent(content, w.organisation.getId(), w.reviewCycle.getId(), null,
				new ByteArrayMimeInputStream(Fixtures.pdf(), "stempel.pdf", "application/pdf"));
		DocumentVersionTextField signatureField = place(new DocumentVersionTextField(), 80);
		// The heading text runs straight into the placeholder, with no separator.
		signatureField.setContent("Freigabe Planer${upload_sig}");
		content = ops.updateLabelContent2(content, new ArrayList(), Collections.singletonList(signatureField), new ArrayList(),
				new ArrayList(), new ArrayList(), new ArrayList(), null, null, false, null);
		TemporaryDocumentVersion upload = Fixtures.temporaryVersion(w, Fixtures.pdf());
		upload.setLabelIgnored(false);
		upload.setLabelContentId(content.getId());

		DocumentVersion version = Fixtures.documentVersion(w, upload);

		String fdf = Fixtures.inSession(() -> new String(
				ops.formatFDF(((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersion(version.getId()), false),
				StandardCharsets.ISO_8859_1));
		// The heading ends its own line, closed by "&#13;", ahead of the signature text.
		assertTrue(fdf, fdf.contains(">Freigabe Planer&#13;<"));
		assertTrue(fdf, fdf.contains("sigId: "));
	}
}
