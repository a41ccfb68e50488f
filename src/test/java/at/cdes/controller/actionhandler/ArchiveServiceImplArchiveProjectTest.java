/*
 * Drives a project through the archive life cycle with the wired archive service: request,
 * archive, remove data files, request and run a restore, reactivate, checking the stored status
 * after each step. Every test first drops the temporary extract database so it runs as on a fresh
 * installation. Failing steps are checked too: a wrong password, removing files from an active
 * project and restoring from a changed archive each leave status and files as they were.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.service.ArchiveService;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;
import at.cdes.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

/**
 * Archive a project, remove its data files, restore them and reactivate the project.
 */
public class ArchiveServiceImplArchiveProjectTest {

	/**
	 * Reads the project through the DAO in a new session on each call, so the polling loop below
	 * can call it again and again.
	 */
	private static int status(Integer projectId) throws Exception {
		return Fixtures.inSession(() -> ((ProjectDAO) Fixtures.service("projectDAO")).get(projectId).getStatus());
	}

	/** A fresh installation, as the README sets it up, has no temporary extract database. */
	private static void freshInstallation() throws Exception {
		// Connects with the database URL, user and password from the JUnit configuration and drops
		// the temporary extract database named there, if it exists; the name goes into the
		// statement between backticks.
		Properties config = new Configuration(Configuration.JUNIT_INSTANCE_NAME).getConfig();
		try (Connection c = DriverManager.getConnection(config.getProperty("db_url"), config.getProperty("db_user"), config.getProperty("db_password"))) {
			c.createStatement().execute("DROP DATABASE IF EXISTS `" + config.getProperty("temporary_extract_db_name") + "`");
		}
	}

	@Test
	public void publishedServiceArchivesThroughTheQueueOnAFreshInstallation() throws Exception {
		freshInstallation();
		Fixtures.World w = Fixtures.world();
		ArchiveService archiveService = Fixtures.service("archiveService");
		Integer projectId = w.project.getId();

		// This test goes through the published archiveService instead of the implementation;
		// archiving may finish later, so the status is polled afterwards.
		archiveService.requestArchiveProject(projectId, w.organisationPerson.getId(), Fixtures.PASSWORD);
		archiveService.archiveProject(projectId, Fixtures.PASSWORD, w.organisationPerson.getId(), "test");
		// Polls every 100 ms at most 300 times, so the test waits up to about 30 seconds before
		// the final assertion reports the status it found.
		for (int i = 0; i < 300 && status(projectId) != Project.STATUS_ARCHIVED; i++)
			Thread.sleep(100);
		assertEquals(Project.STATUS_ARCHIVED, status(projectId));
	}

	@Test
	public void archiveRemoveRestoreActivate() throws Exception {
		freshInstallation();
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		byte[] pdf = Fixtures.pdf();
		DocumentVersion dv = Fixtures.documentVersion(w, Fixtures.temporaryVersion(w, pdf));
		ArchiveServiceImpl service = ArchiveServiceImplBulkDownloadTest.archiveService();
		Integer projectId = w.project.getId();
		Integer opId = w.organisationPerson.getId();
		FileFinder fileFinder = Fixtures.service("fileFinder");
		File plan = Fixtures.inSession(() -> fileFinder.findFile(((DocumentVersionDAO) Fixtures.service("documentVersionDAO")).get(dv.getId())
				.getFileName(), CDESFileRepository.PLANREPOSITORY));

		try {
			Fixtures.inSession(() -> {
				// A wrong password must throw WrongPasswordException and leave the project active;
				// fail throws an AssertionError, which this catch does not take.
				service.archiveProject(projectId, "wrong", opId, "test");
				return null;
			});
			fail("archived with a wrong password");
		} catch (WrongPasswordException e) {
			assertEquals(Project.STATUS_ACTIVE, status(projectId));
		}

		Fixtures.inSession(() -> {
			service.requestArchiveProject(projectId, opId, Fixtures.PASSWORD);
			return null;
		});
		assertEquals(Project.STATUS_ARCHIVING_REQUESTED, status(projectId));
		Fixtures.inSession(() -> {
			service.archiveProject(projectId, Fixtures.PASSWORD, opId, "test");
			return null;
		});
		assertEquals(Project.STATUS_ARCHIVED, status(projectId));
		// The archive lies under the allowed base dir, in a folder named by the organisation id
		// and then project_ plus the project id; for project 42 of organisation 7 that is
		// 7/project_42.
		File dir = new File(new File(service.getAllowedBaseDir(), String.valueOf(w.organisation.getId())), "project_" + projectId);
		assertTrue(service.getImportableDirectories(w.organisation.getId()).contains(dir.getAbsolutePath()));
		String xml = new String(ArchiveServiceImplBulkDownloadTest.read(new FileInputStream(new File(dir, "project.xml"))), "UTF-8");
		// Only the table element named project is looked for in project.xml.
		assertTrue(xml.contains("<table name=\"project\""));

		Fixtures.inSession(() -> {
			service.removeProjectDataFiles(projectId, opId, Fixtures.PASSWORD);
			return null;
		});
		assertEquals(Project.STATUS_DATAFILES_DELETED, status(projectId));
		// plan was resolved before the removal, so it still names the path the stored PDF had.
		assertFalse(plan.exists());

		Fixtures.inSession(() -> {
			service.requestRestoreProjectFiles(projectId, opId, Fixtures.PASSWORD);
			service.restoreProjectFiles(projectId, Fixtures.PASSWORD, opId, "test");
			return null;
		});
		assertEquals(Project.STATUS_RESTORED, status(projectId));
		// After the restore, the file at that same path holds the same bytes as the PDF uploaded
		// at the start.
		assertArrayEquals(pdf, ArchiveServiceImplBulkDownloadTest.read(new FileInputStream(plan)));

		Fixtures.inSession(() -> {
			service.activateProject(projectId, opId, Fixtures.PASSWORD);
			return null;
		});
		assertEquals(Project.STATUS_ACTIVE, status(projectId));
	}

	@Test
	public void dataFilesAreOnlyRemovedWhenArchivedAndOnlyRestoredFromAnUnchangedArchive() throws Exception {
		freshInstallation();
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion dv = Fixtures.documentVersion(w);
		ArchiveServiceImpl service = ArchiveServiceImplBulkDownloadTest.archiveService();
		Integer projectId = w.project.getId();
		Integer opId = w.organisationPerson.getId();
		FileFinder fileFinder = Fixtures.service("fileFinder");
		File plan = Fixtures.inSession(() -> fileFinder.findFile(((DocumentVersionDAO) Fixtures.service("documentVersionDAO")).get(dv.getId())
				.getFileName(), CDESFileRepository.PLANREPOSITORY));

		try {
			Fixtures.inSession(() -> {
				service.removeProjectDataFiles(projectId, opId, Fixtures.PASSWORD);
				return null;
			});
			// Removing data files from an active project must throw ActionException and leave the
			// file and the status as they were.
			fail("removed the data files of an active project");
		} catch (ActionException e) {
			assertTrue(plan.exists());
			assertEquals(Project.STATUS_ACTIVE, status(projectId));
		}

		Fixtures.inSession(() -> {
			service.archiveProject(projectId, Fixtures.PASSWORD, opId, "test");
			service.removeProjectDataFiles(projectId, opId, Fixtures.PASSWORD);
			return null;
		});
		File xml = new File(new File(new File(service.getAllowedBaseDir(), String.valueOf(w.organisation.getId())), "project_" + projectId),
				"project.xml");
		try (FileOutputStream out = new FileOutputStream(xml, true)) {
			// Appending one space to project.xml is enough for the restore below to refuse the
			// archive.
			out.write(' ');
		}
		try {
			Fixtures.inSession(() -> {
				service.restoreProjectFiles(projectId, Fixtures.PASSWORD, opId, "test");
				return null;
			});
			fail("restored from a changed archive");
		} catch (ActionException e) {
			assertFalse(plan.exists());
			// The refused restore leaves the data files deleted and the status unchanged.
			assertEquals(Project.STATUS_DATAFILES_DELETED, status(projectId));
		}
	}
}
