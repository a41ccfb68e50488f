/*
 * Builds a review world with one document version, asks the archive service implementation for zip
 * files and reads every entry back into memory to check names and contents. Three downloads are
 * covered: the plain bulk download, the archive download with its size estimate and job status,
 * and a download with custom labels under a given file name. The two static helpers are also used
 * by the archive project tests.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.file.FileFinder;
import at.cdes.controller.apiHelper.ArchiveHelper;
import at.cdes.test.Fixtures;
import at.cdes.util.ArchiveEstimation;
import at.cdes.util.ArchiveJobStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * Bulk download of a project's documents as a zip with a table of contents.
 */
public class ArchiveServiceImplBulkDownloadTest {

	/**
	 * The implementation as the program wires it; the tests call it inside a session.
	 */
	static ArchiveServiceImpl archiveService() throws Exception {
		// Fetches the implementation bean so tests can call its methods directly; callers wrap
		// those calls in Fixtures.inSession.
		return Fixtures.service("archiveServiceImpl");
	}

	/**
	 * Copies the stream into a byte array in chunks of 4096 bytes until read returns no more
	 * bytes, then closes it; the zip loops call it once per entry.
	 */
	static byte[] read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0)
			out.write(buffer, 0, n);
		is.close();
		return out.toByteArray();
	}

	@Test
	public void zipHoldsTheIndexAndThePlan() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		byte[] pdf = Fixtures.pdf();
		// The version is made from the PDF bytes given here, so its zip entry can be compared with
		// them byte by byte.
		DocumentVersion dv = Fixtures.documentVersion(w, Fixtures.temporaryVersion(w, pdf));
		ArchiveServiceImpl service = archiveService();
		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(w.project.getId());

		// The download made with "original" and true is stored in the temporary repository, as
		// asserted next.
		CDESDataFile df = Fixtures.inSession(() -> service.getBulkDownload(w.network.getId(), w.person.getId(), w.project.getId(), search,
				"original", true));

		assertEquals(CDESFileRepository.TEMPREPOSITORY, df.getRepository());
		FileFinder fileFinder = Fixtures.service("fileFinder");
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipFile zip = new ZipFile(fileFinder.findFile(df))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), read(zip.getInputStream(entry)));
			}
		}
		// Exactly two entries are expected, the table of contents and one plan; the key set is the
		// failure message, so an extra entry shows by name.
		assertEquals(entries.keySet().toString(), 2, entries.size());
		String index = new String(entries.remove("index.html"), "UTF-8");
		// Once index.html is removed, the only key left is the plan's path inside the zip.
		String plan = entries.keySet().iterator().next();
		assertTrue(plan, plan.endsWith("/" + dv.getName() + ".pdf"));
		assertArrayEquals(pdf, entries.get(plan));
		// the table of contents lists the version and links its file
		assertTrue(index, index.contains(dv.getName()));
		// The index links the plan with the same path the zip uses for it.
		assertTrue(index, index.contains("href=\"" + plan + "\""));
	}

	@Test
	public void archiveDownloadPacksOriginalPdfAndReviewProtocolAsEstimated() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion dv = Fixtures.documentVersion(w);
		ArchiveServiceImpl service = archiveService();
		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(w.project.getId());
		ArchiveJobStatus status = new ArchiveJobStatus();

		// The estimate is made before the download, with the same project, search and archive
		// type; its file count must match the job status after packing.
		ArchiveEstimation estimate = Fixtures.inSession(() -> service.getArchiveSizeEstimate(w.project.getId(), search,
				ArchiveHelper.ARCHIVE_TYPE_BOTH, true, false));
		CDESDataFile df = Fixtures.inSession(() -> service.getArchiveBulkDownload(w.network.getId(), w.person.getId(), w.project.getId(),
				search, ArchiveHelper.ARCHIVE_TYPE_BOTH, true, true, status, null));

		FileFinder fileFinder = Fixtures.service("fileFinder");
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipFile zip = new ZipFile(fileFinder.findFile(df))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), read(zip.getInputStream(entry)));
			}
		}
		// The job status collects error messages while packing; the list must be empty, and
		// otherwise it becomes the failure text.
		assertTrue(status.getErrorMessages().toString(), status.getErrorMessages().isEmpty());
		// index, the PDF original (its own rendering, packed once) and the review protocol
		assertEquals(entries.keySet().toString(), 3, entries.size());
		assertTrue(entries.containsKey("index.html"));
		assertEquals(1, estimate.getFilesCount());
		assertEquals(1, status.getTotalFiles());
		assertEquals(1, status.getPackedFiles());
		// The size stored in the job status equals the length of the finished zip file.
		assertEquals(fileFinder.findFile(df).length(), status.getArchiveFileSize());
		// Every entry other than the index must be a PDF.
		for (String name : entries.keySet())
			assertTrue(name, name.equals("index.html") || name.endsWith(".pdf"));
	}

	@Test
	public void customLabelDownloadPacksEachListedVersionUnderTheRequestedName() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion dv = Fixtures.documentVersion(w);
		ArchiveServiceImpl service = archiveService();
		String name = Fixtures.unique("labels") + ".zip";

		// One label column named Verwendung and one row giving the version id as a string with its
		// label Ausfuehrung, packed under the requested zip name.
		CDESDataFile df = Fixtures.inSession(() -> service.getCustomLabelBulkDownload(w.network.getId(),
				Collections.singletonList(new String[] { "Verwendung" }),
				Collections.singletonList(new String[] { String.valueOf(dv.getId()), "Ausfuehrung" }), name));

		// The data file's path is exactly the requested name.
		assertEquals(name, df.getPath());
		FileFinder fileFinder = Fixtures.service("fileFinder");
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(fileFinder.findFile(df))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
				entries.add(e.nextElement().getName());
		}
		assertEquals(entries.toString(), 2, entries.size());
		assertTrue(entries.contains("index.html"));
		// The entries keep the zip's own order, so the plan must come first, before index.html.
		assertTrue(entries.toString(), entries.get(0).endsWith("/" + dv.getName() + ".pdf"));
	}
}
