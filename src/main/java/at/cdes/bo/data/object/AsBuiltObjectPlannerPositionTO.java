package at.cdes.bo.data.object;

import java.io.Serializable;

/**
 * A position of an object planner as shown in the as-built view. Not persistent.
 */
public class AsBuiltObjectPlannerPositionTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Name of the position (its role).
	 */
	private String name;
	/**
	 * Who holds the position, as "Organisation (Person)".
	 */
	private String assignee;

	public AsBuiltObjectPlannerPositionTO(Integer id, String name, String assignee) {
		this.id = id;
		this.name = name;
		this.assignee = assignee;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAssignee() {
		return assignee;
	}
}
