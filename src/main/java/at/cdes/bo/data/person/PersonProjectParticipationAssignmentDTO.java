/*
 * Carries one person's participation in a project as a serializable record: identifiers, display
 * names, status and role, plus two lists of nested assignment records. The constructor fixes the
 * identity and label fields and starts both lists empty. Callers then fill those lists through the
 * getters, which hand out the stored lists themselves, and set the selection flag and the two
 * position counts afterwards. hasItems reports whether either list holds anything.
 */
package at.cdes.bo.data.person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonProjectParticipationAssignmentDTO implements Serializable{
	private static final long serialVersionUID = -8111657761746700964L;
	private Integer projectParticipantId;
	private Integer projectParticipationId;
	private Integer projectId;
	private String personName;
	private String mainParticipantName;
	private String networkName;
	private String projectCode;
	private String projectName;
	private String roleName;
	private int status;
	private boolean currentlySelected;
	private boolean mainParticipant;
	/**
	 * Both counts stay 0 until their setters are called; nothing in this class derives them from
	 * the list sizes.
	 */
	private int numberOfObjectPlannerPositions;
	private int numberOfNodePositions;
	private List<PersonObjectPlannerPositionAssignmentDTO> objectPlannerPositionAssignments;
	private List<PersonReviewCycleInstanceAssignmentContainer> reviewCycleInstanceAssignmentContainers;

	/**
	 * The first two Integer arguments are the participant id and then the participation id.
	 * Because they share a type, swapping them still compiles but stores each under the other's
	 * getter.
	 */
	public PersonProjectParticipationAssignmentDTO(Integer projectParticipantId, Integer projectParticipationId, Integer projectId, String personName, String mainParticipantName, String networkName, String projectCode, String projectName, String roleName, int status, boolean isMainParticipant) {
		super();
		this.projectParticipationId = projectParticipationId;
		this.projectParticipantId = projectParticipantId;
		this.projectId = projectId;
		this.personName = personName;
		this.mainParticipantName = mainParticipantName;
		this.networkName = networkName;
		this.projectCode = projectCode;
		this.projectName = projectName;
		this.roleName = roleName;
		this.status = status;
		this.mainParticipant = isMainParticipant;
		// Both lists start empty rather than null, so callers can add to them through the getters
		// straight after construction.
		this.objectPlannerPositionAssignments = new ArrayList<>();
		this.reviewCycleInstanceAssignmentContainers = new ArrayList<>();
	}

	/**
	 * Returns true when at least one of the two lists is non-null and non-empty. Right after
	 * construction, with nothing added, it is false, and the null checks make a null list count as
	 * empty.
	 */
	public boolean hasItems() {
		return (this.objectPlannerPositionAssignments != null && !this.objectPlannerPositionAssignments.isEmpty()) || (this.reviewCycleInstanceAssignmentContainers != null && !this.reviewCycleInstanceAssignmentContainers.isEmpty());
	}

	public Integer getProjectParticipationId() {
		return this.projectParticipationId;
	}

	public String getPersonName() {
		return this.personName;
	}

	public String getMainParticipantName() {
		return this.mainParticipantName;
	}

	public String getProjectCode() {
		return this.projectCode;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * Returns the stored list, not a copy, so adding to the result changes this DTO.
	 */
	public List<PersonObjectPlannerPositionAssignmentDTO> getObjectPlannerPositionAssignments() {
		return objectPlannerPositionAssignments;
	}

	public List<PersonReviewCycleInstanceAssignmentContainer> getReviewCycleInstanceAssignmentContainers() {
		return reviewCycleInstanceAssignmentContainers;
	}

	public Integer getProjectParticipantId() {
		return projectParticipantId;
	}
	
	/**
	 * Defaults to false, and only this setter changes it.
	 */
	public void setCurrentlySelected(boolean currentlySelected) {
		this.currentlySelected = currentlySelected;
	}
	
	public boolean isCurrentlySelected() {
		return this.currentlySelected;
	}

	public String getNetworkName() {
		return this.networkName;
	}

	public void setNumberOfNodePositions(int numberOfNodePositions) {
		this.numberOfNodePositions = numberOfNodePositions;
	}

	public int getNumberOfNodePositions() {
		return numberOfNodePositions;
	}

	public int getNumberOfObjectPlannerPositions() {
		return this.numberOfObjectPlannerPositions;
	}
	
	public void setNumberOfObjectPlannerPositions(int numberOfObjectPlannerPositions) {
		this.numberOfObjectPlannerPositions = numberOfObjectPlannerPositions;
	}

	public boolean isMainParticipant() {
		return mainParticipant;
	}
	
	public void setMainParticipant(boolean isMainParticipant) {
		this.mainParticipant = isMainParticipant;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	
	
}
