/*
 * Orders date-history parts by start date, ascending by default or descending when built with
 * false. Null arguments and parts without a start date are ranked outside the date comparison.
 */
package at.cdes.bo.data.project;

import java.io.Serializable;
import java.util.Comparator;

public class ProjectParticipantDateHistoryPartComparator implements Comparator, Serializable
{

	private static final long serialVersionUID = 1L;
	private boolean asc = true;

	public ProjectParticipantDateHistoryPartComparator(){}

	public ProjectParticipantDateHistoryPartComparator(boolean ascOrder)
	{
		this.asc=ascOrder;
	}

	@Override
	public int compare(Object o1, Object o2)
	{

		// A null argument sorts before any part, whatever the order flag.
		if (o1==null)
		{
			if(o2==null)
			{
				return 0;
			}
			else
				return -1;
		}
		else
		{
			if(o2==null)
			{
				return 1;
			}
		}

		ProjectParticipantDateHistoryPart ni0 = (ProjectParticipantDateHistoryPart) o1;
		ProjectParticipantDateHistoryPart ni1 = (ProjectParticipantDateHistoryPart) o2;		

		// both start date present
		int orderFactor = this.asc?1:-1;
		if (ni0.getStartDate()!=null && ni1.getStartDate()!=null)
		{
			// Equal millisecond times give 0; a later first date gives orderFactor, and an earlier
			// one falls through to the both-present check below, which gives its negation.
			if(ni0.getStartDate().getTime() == ni1.getStartDate().getTime())
				return 0;
			if((ni0.getStartDate().getTime()-ni1.getStartDate().getTime())>0)
				return 1 * orderFactor;
		}


		//if one or both have no start date
		if (ni0.getStartDate()==null && ni1.getStartDate()== null)
			return 0;

		if (ni0.getStartDate()!=null && ni1.getStartDate() != null)
			return -1 * orderFactor;

		// An undated part sorts before dated parts when ascending and after them when descending.
		if (ni0.getStartDate()==null)
			return -1 * orderFactor;

		return 1 * orderFactor;
	}
}
