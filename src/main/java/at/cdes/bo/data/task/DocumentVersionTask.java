/*
 * Declares the deadline and document-version accessors for review cycle tasks: getters and setters
 * for four deadlines, and getters only for the document version and minimum delta.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.document.DocumentVersion;

import java.util.Calendar;

public interface DocumentVersionTask extends ReviewCycleTask {

	/**
	 * DocumentVersionTaskBase maps this to the task's end date.
	 */
	public Calendar getContractualDeadline();

	public Calendar getMinimalDeadline();

	public Calendar getOptimalDeadline();

	public Calendar getNodeOptimalDeadline();

	/**
	 * @return The minimum delta_t of the next tasks in the graph
	 */

	public int getMinDeltaT();

	public DocumentVersion getDocumentVersion();

	public void setContractualDeadline(Calendar contractualDeadline);

	public void setMinimalDeadline(Calendar minimalDeadline);

	public void setOptimalDeadline(Calendar optimalDeadline);

	public void setNodeOptimalDeadline(Calendar nodeOptimalDeadline);
	
}
