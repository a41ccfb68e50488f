// Replaces org.clazzes.fancymail.sending.IEMailReportConsumer of the org.clazzes.fancymail
// library (not available); written from its callers in this tree.
package org.clazzes.fancymail.sending;

import org.clazzes.fancymail.mail.IEMail;

public interface IEMailReportConsumer {

	/**
	 * Told after each attempt to send mail; mail.isSent() tells whether it succeeded.
	 */
	void reportMailTransmissionAttempt(IEMail mail);
}
