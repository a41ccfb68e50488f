/*
 * Runs as its own thread that, until interrupted, repeats a pass of mail work about once a minute.
 * Each pass binds the application URL under the thread-local key, asks MailOperations to turn
 * future-dated mails into snippets, to collect snippets and to build workflow notification
 * snippets, and then unbinds the key. The three setters have to be called before start so that
 * each pass has its values. requestStop ends the loop either by breaking the wait or by setting
 * the interrupt flag that the loop checks at its top.
 */
package at.cdes.mail;

import at.cdes.service.MailOperations;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.clazzes.util.aop.ThreadLocalManager;

/**
 * This class is used in order to create snippet mails from 
 * input mails. Typically input mails are those with a 
 * date in the future. A thread with this class is to be spawned. 
 */
public class MailSnippetCollector extends Thread {

	MailOperations mailOperations;
	
	
	static Logger logger = Logger.getLogger(MailSnippetCollector.class);
	
	
	private String applicationUrl;
	private String applicationUrlThreadLocalKey;


	public void setApplicationUrl(String applicationUrl) {
		this.applicationUrl = applicationUrl;
	}

	public void setApplicationUrlThreadLocalKey(String applicationUrlThreadLocalKey) {
		this.applicationUrlThreadLocalKey = applicationUrlThreadLocalKey;
	}

	public void setMailOperations(MailOperations mailOperations) {
		this.mailOperations = mailOperations;
	}
	
	public void requestStop() {
		interrupt();
	}
	
	public void run() {
		try {
			if (logger.isDebugEnabled()) logger.debug("snippet collector has been started.");
			while (!isInterrupted()) {
				// Both time-based calls in this pass share one timestamp, so they agree on what
				// counts as now.
				Calendar now = new GregorianCalendar();
				try {
					ThreadLocalManager.bindResource(applicationUrlThreadLocalKey, applicationUrl);
					if (logger.isDebugEnabled()) logger.debug("snippet collector running...");
					mailOperations.createSnippetsFromFutureEMails(now);
					mailOperations.collectSnippets(now);
					mailOperations.createWorkflowActivityNotificationSnippets();
				} catch (RuntimeException re) {
					// A failing pass is only logged, so the thread survives and tries again after
					// the wait.
					logger.error("snippet collector caught a runtime exception:", re);
				} finally {
					// Unbinding in finally keeps the URL from staying bound to the thread when a
					// pass throws.
					ThreadLocalManager.unbindResource(applicationUrlThreadLocalKey);
				}
				synchronized(this) {
					wait(60000L);
				}
			}
			if (logger.isDebugEnabled()) logger.debug("snippet collector has been finished normally.");
		} catch (InterruptedException e) {
			if (logger.isDebugEnabled()) logger.debug("snippet collector has been interrupted.");
		}
	}
}
