/*
 * Sorts project participants by their organisation person, delegating to
 * OrganisationPersonComparator with the given locale and direction and false as its third
 * constructor argument.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.person.OrganisationPersonComparator;

import java.util.Locale;

public class ProjectParticipantNameComparator extends OrganisationPersonComparator  
{

	private static final long serialVersionUID = 1L;
	
	public ProjectParticipantNameComparator(Locale locale, boolean ascending)
	{
		super(locale, ascending, false);
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		// Arguments that are not ProjectParticipant instances raise ClassCastException here.
		ProjectParticipant pp0 = (ProjectParticipant)o1;
		ProjectParticipant pp1 = (ProjectParticipant)o2;
		return super.compare(pp0.getOrganisationPerson(), pp1.getOrganisationPerson());	
 		
	}

}
