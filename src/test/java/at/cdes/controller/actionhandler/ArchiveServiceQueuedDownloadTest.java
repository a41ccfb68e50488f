package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.service.ArchiveServiceJobInfo;
import at.cdes.bo.service.JobInfo;
import at.cdes.service.ArchiveService;
import at.cdes.service.MailOperations;
import at.cdes.service.ServiceInvocationQueue;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * The published archive service queues a bulk download; the queue's worker runs it in a session
 * of its own and keeps the file as the job's result.
 */
public class ArchiveServiceQueuedDownloadTest {

	@Test
	public void bulkDownloadIsQueuedAndRunByTheWorker() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		Fixtures.documentVersion(w);
		ArchiveService archiveService = Fixtures.service("archiveService");
		ServiceInvocationQueue queue = Fixtures.service("serviceInvocationQueueImpl");
		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(w.project.getId());

		assertNull(archiveService.getBulkDownload(w.network.getId(), w.person.getId(), w.project.getId(), search, "original", true));

		JobInfo job = endedJob(queue, "getBulkDownload", w.project.getId());
		FileFinder fileFinder = Fixtures.service("fileFinder");
		assertTrue(fileFinder.findFile((CDESDataFile) job.getResult()).length() > 0);
	}

	/**
	 * A queued plot-studio download without a plot order fails: the job ends with its exception,
	 * the person who queued it (who has a certificate) is mailed, and the worker still runs the
	 * next bulk download, which names its project.
	 */
	@Test
	public void failedJobIsMailedAndTheNextJobStillRuns() throws Exception {
		Fixtures.World w = Fixtures.world();
		Fixtures.certificate(w.network, w.organisationPerson);
		Fixtures.repositories();
		// a second project, so that its id is not the network's
		Integer projectId = Fixtures.project(w.network, w.organisationPerson).getId();
		ArchiveService archiveService = Fixtures.service("archiveService");
		ServiceInvocationQueue queue = Fixtures.service("serviceInvocationQueueImpl");
		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(projectId);

		archiveService.getPlotStudioBulkDownload(w.network.getId(), w.person.getId(), projectId, null, null);
		archiveService.getBulkDownload(w.network.getId(), w.person.getId(), projectId, search, "original", true);

		assertTrue(endedJob(queue, "getPlotStudioBulkDownload", projectId).getResult() instanceof Throwable);
		assertTrue(endedJob(queue, "getBulkDownload", projectId).getResult() instanceof CDESDataFile);
		List mails = ((MailOperations) Fixtures.service("mailOperations")).getEmails(w.organisationPerson.getEmailAddress(), null, null, null,
				null, null, null, null, true);
		assertEquals(1, mails.size());
	}

	private static JobInfo endedJob(ServiceInvocationQueue queue, String methodName, Integer projectId) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (JobInfo recent : queue.getRecentJobInfos()) {
				if (recent.getEnded() != null && methodName.equals(recent.getMethodName())
						&& projectId.equals(((ArchiveServiceJobInfo) recent).getProjectId())) {
					return recent;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(methodName + " did not finish");
	}
}
