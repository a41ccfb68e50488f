/*
 * Abstract serializable base for workflow activity records. It holds an id, an issue date, a
 * description, a node name, the token owner and initiator as strings, and the owning workflow. All
 * fields are private, so subclasses reach them only through the constructors and accessors. The
 * six-argument constructor delegates to the seven-argument one with a null workflow, so a caller
 * must attach the workflow later with setWorkflow if it is needed. The no-argument constructor
 * leaves every field null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public abstract class WorkflowActivityDTO implements Serializable{

	private static final long serialVersionUID = -936327049356544394L;

	private Integer id;

	/**
	 * The Date is stored and returned as the same object, so changing it through either side
	 * alters this record.
	 */
	private Date issued;
	
	private String description;

	private String workflowNodeName;

	private String tokenOwner;

	private String tokenInitiator;

	private WorkflowDTO workflow;

	public WorkflowActivityDTO() {
		super();
	}

	public WorkflowActivityDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator, WorkflowDTO workflow) {
		super();
		this.id = id;
		this.issued = issued;
		this.description = description;
		this.workflowNodeName = workflowNodeName;
		this.tokenOwner = tokenOwner;
		this.tokenInitiator = tokenInitiator;
		this.workflow = workflow;
	}

	public WorkflowActivityDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator) {
		this(id, issued, description, workflowNodeName, tokenOwner, tokenInitiator, null);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getIssued() {
		return issued;
	}

	public void setIssued(Date issued) {
		this.issued = issued;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWorkflowNodeName() {
		return workflowNodeName;
	}

	public void setWorkflowNodeName(String workflowNodeName) {
		this.workflowNodeName = workflowNodeName;
	}

	public String getTokenOwner() {
		return tokenOwner;
	}

	public void setTokenOwner(String tokenOwner) {
		this.tokenOwner = tokenOwner;
	}

	public String getTokenInitiator() {
		return tokenInitiator;
	}

	public void setTokenInitiator(String tokenInitiator) {
		this.tokenInitiator = tokenInitiator;
	}

	public WorkflowDTO getWorkflow() {
		return workflow;
	}

	public void setWorkflow(WorkflowDTO workflow) {
		this.workflow = workflow;
	}

}
