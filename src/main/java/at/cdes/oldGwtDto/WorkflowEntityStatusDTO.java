/*
 * Holds one workflow entity status as a plain bean; every field can be set through the full
 * constructor or its setter and is returned unchanged by its getter.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A status a workflow entity can be in.
 */
public class WorkflowEntityStatusDTO implements Serializable {

	private static final long serialVersionUID = 2102316914989311829L;

	private Integer id;
	private String name;
	private String description;
	/**
	 * initialStatus is false unless set, and nothing here stops several status objects from each
	 * having it true.
	 */
	private boolean initialStatus;

	public WorkflowEntityStatusDTO() {
	}

	public WorkflowEntityStatusDTO(Integer id, String name, String description, boolean initialStatus) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.initialStatus = initialStatus;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isInitialStatus() {
		return initialStatus;
	}

	public void setInitialStatus(boolean initialStatus) {
		this.initialStatus = initialStatus;
	}
}
