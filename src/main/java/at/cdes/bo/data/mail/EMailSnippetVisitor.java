/*
 * Visitor over the kinds of e-mail snippet. Each snippet's accept calls the overload that matches
 * its type, as the three snippet classes here do.
 */
package at.cdes.bo.data.mail;

public interface EMailSnippetVisitor {
	public void visit(TaskEMailSnippet taskEMailSnippet);
	public void visit(StatusEMailSnippet statusEMailSnippet);
	public void visit(NodeListenerEMailSnippet nodeListenerEMailSnippet);
}
