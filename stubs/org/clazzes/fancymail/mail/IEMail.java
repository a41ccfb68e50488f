// Replaces org.clazzes.fancymail.mail.IEMail of the org.clazzes.fancymail library (not
// available); written from its callers in this tree.
package org.clazzes.fancymail.mail;

/**
 * A mail for {@link org.clazzes.fancymail.sending.EMailSender}. The sender records on the mail
 * whether sending succeeded before it reports the attempt.
 */
public interface IEMail {

	boolean isSent();

	void setSent(boolean sent);

	/**
	 * Set by the sender to the error of a failed attempt.
	 */
	void setLastErrorText(String lastErrorText);
}
