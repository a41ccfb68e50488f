/*
 * Groups, under one review cycle instance, the person's per-node assignment records and the
 * related object planner assignment records, together with the instance's identifying names. Both
 * lists start empty and are filled by callers through the getters, which return the stored lists
 * directly.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.review.ReviewCycleObjectPlannerAssignmentDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonReviewCycleInstanceAssignmentContainer implements Serializable {
	private static final long serialVersionUID = -150836113346211976L;
	private Integer reviewCycleInstanceReleaseId;
	private String reviewCycleInstanceName;
	private String reviewCycleName;
	private String subProjectName;
	private List<PersonReviewCycleInstanceAssignmentDTO> assignments;
	private List<ReviewCycleObjectPlannerAssignmentDTO> objectPlannerAssignments;

	/**
	 * The first argument, named reviewCycleInstanceImplId here, is the value
	 * getReviewCycleInstanceReleaseId returns.
	 */
	public PersonReviewCycleInstanceAssignmentContainer(Integer reviewCycleInstanceImplId, String reviewCycleInstanceName, String reviewCycleName, String subProjectName) {
		this.reviewCycleInstanceReleaseId = reviewCycleInstanceImplId;
		this.reviewCycleInstanceName = reviewCycleInstanceName;
		this.reviewCycleName = reviewCycleName;
		this.subProjectName = subProjectName;
		// Non-null empty lists let callers add entries right after construction without null
		// checks.
		this.assignments = new ArrayList<>();
		this.objectPlannerAssignments = new ArrayList<>();
	}

	public Integer getReviewCycleInstanceReleaseId() {
		return this.reviewCycleInstanceReleaseId;
	}
	
	public String getReviewCycleInstanceName() {
		return this.reviewCycleInstanceName;
	}

	public String getReviewCycleName() {
		return this.reviewCycleName;
	}

	public List<PersonReviewCycleInstanceAssignmentDTO> getAssignments() {
		return assignments;
	}

	public List<ReviewCycleObjectPlannerAssignmentDTO> getObjectPlannerAssignments() {
		return objectPlannerAssignments;
	}
	
	public String getSubProjectName() {
		return this.subProjectName;
	}
}
