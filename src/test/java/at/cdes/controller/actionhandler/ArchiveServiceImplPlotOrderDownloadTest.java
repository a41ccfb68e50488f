/*
 * Builds a reviewed document version, a plotter participation in a second organisation of the same
 * network, and a saved plot order template with one item, then generates a manual plot order
 * inside a session from entities loaded there. The archive service then builds the delivery note
 * download for that order with the output type "pdf". The test unpacks the resulting file through
 * the file finder. It checks that the job status recorded no error, that the file path starts with
 * "delivery_" plus the job number, and that the zip holds exactly index.html and one single-page
 * PDF named after the version and linked from the index.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.file.FileFinder;
import at.cdes.service.CertificateOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;
import at.cdes.util.ArchiveJobStatus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

/**
 * Delivery note download: the plans of a plot order as PDF renderings in a zip with a
 * table of contents.
 */
public class ArchiveServiceImplPlotOrderDownloadTest {

	@Test
	public void deliveryNoteZipHoldsThePdfRenderingsOfTheOrderedPlans() throws Exception {
		// The review world supplies the network, project, roles, participant and certificate;
		// reviewable and documentVersion add the plan that is then ordered.
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		// The plotter is a participation of a person from a new organisation in the same network;
		// only its id goes into the template, and it is loaded again for the order.
		OrganisationPerson plotterPerson = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		ProjectParticipation plotter = Fixtures.participation(w.project, w.projectAdminRole, plotterPerson, w.organisationPerson);
		OrderOperations ops = Fixtures.service("orderOperations");

		// The billing address is saved before the template, because the template refers to it only
		// by the id returned from saveOrUpdateOrderAddress.
		OrderAddress billing = new OrderAddress();
		billing.setOrganisationName("Rechnung");
		billing.setType(1);
		PlottProperties properties = new PlottProperties();
		properties.setCount(1);
		properties.setScale("1:100");
		// A single item template with a count of 1 and a scale of "1:100", so the order should
		// render one plan.
		PlottOrderItemTemplate itemTemplate = new PlottOrderItemTemplate();
		itemTemplate.setPlottProperties(properties);
		itemTemplate.setDeliveryAddressId(w.organisationPerson.getId());
		PlottOrderTemplate template = new PlottOrderTemplate();
		template.setProject(w.project);
		template.setName(Fixtures.unique("Plotvorlage"));
		template.setTemplateResolver("ManualPlotTemplate");
		template.setPlotterId(plotter.getId());
		template.setBillingAddressId(ops.saveOrUpdateOrderAddress(billing).getId());
		PlottOrderTemplate saved = ops.saveOrUpdateTemplate(template, Collections.singletonList(itemTemplate));
		// The saved template is loaded again inside a session so its item map can be read; the
		// items are copied into a list because generateManualPlottOrder takes a list, and each
		// loaded item gets its delivery address set again.
		PlottOrder order = Fixtures.inSession(() -> {
			PlottOrderTemplate loaded = ops.getTemplate(saved.getId());
			List<PlottOrderItemTemplate> items = new ArrayList<PlottOrderItemTemplate>(loaded.getOrderItems().values());
			for (PlottOrderItemTemplate item : items)
				item.setDeliveryAddressId(w.organisationPerson.getId());
			// Every entity handed to the order is fetched in this same session rather than reusing
			// the objects built outside it; the participant's certificate and Fixtures.PASSWORD
			// are passed with them.
			return ops.generateManualPlottOrder("bitte plotten",
					((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersion(version.getId()), loaded, items,
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipation(plotter.getId()),
					((ProjectOperations) Fixtures.service("projectOperations")).getProject(w.project.getId()),
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId()),
					((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()), Fixtures.PASSWORD);
		});
		// The archive service is built by the helper of the bulk download test, so both tests
		// share that setup.
		ArchiveServiceImpl service = ArchiveServiceImplBulkDownloadTest.archiveService();
		// The status collects error messages while the archive is built, and they are checked
		// after the zip has been read.
		ArchiveJobStatus status = new ArchiveJobStatus();

		// The order is passed both by its job number and by its id; "pdf" asks for renderings
		// instead of the stored files.
		CDESDataFile df = Fixtures.inSession(() -> service.getPlotOrderDeliveryNoteBulkDownload(w.network.getId(), w.project.getId(),
				order.getJobNumber(), status, order.getId(), "pdf"));

		FileFinder fileFinder = Fixtures.service("fileFinder");
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		// Each entry is read fully into the map while the zip is open, so the checks below work on
		// bytes after it has been closed.
		try (ZipFile zip = new ZipFile(fileFinder.findFile(df))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), ArchiveServiceImplBulkDownloadTest.read(zip.getInputStream(entry)));
			}
		}
		// The error messages double as the assertion text, so a failure shows what went wrong
		// during the build.
		assertTrue(status.getErrorMessages().toString(), status.getErrorMessages().isEmpty());
		assertTrue(df.getPath(), df.getPath().startsWith("delivery_" + order.getJobNumber()));
		// With one ordered version the map must hold two entries: the index and one plan.
		assertEquals(entries.keySet().toString(), 2, entries.size());
		// Removing the index leaves only the plan, so the next line's iterator finds exactly that
		// entry.
		String index = new String(entries.remove("index.html"), "UTF-8");
		String plan = entries.keySet().iterator().next();
		// The plan name ends with "/", the version name and ".pdf", so it lies inside a folder of
		// the zip.
		assertTrue(plan, plan.endsWith("/" + version.getName() + ".pdf"));
		// The index must link to the exact entry path, so a renamed entry breaks the table of
		// contents.
		assertTrue(index, index.contains("href=\"" + plan + "\""));
		// PDFBox parses the bytes, and the document is closed in finally even when the page count
		// assertion fails.
		PDDocument pdf = PDDocument.load(new ByteArrayInputStream(entries.get(plan)));
		try {
			assertEquals(1, pdf.getNumberOfPages());
		} finally {
			pdf.close();
		}
	}
}
