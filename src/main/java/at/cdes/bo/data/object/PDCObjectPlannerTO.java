/*
 * Carries one object planner's display data in a serializable form, together with its documents
 * and the object it belongs to. The constructor flattens an ObjectPlanner into plain values: ids,
 * code, area, a combined planner label and the review cycle name. The documents list starts empty,
 * while the owning object and the own-planner flag stay unset until their setters run. PDCObjectTO
 * links back to instances of this class through its planner list.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.document.PDCDocumentTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PDCObjectPlannerTO implements Serializable {
	
	private static final long serialVersionUID = 64170572319552778L;
	
	private Integer id;
	private Integer unreleasedObjectPlannerId;
	private String code;
	private String area;
	private String planner;
	private String reviewCycleInstanceName;
	
	private boolean ownObjectPlanner;
	
	private PDCObjectTO object;
	

	/**
	 * Both constructors create an empty list, so this is null only if setDocuments is given null.
	 */
	private List<PDCDocumentTO> documents;
	
	
	
	public PDCObjectPlannerTO() {
		this.documents = new ArrayList<PDCDocumentTO>();
	}
	

	/**
	 * Reads op eagerly, so op must be non-null. Example: organisation OrgA, main participant
	 * PersonB and comment c1 give the planner label "OrgA (PersonB) - c1"; without a comment it is
	 * "OrgA (PersonB)". A null planner or review cycle instance leaves that field null.
	 */
	public PDCObjectPlannerTO(ObjectPlanner op) {
		this.id = op.getId();
		
		// Only released planners carry the id of the planner they were released from, so their
		// wrapped planner must be non-null; for other planners the id stays null.
		if (op instanceof ReleasedObjectPlanner) {
			this.unreleasedObjectPlannerId =  ((ReleasedObjectPlanner) op).getObjectPlanner().getId();
		}
		this.code = op.getCode();
		this.area = op.getArea();
		if (op.getPlanner() != null) {
			this.planner = op.getPlanner().getOrganisation().getName() +" ("+op.getPlanner().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+")"
					+ (op.getPlanner().getComment()!=null ? " - " + op.getPlanner().getComment() : "");
		}
		if (op.getReviewCycleInstance() != null) {
			this.reviewCycleInstanceName = op.getReviewCycleInstance().getName(); 
		}
		
		this.documents = new ArrayList<PDCDocumentTO>();
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUnreleasedObjectPlannerId() {
		return unreleasedObjectPlannerId;
	}

	public void setUnreleasedObjectPlannerId(Integer unreleasedObjectPlannerId) {
		this.unreleasedObjectPlannerId = unreleasedObjectPlannerId;
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPlanner() {
		return planner;
	}

	public void setPlanner(String planner) {
		this.planner = planner;
	}

	public List<PDCDocumentTO> getDocuments() {
		return documents;
	}

	public void setDocuments(List<PDCDocumentTO> documents) {
		this.documents = documents;
	}


	public String getReviewCycleInstanceName() {
		return reviewCycleInstanceName;
	}


	public void setReviewCycleInstanceName(String reviewCycleInstanceName) {
		this.reviewCycleInstanceName = reviewCycleInstanceName;
	}


	public boolean isOwnObjectPlanner() {
		return ownObjectPlanner;
	}


	public void setOwnObjectPlanner(boolean ownObjectPlanner) {
		this.ownObjectPlanner = ownObjectPlanner;
	}


	public PDCObjectTO getObject() {
		return object;
	}


	public void setObject(PDCObjectTO object) {
		this.object = object;
	}
	

}
