/*
 * Flattens an object planner position, or an object planner with a caller-supplied label, into a
 * serializable record of display strings and six notification flags. The position constructor
 * walks from the position to its planner, then to the planner's object, that object's list and its
 * sub-project, copying codes and names along the way. It derives the flags from the position
 * definition's status notification mask. The planner constructor copies the same strings, takes
 * the position name from its second argument and sets every flag to false. All fields are assigned
 * once at construction, and only getters follow.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;

import java.io.Serializable;

public class PersonObjectPlannerPositionAssignmentDTO implements Serializable {
    private static final long serialVersionUID = 818002457970788547L;
    private String objectCode;
    private String objectName;

    private String objectPlannerCode;
    private String objectPlannerName;
    private String positionName;
    private String subProjectName;

	private final boolean notifyReleasedPositive;
	private final boolean notifyReleasedNegative;
	private final boolean notifyInvalidateVersion;
	private final boolean notifyInvalidateAll;
	private final boolean notifyDeleted;
	private final boolean notifyReplacedByRevision;

    /**
     * Each step of the chain from pos to the sub-project must be non-null, or construction throws
     * NullPointerException; only the position definition may be null.
     */
    public PersonObjectPlannerPositionAssignmentDTO(ObjectPlannerPosition pos) {
        this.objectCode = pos.getObjectPlanner().getObject().getCode();
        this.objectName = pos.getObjectPlanner().getObject().getName();
        this.objectPlannerCode = pos.getObjectPlanner().getCode();
        // The planner's area fills objectPlannerName, here and in the second constructor.
        this.objectPlannerName = pos.getObjectPlanner().getArea();
        this.positionName = pos.getObjectPlannerPositionDefinition() != null
                ? pos.getObjectPlannerPositionDefinition().getName() : null;
        // The sub-project's code, not its name, is what getSubProjectName returns.
        this.subProjectName = pos.getObjectPlanner().getObject().getObjectList().getSubProject().getCode();

        // notification flags are bits of the definition's status notification mask
        final ObjectPlannerPositionDefinition posDef = pos.getObjectPlannerPositionDefinition();
		// Bits 1, 2, 4, 8, 16 and 32 map to the six flags in field order, and a null definition
		// leaves all six false. Example: a mask of 5 sets notifyReleasedPositive (bit 1) and
		// notifyInvalidateVersion (bit 4) and leaves the rest false.
		this.notifyReleasedPositive = posDef != null && (posDef.getStatusNotification() & 1) != 0;
		this.notifyReleasedNegative = posDef != null && (posDef.getStatusNotification() & 2) != 0;
		this.notifyInvalidateVersion = posDef != null && (posDef.getStatusNotification() & 4) != 0;
		this.notifyInvalidateAll = posDef != null && (posDef.getStatusNotification() & 8) != 0;
		this.notifyDeleted = posDef != null && (posDef.getStatusNotification() & 16) != 0;
        this.notifyReplacedByRevision = posDef != null && (posDef.getStatusNotification() & 32) != 0;

    }

    public PersonObjectPlannerPositionAssignmentDTO(ObjectPlanner objectPlanner, String plannerString) {
    	this.objectCode = objectPlanner.getObject().getCode();
        this.objectName = objectPlanner.getObject().getName();
        this.objectPlannerCode = objectPlanner.getCode();
        this.objectPlannerName = objectPlanner.getArea();
        this.positionName = plannerString;
        this.subProjectName = objectPlanner.getObject().getObjectList().getSubProject().getCode();

		this.notifyReleasedPositive = false;
		this.notifyReleasedNegative = false;
		this.notifyInvalidateVersion = false;
		this.notifyInvalidateAll = false;
		this.notifyDeleted = false;
        this.notifyReplacedByRevision = false;
    }

    public String getObjectPlannerCode() {
        return objectPlannerCode;
    }

    public String getObjectPlannerName() {
        return objectPlannerName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getObjectCode() {
        return objectCode;
    }

    public String getObjectName() {
        return objectName;
    }
    
    public boolean isNotifyReleasedPositive() {
		return notifyReleasedPositive;
	}

	public boolean isNotifyReleasedNegative() {
		return notifyReleasedNegative;
	}

	public boolean isNotifyInvalidateVersion() {
		return notifyInvalidateVersion;
	}

	public boolean isNotifyInvalidateAll() {
		return notifyInvalidateAll;
	}

	public boolean isNotifyDeleted() {
		return notifyDeleted;
    }

    public boolean isNotifyReplacedByRevision() {
		return notifyReplacedByRevision;
    }
    
    public String getSubProjectName() {
        return this.subProjectName;
    }
}
