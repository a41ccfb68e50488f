/*
 * Checks that a waiting mail reaches a real SMTP conversation and that the result is reported
 * back. A listener thread on a free loopback port plays the server side of SMTP and puts each
 * finished DATA section on the received queue. startSender wires one MailOperationsImpl as mail
 * factory, MIME resolver and report consumer of an EMailSender pointed at that port. Its mail DAO
 * is a dynamic proxy: getNextToSend drains the shared toSend list, and each update or insert call
 * pushes its mail onto reported. Each test queues a mail, starts the sender and then polls both
 * queues with timeouts.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.mail.EMail;
import at.cdes.db.dao.EMailAttachmentDAO;
import at.cdes.db.dao.EMailDAO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.clazzes.fancymail.sending.EMailSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A mail waiting in the DAO goes through MailOperationsImpl (factory, MIME resolver, report
 * consumer) and the SMTP sender to a tiny SMTP listener on 127.0.0.1.
 */
public class MailOperationsImplSendingTest {

	private ServerSocket serverSocket;
	/**
	 * Answer given to every RCPT command; volatile because the listener thread reads it while a
	 * test thread may change it, and a test must set it before startSender.
	 */
	private volatile String rcptReply = "250 OK";
	/**
	 * One entry per DATA section, holding the RCPT lines seen earlier in the same conversation
	 * plus the headers and body.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Mails passed to the DAO proxy's update or insert, in call order, so a test can wait for the
	 * delivery report.
	 */
	private final BlockingQueue<EMail> reported = new LinkedBlockingQueue<EMail>();
	/**
	 * Synchronized because the sender's thread drains it through the proxy while the test thread
	 * fills it.
	 */
	private final List<EMail> toSend = Collections.synchronizedList(new ArrayList<EMail>());
	private EMailSender sender;

	@Before
	public void startSmtpListener() throws Exception {
		// Port 0 lets the system pick a free port, backlog 5, bound to loopback only; startSender
		// later reads the chosen port with getLocalPort.
		serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Connections are served one after another; closing the server socket in stop makes accept
		// throw, which ends the loop.
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					try (Socket socket = serverSocket.accept()) {
						converse(socket);
					}
				}
			} catch (Exception e) {
				// socket closed after the test
			}
		});
		// Daemon, so a thread still blocked in accept cannot keep the JVM alive.
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * Speaks just enough SMTP for the client: RCPT gets rcptReply, DATA collects lines, QUIT ends
	 * the conversation, and any other command (EHLO, MAIL and so on) gets "250 OK".
	 */
	private void converse(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		reply(out, "220 test SMTP");
		StringBuilder message = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			// Upper-cased only for matching, so "rcpt to:" and "RCPT TO:" both match; the original
			// line is kept in the message.
			String command = line.toUpperCase();
			if (command.startsWith("RCPT")) {
				message.append(line).append('\n');
				reply(out, rcptReply);
			} else if (command.startsWith("DATA")) {
				reply(out, "354 go ahead");
				// Reads until the lone "." line that ends DATA; if the client closes early,
				// readLine returns null and the equals call throws, ending this conversation.
				while (!(line = in.readLine()).equals(".")) {
					message.append(line).append('\n');
				}
				received.add(message.toString());
				reply(out, "250 queued");
			} else if (command.startsWith("QUIT")) {
				reply(out, "221 bye");
				return;
			} else {
				reply(out, "250 OK");
			}
		}
	}

	private static void reply(Writer out, String line) throws Exception {
		// SMTP replies end with CRLF, and flushing sends each reply at once so the client is not
		// left waiting.
		out.write(line + "\r\n");
		out.flush();
	}

	@After
	public void stop() throws Exception {
		// sender is still null when a test fails before startSender.
		if (sender != null) {
			sender.stop();
		}
		serverSocket.close();
	}

	private void startSender() {
		MailOperationsImpl mailOperations = new MailOperationsImpl();
		mailOperations.setMailDAO((EMailDAO) Proxy.newProxyInstance(EMailDAO.class.getClassLoader(),
				new Class<?>[] { EMailDAO.class }, (proxy, method, args) -> {
					// Hands out a snapshot and clears the list under its lock, so each queued mail
					// is given to the sender once and later polls get an empty list.
					if (method.getName().equals("getNextToSend")) {
						synchronized (toSend) {
							List<EMail> mails = new ArrayList<EMail>(toSend);
							toSend.clear();
							return mails;
						}
					}
					// Both update and insert count as a report; every other DAO method returns
					// null.
					if (method.getName().equals("update") || method.getName().equals("insert")) {
						reported.add((EMail) args[0]);
					}
					return null;
				}));
		// Every call on the attachment DAO returns an empty list, so the mails go out without
		// attachments.
		mailOperations.setMailAttachmentDAO((EMailAttachmentDAO) Proxy.newProxyInstance(EMailAttachmentDAO.class.getClassLoader(),
				new Class<?>[] { EMailAttachmentDAO.class }, (proxy, method, args) -> new ArrayList<Object>()));
		mailOperations.setSenderAdr("platform@sender.example");
		mailOperations.setSenderName("\"Plattform\"");

		sender = new EMailSender();
		sender.setMailFactory(mailOperations);
		sender.setMimeMessageResolver(mailOperations);
		sender.setReportConsumer(mailOperations);
		sender.setSmtpHost("127.0.0.1");
		sender.setSmtpPort(serverSocket.getLocalPort());
		// A 50 ms poll means the mail queued before start is picked up almost at once.
		sender.setPollIntervalMillis(50L);
		sender.setSleepPerMailMillis(1L);
		sender.start();
	}

	private static EMail mail(String to, String subject) {
		EMail mail = new EMail();
		mail.setToAdr(to);
		mail.setSubject(subject);
		mail.setBody("Grüße aus dem Test");
		mail.setStatus(2);
		return mail;
	}

	@Test
	public void queuedMailIsDeliveredOverSmtpAndReportedAsSent() throws Exception {
		// Queued before the sender starts, so its first poll already finds the mail.
		toSend.add(mail("reviewer@example.com", "Neue Prüfaufgabe"));
		startSender();

		String message = received.poll(10, TimeUnit.SECONDS);
		assertTrue(message, message.contains("<reviewer@example.com>"));
		assertTrue(message, message.contains("From: Plattform <platform@sender.example>"));
		// The subject contains "ü", so it has to appear as a UTF-8 encoded-word rather than raw
		// text.
		assertTrue(message, message.contains("Subject: =?UTF-8?"));

		// The report arrives through the DAO proxy's update or insert.
		EMail report = reported.poll(10, TimeUnit.SECONDS);
		assertTrue(report.isSent());
		assertEquals(0, report.getErrorCount());
	}

	@Test
	public void refusedMailIsReportedAsSendError() throws Exception {
		// The RCPT refusal stops the transaction before DATA; the test expects one error and no
		// sent flag.
		rcptReply = "550 no such user";
		toSend.add(mail("nobody@example.com", "Erinnerung"));
		startSender();

		EMail report = reported.poll(10, TimeUnit.SECONDS);
		assertFalse(report.isSent());
		assertEquals(1, report.getErrorCount());
		// A short wait confirms that no DATA section reached the listener.
		assertNull(received.poll(200, TimeUnit.MILLISECONDS));
	}
}
