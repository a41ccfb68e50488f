/*
 * Builds a MailOperationsImpl without the container. The attachment DAO is a dynamic proxy that
 * returns one attachment for any call, and the mime source factory returns a source serving 50000
 * bytes. The test fills a MimeMessage, writes it out to bytes, parses the bytes back, and checks
 * that the second body part has the file name and exactly the original bytes.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.mail.EMailAttachment;
import at.cdes.db.dao.EMailAttachmentDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.streams.ByteArrayMimeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

public class MailOperationsImplAttachmentTest {

	@Test
	public void attachmentFromMimeSourceArrivesComplete() throws Exception {
		// Since 31 is odd, (i * 31) truncated to a byte cycles through all 256 values, so any lost
		// or re-encoded byte shows up in the comparison.
		final byte[] pdf = new byte[50000];
		for (int i = 0; i < pdf.length; i++) {
			pdf[i] = (byte) (i * 31);
		}
		EMailAttachment attachment = new EMailAttachment();
		attachment.setMimeSource("plan");
		attachment.setParameters(null);

		MailOperationsImpl mailOperations = new MailOperationsImpl();
		// Every method called on the proxy returns the same one-element list, whatever its
		// arguments.
		mailOperations.setMailAttachmentDAO((EMailAttachmentDAO) Proxy.newProxyInstance(EMailAttachmentDAO.class.getClassLoader(),
				new Class<?>[] { EMailAttachmentDAO.class }, (proxy, method, args) -> Collections.singletonList(attachment)));
		// The factory ignores the source name except to return it as the action name.
		mailOperations.setMimeSourceFactory(name -> new VisitlessMimeSource() {
			public String getActionName() {
				return name;
			}

			public boolean isEditable() {
				return false;
			}

			public Object getDestinationObject(Object[] parameters) {
				return null;
			}

			public IMimeInputStream getMimeStream(Object[] parameters) {
				return new ByteArrayMimeInputStream(pdf, "plan.pdf", "application/pdf");
			}
		});

		EMail email = new EMail();
		email.setId(1);
		email.setSender(new InternetAddress("cdes@example.org"));
		email.setToAdr("planner@example.org");
		email.setSubject("Plan");
		email.setBody("see attachment");

		Session session = Session.getInstance(new Properties());
		MimeMessage mm = new MimeMessage(session);
		mailOperations.fillMimeMessage(mm, email);
		// saveChanges updates the headers before writeTo, as the message would be prepared for
		// sending.
		mm.saveChanges();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		mm.writeTo(wire);

		MimeMessage received = new MimeMessage(session, new ByteArrayInputStream(wire.toByteArray()));
		// Part 0 holds the text body and part 1 the attachment.
		MimeBodyPart part = (MimeBodyPart) ((MimeMultipart) received.getContent()).getBodyPart(1);
		assertEquals("plan.pdf", part.getFileName());
		InputStream in = part.getInputStream();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time until -1 marks the end of the decoded content.
		while ((c = in.read()) >= 0) {
			content.write(c);
		}
		assertArrayEquals(pdf, content.toByteArray());
	}
}
