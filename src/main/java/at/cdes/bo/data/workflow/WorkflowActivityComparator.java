/*
 * Orders activities with nulls first, then every activity that is not a
 * WorkflowActivityPositionResult before one that is, then by issue time.
 */
package at.cdes.bo.data.workflow;

import java.io.Serializable;
import java.util.Comparator;

public class WorkflowActivityComparator implements Comparator, Serializable{
	
	private static final long serialVersionUID = -1527816566990871097L;
	
	@Override
	public int compare(Object o1, Object o2) {
		if(o1 == null) {
			if(o2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if(o2 == null) {
				return 1;
			}
		}
		
		// These casts are unchecked, so an argument that is not a WorkflowActivity throws
		// ClassCastException.
		WorkflowActivity a1 = (WorkflowActivity) o1;
		WorkflowActivity a2 = (WorkflowActivity) o2;
		
		// For example, a plain activity issued later, compared with a position result issued
		// earlier, still gives -1. Two position results fall through to the time check.
		if((a1 instanceof WorkflowActivityPositionResult) || (a2 instanceof WorkflowActivityPositionResult)) {
			if(!(a1 instanceof WorkflowActivityPositionResult))
				return -1;
			if(!(a2 instanceof WorkflowActivityPositionResult))
				return 1;
		}
		
		if(a1.getIssued().after(a2.getIssued())) {
			return 1;
		} else if(a1.getIssued().before(a2.getIssued())) {
			return -1;
		} else {
			return 0;
		}
		
	}

}
