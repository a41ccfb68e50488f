/*
 * Adds an administrative flag to the base activity record. Both full constructors forward the
 * shared fields to the matching parent constructor, with the shorter one leaving the workflow
 * null, and then set the flag. The no-argument constructor leaves the flag false.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class WorkflowActivityHistoryEntryDTO extends WorkflowActivityDTO implements Serializable {

	private static final long serialVersionUID = -5256698639074970898L;

	/**
	 * Primitive, so an instance never has an unknown state: it is false unless a constructor or
	 * the setter sets it.
	 */
	private boolean administrative;

	public WorkflowActivityHistoryEntryDTO() {
		super();
	}

	public WorkflowActivityHistoryEntryDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator, WorkflowDTO workflow, boolean administrative) {
		super(id, issued, description, workflowNodeName, tokenOwner, tokenInitiator, workflow);
		setAdministrative(administrative);
	}

	public WorkflowActivityHistoryEntryDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator, boolean administrative) {
		super(id, issued, description, workflowNodeName, tokenOwner, tokenInitiator);
		setAdministrative(administrative);
	}

	public boolean isAdministrative() {
		return administrative;
	}

	public void setAdministrative(boolean administrative) {
		this.administrative = administrative;
	}

}
