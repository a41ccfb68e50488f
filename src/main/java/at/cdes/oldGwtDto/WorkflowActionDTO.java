/*
 * Holds an action's id and name as a plain bean; both can be set through the constructor or the
 * setters and stay null otherwise.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Base of the actions a workflow node template runs.
 */
public class WorkflowActionDTO implements Serializable {

	private static final long serialVersionUID = -3664512682085089874L;

	private Integer id;
	private String name;

	public WorkflowActionDTO() {
	}

	public WorkflowActionDTO(Integer id, String name) {
		this.id = id;
		this.name = name;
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
}
