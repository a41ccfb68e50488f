/*
 * Hibernate data access for project participations, which carry a project, a role and a set of
 * participants. Queries build Criteria over the project, role, role type, participant and action
 * associations, and skip an optional restriction when its argument is null;
 * getAllOfOrganisationPerson filters participants in memory instead. Saves load the stored row
 * back by its generated id. merge and update differ in whether the passed instance becomes
 * attached, and deletes pass to the session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

public class ProjectParticipationDAOHibernate extends HibernateDaoSupport implements ProjectParticipationDAO {

	@Override
	public ProjectParticipation get(Integer id) {
		return (ProjectParticipation) getSession().load(ProjectParticipation.class, id);
	}

	@Override
	public List<ProjectParticipation> getAll(Integer projectId) {
		// A null project id returns all participations; otherwise the id is bound to the HQL
		// positional parameter.
		if (projectId == null)
			return loadAllHibernate(ProjectParticipation.class);
		return findHibernate("from ProjectParticipation where project.id = ?", projectId);
	}

	@Override
	public ProjectParticipation save(ProjectParticipation projectParticpation) {
		return get((Integer) getSession().save(projectParticpation));
	}

	@Override
	public ProjectParticipation merge(ProjectParticipation projectParticpation) {
		// merge leaves the argument detached and copies its state to a managed instance; the
		// argument is what gets returned.
		getSession().merge(projectParticpation);
		return projectParticpation;
	}
	
	@Override
	public ProjectParticipation update (ProjectParticipation participation) {
		// update attaches this very instance to the session. Hibernate rejects it if another
		// instance with the same id is already attached there.
		getSession().update(participation);
		return participation;
	}

	@Override
	public void delete(ProjectParticipation projectParticpation) {
		getSession().delete(projectParticpation);
	}

	@Override
	public List<ProjectParticipation> getAll(Integer projectId, Integer roleTypeId, 
											boolean showMarkedForDeletion, 
											boolean showInvalidated) 
	{
		Criteria crit = getSession().createCriteria(ProjectParticipation.class);
		
		if(projectId != null) {
			crit.createCriteria("project").add(Restrictions.idEq(projectId));
		}
		
		if(roleTypeId != null) {
			// Restricts by the role type's identifier.
			crit.createCriteria("role").createCriteria("type").add(Restrictions.idEq(roleTypeId));
		}
			
		// Participations marked for deletion and invalidated ones are each kept only when asked for.
		if (!showMarkedForDeletion) {
			crit.add(Restrictions.ne("status", ProjectParticipation.STATUS_MARKED_FOR_DELETION));
		}
		if (!showInvalidated) {
			crit.add(Restrictions.ne("status", ProjectParticipation.STATUS_INVALID));
		}
		
		return crit.list();
	}

	/**
	 * Returns the ProjectParticipation a ProjectParticipant belongs to
	 * @param id Id of a ProjectParticipant
	 * @return ProjectParticipation which the pp belongs to, or null if there is no such participant
	 */
	@Override
	public ProjectParticipation getByParticipant(Integer id) {
		// get returns null for an unknown id, and that is passed on as a null result.
		ProjectParticipant pant = (ProjectParticipant) this.getSession().get(ProjectParticipant.class, id);
		return (pant != null ? pant.getParticipation() : null);
	}

	/**
	 * Filter parts of projects for project's id and orgPersons id
	 * @param projectId
	 * @param organisationPersonId
	 * @return List of ProjectParticipations or empty List
	 */
	@Override
	public List<ProjectParticipation> getAllOfOrganisationPerson(Integer projectId,
			Integer organisationPersonId) 
	{
		// Loads every participation of the project regardless of status, then keeps those with at
		// least one participant of the given person.
		Criteria crit = getSession().createCriteria(ProjectParticipation.class);
		crit.createCriteria("project").add(Restrictions.idEq(projectId));
		List<ProjectParticipation> allParts = crit.list();
		List validParts = new ArrayList();
		for(ProjectParticipation part : allParts) {
			Collection<ProjectParticipant> participants = part.getAllParticipants();
			for(ProjectParticipant participant : participants) {
				// The break stops at the first match, so a participation is added only once even
				// if the person appears in it twice.
				if(participant.getOrganisationPerson().getId().equals(organisationPersonId)) {
					validParts.add(part);
					break;
				}
			}
		}
		return validParts;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ProjectParticipation> getAllForAction(String actionName,
			Integer organisationpersonId, Integer roleType) {
		
		Criteria crit = getSession().createCriteria(ProjectParticipation.class);
		// Only active participations in projects that are active and read-write are considered.
		crit.add(Restrictions.eq("status", ProjectParticipation.STATUS_ACTIVE));
		crit.createCriteria("project")
			.add(Restrictions.eq("status", Project.STATUS_ACTIVE))
			.add(Restrictions.eq("access", Project.ACCESS_READ_WRITE));
		crit.createCriteria("projectParticipants")
			.createCriteria("organisationPerson")	
			.add(Restrictions.idEq(organisationpersonId));
		Criteria rc = crit.createCriteria("role");
		
		rc.createCriteria("actionRules")
			.createCriteria("action")
			.add(Restrictions.eq("name", actionName));
		
		// Unlike getAllForRoleTypeAndProjects, this compares the role type's type property rather
		// than its identifier; a null roleType skips the check.
		if(roleType != null)
			rc.createCriteria("type").add(Restrictions.eq("type",roleType));
		
		return crit.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ProjectParticipation> getAllForRoleTypeAndProjects(Integer organisationPersonId,
			List<Project> projects, Integer roleTypeId) {
		Criteria crit = getSession().createCriteria(ProjectParticipation.class);
		if(roleTypeId != null) {
			crit.createCriteria("role").createCriteria("type").add(Restrictions.idEq(roleTypeId));
		}
		if(organisationPersonId != null)
			crit.createCriteria("projectParticipants")
				.createCriteria("organisationPerson")
					.add(Restrictions.idEq(organisationPersonId));
		// The project ids are OR-ed together, so projects with ids 4 and 9 give project.id = 4 or
		// project.id = 9. A null or empty list applies no project restriction, so all projects
		// qualify.
		if(projects != null && !projects.isEmpty()) {
			
			Disjunction disjunction = Restrictions.disjunction();
			for(Project p : projects)
				disjunction.add(Restrictions.idEq(p.getId()));
			
			crit.createCriteria("project")
				.add(disjunction);
		}
		
		return crit.list();
	}

	

}
