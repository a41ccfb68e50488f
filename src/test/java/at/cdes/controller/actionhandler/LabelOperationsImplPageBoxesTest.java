/*
 * Builds a LabelOperationsImpl directly, with a plain FileFinder and a PdfboxRenderer set as its
 * HPGL renderer, and reads the page boxes of a temporary version whose file name is an absolute
 * path. A PDF gives one box per page with its rotation. An HPGL plot gives a single page sized to
 * its pen extent.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.renderer.PdfboxRenderer;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Page boxes of an uploaded plan, read through LabelOperationsImpl and the renderer.
 */
public class LabelOperationsImplPageBoxesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The fileType string, "pdf" or "plt", decides how the file is read. The name only needs to be
	 * set.
	 */
	private List<BoundingBoxWithAngle> pageBoxes(File file, String fileType) {
		LabelOperationsImpl ops = new LabelOperationsImpl();
		ops.setFileFinder(new FileFinder());
		ops.setHpglRenderer(new PdfboxRenderer());
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setFileName(file.getAbsolutePath());
		tdv.setName("Plan");
		tdv.setFileType(fileType);
		return ops.getPageBBoxes(tdv, true);
	}

	/**
	 * Coordinates are compared within 0.01 pt, and the angle is compared exactly.
	 */
	private static void assertBox(BoundingBoxWithAngle box, double llx, double lly, double urx, double ury, int angle) {
		assertEquals(llx, box.getLlx(), 0.01);
		assertEquals(lly, box.getLly(), 0.01);
		assertEquals(urx, box.getUrx(), 0.01);
		assertEquals(ury, box.getUry(), 0.01);
		assertEquals(angle, box.getAngle());
	}

	@Test
	public void readsEveryPageOfAPdfWithItsRotation() throws Exception {
		File file = folder.newFile("plan.pdf");
		PDDocument doc = new PDDocument();
		// A 1190 x 842 page rotated by 90 is reported with its unrotated size and angle 90.
		PDPage a3 = new PDPage(new PDRectangle(1190, 842));
		a3.setRotation(90);
		doc.addPage(a3);
		// A media box that does not start at the origin, here (10,20) to (605,862), is reported as
		// it stands, not shifted to zero.
		PDRectangle a4 = new PDRectangle();
		a4.setLowerLeftX(10);
		a4.setLowerLeftY(20);
		a4.setUpperRightX(605);
		a4.setUpperRightY(862);
		doc.addPage(new PDPage(a4));
		doc.save(file);
		doc.close();

		List<BoundingBoxWithAngle> boxes = pageBoxes(file, "pdf");

		assertEquals(2, boxes.size());
		assertBox(boxes.get(0), 0, 0, 1190, 842, 90);
		assertBox(boxes.get(1), 10, 20, 605, 862, 0);
	}

	@Test
	public void givesAnHpglPlotOnePageOfItsPenExtent() throws Exception {
		File file = folder.newFile("plan.plt");
		try (Writer w = new FileWriter(file)) {
			// 1016 plotter units are one inch (72 pt); the relative move ends at 4064,1524.
			w.write("IN;SP1;PU1016,508;PD3048,508;PR1016,1016;PA2032,1016;PU;");
		}

		List<BoundingBoxWithAngle> boxes = pageBoxes(file, "plt");

		assertEquals(1, boxes.size());
		// The pen runs over x 1016 to 4064 and y 508 to 1524. That is 3048 by 1016 units, or 3 by
		// 1 inch, which gives 216 by 72 pt with the box moved to the origin.
		assertBox(boxes.get(0), 0, 0, 216, 72, 0);
	}
}
