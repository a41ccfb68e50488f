/*
 * Tests the label service taken from the test fixtures on the maintainer organisation of a fixture
 * network: labels, their contents with an uploaded one-page PDF stamp, their text fields, the FDF
 * sample, moving fields, copying and deleting. setUp looks up the services, the organisation and a
 * review cycle once for every test. The helpers are called in a fixed order: label, then content,
 * then withFields. Each test builds its own label under a unique name, so tests sharing the store
 * don't see each other's data. Stamp PDFs are written to a per-test temporary folder before they
 * are uploaded, and the stored copy is then looked up in the label repository.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TextField;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.LabelOperations;
import at.cdes.test.Fixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Labels of an organisation with their contents (uploaded stamp files) and text fields, the sample
 * FDF of a content, copying and deleting, through the published labelOperations.
 */
public class LabelOperationsImplLabelTest {

	/**
	 * JUnit gives each test a fresh directory for the stamp PDFs and removes it after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set once by setUp and shared by all tests, so no test may replace them.
	 */
	private static LabelOperations ops;
	private static FileFinder files;
	private static Organisation organisation;
	private static ReviewCycle reviewCycle;

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("labelOperations");
		files = Fixtures.service("fileFinder");
		Network network = Fixtures.network();
		organisation = network.getMaintainer();
		reviewCycle = Fixtures.reviewCycle(network);
	}

	/**
	 * Writes a one-page 200 x 100 pt PDF with PDFBox and closes the document once it is saved, so
	 * the file is complete before it is uploaded.
	 */
	private File stamp(String name) throws Exception {
		File file = folder.newFile(name);
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(new PDRectangle(200, 100)));
		doc.save(file);
		doc.close();
		return file;
	}

	/**
	 * The name comes from Fixtures.unique, so repeated runs and other tests never clash on label
	 * names. The label returned by insertLabel is the one that carries its id.
	 */
	private Label label() throws Exception {
		Label label = new Label();
		label.setName(Fixtures.unique("Stempel"));
		label.setOrganisation(organisation);
		return ops.insertLabel(label);
	}

	private LabelContent content(Label label, String name) throws Exception {
		LabelContent content = new LabelContent();
		content.setName(name);
		content.setLabel(label);
		File view = stamp(name + ".pdf");
		// The stream id is "u-" plus System.nanoTime(), so successive uploads in one run get
		// different ids. The nulls are passed as the tests pass them elsewhere.
		return ops.insertLabelContent(content, organisation.getId(), null, null,
				new FileMimeInputStream(view, "u-" + System.nanoTime(), view.getName(), "application/pdf"));
	}

	/**
	 * The box runs from (10,20) to (110,40), which makes it 100 wide and 20 high, in Helvetica at
	 * 8 pt.
	 */
	private static FreeTextLabelTextField freeText(String text) {
		FreeTextLabelTextField field = new FreeTextLabelTextField();
		field.setContent(text);
		field.setLlx(10);
		field.setLly(20);
		field.setUrx(110);
		field.setUry(40);
		field.setFont("Helvetica");
		field.setFontPtSize(8);
		return field;
	}

	/** Adds a free-text field without review cycle and a document-version field of the review cycle. */
	private LabelContent withFields(LabelContent content) throws Exception {
		// This field sits at y 50 to 70, above the free text, and is tied to the review cycle. The
		// sample test relies on that tie to pick the field out.
		DocumentVersionTextField versionField = new DocumentVersionTextField();
		versionField.setContent("Planinhalt");
		versionField.setReviewCycle(reviewCycle);
		versionField.setLlx(10);
		versionField.setLly(50);
		versionField.setUrx(110);
		versionField.setUry(70);
		versionField.setFont("Helvetica");
		versionField.setFontPtSize(8);
		// The version field goes in the third argument and the free text in the fourth. The other
		// lists are empty and the rest are null or false.
		return ops.updateLabelContent2(content, new ArrayList(), Collections.singletonList(versionField),
				Collections.singletonList(freeText("Bauherr Land")), new ArrayList(), new ArrayList(), new ArrayList(), null, null, false, null);
	}

	/**
	 * Loads the content inside a session and decodes the FDF bytes as ISO-8859-1, which maps each
	 * byte to exactly one char, so the contains checks work on the raw output.
	 */
	private static String sample(Integer contentId, Integer reviewCycleId) throws Exception {
		return Fixtures.inSession(() -> new String(ops.formatFDFSample(ops.getLabelContent(contentId), new Date(), reviewCycleId),
				StandardCharsets.ISO_8859_1));
	}

	@Test
	public void storesContentFilesWithDigestAndMakesTheFirstContentDefault() throws Exception {
		Label label = label();

		LabelContent first = content(label, "A");
		LabelContent second = content(label, "B");

		// The stored copy is found by the content's file name in the label repository, not by the
		// temporary file's path.
		File stored = files.findFile(first.getFileName(), CDESFileRepository.LABELREPOSITORY);
		assertTrue(stored.isFile());
		assertEquals("pdf", first.getFileType());
		assertNotNull(first.getFileDigest());
		// Only the first content of a label becomes the default. The second keeps false.
		assertTrue(first.isDefaultLabelContent());
		assertFalse(second.isDefaultLabelContent());
		assertNotEquals(first.getFileName(), second.getFileName());
	}

	@Test
	public void theSampleShowsTheFieldsOfTheChosenReviewCycleAndMovedFieldsKeepTheirSize() throws Exception {
		LabelContent content = withFields(content(label(), "A"));

		// With no review cycle id, only the field without a cycle shows up. With the cycle's id,
		// only the cycle's version field shows up.
		String withoutCycle = sample(content.getId(), null);
		assertTrue(withoutCycle.contains("Bauherr Land"));
		assertFalse(withoutCycle.contains("Planinhalt"));
		String ofCycle = sample(content.getId(), reviewCycle.getId());
		assertTrue(ofCycle.contains("Planinhalt"));
		assertFalse(ofCycle.contains("Bauherr Land"));

		// Shifts every field by dx 5 and dy -10. For example llx 10 becomes 15 and urx 110 becomes
		// 115. lly goes from 20 to 10 for the free text and from 50 to 40 for the version field,
		// so widths and heights stay the same.
		ops.moveAllTextFields(content.getId(), 5, -10);

		// The text fields are read inside a session, as every other read of stored entities in
		// these tests is.
		Fixtures.inSession(() -> {
			for (Object o : ops.getLabelContent(content.getId()).getTextFields().values()) {
				TextField field = (TextField) o;
				assertEquals(15, field.getLlx(), 0);
				assertEquals(115, field.getUrx(), 0);
				assertEquals(field instanceof FreeTextLabelTextField ? 10 : 40, field.getLly(), 0);
			}
			return null;
		});
	}

	@Test
	public void copiesALabelWithItsFilesAndFieldsUnderTheNextFreeName() throws Exception {
		Label label = label();
		LabelContent original = withFields(content(label, "A"));

		// Copying twice gives "~0" and then "~1", because each copy takes the next free suffix of
		// the original name.
		Label copy = ops.copyLabel(label.getId());
		Label second = ops.copyLabel(label.getId());

		assertEquals(label.getName() + "~0", copy.getName());
		assertEquals(label.getName() + "~1", second.getName());
		Fixtures.inSession(() -> {
			List<LabelContent> contents = new ArrayList<LabelContent>(ops.getLabel(copy.getId()).getLabelContents().values());
			assertEquals(1, contents.size());
			LabelContent copied = contents.get(0);
			// The copy gets its own file name but the same bytes and digest, and it keeps both
			// text fields.
			assertNotEquals(original.getFileName(), copied.getFileName());
			assertArrayEquals(Files.readAllBytes(files.findFile(original.getFileName(), CDESFileRepository.LABELREPOSITORY).toPath()),
					Files.readAllBytes(files.findFile(copied.getFileName(), CDESFileRepository.LABELREPOSITORY).toPath()));
			assertEquals(original.getFileDigest(), copied.getFileDigest());
			assertEquals(2, copied.getTextFields().size());
			return null;
		});
	}

	@Test
	public void deletingALabelRemovesItsContentsAndFiles() throws Exception {
		Label label = label();
		LabelContent content = content(label, "A");
		File stored = files.findFile(content.getFileName(), CDESFileRepository.LABELREPOSITORY);

		// Deleting the label also removes its stored stamp file. After that, getLabel in a new
		// session returns null.
		ops.delete(label.getId());

		assertFalse(stored.exists());
		assertNull(Fixtures.inSession(() -> ops.getLabel(label.getId())));
	}
}
