/*
 * Checked exception for monitoring failures that can render its own stack trace, plus those of up
 * to three nested causes, as one text.
 */
package at.cdes.monitoring;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MonitoringException extends Exception {
	private static final long serialVersionUID = 1L;

	public MonitoringException() {
		super();
	}

	public MonitoringException(String message) {
		super(message);
	}

	public MonitoringException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Appends the message, then this exception's trace, then walks getCause at most three levels
	 * and appends each trace under a numbered Root Cause heading. Deeper causes are left out, and
	 * a null message is appended as the text null.
	 */
	public String describeStacktraces() {
		StringBuffer	msg;
		Throwable	t;
		StringWriter	sw;

		msg = new StringBuffer();
		msg.append(getMessage());
		sw = new StringWriter();
		printStackTrace(new PrintWriter(sw));
		msg.append("\nStack Trace:\n");
		msg.append(sw.getBuffer().toString());

		sw = new StringWriter();
		if ((t = getCause()) != null) {
			t.printStackTrace(new PrintWriter(sw));
			msg.append("\nRoot Cause 1:\n");
			msg.append(sw.getBuffer().toString());
			if ((t = t.getCause()) != null) {
				sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw));
				msg.append("\nRoot Cause 2:\n");
				msg.append(sw.getBuffer().toString());
				if ((t = t.getCause()) != null) {
					sw = new StringWriter();
					t.printStackTrace(new PrintWriter(sw));
					msg.append("\nRoot Cause 3:\n");
					msg.append(sw.getBuffer().toString());
				}
			}
		}
		
		return msg.toString();
	}
}
