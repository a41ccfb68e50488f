/*
 * Hibernate data access for project participants, the link between an organisation person and a
 * project participation, plus their date history parts. Lookups by person go through the
 * organisationPerson association and, where a project matters, through participation to project.
 * Lookup by participation and person and getForProjectAndOrganisationPerson always drop
 * participants flagged inactive, the two getAll overloads taking a person do so only on request,
 * and getAllPersons never does. Saves load the stored entity back by its generated id, updates
 * merge, and deletes pass straight to the session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipantDateHistoryPart;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ProjectParticipantDAOHibernate extends HibernateDaoSupport implements ProjectParticipantDAO {

	@Override
	public ProjectParticipant get(Integer id) {
		return (ProjectParticipant) getSession().load(ProjectParticipant.class, id);
	}

	@Override
	public List getAll(Integer projectParticipationId) {
		// A null participation id returns every participant; otherwise the id is bound to the HQL
		// positional parameter.
		if (projectParticipationId == null)
			return loadAllHibernate(ProjectParticipant.class);
		return findHibernate("from ProjectParticipant where participation.id = ?", projectParticipationId);
	}

	@Override
	public ProjectParticipant save(ProjectParticipant projectParticipant) {
		return get((Integer) getSession().save(projectParticipant));
	}

	@Override
	public ProjectParticipant update(ProjectParticipant projectParticipant) {
		getSession().merge(projectParticipant);
		return projectParticipant;
	}

	@Override
	public void delete(ProjectParticipant projectParticipant) {
		getSession().delete(projectParticipant);
	}

	@Override
	public List getAll(OrganisationPerson organisationPerson, 
			boolean active_only) 
	{
		Criteria crit = this.getSession().createCriteria(ProjectParticipant.class);
		
		crit.createCriteria("organisationPerson")
			.add(Restrictions.idEq(organisationPerson.getId()));
		
		
		// Setting active_only to true drops participants flagged inactive; the next overload's
		// withInactive flag works the opposite way round.
		if(active_only) {
			crit.add(Restrictions.eq("inactive",false));
		}
			

		return crit.list();
	}
	
	@Override
	public List getAll(OrganisationPerson organisationPerson, 
			Project project,
			boolean withInactive)
	{
		Criteria criteria = getSession().createCriteria(ProjectParticipant.class);
		criteria.createCriteria("organisationPerson")
				.add(Restrictions.idEq(organisationPerson.getId()));
		criteria.createCriteria("participation")
				.createCriteria("project")
		  			.add(Restrictions.idEq(project.getId()));
		// Setting withInactive to false keeps only participants not flagged inactive.
		if(!withInactive)
			criteria.add(Restrictions.eq("inactive", false));
		return criteria.list();
	}

	@Override
	public ProjectParticipant get(Integer projectParticipationId,
			 Integer organisationPersonId) {
		
		Criteria crit = getSession().createCriteria(ProjectParticipant.class);
		
		crit.createCriteria("participation")
			.add(Restrictions.idEq(projectParticipationId));
		crit.createCriteria("organisationPerson")
			.add(Restrictions.idEq(organisationPersonId));
		crit.add(Restrictions.eq("inactive", false));
		
		// uniqueResult gives null when no active participant matches and throws when more than one
		// does.
		return (ProjectParticipant) crit.uniqueResult();
	}
	
	
	public ProjectParticipantDateHistoryPart getProjectParticipantDateHistoryPart(Integer id) {
		// Uses get rather than load, so a missing id yields null instead of a proxy.
		return (ProjectParticipantDateHistoryPart) getSession().get(ProjectParticipantDateHistoryPart.class, id);
	}

	
	@Override
	public ProjectParticipantDateHistoryPart save(ProjectParticipantDateHistoryPart hist) {
		return getProjectParticipantDateHistoryPart((Integer) getSession().save(hist));
	}

	@Override
	public ProjectParticipantDateHistoryPart update(ProjectParticipantDateHistoryPart hist) {
		getSession().merge(hist);
		return hist;
	}

	@Override
	public void delete(ProjectParticipantDateHistoryPart hist) {
		getSession().delete(hist);		
	}


	@Override
	public List getAllPersons(Integer personId) {
		Criteria crit = getSession().createCriteria(ProjectParticipant.class);
		// Matches through organisationPerson to its person, so participants of every organisation
		// person of that person are returned, inactive ones included.
		crit.createCriteria("organisationPerson").createCriteria("person").add(Restrictions.idEq(personId));
		return crit.list();
	}
	
	@Override
	public List getForProjectAndOrganisationPerson(Project project,
			OrganisationPerson organisationPerson) {
		
		Criteria crit = getSession().createCriteria(ProjectParticipant.class);
		crit.createCriteria("organisationPerson").add(Restrictions.idEq(organisationPerson.getId()));
		// A null project leaves the project unrestricted, which returns the person's active
		// participants across all projects.
		if (project != null)
			crit.createCriteria("participation").createCriteria("project").add(Restrictions.idEq(project.getId()));
		crit.add(Restrictions.eq("inactive", false));
		
		
		return crit.list();
	}

	
}
