/*
 * Serializable holder that bundles a ReviewCycleNodeInstanceImpl with its MatrixEditMap, a single
 * selected participation and realm, a default role type and the participations that may be chosen.
 * Only getRoleString computes anything; every other member stores or returns the reference it was
 * given.
 */
package at.cdes.bo.data;

import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.RoleType;

import java.io.Serializable;
import java.util.Collection;

public class NodeInstanceLine implements Serializable {
	static final long serialVersionUID = 1L;

	private ReviewCycleNodeInstanceImpl reviewCycleNodeInstance;
	private MatrixEditMap matrixEditMap;
	private ProjectParticipation singleSelected;
	private Realm singleRealm;
	private RoleType defaultRoleType;
	
	private Collection<ProjectParticipation> selectableParticipations;
	
	public Collection<ProjectParticipation> getSelectableParticipations() {
		return selectableParticipations;
	}
	public void setSelectableParticipations(
			Collection<ProjectParticipation> selectableParticipations) {
		this.selectableParticipations = selectableParticipations;
	}
	public MatrixEditMap getMatrixEditMap() {
		return matrixEditMap;
	}
	public void setMatrixEditMap(MatrixEditMap matrixEditMap) {
		this.matrixEditMap = matrixEditMap;
	}
	public ReviewCycleNodeInstanceImpl getReviewCycleNodeInstance() {
		return reviewCycleNodeInstance;
	}
	public void setReviewCycleNodeInstance(
			ReviewCycleNodeInstanceImpl reviewCycleNodeInstance) {
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
	}
	public ProjectParticipation getSingleSelected() {
		return singleSelected;
	}
	public void setSingleSelected(ProjectParticipation singleSelected) {
		this.singleSelected = singleSelected;
	}
	public Realm getSingleRealm() {
		return singleRealm;
	}
	public void setSingleRealm(Realm singleRealm) {
		this.singleRealm = singleRealm;
	}
	public RoleType getDefaultRoleType() {
		return defaultRoleType;
	}
	public void setDefaultRoleType(RoleType defaultRoleType) {
		this.defaultRoleType = defaultRoleType;
	}
	
	/**
	 * Returns the role name in brackets when part and defaultRoleType are both set and the default
	 * role type's id differs from the participation's own id; for example, role name Reviewer
	 * gives [Reviewer]. In every other case it returns null, so callers must handle a missing
	 * label.
	 */
	public String getRoleString(ProjectParticipation part) {
		if(part != null && defaultRoleType != null && !defaultRoleType.getId().equals(part.getId())) {
			return "[" + part.getRole().getName() + "]";
		}
		
		return null;
	}
	
	
}
