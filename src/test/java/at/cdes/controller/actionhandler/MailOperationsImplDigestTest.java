/*
 * Makes a plan in a review world wait for a person's review, then runs the snippet collector once
 * with a due date two days ahead. Exactly one new mail must reach the person, naming the project
 * code and the bound application URL, and no snippets may be left to send afterwards.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.mail.EMail;
import at.cdes.db.dao.EMailDAO;
import at.cdes.service.MailOperations;
import at.cdes.test.Fixtures;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.clazzes.util.aop.ThreadLocalManager;
import org.junit.Test;

/**
 * The notices collected for a person (here: a plan waiting for the person's review) go out
 * as one digest mail once they are due, and are consumed.
 */
public class MailOperationsImplDigestTest {

	@Test
	public void dueNoticesBecomeOneDigestMail() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		Fixtures.documentVersion(w);
		MailOperations ops = Fixtures.service("mailOperations");
		String address = w.organisationPerson.getEmailAddress();
		// The count before the run is taken because the address may already hold mails from the
		// world's setup.
		int before = ops.getEmails(address, null, null, null, null, null, null, null, true).size();
		// Setting the due date two days ahead includes the notices created just now.
		Calendar due = new GregorianCalendar();
		due.add(Calendar.DAY_OF_MONTH, 2);

		// one pass of the snippet collector
		ThreadLocalManager.bindResource("at.cdes.applicationUrl", "https://cdes.example");
		// Snippets are created from future mails first, then collected into the digest. The URL
		// stays bound for both calls.
		try {
			ops.createSnippetsFromFutureEMails(due);
			ops.collectSnippets(due);
		} finally {
			ThreadLocalManager.unbindResource("at.cdes.applicationUrl");
		}

		List mails = ops.getEmails(address, null, null, null, null, null, null, null, true);
		assertEquals(before + 1, mails.size());
		EMail digest = (EMail) mails.get(mails.size() - 1);
		assertTrue(digest.getBody(), digest.getBody().contains(w.project.getCode()));
		assertTrue(digest.getBody(), digest.getBody().contains("https://cdes.example"));
		Fixtures.inSession(() -> {
			// No snippet is due any more, so the collected ones were consumed.
			assertTrue(((EMailDAO) Fixtures.service("eMailDAO")).getSnippetsToSend(due).isEmpty());
			return null;
		});
	}
}
