/*
 * Integration tests of planning notifications through the reviewOperations service, using one
 * network, one planning-notification project and one single-tag template that setUp builds once
 * for the whole class. Each test writes a one-page PDF with pdf(), and saves a notification either
 * with that file as an upload or with a file: URI as a reference. It then checks the page boxes,
 * the text inside HEADLINE, the stored file and that deletion removes both the file and the list
 * entry. Other tests check that saving is refused without a network or project, that a template
 * keeps only the tags of its last save, and that an upload fails when its target folder is
 * blocked.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.oldGwtDto.BBoxWithPage;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.PlanningNotificationTextMetaInformationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.test.Fixtures;
import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Planning notifications of a network: an uploaded file or one referenced on SharePoint (served by
 * the folder stand-in of the Copy web service), its page boxes and the text inside a box, and
 * deletion, through the published reviewOperations.
 */
public class ReviewOperationsImplPlanningNotificationTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards, so the generated PDFs and
	 * the site folder never outlive one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The static fields are filled once in setUp and shared by every test, so tests add
	 * notifications to the same network and project and check their own ids rather than totals.
	 */
	private static ReviewOperations ops;
	private static Network network;
	private static ProjectDTO pnProject;
	private static PlanningNotificationTemplateDTO template;

	/** The box around the line "Baubeginn 2027" on page 0. */
	private static final BBoxWithPage HEADLINE = box(90, 690, 300, 720);

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("reviewOperations");
		network = Fixtures.network();
		// The network gets a role through Fixtures before any project is inserted; the same
		// sequence is repeated for the extra network in aFileThatCannotBeSavedFailsTheUpload.
		Fixtures.role(network, 8);
		// A document-number part group with an empty part list is inserted for the network before
		// its planning-notification project is created.
		DocumentNumberPartGroup numbers = new DocumentNumberPartGroup();
		numbers.setName(Fixtures.unique("Numbers"));
		numbers.setNetwork(network);
		((NetworkOperations) Fixtures.service("networkOperations")).insertDocumentNumberParts(new ArrayList(), numbers);
		OrganisationPerson admin = Fixtures.organisationPerson(network.getMaintainer());
		// The project is inserted on behalf of the maintainer's organisation person; notifications
		// saved later with no projects are expected to end up linked to it.
		pnProject = ((ProjectOperations) Fixtures.service("projectOperations")).insertPlanningNotificationProject(
				new ProjectDTO(null, Fixtures.unique("PN"), "Meldungen", null, null, null, 0, 0, 0, networkDTO()), admin.getId());
		// The template's single saved tag is read back in the upload test to attach a text meta
		// information to the notification.
		template = ops.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap<Integer, MetaTagDTO>(), null, false),
				Collections.singletonList(new MetaTagDTO(null, Fixtures.unique("Bauherr"), 0, null, false, 1, 0)));
	}

	private static NetworkDTO networkDTO() {
		return new NetworkDTO(network.getId(), null, network.getName());
	}

	/**
	 * Every box built here lies on page 0, with lower-left and upper-right corners in PDF points.
	 * For HEADLINE, x runs 90 to 300 and y runs 690 to 720. That encloses the headline drawn at
	 * 100/700 and leaves out the footer at 100/100.
	 */
	private static BBoxWithPage box(double llx, double lly, double urx, double ury) {
		BBoxWithPage box = new BBoxWithPage();
		box.setIpage(0);
		box.setLlx(llx);
		box.setLly(lly);
		box.setUrx(urx);
		box.setUry(ury);
		return box;
	}

	/** An A4 page with a headline at 100/700 and a footer at 100/100. */
	private File pdf(File file) throws Exception {
		PDDocument doc = new PDDocument();
		// An A4 page measures 595 by 842 points, which is what assertOneA4PageWithTheHeadline
		// expects to within one point.
		PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		// The first move is taken from the start of the text object, so the headline starts at
		// 100/700.
		cs.moveTextPositionByAmount(100, 700);
		cs.drawString("Baubeginn 2027");
		// Moves are relative to the previous line start, so 700 - 600 puts the footer at 100/100,
		// outside HEADLINE.
		cs.moveTextPositionByAmount(0, -600);
		cs.drawString("Fusszeile");
		cs.endText();
		cs.close();
		// The document is saved before it is closed, because a closed PDDocument can no longer be
		// written.
		doc.save(file);
		doc.close();
		return file;
	}

	private static PlanningNotificationDTO notification(int type, String path, String filename) {
		PlanningNotificationDTO dto = new PlanningNotificationDTO();
		dto.setTitle(Fixtures.unique("Meldung"));
		dto.setType(type);
		dto.setPath(path);
		dto.setFilename(filename);
		dto.setNetwork(networkDTO());
		dto.setPlanningNotificationTemplate(template);
		// The projects are left null so that the service itself has to link the notification to a
		// planning-notification project of its network.
		dto.setProjects(null);
		return dto;
	}

	private static void assertOneA4PageWithTheHeadline(Integer id, String domain) throws Exception {
		// The domain is null for an uploaded file and "DOMAIN" for a referenced one; the user name
		// and password are fixed and are passed with both.
		List<BBoxWithPage> boxes = ops.getPlanningNotificationPageBBoxes(id, domain, "user", "secret");
		assertEquals(1, boxes.size());
		assertEquals(595, boxes.get(0).getUrx(), 1);
		assertEquals(842, boxes.get(0).getUry(), 1);
		// trim() drops whitespace around the extracted text so that only the words inside HEADLINE
		// are compared.
		assertEquals("Baubeginn 2027", ops.extractPlanningNotificationText(id, HEADLINE).trim());
	}

	@Test
	public void uploadsANotificationWithMetaInformationReadsItsTextAndDeletesItsFile() throws Exception {
		File upload = pdf(folder.newFile("meldung.pdf"));
		MetaTagDTO tag = template.getMetaTags().values().iterator().next();
		List<PlanningNotificationMetaInformationDTO> metas = new ArrayList<PlanningNotificationMetaInformationDTO>();
		metas.add(new PlanningNotificationTextMetaInformationDTO(null, null, tag, "Land Tirol"));

		// The stream gets an id made unique with System.nanoTime(), and the same file name is
		// passed both separately and inside the stream.
		PlanningNotificationDTO saved = ops.saveOrUpdatePlanningNotification(notification(PlanningNotificationDTO.TYPE_UPLOADED, null, null),
				metas, "meldung.pdf", new FileMimeInputStream(upload, "u-" + System.nanoTime(), "meldung.pdf", "application/pdf"));

		assertEquals("meldung.pdf", saved.getFilename());
		assertNotNull(saved.getPath());
		// The notification was saved with null projects, yet it must now list the class's
		// planning-notification project.
		assertTrue(saved.getProjects().containsKey(pnProject.getId()));
		PlanningNotificationMetaInformationDTO meta = saved.getPlanningNotificationMetaInformations().values().iterator().next();
		assertEquals("Land Tirol", ((PlanningNotificationTextMetaInformationDTO) meta).getValue());
		// The stored copy is looked up by the saved path in the planning-notification repository,
		// so that its removal can be checked after the delete.
		File stored = ((FileFinder) Fixtures.service("fileFinder")).findFile(saved.getPath(), CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
		assertTrue(stored.isFile());
		assertOneA4PageWithTheHeadline(saved.getId(), null);

		ops.deletePlanningNotification(saved.getId());

		// Deleting the notification must remove its stored file as well as its entry in the
		// network and project list.
		assertFalse(stored.exists());
		assertTrue(ops.getPlanningNotificationsByNetworkAndProject(network.getId(), pnProject.getId()).stream()
				.noneMatch(pn -> pn.getId().equals(saved.getId())));
	}

	@Test
	public void fetchesAReferencedNotificationFromTheSharePointSite() throws Exception {
		File site = folder.newFolder("site");
		// The file name contains a space, so File.toURI() percent-encodes it in the reference
		// path.
		File item = pdf(new File(site, "meldung ref.pdf"));
		PlanningNotificationDTO saved = ops.saveOrUpdatePlanningNotification(
				notification(PlanningNotificationDTO.TYPE_REFERENCED, item.toURI().toString(), Fixtures.unique("ref") + ".pdf"), null, null, null);

		// The referenced file can only be fetched inside withSharePointSite, where the
		// configuration points sharepoint_url at the site folder.
		withSharePointSite(site, () -> assertOneA4PageWithTheHeadline(saved.getId(), "DOMAIN"));
	}

	@Test
	public void aNotificationNeedsANetworkAndAProject() throws Exception {
		PlanningNotificationDTO withoutNetwork = notification(PlanningNotificationDTO.TYPE_UPLOADED, null, null);
		withoutNetwork.setNetwork(null);
		try {
			// With no network the save must throw MissingPropertyException; an empty catch lets
			// the test continue.
			ops.saveOrUpdatePlanningNotification(withoutNetwork, null, null, null);
			fail("a notification without network must not be saved");
		} catch (MissingPropertyException expected) {
		}

		// A network without planning-notification projects offers none to associate.
		Network other = Fixtures.network();
		// The second network has no planning-notification project, so the service finds no project
		// to link and has to refuse this save too.
		PlanningNotificationDTO withoutProject = notification(PlanningNotificationDTO.TYPE_UPLOADED, null, null);
		withoutProject.setNetwork(new NetworkDTO(other.getId(), null, other.getName()));
		try {
			ops.saveOrUpdatePlanningNotification(withoutProject, null, null, null);
			fail("a notification without project must not be saved");
		} catch (MissingPropertyException expected) {
		}
	}

	@Test
	public void aSavedTemplateKeepsOnlyTheTagsOfItsLastSave() throws Exception {
		List<MetaTagDTO> tags = new ArrayList<MetaTagDTO>();
		tags.add(new MetaTagDTO(null, Fixtures.unique("Bauherr"), 0, null, false, 1, 0));
		tags.add(new MetaTagDTO(null, Fixtures.unique("Bezirk"), 0, null, false, 2, 0));
		// The third tag has an empty name, and the saved template keeps only two tags, so tags
		// with empty names are dropped.
		tags.add(new MetaTagDTO(null, "", 0, null, false, 3, 0));
		PlanningNotificationTemplateDTO saved = ops.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap<Integer, MetaTagDTO>(), null, false), tags);
		assertEquals(2, saved.getMetaTags().size());
		MetaTagDTO kept = saved.getMetaTags().values().stream().filter(t -> t.getName().startsWith("Bauherr")).findFirst().get();
		MetaTagDTO added = new MetaTagDTO(null, Fixtures.unique("Gemeinde"), 0, null, false, 3, 0);

		// The template is saved again with its saved id, holding the kept tag and a new one, so
		// the "Bezirk" tag has to disappear.
		PlanningNotificationTemplateDTO updated = ops.saveOrUpdatePlanningNotificationTemplate(saved, Arrays.asList(kept, added));

		assertEquals(saved.getId(), updated.getId());
		List<String> names = new ArrayList<String>();
		for (MetaTagDTO tag : ops.getPlanningNotificationTemplateDTO(saved.getId()).getMetaTags().values())
			names.add(tag.getName());
		// Sorting lines the names up with the expected list: names starting with "Bauherr" sort
		// before names starting with "Gemeinde", because B comes before G.
		Collections.sort(names);
		assertEquals(Arrays.asList(kept.getName(), added.getName()), names);
	}

	@Test
	public void aFileThatCannotBeSavedFailsTheUpload() throws Exception {
		// A new network with a planning-notification project, whose folder for notification files
		// is taken by a plain file.
		Network other = Fixtures.network();
		Fixtures.role(other, 8);
		DocumentNumberPartGroup numbers = new DocumentNumberPartGroup();
		numbers.setName(Fixtures.unique("Numbers"));
		numbers.setNetwork(other);
		((NetworkOperations) Fixtures.service("networkOperations")).insertDocumentNumberParts(new ArrayList(), numbers);
		NetworkDTO otherDTO = new NetworkDTO(other.getId(), null, other.getName());
		((ProjectOperations) Fixtures.service("projectOperations")).insertPlanningNotificationProject(
				new ProjectDTO(null, Fixtures.unique("PN"), "Meldungen", null, null, null, 0, 0, 0, otherDTO),
				Fixtures.organisationPerson(other.getMaintainer()).getId());
		// Notification files of a network go into a folder named by the network id under the
		// planning-notification path.
		File networkFolder = new File(((UploadFileHandler) Fixtures.service("uploadFileHandler")).getPlanningNotificationPath(),
				other.getId().toString());
		// Any directory left at that path is emptied and removed, so that a plain file can take
		// its place.
		if (networkFolder.isDirectory())
			for (File left : networkFolder.listFiles())
				left.delete();
		networkFolder.delete();
		networkFolder.getParentFile().mkdirs();
		// The plain file stands where the service expects a directory, so storing the upload has
		// to fail.
		assertTrue(networkFolder.createNewFile());
		PlanningNotificationDTO dto = notification(PlanningNotificationDTO.TYPE_UPLOADED, null, null);
		dto.setNetwork(otherDTO);
		File upload = pdf(folder.newFile("meldung.pdf"));
		try {
			// The expected ActionException shows that a failed write fails the whole save instead
			// of leaving a notification with no file.
			ops.saveOrUpdatePlanningNotification(dto, null, "meldung.pdf",
					new FileMimeInputStream(upload, "u-" + System.nanoTime(), "meldung.pdf", "application/pdf"));
			fail("an upload whose file was not saved must not succeed");
		} catch (ActionException expected) {
		} finally {
			// The blocking file is removed whether or not the save threw.
			networkFolder.delete();
		}
	}

	/**
	 * Unlike Runnable, Work may throw checked exceptions, so service calls and assertions can be
	 * passed in as lambdas.
	 */
	private interface Work {
		void run() throws Exception;
	}

	/**
	 * Runs the work with the setting sharepoint_url naming the folder, read by the SharePoint client
	 * from the configuration of the instance: the test instance, from a configuration resource that
	 * adds the setting to the test instance's own.
	 */
	private static void withSharePointSite(File site, Work work) throws Exception {
		String resource = "at/cdes/test/junit/cdes.conf";
		// The copy is written into the directory of the base resource, so it can be loaded as a
		// classpath resource by name. The nanoTime suffix keeps copies from different runs apart.
		File conf = new File(new File(ClassLoader.getSystemResource(resource).toURI()).getParentFile(), "sharepoint-" + System.nanoTime() + ".conf");
		try (InputStream in = ClassLoader.getSystemResourceAsStream(resource); OutputStream out = Files.newOutputStream(conf.toPath())) {
			in.transferTo(out);
			// The leading newline keeps the added setting on a line of its own even if the base
			// file does not end with one.
			out.write(("\nsharepoint_url=file:" + site.getAbsolutePath() + "\n").getBytes("UTF-8"));
		}
		// The current values are saved before being overwritten, so that the finally block can put
		// them back.
		String instance = System.getProperty(ConfigurationHelper.INSTANCE_PROPERTY_NAME);
		String confResource = System.getProperty(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME);
		System.setProperty(ConfigurationHelper.INSTANCE_PROPERTY_NAME, Configuration.JUNIT_INSTANCE_NAME);
		System.setProperty(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, "at/cdes/test/junit/" + conf.getName());
		try {
			// The restore and the deletion of the copy run in finally, so a failing assertion
			// inside the work cannot leave the configuration switched.
			work.run();
		} finally {
			restore(ConfigurationHelper.INSTANCE_PROPERTY_NAME, instance);
			restore(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, confResource);
			conf.delete();
		}
	}

	private static void restore(String name, String value) {
		// A property that was not set before is cleared instead of set, because System.setProperty
		// rejects a null value.
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}
}
