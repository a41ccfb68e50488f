/*
 * Visitor for deferred e-mails, with a single overload, for TaskFutureEMail.
 */
package at.cdes.bo.data.mail;

public interface FutureEMailVisitor {
	public void visit(TaskFutureEMail taskFutureEMail);
}
