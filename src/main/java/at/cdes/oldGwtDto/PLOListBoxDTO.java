/*
 * Bundles four lists of DTOs (subject areas, statutory duties, persons in charge, order tags) into
 * one serializable object, each with a plain getter and setter. With no constructor declared, the
 * default one leaves every list null until its setter runs, and the setters keep the caller's list
 * by reference.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

public class PLOListBoxDTO implements Serializable {

	private static final long serialVersionUID = 6782550693372177652L;

	private List<SubjectAreaDTO> subjectAreas;

	private List<StatutoryDutyDTO> statutoryDuties;

	private List<PersonInChargeDTO> personsInCharge;

	private List<PlanningNotificationOrderTagDTO> planningNotificationOrderTags;

	public List<StatutoryDutyDTO> getStatutoryDuties() {
		return statutoryDuties;
	}

	public void setStatutoryDuties(List<StatutoryDutyDTO> statutoryDuties) {
		this.statutoryDuties = statutoryDuties;
	}

	public List<PersonInChargeDTO> getPersonsInCharge() {
		return personsInCharge;
	}

	public void setPersonsInCharge(List<PersonInChargeDTO> personsInCharge) {
		this.personsInCharge = personsInCharge;
	}

	public List<SubjectAreaDTO> getSubjectAreas() {
		return subjectAreas;
	}

	public void setSubjectAreas(List<SubjectAreaDTO> subjectAreas) {
		this.subjectAreas = subjectAreas;
	}

	public List<PlanningNotificationOrderTagDTO> getPlanningNotificationOrderTags() {
		return planningNotificationOrderTags;
	}

	public void setPlanningNotificationOrderTags(List<PlanningNotificationOrderTagDTO> planningNotificationOrderTags) {
		this.planningNotificationOrderTags = planningNotificationOrderTags;
	}

}
