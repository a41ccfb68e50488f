// Replaces org.clazzes.fancymail.mail.SimpleEMail of the org.clazzes.fancymail library (not
// available); written from its callers in this tree.
package org.clazzes.fancymail.mail;

import java.util.Vector;

import javax.mail.internet.InternetAddress;

/**
 * A mail held in memory.
 */
public class SimpleEMail implements IEMail {

	private Vector<InternetAddress> recipientsTo;
	private Vector<InternetAddress> recipientsCc;
	private Vector<InternetAddress> recipientsBcc;
	private boolean sent;
	private String lastErrorText;

	public void setRecipientsTo(Vector<InternetAddress> recipientsTo) {
		this.recipientsTo = recipientsTo;
	}

	public Vector<InternetAddress> getRecipientsCc() {
		return this.recipientsCc;
	}

	public void setRecipientsCc(Vector<InternetAddress> recipientsCc) {
		this.recipientsCc = recipientsCc;
	}

	public Vector<InternetAddress> getRecipientsBcc() {
		return this.recipientsBcc;
	}

	public void setRecipientsBcc(Vector<InternetAddress> recipientsBcc) {
		this.recipientsBcc = recipientsBcc;
	}

	@Override
	public boolean isSent() {
		return this.sent;
	}

	@Override
	public void setSent(boolean sent) {
		this.sent = sent;
	}

	@Override
	public void setLastErrorText(String lastErrorText) {
		this.lastErrorText = lastErrorText;
	}
}
