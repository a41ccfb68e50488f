/*
 * Copies the identifiers, codes and names of an ObjectPlanner and of its object into final fields
 * at construction. The resulting serializable value holds no reference to the planner and cannot
 * change afterwards.
 */
package at.cdes.bo.data.review;

import at.cdes.bo.data.object.ObjectPlanner;

import java.io.Serializable;

public class ReviewCycleObjectPlannerAssignmentDTO implements Serializable {
	private static final long serialVersionUID = -1473900526990806440L;

	private final Integer objectPlannerId;
	private final Integer objectId;
	private final String objectCode;
	private final String objectName;
	private final String objectPlannerCode;
	private final String objectPlannerName;

	/**
	 * Both op and op.getObject() are dereferenced, so neither may be null.
	 */
	public ReviewCycleObjectPlannerAssignmentDTO(ObjectPlanner op) {
		this.objectId = op.getObject().getId();
		this.objectCode = op.getObject().getCode();
		this.objectName = op.getObject().getName();
		this.objectPlannerId = op.getId();
		this.objectPlannerCode = op.getCode();
		// The exposed planner name is taken from the planner's area.
		this.objectPlannerName = op.getArea();
	}

	public Integer getObjectPlannerId() {
		return objectPlannerId;
	}

	public String getObjectPlannerCode() {
		return objectPlannerCode;
	}

	public String getObjectPlannerName() {
		return objectPlannerName;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public String getObjectCode() {
		return objectCode;
	}

	public String getObjectName() {
		return objectName;
	}

}
