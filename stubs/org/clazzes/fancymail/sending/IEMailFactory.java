// Replaces org.clazzes.fancymail.sending.IEMailFactory of the org.clazzes.fancymail library (not
// available); written from its callers in this tree.
package org.clazzes.fancymail.sending;

import java.util.Collection;

import org.clazzes.fancymail.mail.EMailException;
import org.clazzes.fancymail.mail.IEMail;

public interface IEMailFactory {

	/**
	 * @return The mails waiting to be sent.
	 */
	Collection<? extends IEMail> getMailsToSend() throws EMailException;
}
