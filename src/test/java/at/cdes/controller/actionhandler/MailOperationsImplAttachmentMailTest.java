/*
 * Sets a participation's attachment addresses to two addresses joined by ";" and asks the mail
 * service to create the attachment mail for a document version. Each address must then hold one
 * mail that mentions the project code and carries one attachment from the
 * "documentVersionPdfMimeSource" mime source.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.mail.EMailAttachment;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.EMailAttachmentDAO;
import at.cdes.service.MailOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * A plan goes as a PDF attachment to each attachment address of a participation.
 */
public class MailOperationsImplAttachmentMailTest {

	@Test
	public void eachAttachmentAddressGetsThePlan() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion dv = Fixtures.documentVersion(w);
		String a = Fixtures.unique("plan") + "@example.com";
		String b = Fixtures.unique("kopie") + "@example.com";
		ProjectOperations projects = Fixtures.service("projectOperations");
		MailOperations ops = Fixtures.service("mailOperations");
		// The address change is not saved explicitly. The participation is used directly, in the
		// same session, to create the mails.
		Fixtures.inSession(() -> {
			ProjectParticipation pp = projects.getProjectParticipation(w.participation.getId());
			pp.setAttachmentEmailAddress(a + ";" + b);
			ops.createAttachmentMailForProjectParticipation(((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersion(dv.getId()), pp);
			return null;
		});

		Fixtures.inSession(() -> {
			// The ";" list is split, so each address gets its own mail with its own attachment
			// row.
			for (String address : new String[] { a, b }) {
				List mails = ops.getEmails(address, null, null, null, null, null, null, null, true);
				assertEquals(1, mails.size());
				EMail mail = (EMail) mails.get(0);
				assertTrue(mail.getBody(), mail.getBody().contains(w.project.getCode()));
				List<EMailAttachment> attachments = ((EMailAttachmentDAO) Fixtures.service("eMailAttachmentDAO")).getAllForEMail(mail.getId());
				assertEquals(1, attachments.size());
				assertEquals("documentVersionPdfMimeSource", attachments.get(0).getMimeSource());
			}
			return null;
		});
	}
}
