/*
 * Orders person-to-planner-position assignments by object code, then by object planner code, then
 * by position name, each in natural String order.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.person.PersonObjectPlannerPositionAssignmentDTO;

import java.util.Comparator;

public class PersonObjectPlannerPositionAssignmentComparator implements Comparator {
	
	private static final PersonObjectPlannerPositionAssignmentComparator INSTANCE = new PersonObjectPlannerPositionAssignmentComparator();
	
	public static PersonObjectPlannerPositionAssignmentComparator getInstance() {
		return INSTANCE;
	}

	/**
	 * Both arguments must be PersonObjectPlannerPositionAssignmentDTO instances, or the casts
	 * throw ClassCastException. A null code or name that gets compared makes the call throw
	 * NullPointerException.
	 */
	public int compare(Object c1, Object c2) {
		PersonObjectPlannerPositionAssignmentDTO o1 = (PersonObjectPlannerPositionAssignmentDTO) c1;
		PersonObjectPlannerPositionAssignmentDTO o2 = (PersonObjectPlannerPositionAssignmentDTO) c2;
		
		if (o1.getObjectCode().equals(o2.getObjectCode())) {
			if (o1.getObjectPlannerCode().equals(o2.getObjectPlannerCode())) {
				return o1.getPositionName().compareTo(o2.getPositionName());
			} else {
				return o1.getObjectPlannerCode().compareTo(o2.getObjectPlannerCode());
			}
		} else {
			return o1.getObjectCode().compareTo(o2.getObjectCode());
		}
	}
	
	
	

	
}
