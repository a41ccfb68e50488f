// Part of the replacement of the org.clazzes.fancymail library (not available): the sending side
// that at.cdes.service.MailOperations (factory, MIME resolver and report consumer) was written for.
package org.clazzes.fancymail.sending;

import java.util.Collection;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.clazzes.fancymail.mail.IEMail;
import org.clazzes.fancymail.mail.IEMail2MimeMessageResolver;

/**
 * Sends mails over SMTP on a background thread. Every pollIntervalMillis it asks the factory for
 * the mails to send; for each one the resolver fills a MimeMessage, which is sent to smtpHost,
 * the outcome is recorded on the mail (setSent, and setLastErrorText on failure) and the mail is
 * reported to the report consumer; then it waits sleepPerMailMillis. With disableSending, start()
 * sends nothing.
 */
public class EMailSender implements Runnable {

	private static final Logger log = Logger.getLogger(EMailSender.class);

	private IEMailFactory mailFactory;
	private IEMail2MimeMessageResolver mimeMessageResolver;
	private IEMailReportConsumer reportConsumer;
	private String smtpHost;
	private int smtpPort = 25;
	private long pollIntervalMillis = 60000L;
	private long sleepPerMailMillis = 1000L;
	private boolean disableSending;

	private volatile boolean running;
	private Thread thread;

	public void setMailFactory(IEMailFactory mailFactory) {
		this.mailFactory = mailFactory;
	}

	public void setMimeMessageResolver(IEMail2MimeMessageResolver mimeMessageResolver) {
		this.mimeMessageResolver = mimeMessageResolver;
	}

	public void setReportConsumer(IEMailReportConsumer reportConsumer) {
		this.reportConsumer = reportConsumer;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public void setPollIntervalMillis(long pollIntervalMillis) {
		this.pollIntervalMillis = pollIntervalMillis;
	}

	public void setSleepPerMailMillis(long sleepPerMailMillis) {
		this.sleepPerMailMillis = sleepPerMailMillis;
	}

	public void setDisableSending(boolean disableSending) {
		this.disableSending = disableSending;
	}

	public synchronized void start() {
		if (this.disableSending) {
			log.info("Sending of mails is disabled.");
			return;
		}
		this.running = true;
		this.thread = new Thread(this, "EMailSender");
		this.thread.setDaemon(true);
		this.thread.start();
		log.info("Sending mails over SMTP host [" + this.smtpHost + ":" + this.smtpPort + "].");
	}

	public synchronized void stop() throws InterruptedException {
		this.running = false;
		if (this.thread != null) {
			this.thread.interrupt();
			this.thread.join();
			this.thread = null;
		}
	}

	@Override
	public void run() {
		Properties properties = new Properties();
		properties.setProperty("mail.smtp.host", this.smtpHost);
		properties.setProperty("mail.smtp.port", Integer.toString(this.smtpPort));
		Session session = Session.getInstance(properties);
		try {
			while (this.running) {
				Thread.sleep(this.pollIntervalMillis);
				Collection<? extends IEMail> mails;
				try {
					mails = this.mailFactory.getMailsToSend();
				} catch (Throwable e) {
					log.error("Fetching the mails to send failed", e);
					continue;
				}
				for (IEMail mail : mails) {
					if (!this.running) {
						break;
					}
					send(session, mail);
					Thread.sleep(this.sleepPerMailMillis);
				}
			}
		} catch (InterruptedException e) {
			log.info("Mail sender stopped.");
		}
	}

	private void send(Session session, IEMail mail) {
		try {
			MimeMessage mm = new MimeMessage(session);
			this.mimeMessageResolver.fillMimeMessage(mm, mail);
			Transport.send(mm);
			mail.setSent(true);
		} catch (Exception e) {
			log.warn("Sending mail [" + mail + "] failed", e);
			mail.setSent(false);
			mail.setLastErrorText(e.toString());
		}
		try {
			this.reportConsumer.reportMailTransmissionAttempt(mail);
		} catch (Throwable e) {
			log.error("Reporting the transmission attempt of mail [" + mail + "] failed", e);
		}
	}
}
