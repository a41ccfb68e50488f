package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.service.ArchiveServiceJobInfo;
import at.cdes.bo.service.JobInfo;
import at.cdes.service.ArchiveService;
import at.cdes.service.ServiceInvocationQueue;
import at.cdes.test.Fixtures;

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

		JobInfo job = null;
		for (int i = 0; i < 300 && job == null; i++) {
			for (JobInfo recent : queue.getRecentJobInfos()) {
				if (recent.getEnded() != null && "getBulkDownload".equals(recent.getMethodName())
						&& w.project.getId().equals(((ArchiveServiceJobInfo) recent).getProjectId())) {
					job = recent;
				}
			}
			Thread.sleep(100);
		}
		assertTrue("the queued download did not finish", job != null);
		FileFinder fileFinder = Fixtures.service("fileFinder");
		assertTrue(fileFinder.findFile((CDESDataFile) job.getResult()).length() > 0);
	}
}
