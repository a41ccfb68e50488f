// Replaces org.clazzes.fancymail.mail.IEMail2MimeMessageResolver of the org.clazzes.fancymail
// library (not available); written from its callers in this tree.
package org.clazzes.fancymail.mail;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public interface IEMail2MimeMessageResolver {

	/**
	 * Fills headers and content of mm from withEMail.
	 */
	void fillMimeMessage(MimeMessage mm, IEMail withEMail) throws EMailException, MessagingException;
}
