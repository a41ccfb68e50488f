package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.svg.SvgDataContainer;
import at.cdes.service.SvgOperations;
import at.cdes.test.Fixtures;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The review progress, the review protocol and the upload statistic of a
 * project with a version under review, drawn as SVG.
 */
public class SvgOperationsImplReviewGraphicsTest {

	private static void assertWellFormed(String svg) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newDocumentBuilder().parse(new InputSource(new StringReader("<svg xmlns=\"http://www.w3.org/2000/svg\" "
				+ "xmlns:xlink=\"http://www.w3.org/1999/xlink\">" + svg + "</svg>")));
	}

	private static void assertContains(String svg, String text) {
		assertTrue(text + " in " + svg, svg.contains(text));
	}

	@Test
	public void drawsTheUploadedVersion() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		SvgOperations so = Fixtures.service("svgOperations");
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yy");

		String protocol = so.renderReviewProtocoll(250, 1050, version.getId()).getSvgData();
		assertWellFormed(protocol);
		// the node with its durations, the version's parts, the uploader with the day, the first upload
		assertContains(protocol, ">" + w.node.getName() + " (0/0 WT)<");
		assertContains(protocol, ">A-0<");
		assertContains(protocol, ">" + w.person.getLogin() + " (" + day.format(new Date()) + ")<");
		assertContains(protocol, "#firstUploadBox");

		SvgDataContainer summary = so.renderSmallReviewSummary(60, 400, w.document.getId(), true, true, true, false, null, false,
				w.person.getId());
		assertWellFormed(summary.getSvgData());
		// the planned dates of the plan delivery catalogue
		assertContains(summary.getPopupData(), day.format(w.document.getStartDate()) + " bis " + day.format(w.document.getEndDate()));

		String statistic = so.renderUploadStatistic(200, 400, w.project.getId(), w.person.getId(), true).getSvgData();
		assertWellFormed(statistic);
		// one upload in this month
		assertContains(statistic, ">1</text><line");
		assertContains(statistic, ">" + new SimpleDateFormat("MM.yy").format(new Date()) + "<");
	}

	/** The drawings of a version that has passed its finished node read the node's released object list. */
	@Test
	public void drawsTheApprovedVersion() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		Fixtures.approve(w, Fixtures.documentVersion(w));
		SvgOperations so = Fixtures.service("svgOperations");

		assertWellFormed(so.renderSmallReviewSummary(60, 400, w.document.getId(), true, true, true, false, null, false, w.person.getId())
				.getSvgData());
		String protocol = so.renderReviewProtocollGWT(w.document.getId()).getSvgData();
		assertWellFormed(protocol);
		// the finished node with its approval, then the end node
		assertContains(protocol, ">" + w.node.getName() + " (0/0 WT)<");
		assertContains(protocol, "#okBox\" transform");
		assertContains(protocol, ">Ende (0/0 WT)<");
	}
}
