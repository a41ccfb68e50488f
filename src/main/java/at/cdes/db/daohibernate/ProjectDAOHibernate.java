/*
 * Hibernate Criteria-based data access for projects and their holidays, status changes and
 * configurations, all run on the session returned by getSession(). Project queries first exclude
 * projects whose status is STATUS_PLANNINGNOTIFICATIONPROJECT; only
 * getAllPlanningNotificationProjectsFromNetwork selects them instead, and getActiveSubProjectCount
 * works on sub-projects. Saves return a fresh load of the generated id, updates merge, and deletes
 * pass straight to the session. The personal listings filter projects by query, then issue one
 * participant query per project to keep those the given organisation person takes part in.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectConfig;
import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.ProjectStatusChange;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class ProjectDAOHibernate extends HibernateDaoSupport implements ProjectDAO {

	@Override
	public int countProjects() {
		// Counts by loading every project that is not a planning notification project and taking
		// the list size; a null list counts as zero.
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		List l = crit.list();
		
		if(l == null)
			return 0;
		return l.size();
	}

	@Override
	public Project get(Integer id) {
		// load returns a proxy without hitting the database; a missing id surfaces as an exception
		// when the proxy is first used, not as null.
		return (Project) getSession().load(Project.class, id);
	}

	@Override
	public List getAll(Integer networkId, Integer organisationId, String filter, Integer projectStatus) {
		
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		
		// The filter is wrapped in wildcards on both sides, so "ab" matches any name containing
		// ab; null skips name filtering.
		if(filter != null) 
			crit.add(Restrictions.like("name", "%"+filter+"%"));
		
		// A network id takes precedence. The organisation id is used only when no network id is
		// given, and then matches projects whose network lists that organisation among its
		// organisations.
		if (networkId != null)
			crit.createCriteria("network").add(Restrictions.idEq(networkId));
		else if (organisationId != null)
		{
			crit.createCriteria("network").createCriteria("organisations").add(Restrictions.idEq(organisationId));
		}
		
		if (projectStatus!=null)
			crit.add(Restrictions.like("status", projectStatus));
			
		return crit.list();
	}
	
	
	/**
	 * Projects filtered by status
	 * @param networkId network id
	 * @param organisationId organisation id, used if no network id is given
	 * @param status status of Project, -1 for any
	 * @return List of Projects
	 */
	@Override
	public List getAllProjectsByStatus( Integer networkId, Integer organisationId, Integer status) {
		
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		
		// Both null and -1 leave status unrestricted, so every status except planning notification
		// is returned.
		if(status!=null && status!=-1)
			crit.add(Restrictions.like("status", status));
		
		if (networkId != null)
			crit = crit.createCriteria("network").add(Restrictions.idEq(networkId));
		else if (organisationId != null)
		{
			crit.createCriteria("network").createCriteria("organisations").add(Restrictions.idEq(organisationId));
		}
		return crit.list();
	}
	
	
	@Override
	public List getAllPersonal( Integer networkId, Integer organisationPersonId, String filter) {
		
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		// Unlike getAll, the filter only gets a trailing wildcard, so it matches names that start
		// with it.
		if(filter != null)
			crit.add(Restrictions.like("name", filter+"%"));
		
		if (networkId != null)
			crit.createCriteria("network").add(Restrictions.idEq(networkId));
		
		List<Project> projects = crit.list();
		// Without a person id the query result is returned as is, because the per-project check
		// below needs that id.
		if(organisationPersonId == null)
			return projects;
		
		List<Project> result = new ArrayList<Project>();
		for (Project project : projects) {
			// One query per project finds participants of that person that are not flagged
			// inactive, in a participation of this project whose status is not STATUS_INVALID. Any
			// hit keeps the project, so ten projects cost ten extra queries.
			crit = getSession().createCriteria(ProjectParticipant.class);
			
			crit.createCriteria("organisationPerson").add(Restrictions.idEq(organisationPersonId));
			crit.createCriteria("participation").add(
						Restrictions.ne("status", ProjectParticipation.STATUS_INVALID))
							.createCriteria("project").add(Restrictions.idEq(project.getId()));
			crit.add(Restrictions.eq("inactive", false));
			
			List res = crit.list();
			if(res == null || res.isEmpty())
				continue;
			
			result.add(project);
		}
		
		return result;
	}
	
	
	@Override
	public List getAllVisiblePersonal( Integer networkId, Integer organisationPersonId, String filter) {
		
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		// between is inclusive at both ends, so access values from ACCESS_READ_ONLY up to
		// ACCESS_READ_WRITE pass.
		crit.add(Restrictions.between("access", Project.ACCESS_READ_ONLY, Project.ACCESS_READ_WRITE));
		crit.add(Restrictions.ne("status", Project.STATUS_UNFINISHED));
		
		if(filter != null)
			crit.add(Restrictions.like("name", "%"+filter+"%"));
		
		if (networkId != null)
			crit.createCriteria("network").add(Restrictions.idEq(networkId));
		
		List<Project> projects = crit.list();
		if(organisationPersonId == null)
			return projects;
		
		List<Project> result = new ArrayList<Project>();
		// This is the same per-project membership check as in getAllPersonal.
		for (Project project : projects) {
			crit = getSession().createCriteria(ProjectParticipant.class);
			
			crit.createCriteria("organisationPerson").add(Restrictions.idEq(organisationPersonId));
			crit.createCriteria("participation").add(
						Restrictions.ne("status", ProjectParticipation.STATUS_INVALID))
							.createCriteria("project").add(Restrictions.idEq(project.getId()));
			crit.add(Restrictions.eq("inactive", false));
			
			List res = crit.list();
			if(res == null || res.isEmpty())
				continue;
			
			result.add(project);
		}
		
		return result;
	}

	@Override
	public Project save(Project project) {
		// save returns the generated identifier, which is cast to Integer and loaded back. The
		// caller gets a proxy of the stored row rather than the passed instance.
		return get((Integer) getSession().save(project));
	}

	@Override
	public void delete(Project project) {
		getSession().delete(project);
	}

	@Override
	public Project update(Project project) {
		// merge copies the state onto a session-managed instance; the argument itself is returned,
		// not that managed copy.
		getSession().merge(project);
		return project;
	}



	@Override
	public ProjectHoliday getProjectHoliday(Integer id) {
		return (ProjectHoliday) getSession().load(ProjectHoliday.class, id);
	}

	

	@Override
	public ProjectHoliday save(ProjectHoliday ProjectHoliday) {
		return getProjectHoliday((Integer) getSession().save(ProjectHoliday));
	}

	

	@Override
	public void delete(ProjectHoliday ProjectHoliday) {
		getSession().delete(ProjectHoliday);
	}

	

	@Override
	public ProjectHoliday update(ProjectHoliday ProjectHoliday) {
		getSession().merge(ProjectHoliday);
		return ProjectHoliday;
	}

	@Override
	public Project updateProject(Project p) {
		// Unlike update, saveOrUpdate attaches p itself, and inserts it when it has no identifier
		// yet.
		getSession().saveOrUpdate(p);
		return p;
	}
	
	
	
	/* ---------------------------------------- 
	 *  ProjectStatusChange operations START 
	 * ---------------------------------------- */
	
	@Override
	public ProjectStatusChange getStatusChange(Integer id) {
		return (ProjectStatusChange) getSession().load(ProjectStatusChange.class, id);
	}

	@Override
	public ProjectStatusChange save(ProjectStatusChange psc) {
		return getStatusChange((Integer) getSession().save(psc));
	}

	@Override
	public ProjectStatusChange update(ProjectStatusChange psc) {
		getSession().merge(psc);
		return psc;
	}

	
	
	/**
	 * Loads all status changes of the project and keeps the one for newStatus with the latest
	 * signature time. A change is skipped only when it is strictly older than the best so far, so
	 * among equal times the later one in the list wins. Example: changes to status 3 signed at
	 * 10:00 and 12:00, plus one to status 5, give the 12:00 change for newStatus 3. Returns null
	 * when nothing matches; every matching change needs a non-null signature.
	 */
	private ProjectStatusChange getLastStatusChangeForNewStatus(Project p, int newStatus) {
		Criteria crit = getSession().createCriteria(ProjectStatusChange.class);
		crit.createCriteria("project").add(Restrictions.idEq(p.getId()));
		List<ProjectStatusChange> changes = crit.list();
	
		ProjectStatusChange ret = null;
		Date last_date = null;
		for(ProjectStatusChange change : changes) {
			
			if((change.getNewStatus() != newStatus) || (last_date != null && change.getSignature().getTime().compareTo(last_date) < 0))
				continue;
			
			
			ret = change;
			last_date = ret.getSignature().getTime();
		}
		
		return ret;

	}
	
	@Override
	public ProjectStatusChange getLastStatusChange(Project p) {
		// Finds the latest change whose new status equals the project's current status.
		return getLastStatusChangeForNewStatus(p,p.getStatus());		

	}
	
	@Override
	public ProjectStatusChange getLastExportStatusChange(Project p) {
		// Finds the latest change into STATUS_ARCHIVED.
		return getLastStatusChangeForNewStatus(p, Project.STATUS_ARCHIVED);		

	}

	/* ---------------------------------------- 
	 *  ProjectStatusChange operations END 
	 * ---------------------------------------- */


	@Override
	public List getAllFromNetwork(Integer networkId) {
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		crit.createCriteria("network").add(Restrictions.idEq(networkId));
		return crit.list();
	}
	
	
	@Override
	public List getAllPlanningNotificationProjectsFromNetwork(Integer networkId) {
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.eq("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		crit.createCriteria("network").add(Restrictions.idEq(networkId));
		return crit.list();
	}
	
	@Override
	public List getAllActiveFromNetwork(Integer networkId) {
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		crit.createCriteria("network").add(Restrictions.idEq(networkId));
		// Only projects with status STATUS_ACTIVE whose access is not ACCESS_INVISIBLE remain.
		crit.add(Restrictions.like("status", Project.STATUS_ACTIVE));
		crit.add(Restrictions.ne("access", Project.ACCESS_INVISIBLE));
		return crit.list();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Project> getAllProjectsWithMonitoringParticipation(
			Integer orgPersonId) {
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		
		crit.add(Restrictions.eq("status", Project.STATUS_ACTIVE))
			.add(Restrictions.eq("access", Project.ACCESS_READ_WRITE));
		// The joins below all constrain the same rows. A project needs an active participation
		// with a participant belonging to the person that is not flagged inactive. That
		// participation's role needs an action rule named monitorLateReviews or
		// overrideLateReviews, and a type whose type value is 2.
		Criteria ppCrit = crit.createCriteria("projectParticipations");
		ppCrit.add(Restrictions.eq("status", ProjectParticipation.STATUS_ACTIVE));
		Criteria ppntsCrit = ppCrit.createCriteria("projectParticipants");
		ppntsCrit.createCriteria("organisationPerson")
			.add(Restrictions.idEq(orgPersonId));
		ppntsCrit.add(Restrictions.eq("inactive", false));
		Criteria roleCrit = ppCrit.createCriteria("role");
		roleCrit.createCriteria("actionRules").createCriteria("action")
			.add(Restrictions.or(
					Restrictions.eq("name", "monitorLateReviews"),
					Restrictions.eq("name", "overrideLateReviews"))
			);
		roleCrit.createCriteria("type")
			.add(Restrictions.eq("type", 2));
		// Joining the participation, participant and action-rule collections repeats a project
		// once per matching row combination; DISTINCT_ROOT_ENTITY collapses these to one entry per
		// project.
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return crit.list();
	}

	@Override
	public int getActiveProjectCount(boolean withInvalid) {
		Criteria crit = getSession().createCriteria(Project.class);
		crit.add(Restrictions.ne("status", Project.STATUS_PLANNINGNOTIFICATIONPROJECT));
		// When withInvalid is false, STATUS_INACTIVE projects are dropped as well.
		if(withInvalid == false)
			crit.add(Restrictions.ne("status", Project.STATUS_INACTIVE));
		
		// The count projection makes the database return a single number instead of the rows; it
		// is read back as an Integer.
		crit.setProjection(Projections.count("id"));
		List list = crit.list();
		
		if(list == null || list.isEmpty())
			return 0;
		
		return ((Integer)list.get(0)).intValue();
	}

	@Override
	public int getActiveSubProjectCount(boolean withInvalid) {
		// Sub-projects are not filtered by any status; only the invalidated flag is checked.
		Criteria crit = getSession().createCriteria(SubProject.class);
		
		if(withInvalid == false)
			crit.add(Restrictions.eq("invalidated",false));
		
		crit.setProjection(Projections.count("id"));
		List list = crit.list();
		
		if(list == null || list.isEmpty())
			return 0;
		
		return ((Integer)list.get(0)).intValue();
	}

	@Override
	public ProjectConfig getProjectConfig(Integer id) {
		return (ProjectConfig) getSession().load(ProjectConfig.class, id);
	}

	@Override
	public ProjectConfig save(ProjectConfig projectConfig) {
		return getProjectConfig((Integer) getSession().save(projectConfig));
	}

	@Override
	public ProjectConfig update(ProjectConfig projectConfig) {
		getSession().merge(projectConfig);
		return projectConfig;
	}

	@Override
	public void delete(ProjectConfig projectConfig) {
		getSession().delete(projectConfig);
	}

}
