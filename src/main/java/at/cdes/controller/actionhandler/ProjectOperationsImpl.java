/*
 * Implements the project-level service layer: it creates, updates, copies, invalidates and deletes
 * projects, subprojects, participations and participants, and answers queries about them. Most
 * methods load entities through injected DAOs, change them in memory and write them back with
 * save, update or merge; peer services (review cycles, objects, orders, tasks, mail) are called
 * for work that crosses into their areas. Deletion cascades downward from project to subprojects,
 * participations, participants and their date history, while invalidation first walks review
 * cycles, object planners and plot order templates to find references to a participation. Copying
 * a subproject passes one SubProjectCopyContainer of source-to-destination id maps through several
 * services in a fixed order. All collaborators arrive through setters, so every setter must run
 * before the methods that use that collaborator.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionComparator;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.PersonObjectPlannerPositionAssignmentComparator;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectPlannerPosition;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.ReviewCycleNodeInstancePlottOrderListener;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonObjectPlannerPositionAssignmentDTO;
import at.cdes.bo.data.person.PersonProjectParticipationAssignmentDTO;
import at.cdes.bo.data.person.PersonReviewCycleInstanceAssignmentContainer;
import at.cdes.bo.data.person.PersonReviewCycleInstanceAssignmentDTO;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectConfig;
import at.cdes.bo.data.project.ProjectDTO;
import at.cdes.bo.data.project.ProjectExport;
import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipantDateHistoryPart;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.project.SubProjectComparator;
import at.cdes.bo.data.project.SubProjectDTO;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.bo.data.review.ReviewCycleObjectPlannerAssignmentDTO;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleType;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.role.RoleMap;
import at.cdes.bo.role.RoleMapEntry;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentListDAO;
import at.cdes.db.dao.DocumentNumberPartDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.LocalisationDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.ObjectListDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.RoleDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.db.dao.SubProjectTypeDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.RoleOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.util.ImplContextHelper;
import at.cdes.util.TapestryI18nHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Holds no state of its own beyond the injected collaborators below, so one instance can serve
 * many calls; each field is filled by a matching setter and none of the setters checks for null.
 */
public class ProjectOperationsImpl implements ProjectOperations {

	
	/**
	 * Plain DAOs used for direct persistence of projects, subprojects, lists, participations and
	 * participants; the service fields further down are peer operation classes called for work
	 * that spans other parts of the model.
	 */
	private ProjectDAO projectDAO;
	private SubProjectDAO subProjectDAO;
	private ObjectListDAO objectListDAO;
	private DocumentListDAO documentListDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private NetworkDAO networkDAO;
	/**
	 * Peer services: order checks for open plot orders, role lookup for signer resolution, object
	 * and review-cycle operations for cascading deletes and assignment scans.
	 */
	private OrderOperations orderOperations;
	private RoleOperations roleOperations;
	private RoleDAO roleDAO;
	private TaskDAO taskDAO;
	private ActionDAO actionDAO;
	private AttachmentDAO attachmentDAO;
	private ObjectOperations objectOperations;
	private ReviewCycleOperations reviewCycleOperations;
	private ReviewOperations reviewOperations;

	private RealmDAO realmDAO; 
	private OrderDAO orderDAO;
	private LabelDAO labelDAO;
	private EMailDAO mailDAO;
	private MailOperations mailOperations;
	private TaskOperations taskOperations;
	private ReviewCyclePositionDAO reviewCyclePositionDAO;
	private SubProjectTypeDAO subProjectTypeDAO;
	private PlanDeliverCatalogueOperations planDeliverCatalogueOperations;
	private LocalisationDAO locDAO;
	private DocumentNumberPartDAO documentNumberPartDAO;
	private WorkflowNodePositionDAO workflowNodePositionDAO;
	private WorkflowTokenDAO workflowTokenDAO;
	private WorkflowActivityDAO workflowActivityDAO;
	
	
	/**
	 * Shared class logger; the maintenance and copy routines further down write long progress and
	 * mapping reports through it at info level.
	 */
	protected final static Logger logger = Logger.getLogger(ProjectOperationsImpl.class);
	
	/**
	 * Read only by exportProject, which adds every digest calculator type to the export.
	 */
	private DigestCalculatorDAO digestCalculatorDAO;

	@Override
	public int countProjects() {
		// Passes straight through to the DAO count; nothing is filtered here.
		return projectDAO.countProjects();
	}

	@Override
	public List getAllProjects(Integer networkId, Integer organisationPersonId, String filter,
			Integer projectStatus) {
		// The DAO filters by organisation, not by person, so the person id is turned into its
		// organisation's id first; a null person id leaves the organisation filter null and skips
		// the lookup entirely.
		Integer organisationId = null;
		if(organisationPersonId != null){
			organisationId = organisationPersonDAO.get(organisationPersonId).getOrganisation().getId();
		}
		return projectDAO.getAll(networkId, organisationId, filter,
				projectStatus);
	}
	
	@Override
	public List getAllProjectsByStatus(Integer networkId, Integer organisationPersonId, Integer status) {
		// Same person-to-organisation conversion as getAllProjects, then filtered by the given
		// status instead of a text filter.
		Integer organisationId = null;
		if(organisationPersonId != null){
			organisationId = organisationPersonDAO.get(organisationPersonId).getOrganisation().getId();
		}
		return projectDAO.getAllProjectsByStatus(networkId, organisationId, status);
	}
	
	@Override
	public List getAllPersonalProjects(Integer networkId, Integer organisationPersonId,
			String filter) {
		// Unlike getAllProjects, the person id goes to the DAO unchanged, so the query is tied to
		// the person rather than to their organisation.
		return projectDAO.getAllPersonal(networkId, organisationPersonId,
				filter);
	}
	@Override
	public List getAllVisiblePersonalProjects(Integer networkId, Integer organisationPersonId,
			String filter) {
		// Same shape as getAllPersonalProjects but through the DAO's visible-only query.
		return projectDAO.getAllVisiblePersonal(networkId, organisationPersonId,
				filter);
	}
	
	@Override
	public Project getProject(Integer projectId) {
		// Loads the project and lazily attaches a ProjectConfig when none exists, so callers can
		// read the config without a null check.
		Project project = projectDAO.get(projectId);
		// Any exception in this block, including the NullPointerException raised when the DAO
		// finds no project for the id, makes the method return null instead of propagating.
		try {
			ProjectConfig projectConfig = project.getProjectConfig();
			if (projectConfig == null) {
				projectConfig = new ProjectConfig();
				project.setProjectConfig(projectConfig);
				// The new config is saved before the project so the project is saved pointing at a
				// persisted config row.
				projectDAO.save(projectConfig);
				project = projectDAO.save(project);
			}
		} catch (Exception e) {
			return null;
		}
		return project;
	}

	@Override
	public Project insertProject(Project project, OrganisationPerson projectAdmin,
			OrganisationPerson projectManager, Locale locale, boolean withoutRealms,
			int projectAdminRoleType, int projectManagerRoleType)
	{ 
		// A project arriving without a config gets a fresh one; the config is saved first, then
		// the project, so the project's reference is to a stored row and the project gains an id
		// used by the participations below.
		ProjectConfig projectConfig = project.getProjectConfig();
		if (projectConfig == null) {
			 projectConfig = new ProjectConfig();
			 project.setProjectConfig(projectConfig);
		};
		projectDAO.save(projectConfig);
		project = projectDAO.save(project);
		// The locale only picks the translation used for the ActionException messages thrown when
		// a required role is missing.
		I18n i18n = I18nFactory.getI18n(locale);
		
		// Replaces whatever participation map the caller set, so the returned project holds
		// exactly the admin and, if given, manager participations created here.
		project.setProjectParticipations(new HashMap());
		
		//And now the ProjectParticipations
		ProjectParticipation part = new ProjectParticipation();
		part.setProject(project);
		// Roles are looked up by network and the caller-supplied role type; the first match is
		// used, and an empty or null result aborts with a localized ActionException after the
		// project is already saved.
		List roles = roleDAO.getAll(project.getNetwork().getId(),
				projectAdminRoleType);
		if (roles == null || roles.size() == 0) {
			throw new ActionException(i18n
					.tr("Die Rolle Projektadministrator konnte nicht gefunden werden."));
		}
		part.setRole((Role) roles.get(0));
		part.setOrganisation(projectAdmin.getOrganisation());
		// The participation is saved before its participant so the participant can refer to a
		// persisted participation.
		part = projectParticipationDAO.save(part);
		
		ProjectParticipant participant = new ProjectParticipant();
		participant.setCreated(new Date(System.currentTimeMillis()));
		// The admin becomes the main participant of their own participation, created now; the
		// participant is saved first and then keyed in the map by the id it carries after saving.
		participant.setMainParticipant(true);
		participant.setParticipation(part);
		participant.setOrganisationPerson(projectAdmin);
		projectParticipantDAO.save(participant);
		part.setProjectParticipants(new HashMap());
		part.getProjectParticipants().put(participant.getId(), participant);
		// Merge writes the participation with its new participant map back to the store.
		projectParticipationDAO.merge(part);

		project.getProjectParticipations().put(part.getId(), part);
		
		// The manager participation is optional; when present it is built with exactly the same
		// steps as the admin one, using the manager role type.
		if(projectManager != null){
			part = new ProjectParticipation();
			part.setProject(project);
			roles = roleDAO.getAll(project.getNetwork().getId(),
					projectManagerRoleType);
			if (roles == null || roles.size() == 0) {
				throw new ActionException(i18n
						.tr("Die Rolle Projektleiter konnte nicht gefunden werden."));
			}
			part.setRole((Role) roles.get(0));
			part.setOrganisation(projectManager.getOrganisation());
			part = projectParticipationDAO.save(part);
			
			participant = new ProjectParticipant();
			participant.setCreated(new Date(System.currentTimeMillis()));
			participant.setMainParticipant(true);
			participant.setParticipation(part);
			participant.setOrganisationPerson(projectManager);
			projectParticipantDAO.save(participant);
			part.setProjectParticipants(new HashMap());
			part.getProjectParticipants().put(participant.getId(), participant);
			projectParticipationDAO.merge(part);
			
			project.getProjectParticipations().put(part.getId(), part);
		}

        // Realm templates are copied for the project's review cycles unless the caller asks to
        // skip them; insertPlanningNotificationProject passes true here.
        if (!withoutRealms) {
    		copyRealmTemplatesToProject(project);
        }
        // Final update persists the participation map and any other changes made on the project
        // object.
        return projectDAO.update(project);
	}

	@Override
	public Project updateProject(Project project) {
		// Persists the config first: a missing config is created and saved, a config without an id
		// is saved as new, and a config with an id is updated; only then is the project updated.
		ProjectConfig projectConfig = project.getProjectConfig();
		if (projectConfig == null) {
			projectConfig = new ProjectConfig();
			project.setProjectConfig(projectConfig);
			projectDAO.save(projectConfig);
		} else {
			if(projectConfig.getId() == null){
				projectDAO.save(projectConfig);
			}else{
				projectDAO.update(projectConfig);
			}
		}
		return projectDAO.update(project);
	}

	@Override
	public void copyRealmTemplatesToProject(Project project) {
		// To avoid NullPointerException
		Network network = project.getNetwork();
		if (network.getReviewCycles() == null) { return; }
		
		Collection reviewCycles = network.getReviewCycles().values();
		for (Iterator cycleIt = reviewCycles.iterator(); cycleIt.hasNext(); ) {
			ReviewCycle cycle = (ReviewCycle) cycleIt.next();
			List cells = cycle.getReviewCycleCellsSortedByPosition(); 
			for (Iterator cellIt = cells.iterator(); cellIt.hasNext(); ) {
				ReviewCycleCell cell = (ReviewCycleCell) cellIt.next();
				for (Iterator it = cell.getReviewCycleNodes().values().iterator(); it.hasNext(); ) {
					ReviewCycleNode node = (ReviewCycleNode) it.next();
					ReviewCyclePositionType t = node.getReviewCyclePositionType();
					// The per-type check against existing project realms is what stops a position
					// type that occurs in several nodes or cycles from getting its templates
					// copied again once realms exist for it.
					List realms = realmDAO.getAllofProject(project.getId(), t.getId());
					if (realms == null || realms.isEmpty()) {
						copyRealmTemplatesToProject(project, t);
					}
				}
				for (Iterator it = cell.getFreeReviewCycleNodes().values().iterator(); it.hasNext(); ) {
					ReviewCycleNode node = (ReviewCycleNode) it.next();
					ReviewCyclePositionType t = node.getReviewCyclePositionType();
					List realms = realmDAO.getAllofProject(project.getId(), t.getId());
					if (realms == null || realms.isEmpty()) {
						copyRealmTemplatesToProject(project, t);
					}
				}
				Collection conns = cell.getLeavingConnections().values();
				for (Iterator it = conns.iterator(); it.hasNext(); ) {
					ReviewCycleCellConnection conn = (ReviewCycleCellConnection) it.next();
					// Connections without a position type carry no realms and are skipped.
					if (conn.getReviewCyclePositionType() == null) { continue; }
					List realms = realmDAO.getAllofProject(project.getId(), conn.getReviewCyclePositionType().getId());
					if (realms == null || realms.isEmpty()) {
						copyRealmTemplatesToProject(project, conn.getReviewCyclePositionType());
					}
				}
			}
		}
	}

	private void copyRealmTemplatesToProject(Project project, ReviewCyclePositionType type) {
		// Each template realm of the type becomes a new project realm via the copy constructor,
		// bound to this project and valid from now; a null template collection means nothing is
		// copied.
		Collection realms = realmDAO.getTemplatesOfType(type.getId());
		if (realms == null) { return; }
		for (Iterator it = realms.iterator(); it.hasNext(); ) {
			Realm templ = (Realm) it.next();
			Realm realm = new Realm(templ);
			realm.setProject(project);
			realm.setValidFromDate(new Date(System.currentTimeMillis()));
			realmDAO.save(realm);
		}
	}
	
	@Override
	public void deleteProjectById(Integer projectId) {
		// Loads through getProject, so a project missing its config gets one created just before
		// deletion.
		Project project = getProject(projectId);
		deleteProject(project);

	}

	@Override
	public void deleteProject(Project project) {
		
		// Set when at least one subproject has a released (active) object list; such a project is
		// hidden and deactivated instead of deleted.
		boolean notDeletable = false;
		if(project.getSubProjects() != null)
		{
			// the invalidated subprojects are not in getSubProjects()
			List subProjects = new ArrayList(project.getSubProjects().values());
			// Deleted subprojects are merged in so their rows are removed as well;
			// getDeletedSubProjects is read whenever the subproject map is non-null.
			subProjects.addAll(project.getDeletedSubProjects().values());
			Iterator it = subProjects.iterator();
			while (it.hasNext()) 
			{
				SubProject sp = (SubProject) it.next();				
				// Subprojects are handled one by one, so subprojects without an active object list
				// are deleted even when another subproject later sets notDeletable. Example: three
				// subprojects, one with a released list, gives two deleted subprojects and a
				// project that is only set invisible and inactive.
				if(sp.getActiveObjectList() != null)
				{
					//subProects with associated objectLists should not be deleted
					notDeletable = true;
				}
				else
				{
					deleteSubProjectById(sp.getId());
				}
			}
		}
		
		if(!notDeletable)
		{
			// Children are removed before the project row: participations with their participants,
			// then project realms, holidays and object planner definitions.
			if(project.getProjectParticipations() != null){
				Iterator it = project.getProjectParticipations().values().iterator();
				while(it.hasNext()){
					deleteProjectParticipation((ProjectParticipation)it.next());
				}
			}
			
			//delete project-realms
			List realms = reviewCycleOperations.getRealms(project.getId());
			if(realms != null){
				Iterator it = realms.iterator();
				while(it.hasNext()){
					reviewCycleOperations.deleteProjectRealm((Realm)it.next());
				}
			}
			
			if(project.getHolidays() != null){
				Iterator it = project.getHolidays().values().iterator();
				while(it.hasNext()){
					deleteProjectHoliday((ProjectHoliday) it.next());
				}
			}
			
			// delete Project-Config:
			ProjectConfig projectConfig = project.getProjectConfig();
			
			objectOperations.deleteObjectPlannerDefinitionByProject(project.getId());
	
			projectDAO.delete(project);
	
			if (projectConfig != null) {
				projectDAO.delete(projectConfig);
			}
		}else
		{
			// Fallback when released data exists: the project stays stored but becomes invisible
			// and inactive.
			project.setAccess(Project.ACCESS_INVISIBLE);
			project.setStatus(Project.STATUS_INACTIVE);
			projectDAO.update(project);
		}

	}

	@Override
	public void changeProjectsAccessMode(Project project, int newMode) {
		// Stores the new access value as given; no range check is done here.
		project.setAccess(newMode);
		projectDAO.update(project);		
	}

	@Override
	public void deleteProjectHoliday(ProjectHoliday holiday) {
		projectDAO.delete(holiday);
	}

	@Override
	public ProjectHoliday getProjectHoliday(Integer id)  {
		return projectDAO.getProjectHoliday(id);
	}

	@Override
	public List getAllSubProjects(Integer networkId, Integer organisationPersonId, 
			boolean activeOnly) {
		// Collects subprojects of every project returned by getAllProjects with no text or status
		// filter; one DAO query is made per project and activeOnly is passed through unchanged.
		List projects = getAllProjects(networkId, organisationPersonId, null,
				null);
		Iterator it = projects.iterator();
		List subProjects = new ArrayList();
		while (it.hasNext()) {
			Project project = (Project) it.next();
			Integer projectId = project.getId();
			Iterator sIt = subProjectDAO.getAll(projectId, activeOnly).iterator();
			while (sIt.hasNext()) {
				subProjects.add(sIt.next());
			}
		}

		return subProjects;
	}

	@Override
	public SubProject getSubProject(Integer id)  {
		return subProjectDAO.get(id);
	}

	@Override
	public SubProject insertSubProject(SubProject esubProject) {
		
		// The subproject is saved first so that the two new edit lists and the project's
		// subproject map can refer to its id.
		SubProject subProject = subProjectDAO.save(esubProject);

		// Every new subproject starts with an empty editable object list and an empty editable
		// document list, both at version 0.
		ObjectListImpl objectList = new ObjectListImpl();
		objectList.setSubProject(subProject);
		objectList.setVersion(0);
		subProject.setEditObjectList(objectList);
		objectListDAO.save(objectList);
		
		DocumentListImpl documentList = new DocumentListImpl();
		documentList.setSubProject(subProject);
		documentList.setVersion(0);
		subProject.setEditDocumentList(documentList);
		documentListDAO.save(documentList);
		
		Project project = subProject.getProject();
		// The project's subproject map is created on demand, then the new subproject is keyed by
		// its id and the project is updated.
		if(project.getSubProjects() == null)
		{
			project.setSubProjects(new HashMap());
		}
		project.getSubProjects().put(subProject.getId(),subProject);
		projectDAO.update(project);
		
		return subProject;
	}
	
	@Override
	public SubProject updateSubProject(SubProject subProject){
		
		// The project link is taken from the stored row, so a subproject cannot be moved to
		// another project through this method even if the caller changed it.
		SubProject oldEntry = subProjectDAO.get(subProject.getId());
		subProject.setProject(oldEntry.getProject());
		//Aktualisiere Eintrag in SubProject
		subProject = subProjectDAO.update(subProject);
		//Aktualisiere Eintrag in Project
		Project project = subProject.getProject();
		// The project's map entry is replaced by the updated instance so project-level reads see
		// the new values.
		if(project.getSubProjects() == null)
		{
			project.setSubProjects(new HashMap());
		}
		project.getSubProjects().put(subProject.getId(),subProject);
		projectDAO.update(project);

		return subProject;
	}
		

	@Override
	public void deleteSubProjectById(Integer subProjectId) {
		// Removes the subproject's dependent data first: the edit document list, the edit object
		// list and every review cycle instance.
		SubProject sp = subProjectDAO.get(subProjectId);

		planDeliverCatalogueOperations.deleteDocumentListByID(sp.getEditDocumentList().getId());
		objectOperations.deleteObjectListById(sp.getEditObjectList().getId());
		
		if(sp.getReviewCycleInstances() != null)
		{
			Iterator it = sp.getReviewCycleInstances().values().iterator();
			while(it.hasNext())
			{
				reviewCycleOperations.deleteReviewCycleInstance((ReviewCycleInstanceImpl) it.next());
			}
		}

		// The participation values are copied into a list before the loop; each participation
		// drops the subproject from its exclusion map and is then updated, whether or not it
		// excluded the subproject.
		List<ProjectParticipation> projectParticipations = new ArrayList<ProjectParticipation>(sp.getProject().getProjectParticipations().values());
		for (ProjectParticipation participation : projectParticipations) {
			if (participation.getExcludedSubProjects().containsKey(subProjectId)) {
				participation.getExcludedSubProjects().
					remove(subProjectId);
			}
			participation = projectParticipationDAO.update(participation);
		}
		// The subproject row goes last, after nothing in the participations' exclusion maps refers
		// to it any more.
		subProjectDAO.delete(sp);
	}

	@Override
	public void changeSubProjectAccessMode(Integer subProjectId, boolean readOnly) {
		// Goes through updateSubProject so the project's subproject map is refreshed along with
		// the flag.
		SubProject subProject = subProjectDAO.get(subProjectId);
		subProject.setReadOnly(readOnly);
		updateSubProject(subProject);
	}

	@Override
	public ProjectParticipation getProjectParticipation(Integer id)  {
		return projectParticipationDAO.get(id);
	}

	@Override
	public ProjectParticipation insertProjectParticipation(
			ProjectParticipation participation, List participants, List subProjectRestrictionSelections, Integer organisationPersonId) {
		
		// The participation is saved before its participants so each participant can reference it.
		Map participantsMap = new HashMap();
		Map subProjectExclusionsMap = new HashMap();
		participation = projectParticipationDAO.save(participation);
		for (int i = 0; i < participants.size(); i++) {
			ProjectParticipant participant = (ProjectParticipant) participants
					.get(i);
			// Each participant's organisation person is reloaded by id, bound to the saved
			// participation, stamped with the current time, saved, and then keyed by its new id.
			participant.setOrganisationPerson(organisationPersonDAO
					.get(participant.getOrganisationPerson().getId()));
			participant.setParticipation(participation);
			participant
					.setCreated(new Date(System.currentTimeMillis()));
			projectParticipantDAO.save(participant);
			participantsMap.put(participant.getId(), participant);
			
			// Every new participant gets an open date history entry that starts now and records
			// the acting organisation person as the editor; that person is reloaded once per
			// participant.
			ProjectParticipantDateHistoryPart hist = new ProjectParticipantDateHistoryPart();
			hist.setProjectParticipant(participant);
			hist.setStartDate(new Date(System.currentTimeMillis()));
			OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
			hist.setOrganisationPerson(orgPerson);
			hist.setEditDate(new Date(System.currentTimeMillis()));
			projectParticipantDAO.save(hist);
		}
		
		// Restrictions are kept as a map keyed by subproject id; a null selection list leaves the
		// exclusion map empty.
		if (subProjectRestrictionSelections != null) {
			for (int i = 0; i < subProjectRestrictionSelections.size(); i++) {
				SubProject subProject = (SubProject) subProjectRestrictionSelections.get(i);
				subProjectExclusionsMap.put(subProject.getId(), subProject);
			}
		}
		
		// Only a role of type value 2 that also has the monitorLateReviews action triggers
		// late-task future emails; a role without a type is skipped.
		if (participation.getRole().getType() != null && participation.getRole().getType().getType() == 2) {
			if (participation.getRole().hasAction("monitorLateReviews")) {
				createFutureEmails(participation);
			}
		}
		// The maps are assigned after the loop and written with one merge.
		participation.setProjectParticipants(participantsMap);
		participation.setExcludedSubProjects(subProjectExclusionsMap);
		participation = projectParticipationDAO.merge(participation);
		return participation;
	}
	
	private void createFutureEmails(ProjectParticipation participation) {
		// Rebuilds the late-task future emails of one participation for the project's late review
		// and late upload tasks, measured against the current time.
		Project project = participation.getProject();
		Calendar deadline = Calendar.getInstance();
		List<Task> allTasksOfProject = new ArrayList<Task>();
		allTasksOfProject.addAll(taskDAO.getAllLateReviewTasks(deadline,project.getId()));
		allTasksOfProject.addAll(taskDAO.getAllLateUploadTasks(deadline,project.getId()));
		
		for (Task task : allTasksOfProject) {
			Collection<TaskFutureEMail> futureMailsOfTask = mailDAO.getFutureMailsOfTask(task.getId());
			
			// Existing late-task future emails of this participation are removed before a new one
			// is created, so calling this again for the same participation replaces rather than
			// duplicates them.
			for (TaskFutureEMail femail : futureMailsOfTask) {
				if (femail.getType() == TaskEMailSnippet.TYPE_LATE_TASK && femail.getParticipationId().equals(participation.getId())) {
					mailDAO.deleteFutureEMail(femail);
				}
			}
			mailOperations.createLateTaskFutureEmail(participation, task);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public ProjectParticipation updateProjectParticipation(ProjectParticipation participation, ProjectParticipant mainParticipant, 
			List<ProjectParticipant> insert, List<ProjectParticipant> delete, 
			List<SubProject> subProjectRestrictionSelections, List<SubProject> subProjectRestrictionDeletes,
			Integer originalRoleTypeId, Locale locale, Integer organisationPersonId) {
		// The translation object is passed on to createEmailNotificationsForLateTasks at the end.
		I18n i18n = I18nFactory.getI18n(locale);
		// The stored participation is the one that gets changed and saved; the caller's object
		// only supplies the scalar fields copied onto it here.
		ProjectParticipation oldParticipation = projectParticipationDAO
				.get(participation.getId());
		// The same role test as in insertProjectParticipation, but here the role type is read
		// without a null check.
		boolean isSurveillant = participation.getRole().getType().getType() == 2 && participation.getRole().hasAction("monitorLateReviews");
		boolean newMainParticipantWasProxyParticipant = false;
		// Keyed by organisation person id, so a person who qualifies twice still gets one
		// late-task notification.
		HashMap<Integer, OrganisationPerson> organisationPersonsForLateTaskEmails = new HashMap<Integer, OrganisationPerson>();
		oldParticipation.setComment(participation.getComment());
		oldParticipation.setProject(participation.getProject());
		oldParticipation.setRole(participation.getRole());
		oldParticipation.setMailReciever(participation.isMailReciever());
		oldParticipation.setCustomerId(participation.getCustomerId());
		oldParticipation.setOrganisation(participation.getOrganisation());
		oldParticipation.setAttachmentEmailAddress(participation.getAttachmentEmailAddress());
		Map<Integer, ProjectParticipant> oldEntries = oldParticipation
				.getProjectParticipants();
		ProjectParticipant oldMainParticipant = oldParticipation.getMainParticipant();
		
		// With an insert list the update is a full replacement: every current and invalid
		// participant id starts as removed and is taken off only when it shows up in the insert
		// list. Example: current ids 1 and 2, insert list holds 2 and a new entry, so 1 stays in
		// removed and is deactivated. Without an insert list only the ids in the delete list are
		// removed.
		Collection<Integer> removed = new ArrayList<Integer>();
		if (insert != null) {
			removed.addAll(oldEntries.keySet());
			removed.addAll(oldParticipation.getInvalidProjectParticipants().keySet());
		} else {
			for (ProjectParticipant toDelete : delete) {
				removed.add(toDelete.getId());
			}
		}
		// Snapshot of the participants before any change, used below to tell whether a person was
		// already on the participation.
		List<ProjectParticipant> oldParticipants = new ArrayList<ProjectParticipant>(oldParticipation.getProjectParticipants().values());
		boolean mainParticipantChanged = false;
		// The main participant changes when a new one is given and either there was none or it
		// belongs to a different organisation person.
		if (mainParticipant != null && (oldMainParticipant == null || !oldMainParticipant.getOrganisationPerson().getId().equals(mainParticipant.getOrganisationPerson().getId())) ) {
			
			// For a monitoring role, a new main participant who was not already a participant is
			// queued for late-task notifications.
			if (isSurveillant) {
				for (ProjectParticipant oldParticipant : oldParticipants) {
					if (oldParticipant.getOrganisationPerson().getId().equals(mainParticipant.getOrganisationPerson().getId())) {
						newMainParticipantWasProxyParticipant = true;
						break;
					}
				}
				if (!newMainParticipantWasProxyParticipant) {
					organisationPersonsForLateTaskEmails.put(mainParticipant.getOrganisationPerson().getId(), mainParticipant.getOrganisationPerson());
				}
			}
			
			// The old main participant is deactivated, dropped from the active map and flagged as
			// changed, which lets the same person be re-added by the insert loop.
			if (oldMainParticipant != null) {
				oldMainParticipant.setInactive(true);
				projectParticipantDAO.update(oldMainParticipant);
				mainParticipantChanged = true;
				oldEntries.remove(oldMainParticipant.getId());
			} 
			
			mainParticipant.setMainParticipant(true);
			
			// The new main participant is appended to the insert list so the loop below saves it
			// and writes its history like any other new entry.
			if (insert == null) {
				insert = new ArrayList<ProjectParticipant>();
			}
			insert.add(mainParticipant);
		
		} else {
			// When the main participant stays the same, its id is taken back off the removal list
			// so the loop at the end does not deactivate it.
			removed.remove(oldMainParticipant.getId());
		}

		participation = oldParticipation;
		
		if (insert != null) {
			for (ProjectParticipant participant : insert) {
				// Only entries that are not already in the active map are handled as new; an entry
				// for the same person as an unchanged main participant is also skipped. Both
				// skipped cases only come off the removal list in the else branch.
				if (!oldEntries.containsKey(participant.getId()) && !(mainParticipant.getOrganisationPerson().getId().equals(participant.getOrganisationPerson().getId()) && !mainParticipantChanged)) {
					
					// A new entry is queued for late-task notifications unless an active old
					// participant already had the same organisation person.
					if (isSurveillant) {
						boolean orgPersonWasParticipantBefore = false;
						for (ProjectParticipant oldPart : oldParticipants) {
							if (oldPart.isInactive()) {
								continue;
							}
							if (oldPart.getOrganisationPerson().getId().equals(participant.getOrganisationPerson().getId())) {
								orgPersonWasParticipantBefore = true;
								break;
							}
						}
						if (!orgPersonWasParticipantBefore) {
							organisationPersonsForLateTaskEmails.put(participant.getOrganisationPerson().getId(), participant.getOrganisationPerson());
						}
					}
					
					participant.setOrganisationPerson(organisationPersonDAO
							.get(participant.getOrganisationPerson().getId()));
					participant.setParticipation(participation);
	
					// A previously stored, inactive participant is reactivated with an update;
					// anything else is saved as new with the current creation time.
					if (participant.getId() != null && participant.isInactive()) {
						participant = projectParticipantDAO.update(participant);
					} else {
						participant
								.setCreated(new Date(System.currentTimeMillis()));
						participant = projectParticipantDAO.save(participant);
					}
					
					// Each added or reactivated participant opens a new history entry starting
					// now, with the acting person as editor.
					ProjectParticipantDateHistoryPart hist = new ProjectParticipantDateHistoryPart();
					hist.setProjectParticipant(participant);
					hist.setStartDate(new Date(System.currentTimeMillis()));
					OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
					hist.setOrganisationPerson(orgPerson);
					hist.setEditDate(new Date(System.currentTimeMillis()));
					projectParticipantDAO.save(hist);
					
					// The active flag is cleared after saving and written again, then the
					// participant is keyed in the active map and removed from the removal list.
					participant.setInactive(false);
					projectParticipantDAO.update(participant);
					participation.getProjectParticipants().put(participant.getId(), participant);
					removed.remove(participant.getId());
				} else {
					removed.remove(participant.getId());
				}
			}
		}
		
		for (Integer idToRemove : removed) {
			ProjectParticipant participant = projectParticipantDAO.get(idToRemove);
			// Ids already in the invalid map, which the insert branch put on the list, are skipped
			// so their history is not closed again.
			if (participation.getInvalidProjectParticipants() == null || !participation.getInvalidProjectParticipants().containsKey(idToRemove)) {
				participant.setInactive(true);
				// The inactive comment records whether the participant was replaced as main
				// participant or simply removed.
				if (participant.isMainParticipant()) {
					participant
							.setInactiveComment("durch neuen Verantwortlichen ersetzt.");
				} else {
					participant.setInactiveComment("ausgetragen");
				}
				// Closes the latest history entry with end date now and the acting editor; a
				// participant without history gets an entry created for this purpose first.
				ProjectParticipantDateHistoryPart hist = participant.getLastDateHistoryPart();
				if (hist == null) {
					hist = new ProjectParticipantDateHistoryPart();
					hist.setProjectParticipant(participant);
					projectParticipantDAO.save(hist);
				}
				hist.setEndDate(new Date(System.currentTimeMillis()));
				
				OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
				hist.setOrganisationPerson(orgPerson);
				hist.setEditDate(new Date(System.currentTimeMillis()));
				projectParticipantDAO.update(hist);	
				// The participant moves from the active map to the invalid map, which is created
				// on first use.
				participation.getProjectParticipants().remove(participant.getId());
				if (participation.getInvalidProjectParticipants() == null) {
					participation.setInvalidProjectParticipants(new HashMap<Integer,ProjectParticipant>());
				}
				participation.getInvalidProjectParticipants().put(participant.getId(), participant);
				projectParticipantDAO.update(participant);
			}
		}

		// Participant changes are merged first; exclusions are then added and removed on the
		// merged instance, so a subproject in both lists ends up not excluded.
		participation = projectParticipationDAO.merge(participation);
		
		if (subProjectRestrictionSelections != null) {
			for (SubProject sp : subProjectRestrictionSelections) {
				participation.getExcludedSubProjects().put(sp.getId(), sp);
			}
		}
		
		if (subProjectRestrictionDeletes != null) {
			for (SubProject sp : subProjectRestrictionDeletes) {
				participation.getExcludedSubProjects().remove(sp.getId());
			}
		}
		
		participation = projectParticipationDAO.update(participation);
		
		// The role type before the edit drives the future-email cleanup: leaving type value 2
		// without the monitoring role deletes the participation's late-task future emails, and
		// entering the monitoring role from another type creates them; a null original type
		// changes nothing.
		RoleType originalRoleType = null; 
		if (originalRoleTypeId != null) {
			originalRoleType = roleDAO.getType(originalRoleTypeId);
		}
		
		if (!isSurveillant && originalRoleType != null && originalRoleType.getType() == 2) {
			mailOperations.deleteAllLateTaskFutureEmailsForParticipationId(participation.getId());
		} else if (originalRoleType != null && originalRoleType.getType() != 2 && isSurveillant) {
			createFutureEmails(participation);
		}
		
		// Persons newly added to a monitoring participation get notified about tasks that are
		// already late.
		if (!organisationPersonsForLateTaskEmails.isEmpty()) {
			createEmailNotificationsForLateTasks(new ArrayList<OrganisationPerson>(organisationPersonsForLateTaskEmails.values()), participation.getProject(), i18n, locale);
		}
		
		return participation;
	}
	
	private void createEmailNotificationsForLateTasks(List<OrganisationPerson> organisationPersons, Project project, I18n i18n, Locale locale) {
		// Keeps only entry, cell-connection, review and attached-review tasks whose end date lies
		// before now, and sends one batch of late-task emails when at least one such task exists.
		List<Task> allTasksOfProject = taskDAO.getAllTasksOfProject(project.getId());
		List<Task> allLateTasksOfProject = new ArrayList<Task>();
		Calendar now = Calendar.getInstance();
		for (Task task : allTasksOfProject) {
			if (((task instanceof ReviewCycleEntryTask) ||
					(task instanceof SelectCellConnectionTask) ||
					(task instanceof ReviewTask) ||
					(task instanceof AttachedReviewTask)) && task.getEndDate().before(now)) {
				
				allLateTasksOfProject.add(task);
			}
		}
		
		if (!allLateTasksOfProject.isEmpty()) {
			mailOperations.createLateTaskEmails(organisationPersons, allLateTasksOfProject, project);
		}
	}

	@Override
	public void deleteProjectParticipation(ProjectParticipation pp){
		// Participants and their date history are deleted first, then the late-task future emails
		// of a type value 2 role, then the participation row.
		logger.info("deleting ProjectParticipation with id=["+pp.getId()+"]");
		if(pp.getProjectParticipants() != null){
			Iterator it = pp.getAllParticipants().iterator();
			while(it.hasNext()){
				deleteProjectParticipant((ProjectParticipant)it.next());
			}
		}
		if (pp.getRole().getType() != null && pp.getRole().getType().getType() == 2) {
			mailOperations.deleteAllLateTaskFutureEmailsForParticipationId(pp.getId());
		}
		projectParticipationDAO.delete(pp);
	}
	
	@Override
	public ProjectParticipation invalidateProjectParticipation(Integer ppId) throws ActionException {
		// Sets the status to invalid only when no reference blocks it; otherwise throws, which
		// invalidateAllMarkedProjectParticipations relies on to skip the participation.
		ProjectParticipation pp = getProjectParticipation(ppId);
		if (isProjectParticipationInvalidatable(pp)) {
			pp.setStatus(ProjectParticipation.STATUS_INVALID);
			return projectParticipationDAO.update(pp);
		} else {
			throw new ActionException("could not invalidate ProjectParticipation");
		}
	}
	
	@Override
	public boolean isProjectParticipationInvalidatable(ProjectParticipation pp) {
		Project project = pp.getProject();
		if (project.getStatus() != Project.STATUS_PLANNINGNOTIFICATIONPROJECT) {
			Collection<SubProject> subProjects = project.getSubProjects().values();
			for (SubProject subProject : subProjects) {
				// Editable object lists: a participation assigned to a planner position or acting
				// as the planner of an object planner blocks invalidation.
				Collection<CDESObjectImpl> objectImpls = subProject.getEditObjectList().getObjects().values();
				for (CDESObjectImpl objectImpl : objectImpls) {
					Collection<ObjectPlannerImpl> objectPlannerImpls = objectImpl.getObjectPlanners().values();
					for (ObjectPlannerImpl objectPlannerImpl : objectPlannerImpls) {
						Collection<ObjectPlannerPositionImpl> positions = objectPlannerImpl.getPositions().values();
						for (ObjectPlannerPositionImpl pos : positions) {
							if (pos.getProjectParticipation() != null && pos.getProjectParticipation().getId().equals(pp.getId())) {
								return false;
							}
						}
						if (objectPlannerImpl.getPlanner() != null && objectPlannerImpl.getPlanner().getId().equals(pp.getId())) {
							return false;
						}
					}
				}
				
				// Released object lists are checked the same way; released objects without
				// planners are skipped.
				if (subProject.getActiveObjectList() != null) {
					ReleasedObjectList relObjectList = subProject.getActiveObjectList();
					Collection<ReleasedCDESObject> relObjects = relObjectList.getObjects().values();
					for (ReleasedCDESObject relObject : relObjects) {
						if (relObject.getObjectPlanners() ==  null) {
							continue;
						}
						Collection<ReleasedObjectPlanner> relObjectPlanners = relObject.getObjectPlanners().values();
						for (ReleasedObjectPlanner relObjectPlanner : relObjectPlanners) {
							Collection<ReleasedObjectPlannerPosition> relPositions = relObjectPlanner.getPositions().values();
							for (ReleasedObjectPlannerPosition relPosition : relPositions) {
								if (relPosition.getProjectParticipation() != null && relPosition.getProjectParticipation().getId().equals(pp.getId())) {
									return false;
								}
							}
							if (relObjectPlanner.getPlanner() != null && relObjectPlanner.getPlanner().getId().equals(pp.getId())) {
								return false;
							}
						}
					}
				}
				
				// Editable review cycle instances: any position of the participation in a node
				// instance blocks invalidation.
				Collection<ReviewCycleInstanceImpl> rcis = subProject.getReviewCycleInstances().values();
				for (ReviewCycleInstanceImpl rci : rcis) {
					Collection<ReviewCycleCellInstanceImpl> rccis = rci.getReviewCycleCellInstances().values();
					for (ReviewCycleCellInstanceImpl rcci : rccis) {
						Collection<ReviewCycleNodeInstanceImpl> rcnis = rcci.getReviewCycleNodeInstances().values();
						for (ReviewCycleNodeInstanceImpl rcni : rcnis) {
							Collection<ReviewCyclePositionImpl> positions = rcni.getReviewCyclePositions().values();
							for (ReviewCyclePositionImpl position : positions) {
								if (position.getProjectParticipation().getId().equals(pp.getId())) {
									return false;
								}
							}
							// Node listeners block too: a notification listener whose reference
							// map holds this participation id, or an uninvalidated
							// participation-based plot template whose valid item delivers to it or
							// whose plotter id equals it; these ids are compared with
							// participation ids.
							Collection<ReviewCycleNodeListener> nodeListeners = rcni.getReviewCycleNode().getListeners().values();
							for (ReviewCycleNodeListener nodeListener : nodeListeners) {
								ReviewCycleNodeInstanceListener instanceListener = reviewCycleOperations.getReviewCycleNodeInstanceListenerByInstance(nodeListener.getId(), rcni.getId());
								if (instanceListener instanceof ReviewCycleNodeInstanceNotification && ((ReviewCycleNodeInstanceNotification) instanceListener).getReference().containsKey(pp.getId())) {
									return false;
								}
								
								if (instanceListener instanceof ReviewCycleNodeInstancePlottOrderListener) {
									PlottOrderTemplate plottOrderTemplate = (PlottOrderTemplate) instanceListener.getReference();
									if (plottOrderTemplate != null) {
										if (plottOrderTemplate.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
											if (!plottOrderTemplate.isInvalidated()) {
												Collection<PlottOrderItemTemplate> itemTempls = plottOrderTemplate.getOrderItems().values();
												for (PlottOrderItemTemplate itemTempl : itemTempls) {
													if (!itemTempl.isInvalidated() && itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(pp.getId())) {
														return false;
													}
												}
												if (plottOrderTemplate.getPlotterId() != null && plottOrderTemplate.getPlotterId().equals(pp.getId())) {
													return false;
												}
											}
										}
									}
								}
							}
							
							// The participation's attached review tasks are read here, per node
							// instance; each attached position's result is looked up via the node
							// result for the task's document version.
							List<AttachedReviewTask> attachedTasks = taskOperations.getAllAttachedReviewTasksByParticipation(pp.getId());
							for (AttachedReviewTask task : attachedTasks) {
								Collection<AttachedReviewCyclePositionImpl> attachedPositions = task.getReviewCyclePositionReleases().values();
								for (AttachedReviewCyclePositionImpl position : attachedPositions) {
									ReviewCycleNodeResult reviewCycleNodeResult = reviewOperations.getReviewCycleNodeResult(position.getReviewCycleNodeInstance().getReviewCycleNode(), task.getDocumentVersion());
									ReviewCyclePositionResult positionResult = reviewOperations.getReviewCyclePositionResult2(position, task.getDocumentVersion(), reviewCycleNodeResult.getId());
									// an unsigned or missing result still counts as an open assignment
									if (positionResult == null || positionResult.getSignature() == null) {
										return false;
									}
								}
							}
						}
					}
					// The released copy of this review cycle instance for the active object list
					// is scanned for positions of the participation, in both ordinary and free
					// node instances.
					if (subProject.getActiveObjectList() != null) {
						ReviewCycleInstanceRelease rciRel = reviewCycleOperations.getReleased(subProject.getActiveObjectList().getId(), rci.getId());
						if (rciRel != null) {
							Collection<ReviewCycleCellInstanceRelease> rccisRel = rciRel.getReviewCycleCellInstances().values();
							for (ReviewCycleCellInstanceRelease rcciRel : rccisRel) {
								Collection<ReviewCycleNodeInstanceRelease> rcnisRel = rcciRel.getReviewCycleNodeInstances().values();
								for (ReviewCycleNodeInstanceRelease rcniRel : rcnisRel) {
									Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
									for (ReviewCyclePositionRelease positionRel : positionsRel) {
										if (positionRel.getProjectParticipation().getId().equals(pp.getId())) {
											return false;
										}
									}
								}
								Collection<ReviewCycleNodeInstanceRelease> freeRcnisRel = rcciRel.getFreeReviewCycleNodeInstances().values();
								for (ReviewCycleNodeInstanceRelease rcniRel : freeRcnisRel) {
									Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
									for (ReviewCyclePositionRelease positionRel : positionsRel) {
										if (positionRel.getProjectParticipation().getId().equals(pp.getId())) {
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Open plot orders for the participation's main participant block invalidation.
			if (orderOperations.existingOpenPlotOrdersForParticipant(pp, pp.getMainParticipant(), pp.getProject())) {
				return false;
			}
			
			// Project plot templates that are not invalidated block invalidation when the
			// participation is their plotter or, for participation-based templates, the delivery
			// target of a valid item.
			Collection<PlottOrderTemplate> templatesOfProject = orderOperations.getTemplatesOfProject(pp.getProject().getId());
			for (PlottOrderTemplate templ : templatesOfProject) {
				if (templ.isInvalidated()) {
					continue;
				}
				if (templ.getPlotterId() != null && templ.getPlotterId().equals(pp.getId())) {
					return false;
				}
				if (templ.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
					Collection<PlottOrderItemTemplate> items = templ.getOrderItems().values();
					for (PlottOrderItemTemplate item : items) {
						if (!item.isInvalidated() && item.getDeliveryAddressId() != null && item.getDeliveryAddressId().equals(pp.getId())) {
							return false;
						}
					}
				}
			}
		} else {
			// Planning-notification projects have no review cycles or object lists here; any
			// workflow node position held by the participation blocks invalidation.
			List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO.getPositionsForProject(project.getId());
			for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
				if (workflowNodePosition.getProjectParticipation().getId().equals(pp.getId())) {
					return false;
				}
			}
		}
		
		return true;
	}

	public void deleteProjectParticipant(ProjectParticipant pp){
		// History entries are deleted before the participant row that they point to.
		Iterator iter = pp.getDateHistory().values().iterator();
		while(iter.hasNext()){
			projectParticipantDAO.delete((ProjectParticipantDateHistoryPart)iter.next());
		}
		projectParticipantDAO.delete(pp);
	}
	
	/**
	 * Injection setters; methods that use a collaborator will fail if its setter was not called.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}
	
	public void setDocumentListDAO(DocumentListDAO documentListDAO){
		this.documentListDAO = documentListDAO;
	}

	public void setObjectListDAO(ObjectListDAO objectListDAO) {
		this.objectListDAO = objectListDAO;
	}

	public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
		this.projectParticipationDAO = projectParticipationDAO;
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
		this.subProjectDAO = subProjectDAO;
	}
	
	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setProjectParticipantDAO(
			ProjectParticipantDAO projectParticipantDAO) {
		this.projectParticipantDAO = projectParticipantDAO;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List getProjectParticipants(Person person) {
		// Gathers participants across all organisation persons of the person; the true flag is
		// passed to the DAO unchanged.
		Iterator iter = person.getOrganisationPersons().values().iterator();
		List participants = new ArrayList();
		while(iter.hasNext()){
			participants.addAll(projectParticipantDAO.getAll((OrganisationPerson)iter.next(),true));
		}
		return participants;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List getProjectParticipations(Integer organisationPersonId, Integer projectId, boolean invisibleProjects_also) {
		OrganisationPerson organisationPerson = organisationPersonDAO.get(organisationPersonId);
		Collection participants = projectParticipantDAO.getAll(organisationPerson, true);
		Iterator iter = participants.iterator();
		List ret = new ArrayList();
		while(iter.hasNext()){
			ProjectParticipant pp = (ProjectParticipant)iter.next();
			if (projectId == null || pp.getParticipation().getProject().getId().equals(projectId)) {
				if (invisibleProjects_also || pp.getParticipation().getProject().getAccess() != Project.ACCESS_INVISIBLE) {
					ret.add(pp.getParticipation());
				}
			}
		}
		return ret;
	}
		
	@Override
	@SuppressWarnings("unchecked")
	public List getWriteableProjectParticipations(Integer organisationPersonId) {
		OrganisationPerson organisationPerson = organisationPersonDAO.get(organisationPersonId);
		Collection participants = projectParticipantDAO.getAll(organisationPerson, true);
		Iterator iter = participants.iterator();
		List ret = new ArrayList();
		while(iter.hasNext()){
			ProjectParticipant pp = (ProjectParticipant)iter.next();
			if (pp.getParticipation().getProject().getAccess() == Project.ACCESS_READ_WRITE) {
				ret.add(pp.getParticipation());
			}
		}
		return ret;
	}
	
	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	@Override
	public List<ReviewTask> getParticipationReviewTodos(Integer projectParticipationId) {
		// The unchecked cast relies on the DAO returning review tasks only.
		return (List<ReviewTask>)taskDAO.getAllProjectParticipationReviewTodos(projectParticipationId);
	}
	
	public List<PlotOrderAcceptanceTask> getPlotOrderAcceptanceTodos(Integer projectParticipationId) {
		return taskDAO.getAllPlotOrderAcceptanceTodos(projectParticipationId);
	}
	
	@Override
	public List<SelectCellConnectionTask> getParticipationSelectCellConnectionTodos(
			Integer projectParticipationId) {

		return (List<SelectCellConnectionTask>)taskDAO.getAllProjectParticipationSelectCellConnectionTodos(projectParticipationId);
	}

	public void setTaskDAO(TaskDAO taskDAO) {
		this.taskDAO = taskDAO;
	}

	@Override
	public Project insertAndUpdateProjectHolidays(Integer projectId, 
			List updates, List deleted) {
		// Holidays are saved through the project DAO; a project still missing its config gets one
		// first, as in getProject.
		Project project = projectDAO.get(projectId);
		ProjectConfig projectConfig = project.getProjectConfig();
		if (projectConfig == null) { 
			 projectConfig = new ProjectConfig();
			 project.setProjectConfig(projectConfig);
			 projectDAO.save(projectConfig);
			 project = projectDAO.save(project);
		}
		if (project.getHolidays() == null) {
			project.setHolidays(new HashMap());
		}
		
		for (int i = 0; i < updates.size(); i++) {
			ProjectHoliday hol = (ProjectHoliday) updates.get(i);
			hol.setProject(project);
			// A holiday with a non-negative id is updated in place. A null or negative id means a
			// new entry: it is saved only when both dates are set, after its id is cleared.
			// Example: id -1 with both dates becomes a new row keyed by its new id; id -1 with a
			// missing end date is ignored.
			if (hol.getId() != null && hol.getId().intValue() >= 0) {
				hol = projectDAO.update(hol);
				project.getHolidays().put(hol.getId(), hol);
			} else if (hol.getStartDate() != null && hol.getEndDate() != null) {
				hol.setId(null);
				hol = projectDAO.save(hol);
				project.getHolidays().put(hol.getId(), hol);
			}
		}
		
		// Deleted ids are loaded, deleted and removed from the project's map one by one.
		for (int i = 0; i < deleted.size(); i++) {
			Integer id = (Integer) deleted.get(i);
			projectDAO.delete(projectDAO.getProjectHoliday(id));
			project.getHolidays().remove(id);
		}
		
		// After the holiday set changes, the project's task deadlines are recalculated.
		projectDAO.update(projectConfig);
		project = projectDAO.update(project);
		taskOperations.updateRecalculateProjectTaskDeadlines(project.getId());
		
		return project;
	}

	
	@Override
	public ProjectParticipant getProjectParticipant(Integer projectParticipantId)  {
		return projectParticipantDAO.get(projectParticipantId);
	}

	public void setObjectOperations(ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}

	public void setReviewCycleOperations(
			ReviewCycleOperations reviewCycleOperations) {
		this.reviewCycleOperations = reviewCycleOperations;
	}
	
	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public void setRealmDAO(RealmDAO realmDAO) {
		this.realmDAO = realmDAO;
	}
	
	
	@Override
	public Collection<AttachedReviewTask> getParticipationAttachedReviewTodos(Integer ppId) {
		return taskDAO.getAllProjectParticipationAttachedReviewTodos(ppId);
	}

	@Override
	public boolean containsProjectCode(Integer networkId, Project project) {
		// Scans the network's projects plus its planning-notification projects; another project
		// that is not inactive and has the same code (exact, case-sensitive String.equals) makes
		// the code taken. The project itself is excluded by id, so a project without an id is
		// compared with all of them.
		Collection<Project> projects = projectDAO.getAll(networkId, null, null, null);
		projects.addAll(projectDAO.getAllPlanningNotificationProjectsFromNetwork(networkId));
		for(Project proj : projects)
		{
			if(proj.getStatus() != Project.STATUS_INACTIVE && !proj.getId().equals(project.getId()) && proj.getCode().equals(project.getCode()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public List<ReviewCycleEntryTask> getParticipationReviewCycleEntryTodos(
			Integer projectParticipationId) {
		return taskDAO.getAllProjectParticipationReviewCycleEntryTodos(projectParticipationId);
	}

	@Override
	public Collection<ReviewCyclePlottTask> getParticipationReviewCyclePlottTodos(
			Integer projectParticipationId) {
		return taskDAO.getAllProjectParticipationReviewCyclePlottTodos(projectParticipationId);
	}

	@Override
	public List<Project> getProjects(Integer organisationPersonId) {
		Collection<ProjectParticipant> parts = new ArrayList<ProjectParticipant>();
		List<Project> projects = new ArrayList<Project>();
		OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
		parts.addAll(projectParticipantDAO.getAll(op, true));
		for (ProjectParticipant participant : parts) {
			Project project = participant.getParticipation().getProject();
			if (!projects.contains(project) && project.getStatus() != Project.STATUS_UNFINISHED) {//Erst Absuchen bevor hinzugefügt wird um mehrfachvorkommen zu vermeiden
				projects.add(project);
			}
		}
		return projects;
	}
	
	@Override
	public List<Project> getPersonalProjects() {
		// Uses the person bound to the current context; without one the result is an empty list.
		Integer organisationPersonId = ImplContextHelper.getContextOrganisationPersonId();
		if (organisationPersonId != null) {
			return getProjects(organisationPersonId);
		}
		return new ArrayList<Project>();
	}

	@Override
	public List<Project> getVisibleProjects(Integer organisationPersonId) {
		Collection<ProjectParticipant> parts = new ArrayList<ProjectParticipant>();
		List<Project> projects = new ArrayList<Project>();
		OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
		parts.addAll(projectParticipantDAO.getAll(op, true));
		for (ProjectParticipant participant : parts) {
			Project project = participant.getParticipation().getProject();
			if (!projects.contains(project) && project.getAccess() != Project.ACCESS_INVISIBLE) {//Erst Absuchen bevor hinzugefügt wird um mehrfachvorkommen zu vermeiden
				projects.add(project);
			}
		}
		return projects;
	}

	@Override
	public Collection<Organisation> getOrganisationsOfProject(Integer projectId) {
		// A null id or a project without a participation map returns null, not an empty
		// collection.
		if (projectId == null) {
			return null;
		}
		Project project = projectDAO.get(projectId);
		if (project.getProjectParticipations() == null) {
			return null;
		}
		Collection<ProjectParticipation> participations = project.getProjectParticipations().values();
		Collection<Organisation> orgs = new ArrayList<Organisation>();
		// Organisations come from the participants map of each participation; the invalid
		// participants that updateProjectParticipation moves to a separate map are not read.
		for (ProjectParticipation participation : participations) {
			Collection<ProjectParticipant> participants = participation.getProjectParticipants().values();
			for (ProjectParticipant participant : participants) {
				Organisation org = participant.getOrganisationPerson().getOrganisation();
				if (!orgs.contains(org)) {
					orgs.add(org);
				}
			}
		}
		return orgs;
	}
	
	@Override
	public Collection<OriginalDocumentTask> getParticipationOriginalDocumentTodos(
			Integer projectParticipationId) {
		return taskDAO.getAllProjectParticipationOriginalDocumentTodos(projectParticipationId);
	}

	
	@Override
	public ProjectExport exportProject(Integer projectId) {
		ProjectExport ret = new ProjectExport();
		Project project = projectDAO.get(projectId);
		ret.setProject(project);
		ret.setActions(actionDAO.getAll());
		List<ActionRule> actionRules = new ArrayList<ActionRule>();
		// A null network asks for the rules that are not tied to a network; the network's own
		// rules are appended after them.
		actionRules.addAll(actionDAO.getActionRules(null, false));
		actionRules.addAll(actionDAO.getActionRules(project.getNetwork(), false));
		ret.setActionRules(actionRules);
		List<Attachment> attachments = new ArrayList<Attachment>();
		List<OriginalDocumentOrder> originalDocOrders = new ArrayList<OriginalDocumentOrder>();
		Collection<SubProject> subProjects = project.getSubProjects().values();
		for (SubProject subProject : subProjects) {
			Collection<Document> documents = subProject.getEditDocumentList().getDocuments().values();
			for (Document document : documents) {
				Collection<DocumentVersion> documentVersions = document.getAllDocumentVersions();
				for (DocumentVersion dv : documentVersions) {
					attachments.addAll(attachmentDAO.getAll(dv.getId()));
				}
			}
			Collection<OriginalDocumentOrder> odos = orderDAO.getOriginalDocumentOrders(subProject.getId());
			if (odos != null && !odos.isEmpty()) {
				originalDocOrders.addAll(odos);
			}
		}
		ret.setAttachments(attachments);
		ret.setOriginalDocOrders(originalDocOrders);
		ret.setDigestCalculatorTypes(digestCalculatorDAO.getAll());
		List<PlottOrder> plottOrders = (List<PlottOrder>) orderDAO.getPlottOrders(projectId);
		ret.setPlottOrders(plottOrders);
		List<Label> labels = labelDAO.getAllLabels(project.getNetwork().getMaintainer().getId());
		ret.setLabels(labels);
		return ret;
	}

	public void setActionDAO(ActionDAO actionDAO) {
		this.actionDAO = actionDAO;
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}

	@Override
	public List<SubProject> getAllProjectsSubProjects(Integer projectId) {
		return subProjectDAO.getAll(projectId, false);
	}

	@Override
	public ProjectParticipant getParticipantByParticipation(Integer projectParticipationId, Integer organisationPersonId) {
		return projectParticipantDAO.get(projectParticipationId, organisationPersonId);
	}

	public void setOrderDAO(OrderDAO orderDAO) {
		this.orderDAO = orderDAO;
	}

	public void setLabelDAO(LabelDAO labelDAO) {
		this.labelDAO = labelDAO;
	}

	@Override
	public List<Project> getProjectsByCreationDate(Integer networkId, Date validFrom,
			Date validTo) {
		// Bounds are inclusive and a null bound is open. Example: validFrom equal to a project's
		// creation time keeps that project, because before() is false for equal dates.
		List<Project> allProjects = projectDAO.getAllFromNetwork(networkId);
		List<Project> validProjects = new ArrayList<Project>();
		for (Project project : allProjects) {
			Date creationDate = project.getCreated();
			if ((validFrom != null && creationDate.before(validFrom)) || (validTo != null && creationDate.after(validTo))) {
				continue;
			}
			validProjects.add(project);
		}
		
		return validProjects;
	}

	@Override
	public List getSubProjectByType(Integer subProjectTypeId) {
		return subProjectDAO.getByType(subProjectTypeId);
	}
	
	@Override
	public List getAllActiveProjectsByNetwork(Integer networkId){
		return projectDAO.getAllActiveFromNetwork(networkId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List getAllParticipationTodos(Integer orgPersonId) {
		// Concatenates seven kinds of open tasks for every writeable participation of the person;
		// a participation listed twice contributes its tasks twice.
		List allTasks = new ArrayList<Task>();

		List<ProjectParticipation> projectParticipations = getWriteableProjectParticipations(orgPersonId);
		for (ProjectParticipation pp : projectParticipations) {
			allTasks.addAll(getParticipationReviewTodos(pp.getId()));
			allTasks.addAll(getParticipationAttachedReviewTodos(pp.getId()));
			allTasks.addAll(getParticipationSelectCellConnectionTodos(pp.getId()));
			allTasks.addAll(getParticipationReviewCycleEntryTodos(pp.getId()));
			allTasks.addAll(getParticipationReviewCyclePlottTodos(pp.getId()));
			allTasks.addAll(getParticipationOriginalDocumentTodos(pp.getId()));
			allTasks.addAll(getPlotOrderAcceptanceTodos(pp.getId()));			
		}

		return allTasks;
	}

	@Override
	public List getPersonsProjectParticipants(Integer personId) {
		return projectParticipantDAO.getAllPersons(personId);
	}

	public void setOrderOperations(OrderOperations orderOperations) {
		this.orderOperations = orderOperations;
	}
	
	public void setRoleOperations(RoleOperations roleOperations) {
		this.roleOperations = roleOperations;
	}

	@Override
	public ProjectParticipation changeProjectParticipationStatus(
			Integer participationId, int status) {
		ProjectParticipation pp = getProjectParticipation(participationId);
		// The status is stored as given and the updated participation is returned.
		pp.setStatus(status);
		return projectParticipationDAO.update(pp);
	}

	@Override
	public ProjectParticipant getSigner(Project project, String actionName) {
		// Walks the context person's role entries for the project in list order and returns the
		// participant of the first role holding the action; null when no role has it.
		RoleMap roleMap = ImplContextHelper.getRoleMap();
		List roles = roleMap.getProjectRoles(project.getId(), ImplContextHelper.getContextOrganisationPersonId());
		for (int i = 0; i < roles.size(); i++) { 
			RoleMapEntry entry = (RoleMapEntry) roles.get(i);
			Role role = roleOperations.get(entry.getId());
			if (role.hasAction(actionName)) {
				return getProjectParticipant(entry.getProjectParticipantId());
			}
		}
		return null;
	}

	@Override
	public ProjectParticipation deleteAssignmentsOfParticipationAndInvalidateOrMarkForDeletion(Integer ppId) 
	{
			// Tracks whether a released assignment of the participation remains; it decides at the
			// end between status invalid and marked for deletion.
			boolean setMarkedForDeletion = false;
			ProjectParticipation pp = projectParticipationDAO.get(ppId);
			Project project = pp.getProject();
			
			// Planning-notification projects take the workflow branch at the end; other projects
			// have their review-cycle, object-list, plot-template and attached-task assignments
			// removed.
			boolean isBuekProject = project.getStatus() == Project.STATUS_PLANNINGNOTIFICATIONPROJECT;
			if (!isBuekProject) {
				Collection<SubProject> subProjects = project.getSubProjects().values();
				for (SubProject subProject : subProjects) {
					Collection<ReviewCycleInstanceImpl> cycleInstances = subProject.getReviewCycleInstances().values();
					for (ReviewCycleInstanceImpl cycleInstance : cycleInstances) {
						Collection<ReviewCycleCellInstanceImpl> cellInstances = cycleInstance.getReviewCycleCellInstances().values();
						for (ReviewCycleCellInstanceImpl cellInstance : cellInstances) {
							Collection<ReviewCycleNodeInstanceImpl> nodeInstances = cellInstance.getReviewCycleNodeInstances().values();
							for (ReviewCycleNodeInstanceImpl nodeInstance : nodeInstances) {
								Collection<ReviewCyclePositionImpl> positions = nodeInstance.getReviewCyclePositions().values();
								// Positions are collected first and deleted in one call after the
								// loop, so the position map is not changed while it is being
								// iterated.
								List<ReviewCyclePositionImpl> deletePositions = new ArrayList<ReviewCyclePositionImpl>();
								for (ReviewCyclePositionImpl position : positions) {
									if (position.getProjectParticipation().getId().equals(ppId)) {
										deletePositions.add(position);
									}
								}
								
								reviewCycleOperations.deleteReviewCyclePosition(deletePositions);
								
								Collection<ReviewCycleNodeListener> nodeListeners = nodeInstance.getReviewCycleNode().getListeners().values();
								for (ReviewCycleNodeListener nodeListener : nodeListeners) {
									ReviewCycleNodeInstanceListener instanceListener = reviewCycleOperations.getReviewCycleNodeInstanceListenerByInstance(nodeListener.getId(), nodeInstance.getId());

									// A notification listener only drops this participation id
									// from its reference map and is saved; continue then moves on
									// to the next listener.
									if (instanceListener instanceof ReviewCycleNodeInstanceNotification && ((ReviewCycleNodeInstanceNotification) instanceListener).getReference().containsKey(ppId)) {
										((ReviewCycleNodeInstanceNotification) instanceListener).getReference().remove(ppId);
										reviewCycleOperations.insertAndUpdateReviewCycleNodeInstanceListener(instanceListener);
										continue;
									}
									
									// A plot order listener loses its template only when every
									// item of the template delivers to this participation.
									// Example: 3 items with 2 matches leaves the template; 3 of 3
									// clears it when the third match is counted. The item
									// templates themselves are handled further down.
									if (instanceListener instanceof ReviewCycleNodeInstancePlottOrderListener) {
										PlottOrderTemplate plottOrderTemplate = ((ReviewCycleNodeInstancePlottOrderListener) instanceListener).getReference();
										if (plottOrderTemplate != null) {
											if (plottOrderTemplate.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
												Collection<PlottOrderItemTemplate> itemTempls = plottOrderTemplate.getOrderItems().values();
												int templsFound = 0;
												for (PlottOrderItemTemplate itemTempl : itemTempls) {
													if (itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(ppId)) {
														templsFound++;
														if (templsFound == itemTempls.size()) {
															((ReviewCycleNodeInstancePlottOrderListener) instanceListener).setReference(null);
															reviewCycleOperations.insertAndUpdateReviewCycleNodeInstanceListener(instanceListener);
														}
													}
												}
											}
										}
									}
								}
							}
							
							// Free node instances get exactly the same position and listener
							// cleanup as the ordinary node instances above.
							Collection<ReviewCycleNodeInstanceImpl> freenodeInstances = cellInstance.getFreeReviewCycleNodeInstances().values();
							for (ReviewCycleNodeInstanceImpl nodeInstance : freenodeInstances) {
								Collection<ReviewCyclePositionImpl> positions = nodeInstance.getReviewCyclePositions().values();
								List<ReviewCyclePositionImpl> deletePositions = new ArrayList<ReviewCyclePositionImpl>();
								for (ReviewCyclePositionImpl position : positions) {
									if (position.getProjectParticipation().getId().equals(ppId)) {
										deletePositions.add(position);
									}
								}
								reviewCycleOperations.deleteReviewCyclePosition(deletePositions);
								
								Collection<ReviewCycleNodeListener> nodeListeners = nodeInstance.getReviewCycleNode().getListeners().values();
								for (ReviewCycleNodeListener nodeListener : nodeListeners) {
									ReviewCycleNodeInstanceListener instanceListener = reviewCycleOperations.getReviewCycleNodeInstanceListenerByInstance(nodeListener.getId(), nodeInstance.getId());
									
									if (instanceListener instanceof ReviewCycleNodeInstanceNotification && ((ReviewCycleNodeInstanceNotification) instanceListener).getReference().containsKey(ppId)) {
										((ReviewCycleNodeInstanceNotification) instanceListener).getReference().remove(ppId);
										reviewCycleOperations.insertAndUpdateReviewCycleNodeInstanceListener(instanceListener);
										continue;
									}
									
									if (instanceListener instanceof ReviewCycleNodeInstancePlottOrderListener) {
										PlottOrderTemplate plottOrderTemplate = ((ReviewCycleNodeInstancePlottOrderListener) instanceListener).getReference();
										if (plottOrderTemplate != null) {
											if (plottOrderTemplate.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
												Collection<PlottOrderItemTemplate> itemTempls = plottOrderTemplate.getOrderItems().values();
												int templsFound = 0;
												for (PlottOrderItemTemplate itemTempl : itemTempls) {
													if (itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(ppId)) {
														templsFound++;
														if (templsFound == itemTempls.size()) {
															((ReviewCycleNodeInstancePlottOrderListener) instanceListener).setReference(null);
															reviewCycleOperations.insertAndUpdateReviewCycleNodeInstanceListener(instanceListener);
														}
													}
												}
											}
										}
									}
								}
							}
						}
						
						// Each cycle instance is saved once after all its cells have been cleaned.
						cycleInstance = reviewCycleOperations.updateReviewCycleInstance(cycleInstance, subProject.getId());
						
						// The released copy is scanned only until the first released position of
						// the participation is found; the breaks leave the position, node and cell
						// loops in turn. Released data itself is not changed.
						if (subProject.getActiveObjectList() != null && !setMarkedForDeletion) {
							ReviewCycleInstanceRelease rciRel = reviewCycleOperations.getReleased(subProject.getActiveObjectList().getId(), cycleInstance.getId());
							if (rciRel != null) {
								Collection<ReviewCycleCellInstanceRelease> rccisRel = rciRel.getReviewCycleCellInstances().values();
								for (ReviewCycleCellInstanceRelease rcciRel : rccisRel) {
									Collection<ReviewCycleNodeInstanceRelease> rcnisRel = rcciRel.getReviewCycleNodeInstances().values();
									for (ReviewCycleNodeInstanceRelease rcniRel : rcnisRel) {
										Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
										for (ReviewCyclePositionRelease positionRel : positionsRel) {
											if (positionRel.getProjectParticipation().getId().equals(ppId)) {
												setMarkedForDeletion = true;
												break;
											}
										}
										if (setMarkedForDeletion) {
											break;
										}
									}
									Collection<ReviewCycleNodeInstanceRelease> freeRcnisRel = rcciRel.getFreeReviewCycleNodeInstances().values();
									for (ReviewCycleNodeInstanceRelease rcniRel : freeRcnisRel) {
										Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
										for (ReviewCyclePositionRelease positionRel : positionsRel) {
											if (positionRel.getProjectParticipation().getId().equals(ppId)) {
												setMarkedForDeletion = true;
												break;
											}
										}
										if (setMarkedForDeletion) {
											break;
										}
									}
									if (setMarkedForDeletion) {
										break;
									}
								}
							}
						}
					}
					
					ObjectListImpl olist = subProject.getEditObjectList();
					// Objects, planners and positions are copied into lists because planners are
					// updated and positions deleted while iterating.
					ArrayList<CDESObjectImpl> objects = new ArrayList<CDESObjectImpl>(olist.getObjects().values());
					for (CDESObjectImpl object : objects) {
						ArrayList<ObjectPlannerImpl> objectPlanners = new ArrayList<ObjectPlannerImpl>(object.getObjectPlanners().values()); 
						for (ObjectPlannerImpl objectPlanner : objectPlanners) {
							// A participation acting as planner is removed from the planner; a
							// changed value of 0 is raised to 1 before the planner is saved.
							if (objectPlanner.getPlanner() != null && objectPlanner.getPlanner().getId().equals(ppId)) {
								objectPlanner.setPlanner(null);
								if (objectPlanner.getChanged() == 0) {
									objectPlanner.setChanged(1);
								}
								objectPlanner = objectOperations.updateObjectPlanner(objectPlanner);
							}
							ArrayList<ObjectPlannerPositionImpl> positions = new ArrayList<ObjectPlannerPositionImpl>(objectPlanner.getPositions().values());
							for (ObjectPlannerPositionImpl position : positions) {
								if (position.getProjectParticipation() != null && position.getProjectParticipation().getId().equals(ppId)) {
									// Each position of the participation is deleted, and its
									// planner is saved with changed set to 1 if it was still 0.
									objectOperations.deleteObjectPlannerPosition(position);
									if (objectPlanner.getChanged() == 0) {
										objectPlanner.setChanged(1);
										objectPlanner = objectOperations.updateObjectPlanner(objectPlanner);
									}
								}
							}
							
						}
					}
					
					// Released object planners are only inspected: a remaining released position
					// or planner role marks the participation for deletion instead of invalidating
					// it.
					if (subProject.getActiveObjectList() != null && !setMarkedForDeletion) {
						ReleasedObjectList relObjectList = subProject.getActiveObjectList();
						Collection<ReleasedCDESObject> relObjects = relObjectList.getObjects().values();
						for (ReleasedCDESObject relObject : relObjects) {
							if (relObject.getObjectPlanners() ==  null) {
								continue;
							}
							Collection<ReleasedObjectPlanner> relObjectPlanners = relObject.getObjectPlanners().values();
							for (ReleasedObjectPlanner relObjectPlanner : relObjectPlanners) {
								Collection<ReleasedObjectPlannerPosition> relPositions = relObjectPlanner.getPositions().values();
								for (ReleasedObjectPlannerPosition relPosition : relPositions) {
									if (relPosition.getProjectParticipation() != null && relPosition.getProjectParticipation().getId().equals(ppId)) {
										setMarkedForDeletion = true;
										break;
									}
								}
								if (relObjectPlanner.getPlanner() != null && relObjectPlanner.getPlanner().getId().equals(ppId)) {
									setMarkedForDeletion = true;
								}
								if (setMarkedForDeletion) {
									break;
								}
							}
							if (setMarkedForDeletion) {
								break;
							}
						}
					}
				}
				
				// Plot templates of the project: the participation is cleared as plotter, and for
				// participation-based templates each item delivering to it is deleted when no plot
				// order item refers to it, or invalidated otherwise.
				Collection<PlottOrderTemplate> plottOrderTemplates = orderDAO.getTemplatesOfProject(getProjectParticipation(ppId).getProject().getId());
				for (PlottOrderTemplate template : plottOrderTemplates) {
					if (template.getPlotterId() != null && template.getPlotterId().equals(ppId)) {
						template.setPlotterId(null);
						template = orderDAO.updatePlottOrderTemplate(template);
					}
					if (template.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
						Collection<PlottOrderItemTemplate> itemTempls = template.getOrderItems().values();
						for (PlottOrderItemTemplate itemTempl : itemTempls) {
							if (itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(ppId)) {
								List items = orderDAO.getPlottOrderItemsReferencingTemplateItem(itemTempl.getId());
								if (items.isEmpty()) {
									orderDAO.delete(itemTempl);
								} else {
									itemTempl.setInvalidated(true);
									orderDAO.updatePlottOrderItemTemplate(itemTempl);
								}
							}
						}
						// The item map is read again after the changes; a template with items left
						// but none valid is invalidated, and one with no items left is deleted.
						itemTempls = template.getOrderItems().values();
						if (!itemTempls.isEmpty()) {
							// Only invalidate Template if all Items are invalidated
							boolean hasValidItems = false;
							for (PlottOrderItemTemplate itemTempl : itemTempls) {
								if (!itemTempl.isInvalidated()) {
									hasValidItems = true;
									break;
								}
							}
							if (!hasValidItems) {
								template.setInvalidated(true);
								orderDAO.updatePlottOrderTemplate(template);
							}
						} else {
							orderDAO.delete(template);
						}
					}
				}
				
				// The participation's attached review positions are removed unless their result is
				// signed; after its positions, each task goes through deleteAndMove.
				List<AttachedReviewTask> attachedTasks = taskOperations.getAllAttachedReviewTasksByParticipation(ppId);
				for(AttachedReviewTask task : attachedTasks) {
					Collection<AttachedReviewCyclePositionImpl> positions = task.getReviewCyclePositionReleases().values();
					for(AttachedReviewCyclePositionImpl position : positions) {
						ReviewCycleNodeResult reviewCycleNodeResult = reviewOperations.getReviewCycleNodeResult(position.getReviewCycleNodeInstance().getReviewCycleNode(), task.getDocumentVersion());
						ReviewCyclePositionResult positionResult = reviewOperations.getReviewCyclePositionResult2(position, task.getDocumentVersion(), reviewCycleNodeResult.getId());
						// The condition holds only when a result exists and carries a signature;
						// such positions are kept.
						if(positionResult != null && !(positionResult == null || positionResult.getSignature() == null))
						{
							continue;
						}
						//Wenn nur ein Kommentar gespeichert wurde und das ResultEntry löschen
						if(positionResult != null){
							reviewOperations.deleteReviewCyclePositionResultsWithSubElementsId(positionResult.getId(), false, false);
						}
						reviewCyclePositionDAO.delete(position);;
					}
					reviewOperations.deleteAndMove(task.getId());
				}
				
				// No released assignments remain means the participation becomes invalid at once;
				// otherwise it is marked for deletion.
				if (!setMarkedForDeletion) {
					return changeProjectParticipationStatus(ppId, ProjectParticipation.STATUS_INVALID);
				} else {
					return changeProjectParticipationStatus(ppId, ProjectParticipation.STATUS_MARKED_FOR_DELETION);
				}
			} else {
				// Workflow branch: a position on a non-start node, or on a start node with results
				// initiated from it, marks the participation and stops the scan; other positions
				// of the participation are deleted, and any false result from the delete call
				// clears noPositions.
				List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO.getPositionsForProject(project.getId());
				boolean noPositions = true;
				for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
					boolean isStartNode = workflowNodePosition.getWorkflowNode().getWorkflowNodeTemplate().isStartNode();
					if (workflowNodePosition.getProjectParticipation().getId().equals(pp.getId())) {
						if (!isStartNode) {
							setMarkedForDeletion = true;
							break;
						} else {
							List<WorkflowActivityPositionResult> results = workflowActivityDAO.getPositionResultsByInitiator(workflowNodePosition.getId());
							if (!results.isEmpty()) {
								setMarkedForDeletion = true;
								break;
							}
						}
						// An exception while deleting a position is logged and treated like a
						// remaining assignment.
						try {
							noPositions &= reviewOperations.deleteWorkflowNodePosition(workflowNodePosition.getId());
						} catch (Exception e) {
							logger.warn("Exception: ", e);
							setMarkedForDeletion = true;
							break;
						}
					} else {
						continue;
					}
				}
				// Only when nothing was marked and every delete call returned true is the whole
				// participation deleted; the loaded object is returned in every case and its
				// status is not changed in this branch.
				if (!setMarkedForDeletion) {
					if (noPositions) {
						try {
							deleteProjectParticipation(pp);
						} catch (Exception e) {
							logger.warn("Exception: ", e);
							setMarkedForDeletion = false;
						}
					}
				}
				return pp;
			}			
	}	
	
	
	@Override
	public void invalidateAllMarkedProjectParticipations(Project p) 
	{
		// Tries to invalidate each participation marked for deletion; one that still has
		// references throws ActionException and is skipped so the others are still processed.
		Collection<ProjectParticipation> participations = p.getProjectParticipations().values();
		
		for(ProjectParticipation part : participations)
		{
			if(part.getStatus() == ProjectParticipation.STATUS_MARKED_FOR_DELETION)
			{
				try{
					invalidateProjectParticipation(part.getId());
				}catch (ActionException ae)
				{
					continue;
				}
			}
		}
	}

	@Override
	public List getVisibleSubProjectForOrganisationPerson(Integer projectId,
			Integer orgPersonId) {
		// Starts from all subprojects of the project; a missing project, missing subproject map or
		// a person with no participants in the project gives an empty list.
		Project project = getProject(projectId);
		Map<Integer, SubProject> visibleSubProjects = new HashMap<Integer, SubProject>();
		if (project != null && project.getSubProjects() != null) {
			visibleSubProjects = new HashMap<Integer, SubProject>(project.getSubProjects());
		} else {
			return new ArrayList<SubProject>();
		}
		
		List<ProjectParticipant> participants = projectParticipantDAO.getAll(organisationPersonDAO.get(orgPersonId), project, false);
		
		if (participants.isEmpty()) {
			return new ArrayList<SubProject>();
		}
		
		// A subproject is hidden only when every non-invalidated participation of the person
		// excludes it. Example: participation A excludes S and B does not, so S stays visible; if
		// both exclude S it is hidden. If all participations are invalidated, the inner loop finds
		// no counter-example and the excluded subproject is hidden.
		for (ProjectParticipant pp : participants) {
			ArrayList<SubProject> excludes = new ArrayList<SubProject>(pp.getParticipation().getExcludedSubProjects().values());
			for (SubProject sp : excludes) {
				if (!visibleSubProjects.containsKey(sp.getId())) {
					continue;
				}
				boolean invalidForAllParticipants = true;
				for (ProjectParticipant otherPP : participants) {
					if (otherPP.getParticipation().isInvalidated()) {
						continue;
					}
					if (!otherPP.getParticipation().getExcludedSubProjects().containsKey(sp.getId())) {
						invalidForAllParticipants = false;
						break;
					}
				}
				if (invalidForAllParticipants) {
					visibleSubProjects.remove(sp.getId());
				}
			}
		}
		List<SubProject> ret = new ArrayList<SubProject>(visibleSubProjects.values());
		// The result is ordered by SubProjectComparator.
		Collections.sort(ret, new SubProjectComparator());
		return ret;
	}

	@Override
	public List getValidParticipationsForSubProject(Integer subProjectId, Integer projectId) {
		Project project = getProject(projectId);
		// Starts from a copy of the project's participations and removes those that exclude the
		// subproject or are not active.
		Map visibleParticipations = new HashMap<Integer, ProjectParticipation>(project.getProjectParticipations());
		Collection<ProjectParticipation> allParticipations = project.getProjectParticipations().values();
		for (ProjectParticipation pp : allParticipations) {
			if(pp.getExcludedSubProjects().containsKey(subProjectId) || !pp.isActive()) 
			{ 
				visibleParticipations.remove(pp.getId());
			}
		}
		return new ArrayList<ProjectParticipation>(visibleParticipations.values());
	}

	@Override
	public List getAllSubProjectsWithAssignmentsOfParticipation(
			Integer projectParticipationId) {
		
		ProjectParticipation pp = getProjectParticipation(projectParticipationId);
		Project project = pp.getProject();
		// Subprojects are visited in code-name order; one is kept when the participation is
		// assigned in its object planners or in one of its review cycle instances.
		List<SubProject> subProjects = project.getSubProjectsSortedByCodeName();
		List assignedSubProjects = new ArrayList();
		for (SubProject subProject : subProjects) {
			if (!objectOperations.isParticipationAssignedInObjectPlanners(subProject.getId(), projectParticipationId) && 
					!reviewCycleOperations.isParticipationAssignedInReviewCycleInstance(subProject.getId(), projectParticipationId)) {
				continue;
			}
			assignedSubProjects.add(subProject);
		}
		return assignedSubProjects;
	}

	@Override
	public List<ProjectParticipation> getAllProjectParticipationsForAction(
			String actionName, Integer organisationpersonId, Integer roleType) {
		return projectParticipationDAO.getAllForAction(actionName, organisationpersonId, roleType);
	}
	public void setMailDAO(EMailDAO mailDAO) {
		this.mailDAO = mailDAO;
	}
	public EMailDAO getMailDAO() {
		return mailDAO;
	}
	public void setMailOperations(MailOperations mailOperations) {
		this.mailOperations = mailOperations;
	}
	public MailOperations getMailOperations() {
		return mailOperations;
	}

	@Override
	public void insertProjectAdministratorConnection(Integer projectId, Integer orgPersonId, boolean isPlanningNotificationProject) {
		// Creates an extra admin participation with the acting person as main participant; the
		// role type is 3 or 8 depending on the flag, and a missing role throws an untranslated
		// ActionException.
		Project project = getProject(projectId);
		OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);

		ProjectParticipation part = new ProjectParticipation();
		part.setProject(project);
		List roles = null;
		
		if(!isPlanningNotificationProject){
			roles = roleDAO.getAll(project.getNetwork().getId(),
					3);
		}else{
			roles = roleDAO.getAll(project.getNetwork().getId(),
					8);
		}
		if (roles == null || roles.size() == 0) {
			throw new ActionException("Die Rolle Projektadministrator konnte nicht gefunden werden.");
		}
		part.setRole((Role) roles.get(0));
		part.setOrganisation(orgPerson.getOrganisation());
		part = projectParticipationDAO.save(part);
		
		ProjectParticipant participant = new ProjectParticipant();
		participant.setCreated(new Date(System.currentTimeMillis()));
		participant.setMainParticipant(true);
		participant.setParticipation(part);
		participant.setOrganisationPerson(orgPerson);
		projectParticipantDAO.save(participant);
		// Only the participation and participant are written here; the project's participation map
		// is not changed by this method.
		part.setProjectParticipants(new HashMap());
		part.getProjectParticipants().put(participant.getId(), participant);
		projectParticipationDAO.merge(part);

	}

	/**
	 * 
	 * @return is array containing: List<String> references, String errorHeadline, String errorDeleteOptionHeadline, String errorDeleteOptionDescription, String errorCancelOption, List<String> affectedSubProjects
	 */
	@Override
	public Object[] getAllReferencesOfParticipation(Integer participationId) {
		// The five flags record which kinds of references were found and later choose the wording
		// of the five message strings; references collects one display line per found assignment.
		boolean hasAttachedReviewTasks = false;
		boolean hasReleasedObjectListAssignments = false;
		boolean hasUnreleasedObjectListAssignments = false;
		boolean hasNotificationListenerAssignments = false;
		boolean hasPlottOrderListenerAssignments = false;
		List<String> affectedSubProjects = new ArrayList<String>();
		List<String> references = new ArrayList<String>();
		ProjectParticipation pp = projectParticipationDAO.get(participationId);
		// The project is reloaded through getProject, which also attaches a missing config.
		Project p = getProject(pp.getProject().getId());

		Collection<SubProject> subProjects = p.getSubProjects().values();
		for (SubProject subProject : subProjects) {
			boolean isSubProjectAffected = false;
			Collection<ReviewCycleInstanceImpl> cycleInstances = subProject.getReviewCycleInstances().values();
			for (ReviewCycleInstanceImpl cycleInstance : cycleInstances) {
				Collection<ReviewCycleCellInstanceImpl> cellInstances = cycleInstance.getReviewCycleCellInstances().values();
				for (ReviewCycleCellInstanceImpl cellInstance : cellInstances) {
					Collection<ReviewCycleNodeInstanceImpl> nodeInstances = cellInstance.getReviewCycleNodeInstances().values();
					for (ReviewCycleNodeInstanceImpl nodeInstance : nodeInstances) {
						Collection<ReviewCyclePositionImpl> positions = nodeInstance.getReviewCyclePositions().values();
						List<ReviewCyclePositionImpl> deletePositions = new ArrayList<ReviewCyclePositionImpl>();
						for (ReviewCyclePositionImpl position : positions) {
							// A review cycle position in the editable data counts as an unreleased
							// assignment and adds a reference line.
							if (position.getProjectParticipation().getId().equals(participationId)) {
								isSubProjectAffected = true;
								hasUnreleasedObjectListAssignments = true;
								references.add("Einteilung in einem Prüfblatt für den Fachbereich '"+TapestryI18nHelper.getLocalizedString(position.getRealm().getName())+"' mit der Rolle '"+position.getProjectParticipation().getRole().getName()+"'<br/>" +
										"Prüfblatt: "+TapestryI18nHelper.getLocalizedString(cycleInstance.getName())+" ("+TapestryI18nHelper.getLocalizedString(cellInstance.getReviewCycleCell().getName())+" - "+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName())+")<br/>" +
										"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
							}
						}
						
						Collection<ReviewCycleNodeListener> nodeListeners = nodeInstance.getReviewCycleNode().getListeners().values();
						for (ReviewCycleNodeListener nodeListener : nodeListeners) {
							ReviewCycleNodeInstanceListener instanceListener = reviewCycleOperations.getReviewCycleNodeInstanceListenerByInstance(nodeListener.getId(), nodeInstance.getId());

							// Notification listeners that name the participation add a reference
							// line; continue skips the plot order check for that listener.
							if (instanceListener instanceof ReviewCycleNodeInstanceNotification && ((ReviewCycleNodeInstanceNotification) instanceListener).getReference().containsKey(participationId)) {
								isSubProjectAffected = true;
								hasNotificationListenerAssignments = true;
								references.add("Eingeteilt als Empfänger für Email-Benachrichtigung<br/>" +
										"Prüfblatt: "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getName())+" ("+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getName())+" - "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleNode().getName())+")<br/>" +
										"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
								continue;
							}
							
							if (instanceListener instanceof ReviewCycleNodeInstancePlottOrderListener) {
								PlottOrderTemplate plottOrderTemplate = ((ReviewCycleNodeInstancePlottOrderListener) instanceListener).getReference();
								if (plottOrderTemplate != null) {
									if (plottOrderTemplate.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
										Collection<PlottOrderItemTemplate> itemTempls = plottOrderTemplate.getOrderItems().values();
										int templsFound = 0;
										for (PlottOrderItemTemplate itemTempl : itemTempls) {
											// Unlike the delete path, invalidated items are
											// ignored here and each matching item adds its own
											// reference line.
											if (!itemTempl.isInvalidated() && itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(participationId)) {
												isSubProjectAffected = true;
												hasPlottOrderListenerAssignments = true;
												references.add("Eingeteilt als Empfänger in einer Vorlage für Plotaufträge<br/>" +
														"Prüfblatt: "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getName())+" ("+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getName())+" - "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleNode().getName())+")<br/>" +
														"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
											}
										}
									}
								}
							}
						}
					}
					// For free node instances only the listeners are examined, with the same rules
					// as above.
					Collection<ReviewCycleNodeInstanceImpl> freenodeInstances = cellInstance.getFreeReviewCycleNodeInstances().values();
					for (ReviewCycleNodeInstanceImpl nodeInstance : freenodeInstances) {
						Collection<ReviewCycleNodeListener> nodeListeners = nodeInstance.getReviewCycleNode().getListeners().values();
						for (ReviewCycleNodeListener nodeListener : nodeListeners) {
							ReviewCycleNodeInstanceListener instanceListener = reviewCycleOperations.getReviewCycleNodeInstanceListenerByInstance(nodeListener.getId(), nodeInstance.getId());
							
							if (instanceListener instanceof ReviewCycleNodeInstanceNotification && ((ReviewCycleNodeInstanceNotification) instanceListener).getReference().containsKey(participationId)) {
								hasNotificationListenerAssignments = true;
								isSubProjectAffected = true;
								references.add("Eingeteilt als Empfänger für Email-Benachrichtigung<br/>" +
										"Prüfblatt: "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getName())+" ("+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getName())+" - "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleNode().getName())+")<br/>" +
										"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
								continue;
							}
							
							if (instanceListener instanceof ReviewCycleNodeInstancePlottOrderListener) {
								PlottOrderTemplate plottOrderTemplate = ((ReviewCycleNodeInstancePlottOrderListener) instanceListener).getReference();
								if (plottOrderTemplate != null) {
									if (plottOrderTemplate.getTemplateResolver().equals("ProjectParticipationPlotTemplate")) {
										Collection<PlottOrderItemTemplate> itemTempls = plottOrderTemplate.getOrderItems().values();
										int templsFound = 0;
										for (PlottOrderItemTemplate itemTempl : itemTempls) {
											if (!itemTempl.isInvalidated() && itemTempl.getDeliveryAddressId() != null && itemTempl.getDeliveryAddressId().equals(participationId)) {
												hasPlottOrderListenerAssignments = true;
												isSubProjectAffected = true;
												references.add("Eingeteilt als Empfänger in einer Vorlage für Plotaufträge<br/>" +
														"Prüfblatt: "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getName())+" ("+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getName())+" - "+TapestryI18nHelper.getLocalizedString(instanceListener.getReviewCycleNodeInstance().getReviewCycleNode().getName())+")<br/>" +
														"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
											}
										}
									}
								}
							}
						}
					}
				}
				
				// The released flag is shared across subprojects, so after the first released hit
				// later released scans are skipped; released hits add no reference line and only
				// set the flags.
				if (subProject.getActiveObjectList() != null && !hasReleasedObjectListAssignments) {
					ReviewCycleInstanceRelease rciRel = reviewCycleOperations.getReleased(subProject.getActiveObjectList().getId(), cycleInstance.getId());
					if (rciRel != null) {
						Collection<ReviewCycleCellInstanceRelease> rccisRel = rciRel.getReviewCycleCellInstances().values(); 
						for (ReviewCycleCellInstanceRelease rcciRel : rccisRel) {
							Collection<ReviewCycleNodeInstanceRelease> rcnisRel = rcciRel.getReviewCycleNodeInstances().values();
							for (ReviewCycleNodeInstanceRelease rcniRel : rcnisRel) {
								Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
								for (ReviewCyclePositionRelease positionRel : positionsRel) {
									if (positionRel.getProjectParticipation().getId().equals(pp.getId())) {
										hasReleasedObjectListAssignments = true;
										isSubProjectAffected = true;
										break;
									}
								}
								if (hasReleasedObjectListAssignments) {
									break;
								}
							}
							Collection<ReviewCycleNodeInstanceRelease> freeRcnisRel = rcciRel.getFreeReviewCycleNodeInstances().values();
							for (ReviewCycleNodeInstanceRelease rcniRel : freeRcnisRel) {
								Collection<ReviewCyclePositionRelease> positionsRel = rcniRel.getReviewCyclePositions().values();
								for (ReviewCyclePositionRelease positionRel : positionsRel) {
									if (positionRel.getProjectParticipation().getId().equals(pp.getId())) {
										hasReleasedObjectListAssignments = true;
										isSubProjectAffected = true;
										break;
									}
								}
								if (hasReleasedObjectListAssignments) {
									break;
								}
							}
							if (hasReleasedObjectListAssignments) {
								break;
							}
						}
					}
				}
			}
			
			// Inactive objects and inactive planners are skipped; a planner role or planner
			// position of the participation adds a reference line and counts as unreleased.
			ObjectListImpl olist = subProject.getEditObjectList();
			Collection<CDESObjectImpl> objects = olist.getObjects().values();
			for (CDESObjectImpl object : objects) {
				if (object.isInactive()) {
					continue;
				}
				Collection<ObjectPlannerImpl> objectPlanners = object.getObjectPlanners().values(); 
				for (ObjectPlannerImpl objectPlanner : objectPlanners) {
					if (objectPlanner.isInactive()) {
						continue;
					}
					
					if (objectPlanner.getPlanner() != null && objectPlanner.getPlanner().getId().equals(participationId)) {
						isSubProjectAffected = true;
						hasUnreleasedObjectListAssignments = true;
						references.add("Eingeteilt mit der Rolle \""+objectPlanner.getPlanner().getRole().getName()+"\"<br/>" +
								"Objekt - Objektblatt: "+objectPlanner.getObject().getCode()+" "+objectPlanner.getObject().getName()+" - "+objectPlanner.getCode()+" "+objectPlanner.getArea()+"<br/>" +
								"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
					}
					
					Collection<ObjectPlannerPositionImpl> positions = objectPlanner.getPositions().values(); 
					for (ObjectPlannerPositionImpl position : positions) {
						if (position.getProjectParticipation() != null && position.getProjectParticipation().getId().equals(participationId)) {
							isSubProjectAffected = true;
							hasUnreleasedObjectListAssignments = true;
							references.add("Eingeteilt mit der Rolle \""+position.getRole().getName()+"\"<br/>" +
									"Objekt - Objektblatt: "+objectPlanner.getObject().getCode()+" "+objectPlanner.getObject().getName()+" - "+objectPlanner.getCode()+" "+objectPlanner.getArea()+"<br/>" +
									"Projektstatus: "+subProject.getCode()+" "+subProject.getName());
						}
					}
				}
			}
			
			// Released object lists only set the flags, like the released review cycle scan above.
			if (subProject.getActiveObjectList() != null && !hasReleasedObjectListAssignments) {
				ReleasedObjectList relObjectList = subProject.getActiveObjectList();
				Collection<ReleasedCDESObject> relObjects = relObjectList.getObjects().values();
				for (ReleasedCDESObject relObject : relObjects) {
					if (relObject.getObjectPlanners() ==  null) {
						continue;
					}
					Collection<ReleasedObjectPlanner> relObjectPlanners = relObject.getObjectPlanners().values();
					for (ReleasedObjectPlanner relObjectPlanner : relObjectPlanners) {
						Collection<ReleasedObjectPlannerPosition> relPositions = relObjectPlanner.getPositions().values();
						for (ReleasedObjectPlannerPosition relPosition : relPositions) {
							if (relPosition.getProjectParticipation() != null && relPosition.getProjectParticipation().getId().equals(pp.getId())) {
								hasReleasedObjectListAssignments = true;
								isSubProjectAffected = true;
								break;
							}
						}
						if (relObjectPlanner.getPlanner() != null && relObjectPlanner.getPlanner().getId().equals(pp.getId())) {
							isSubProjectAffected = true;
							hasReleasedObjectListAssignments = true;
						}
						if (hasReleasedObjectListAssignments) {
							break;
						}
					}
					if (hasReleasedObjectListAssignments) {
						break;
					}
				}
			}
			
			// The subproject's code and name are listed once when any of the scans above hit it.
			if (isSubProjectAffected) {
				affectedSubProjects.add(subProject.getCode()+" "+subProject.getName());
			}
		}
		
		// Project plot templates that are not invalidated: plotter and valid delivery items add
		// reference lines for every template, whatever its resolver.
		Collection<PlottOrderTemplate> templatesOfProject = orderDAO.getTemplatesOfProject(pp.getProject().getId());
		for (PlottOrderTemplate template : templatesOfProject) {
			if (template.isInvalidated()) {
				continue;
			}
			if (template.getPlotterId() != null && template.getPlotterId().equals(participationId)) {
				hasPlottOrderListenerAssignments = true;
				references.add("Eingeteilt als Auftragnehmer für Plotaufträge in Plotvorlage<br/>" +
						"Plotvorlage: "+template.getName());
			}
			Collection<PlottOrderItemTemplate> items = template.getOrderItems().values();
			for (PlottOrderItemTemplate item : items) {
				if (!item.isInvalidated() && item.getDeliveryAddressId() != null && item.getDeliveryAddressId().equals(participationId)) {
					hasPlottOrderListenerAssignments = true;
					references.add("Eingeteilt als Empfänger für Plotaufträge in Plotvorlage<br/>" +
							"Plotvorlage: "+template.getName());
				}
			}
		}

		// Each attached review task of the participation adds a line naming the document version
		// and realm description.
		List<AttachedReviewTask> attachedtasks = reviewOperations.getAttachedReviewTasksByProjectParticipation(participationId);
		for(AttachedReviewTask task : attachedtasks){
			references.add("Eingeteilt als optionaler Prüfer für Plan '"+task.getDocumentVersion().getName()+"' <br/> Fachbereich(e): "+task.getRealmDescription());
			hasAttachedReviewTasks = true;
		}

		
		String errorCancelOption = "";
		String errorHeadline = "";
		String errorDeleteOptionDescription = "";
		String errorDeleteOptionHeadline = "";

		// The headline explains what must happen first. Example: references plus released
		// assignments gives the mark-for-deletion wording, extended by the release requirement
		// when unreleased assignments also exist.
		errorHeadline = "Der Projektteilnehmer konnte nicht gelöscht werden, da Referenzen gefunden wurden.";
		if (!references.isEmpty() && hasReleasedObjectListAssignments) {
			errorHeadline = errorHeadline+" Erst nachdem diese Referenzen gelöscht wurden, kann der Projektteilnehmer zum löschen markiert werden.";
			if (hasUnreleasedObjectListAssignments) {
				errorHeadline = errorHeadline+" Damit der Projektteilnehmer endgültig gelöscht wird, müssen anschließend alle zugehörigen Objektlisten freigegeben werden.";
			}
		} else if (!references.isEmpty() && !hasReleasedObjectListAssignments) {
			errorHeadline = errorHeadline+" Erst nachdem diese Referenzen gelöscht wurden kann der Projektteilnehmer gelöscht werden.";
		}

		// Headline choice: unreleased plus released gives remove-and-mark; only released with no
		// other kinds, or no reference lines at all, gives mark only; everything else gives
		// remove-and-delete.
		if (hasUnreleasedObjectListAssignments && hasReleasedObjectListAssignments) {
			errorDeleteOptionHeadline = "Automatisch alle Referenzen entfernen und Projektteilnehmer zum Löschen markieren";
		} else if ((!hasUnreleasedObjectListAssignments && hasReleasedObjectListAssignments && !hasAttachedReviewTasks && !hasNotificationListenerAssignments && !hasPlottOrderListenerAssignments)
				|| references.isEmpty()) {
			errorDeleteOptionHeadline = "Projektteilnehmer zum Löschen markieren";
		} else {
			errorDeleteOptionHeadline = "Automatisch alle Referenzen entfernen und Projektteilnehmer löschen";
		}

		// The description lists the removals that will happen, one sentence per flag, with a
		// combined sentence when both listener kinds are present.
		if (hasUnreleasedObjectListAssignments) {
			errorDeleteOptionDescription = "Der Projektteilnehmer wird automatisch aus allen Prüf- und Objektblättern entfernt. ";
		}
		if (hasAttachedReviewTasks) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Alle Einteilungen als Optionaler Prüfer werden gelöscht. ";
		}
		if (hasNotificationListenerAssignments && !hasPlottOrderListenerAssignments) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Es werden alle Einteilungen als Emfänger von Benachrichtigungsemails ausgetragen. ";
		} else if (!hasNotificationListenerAssignments && hasPlottOrderListenerAssignments) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Es werden alle Einteilungen als Emfänger bzw. Auftraggeber von Plotaufträgen ausgetragen. ";
		} else if (hasNotificationListenerAssignments && hasPlottOrderListenerAssignments) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Es werden alle Einteilungen als Emfänger von Benachrichtigungsemails sowie alle Einteilungen als Emfänger bzw. Auftraggeber von Plotaufträgen ausgetragen. ";
		}
		// The closing sentence depends on released assignments and on whether reference lines
		// exist; with no reference lines the text says deletion follows after the object lists are
		// released.
		if (hasReleasedObjectListAssignments && !references.isEmpty()) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Anschließend wird dieser Projektteilnehmer zum Löschen markiert. Nachdem die Objektlisten aller betroffenen Projektstati freigegeben wurden, wird dieser Projektteilnehmer automatisch endgültig gelöscht. ACHTUNG: Das Löschen dieser Einteilungen kann nicht rückgängig gemacht werden!";
		} else if (!references.isEmpty()) {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Anschließend wird dieser Projektteilnehmer gelöscht. ACHTUNG: Das Löschen dieses Projektteilnehmers und dessen Einteilungen kann nicht rückgängig gemacht werden!";
		} else {
			errorDeleteOptionDescription = errorDeleteOptionDescription+"Nachdem die Objektlisten aller betroffenen Projektstati freigegeben wurden, wird dieser Projektteilnehmer automatisch gelöscht.";
		}
		
		// The cancel wording follows the same released test as the headline.
		if (hasReleasedObjectListAssignments) {
			errorCancelOption = "Abbrechen und den Projektteilehmer nicht zum Löschen markieren. ";
		} else {
			errorCancelOption = "Abbrechen und den Projektteilehmer nicht löschen. ";
		}
		
		// Element order matches the javadoc above: references, headline, delete headline, delete
		// description, cancel text, affected subprojects.
		Object[] ret = new Object[6];
		ret[0] = references;
		ret[1] = errorHeadline;
		ret[2] = errorDeleteOptionHeadline;
		ret[3] = errorDeleteOptionDescription;
		ret[4] = errorCancelOption;
		ret[5] = affectedSubProjects;
		return ret;
	}

	public void setTaskOperations(TaskOperations taskOperations) {
		this.taskOperations = taskOperations;
	}
	
	public void setReviewCyclePositionDAO(
			ReviewCyclePositionDAO reviewCyclePositionDAO) {
		this.reviewCyclePositionDAO = reviewCyclePositionDAO;
	}

	@Override
	public boolean invalidateSubProject(Integer subProjectId) 
	{
		// The order service also removes invalid orders; if open plot orders remain, nothing else
		// is changed and false is returned.
		SubProject sp = getSubProject(subProjectId);
		
		if(orderOperations.deleteInvalidOrdersAndCheckForExistingOpenPlotOrdersForSubProject(sp)) return false;
		
		ObjectListImpl olist = sp.getEditObjectList();
		Collection<CDESObjectImpl> objects = olist.getObjects().values();
		for (CDESObjectImpl object : objects) 
		{
			// Every object of the editable object list is inactivated.
			objectOperations.inactivateObject(object);
		}
		
		List<Task> spTasks = taskOperations.getAllDeletableTasksOfSubProject(subProjectId);
		for(Task task : spTasks)
		{
			// A plot order acceptance task is removed only when every item of its order belongs to
			// this subproject. Example: an order with items from two subprojects keeps its task.
			// Other deletable tasks are removed directly.
			if(task instanceof PlotOrderAcceptanceTask)
			{
				((PlotOrderAcceptanceTask)task).getOrderStep();
				PlottOrder order = ((PlotOrderAcceptanceTask)task).getOrder();
				Collection<PlottOrderItem> items = order.getOrderItems().values();
				boolean allItemsInvalid = true;
				for(PlottOrderItem item : items)
				{ 
					if(!item.getDocumentVersion().getDocument().getDocumentList().getSubProject().getId().equals(subProjectId))
					{
						allItemsInvalid = false;
						break;
					}
				}
				if(allItemsInvalid) taskOperations.removeTask(task.getId());
			}else
			{
				taskOperations.removeTask(task.getId());				
			}
		}
			
		// The subproject is flagged invalidated and saved, and true reports success.
		sp.setInvalidated(true);
		subProjectDAO.update(sp);
		return true; 
	}

	@Override
	public void updateSubProjectAdditionalRoleTypesEvaluation(boolean readOnly) {
		// Maintenance routine: finds review cycle positions selected by the DAO for additional
		// role type evaluation, logs them, groups their projects and subprojects, and unless
		// readOnly sets withAdditionalRoleTypes on each affected subproject.
		int releasedPositionCount = 0;
		HashMap<Integer,Project> projects = new HashMap<Integer,Project>();
		HashMap<Integer,HashMap<Integer,SubProject>> subProjects = new HashMap<Integer,HashMap<Integer,SubProject>>();
		List<ReviewCyclePositionRelease> releasedPositions = reviewCyclePositionDAO.getReleasedPositionsForAdditionalRoleTypeEvaluation();
		List<ReviewCyclePositionImpl> unreleasedPositions = reviewCyclePositionDAO.getUnreleasedPositionsForAdditionalRoleTypeEvaluation();
		logger.info("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		logger.info("++++++++++++++++++++++++++ START updateSubProjectAdditionalRoleTypesEvaluation() readOnly=["+readOnly+"]");
		if(!releasedPositions.isEmpty())
		{
			logger.info("########################################         Aktuell freigegeben:");
			for(ReviewCyclePositionRelease pos : releasedPositions)
			{
				ReviewCycleInstanceRelease cycleInstRel = (ReviewCycleInstanceRelease) pos.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance();
				// A released position counts only when its cycle release belongs to the
				// subproject's currently active object list; older releases are ignored.
				if(cycleInstRel.getObjectList().getId().equals(cycleInstRel.getSubProject().getActiveObjectList().getId()))
				{
					releasedPositionCount++;
					logger.info("ReviewCyclePositionRelease " +			
							"Id=["+pos.getId()+"] "+
							"cycleInstanceReleaseId=["+cycleInstRel.getId()+"] "+
							"cycleInstanceName=["+TapestryI18nHelper.getLocalizedString(cycleInstRel.getName())+"] "+
							"roleType=["+pos.getProjectParticipation().getRole().getType().getName()+"] "+
							"verantwortlich=["+pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName()+"] "+
							"fachbereich=["+TapestryI18nHelper.getLocalizedString(pos.getRealm().getName())+"] "+
							"subProject=["+cycleInstRel.getSubProject().getCode()+' '+cycleInstRel.getSubProject().getName()+"] "+
							"subProjectId=["+cycleInstRel.getSubProject().getId()+"] "+
							"project=["+cycleInstRel.getSubProject().getProject().getCode()+' '+cycleInstRel.getSubProject().getProject().getName()+"] "+
							"projectId=["+cycleInstRel.getSubProject().getProject().getId()+"] "+
							"network=["+cycleInstRel.getSubProject().getProject().getNetwork().getName()+"]");
					projects.put(cycleInstRel.getSubProject().getProject().getId(), cycleInstRel.getSubProject().getProject());
					// The inner map per project id is created on first use, so each subproject
					// appears once per project.
					if(subProjects.get(cycleInstRel.getSubProject().getProject().getId()) == null)
						subProjects.put(cycleInstRel.getSubProject().getProject().getId(), new HashMap<Integer,SubProject>());
					subProjects.get(cycleInstRel.getSubProject().getProject().getId()).put(cycleInstRel.getSubProject().getId(),cycleInstRel.getSubProject());
				}
			}			
		}

		if(!unreleasedPositions.isEmpty())
		{
			logger.info("########################################         Nicht freigegeben:");
			// Unreleased positions are counted without an active-list check; their count in the
			// summary is the full list size.
			for(ReviewCyclePositionImpl pos : unreleasedPositions)
			{
				ReviewCycleInstance cycleInst = pos.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance();
				logger.info("ReviewCyclePositionImpl " +			
						"Id=["+pos.getId()+"] "+
						"cycleInstanceReleaseId=["+cycleInst.getId()+"] "+
						"cycleInstanceName=["+TapestryI18nHelper.getLocalizedString(cycleInst.getName())+"] "+
						"roleType=["+pos.getProjectParticipation().getRole().getType().getName()+"] "+
						"verantwortlich=["+pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName()+"] "+
						"fachbereich=["+TapestryI18nHelper.getLocalizedString(pos.getRealm().getName())+"] "+
						"subProject=["+cycleInst.getSubProject().getCode()+' '+cycleInst.getSubProject().getName()+"] "+
						"subProjectId=["+cycleInst.getSubProject().getId()+"] "+
						"project=["+cycleInst.getSubProject().getProject().getCode()+' '+cycleInst.getSubProject().getProject().getName()+"] "+
						"projectId=["+cycleInst.getSubProject().getProject().getId()+"] "+
						"network=["+cycleInst.getSubProject().getProject().getNetwork().getName()+"]");
				projects.put(cycleInst.getSubProject().getProject().getId(), cycleInst.getSubProject().getProject());
				if(subProjects.get(cycleInst.getSubProject().getProject().getId()) == null)
					subProjects.put(cycleInst.getSubProject().getProject().getId(), new HashMap<Integer,SubProject>());
				subProjects.get(cycleInst.getSubProject().getProject().getId()).put(cycleInst.getSubProject().getId(), cycleInst.getSubProject());
			}			
		}
		logger.info("++++++++++++++++++++++++++ ENDE updateSubProjectAdditionalRoleTypesEvaluation()");
		logger.info("Zusammenfassung: freigegebene Positionen=["+releasedPositionCount+"]; nicht freigegebene Positionen=["+unreleasedPositions.size()+"]");
		logger.info("Betroffene Projekte mit zugehörigen SubProjekten:");
		int subprojectsChanged = 0;
		for(Project project : projects.values())
		{
			String ps = "";
			// One log block per project lists its total and affected subproject counts, then each
			// affected subproject; in write mode each is updated and counted.
			ps += "Projekt Code+Name=["+project.getCode()+' '+project.getName()+"]; ID=["+project.getId()+"]; Erstellungsdatum=["+project.getCreated()+"]; Netzwerk=["+project.getNetwork().getName()+"]; Anzahl SubProjekte gesamt="+
				"["+project.getSubProjects().size()+"]; Anzahl betroffener SubProjekte=["+subProjects.get(project.getId()).size()+"]\n";
			for(SubProject sp : subProjects.get(project.getId()).values())
			{
				ps += "             betroffenes SubProjekt Code+Name=["+sp.getCode()+' '+sp.getName()+"]; ID=["+sp.getId()+"]\n";
				if(!readOnly)
				{
					sp.setWithAdditionalRoleTypes(true);
					subProjectDAO.update(sp);
					ps += "                         -> subProject updated: withAdditionalRoleTypes=true\n";
					subprojectsChanged++;
				}
			}
			logger.info(ps);
		}
		if(!readOnly)
		{
			logger.info("-------> Anzahl der betroffenen SubProjekte=["+subprojectsChanged+"]\n");
		}
		logger.info("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}

	@Override
	public boolean isProjectWithDocuments(Integer projectId) 
	{
		Project p = projectDAO.get(projectId);
		// Returns true at the first subproject whose edit document list holds documents; only
		// subprojects in the project's subproject map are checked.
		if(p.getSubProjects() != null)
		{
			for(SubProject sp : (Collection<SubProject>)p.getSubProjects().values())
			{
				if(sp.getEditDocumentList().getDocuments() != null && !sp.getEditDocumentList().getDocuments().isEmpty()) return true;
			}
		}
		return false;
	}
	
	
	private void insertCopyOfSubProjectRestrictionsForParticipations(SubProject sourceSubProject, SubProject destSubProject)
	{
		// Every participation of the project that excludes the source subproject is given the same
		// exclusion for the copy.
		List<ProjectParticipation> pps = projectParticipationDAO.getAll(sourceSubProject.getProject().getId());
		for(ProjectParticipation pp : pps)
		{
			if(pp.getExcludedSubProjects() != null && pp.getExcludedSubProjects().containsKey(sourceSubProject.getId()))
			{
				pp.getExcludedSubProjects().put(destSubProject.getId(), destSubProject);
				projectParticipationDAO.update(pp);
			}
		}
	}

	@Override
	public void insertCopyOfSubProjectWithSubElements(Integer sourceSubProjectId, String name, String comment, Integer subProjectTypeId, Integer number) 
	{
		// The copy container collects source-to-destination id maps that later steps use to rewire
		// references; the steps below run in this order for that reason.
		SubProjectCopyContainer subProjectCopyContainer = new SubProjectCopyContainer();
		logger.info("copy subProject with id=["+sourceSubProjectId+"] ");
		SubProject sourceSubProject = subProjectDAO.get(sourceSubProjectId);
		
		SubProjectType sptype = subProjectTypeDAO.get(subProjectTypeId);
		// The new subproject takes type, name, comment and number from the arguments, and project
		// and additional role type setting from the source; it is saved first so its id exists for
		// all following steps.
		SubProject destSubProject = new SubProject(); 
		destSubProject.setSubProjectType(sptype);
		destSubProject.setCodeWithoutNumber(sptype.getCode());
		destSubProject.setName(name);
		destSubProject.setComment(comment);
		destSubProject.setNumber(number);
		destSubProject.setProject(sourceSubProject.getProject());
		destSubProject.setWithAdditionalRoleTypes(sourceSubProject.isWithAdditionalRoleTypes());
		destSubProject = subProjectDAO.save(destSubProject);

		logger.info("starting to copy references to excluded projectParticipations");
		insertCopyOfSubProjectRestrictionsForParticipations(sourceSubProject, destSubProject);
		
		logger.info("starting to copy objectLists");
		subProjectCopyContainer = objectOperations.insertCopyOfObjectListWithSubElements(sourceSubProjectId, destSubProject.getId(), subProjectCopyContainer);

		logger.info("starting to copy documentLists");
		try {
			subProjectCopyContainer = planDeliverCatalogueOperations.insertCopyOfDocumentListWithSubElements(sourceSubProjectId, destSubProject.getId(), subProjectCopyContainer);
		} catch (NumberCalculatorException e) {
			// Document number calculation failures are rethrown as ActionException with the
			// original cause.
			throw new ActionException("Caught Exception during generation of documentNumber!", e);
		}

		logger.info("starting to copy attachments");
		// Attachments are copied per source document version; key and digest are copied unchanged,
		// the version id is mapped to the copy, and each old-to-new attachment id is recorded.
		for(Integer sourceDocumentVersionId : subProjectCopyContainer.getDocumentVersionIds().keySet())
		{
			List<Attachment> sourceAttachments =  attachmentDAO.getAll(sourceDocumentVersionId);
			for(Attachment sourceAttachment : sourceAttachments)
			{
				Attachment destAttachment = new Attachment();
				destAttachment.setComment(sourceAttachment.getComment());
				destAttachment.setCreated(sourceAttachment.getCreated());
				destAttachment.setDigest(sourceAttachment.getDigest());
				destAttachment.setDigestCalculatorType(sourceAttachment.getDigestCalculatorType());
				destAttachment.setDocumentVersionId(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocumentVersionId));
				destAttachment.setFileName(sourceAttachment.getFileName());
				destAttachment.setFileType(sourceAttachment.getFileType());
				destAttachment.setKey(sourceAttachment.getKey());
				destAttachment.setOriginalName(sourceAttachment.getOriginalName());
				destAttachment.setProjectParticipantId(sourceAttachment.getProjectParticipantId());
				destAttachment.setRedliningDelta(sourceAttachment.isRedliningDelta());
				destAttachment.setReviewCycleNodeId(sourceAttachment.getReviewCycleNodeId());
				destAttachment = attachmentDAO.save(destAttachment);
				subProjectCopyContainer.getAttachmentIds().put(sourceAttachment.getId(),destAttachment.getId());
			}
		}

		logger.info("starting to copy attachedReviewCyclePositions");
		// Attached positions keep the same participation and realm, but their document version and
		// node instance are looked up through the id maps filled by earlier steps.
		List<AttachedReviewCyclePositionImpl> sourcePositions = reviewCyclePositionDAO.getAllAttachedPositionsOfSubProject(sourceSubProjectId);
		for(AttachedReviewCyclePositionImpl sourcePosition : sourcePositions)
		{
			AttachedReviewCyclePositionImpl destPosition = new AttachedReviewCyclePositionImpl();
			destPosition.setDocumentVersion(reviewOperations.getDocumentVersion(subProjectCopyContainer.getDocumentVersionIds().get(sourcePosition.getDocumentVersion().getId())));
			destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
			destPosition.setRealm(sourcePosition.getRealm());
			destPosition.setReviewCycleNodeInstance(reviewCycleOperations.getReviewCycleNodeInstance(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().get(sourcePosition.getReviewCycleNodeInstance().getId())));
			destPosition = reviewCyclePositionDAO.save(destPosition);
			subProjectCopyContainer.getAttachedReviewCyclePositoinIds().put(sourcePosition.getId(),destPosition.getId());
		}

		logger.info("starting to copy review stuff");
		subProjectCopyContainer = reviewOperations.insertCopyOfDocumentVersionReviewCycleForSubProject(sourceSubProjectId, destSubProject.getId(), subProjectCopyContainer);

		logger.info("starting to copy plot- and originalDocumentOrders");
		subProjectCopyContainer = orderOperations.insertCopiesOfOrdersForSubProject(sourceSubProject, destSubProject, subProjectCopyContainer);

		logger.info("starting to copy documentVersion related email snippets");
		// Status and node listener email snippets are duplicated onto the mapped document versions
		// with their original recipients and send times.
		List<StatusEMailSnippet> sourceStatusEmailSnippets = mailDAO.getAllStatusEmailSnippetsForSubProject(sourceSubProjectId);
		for (StatusEMailSnippet sourceStatusSnippet : sourceStatusEmailSnippets)
		{
			StatusEMailSnippet destSnippet = new StatusEMailSnippet();
			destSnippet.setDocumentVersion(reviewOperations.getDocumentVersion(subProjectCopyContainer.getDocumentVersionIds().get(sourceStatusSnippet.getDocumentVersion().getId())));
			destSnippet.setOrganisationPersonId(sourceStatusSnippet.getOrganisationPersonId());
			destSnippet.setSendTime(sourceStatusSnippet.getSendTime());
			destSnippet.setType(sourceStatusSnippet.getType());
			mailDAO.insertSnippet(destSnippet);
		}
		List<NodeListenerEMailSnippet> sourceNodeListenerEmailSnippets = mailDAO.getAllNodeListenerEmailSnippetsForSubProject(sourceSubProjectId);
		for (NodeListenerEMailSnippet sourceSnippet : sourceNodeListenerEmailSnippets)
		{
			NodeListenerEMailSnippet destSnippet = new NodeListenerEMailSnippet();
			destSnippet.setDocumentVersion(reviewOperations.getDocumentVersion(subProjectCopyContainer.getDocumentVersionIds().get(sourceSnippet.getDocumentVersion().getId())));
			destSnippet.setNodeListener(sourceSnippet.getNodeListener());
			destSnippet.setOrganisationPersonId(sourceSnippet.getOrganisationPersonId());
			destSnippet.setSendTime(sourceSnippet.getSendTime());
			mailDAO.insertSnippet(destSnippet);
		}

		logger.info("starting to copy tasks with taskEmailSnippets and futureEmails");
		// Tasks, their email snippets and future emails are copied last, after all other mappings
		// exist.
		subProjectCopyContainer = taskOperations.insertCopiesOfTaskForSubProject(sourceSubProject, destSubProject, subProjectCopyContainer);
		
		
		// The finished copy logs each id map as sourceId=destinationId for tracing.
		logger.info("----Finished copying of subProject with id=["+sourceSubProjectId+"] - new subProject id=["+destSubProject.getId()+"]");
		logger.info("Mappings of some ids of form 'sourceObjectId'='destinationObjectId'");
		logger.info("Mapping of AttachmentIds copied ("+subProjectCopyContainer.getAttachmentIds().size()+" elements): "+subProjectCopyContainer.getAttachmentIds());
		logger.info("Mapping of CellResultIds copied ("+subProjectCopyContainer.getCellResultIds().size()+" elements): "+subProjectCopyContainer.getCellResultIds());
		logger.info("Mapping of DocumentImplIds copied ("+subProjectCopyContainer.getDocumentImplIds().size()+" elements): "+subProjectCopyContainer.getDocumentImplIds());
		logger.info("Mapping of DocumentListReleaseIds copied ("+subProjectCopyContainer.getDocumentListReleaseIds().size()+" elements): "+subProjectCopyContainer.getDocumentListReleaseIds());
		logger.info("Mapping of DocumentVersionIds copied ("+subProjectCopyContainer.getDocumentVersionIds().size()+" elements): "+subProjectCopyContainer.getDocumentVersionIds());
		logger.info("Mapping of DocumentVersionsWithRevisionsIds copied ("+subProjectCopyContainer.getDocumentVersionsWithRevisionsIds().size()+" elements): "+subProjectCopyContainer.getDocumentVersionsWithRevisionsIds());
		logger.info("Mapping of NodeResultIds copied ("+subProjectCopyContainer.getNodeResultIds().size()+" elements): "+subProjectCopyContainer.getNodeResultIds());
		logger.info("Mapping of ObjectImplIds copied ("+subProjectCopyContainer.getObjectImplIds().size()+" elements): "+subProjectCopyContainer.getObjectImplIds());
		logger.info("Mapping of ObjectListReleaseIds copied ("+subProjectCopyContainer.getObjectListReleaseIds().size()+" elements): "+subProjectCopyContainer.getObjectListReleaseIds());
		logger.info("Mapping of ObjectPlannerImplIds copied ("+subProjectCopyContainer.getObjectPlannerImplIds().size()+" elements): "+subProjectCopyContainer.getObjectPlannerImplIds());
		logger.info("Mapping of ObjectPlannerPositionImplIds copied ("+subProjectCopyContainer.getObjectPlannerPositionImplIds().size()+" elements): "+subProjectCopyContainer.getObjectPlannerPositionImplIds());
		logger.info("Mapping of ObjectPlannerReleaseIds copied ("+subProjectCopyContainer.getObjectPlannerReleaseIds().size()+" elements): "+subProjectCopyContainer.getObjectPlannerReleaseIds());
		logger.info("Mapping of OrderItemIds copied ("+subProjectCopyContainer.getOrderItemIds().size()+" elements): "+subProjectCopyContainer.getOrderItemIds());
		logger.info("Mapping of OriginalDocumentOrderIds copied ("+subProjectCopyContainer.getOriginalDocumentOrderIds().size()+" elements): "+subProjectCopyContainer.getOriginalDocumentOrderIds());
		logger.info("Mapping of OriginalDocumentOrderOrderStepIds copied ("+subProjectCopyContainer.getOriginalDocumentOrderOrderStepIds().size()+" elements): "+subProjectCopyContainer.getOriginalDocumentOrderOrderStepIds());
		logger.info("Mapping of PositionResultIds copied ("+subProjectCopyContainer.getPositionResultIds().size()+" elements): "+subProjectCopyContainer.getPositionResultIds());
		logger.info("Mapping of ReviewCycleCellInstanceImplIds copied ("+subProjectCopyContainer.getReviewCycleCellInstanceImplIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleCellInstanceImplIds());
		logger.info("Mapping of ReviewCycleEntryResultIds copied ("+subProjectCopyContainer.getReviewCycleEntryResultIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleEntryResultIds());
		logger.info("Mapping of ReviewCycleInstanceImplIds copied ("+subProjectCopyContainer.getReviewCycleInstanceImplIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleInstanceImplIds());
		logger.info("Mapping of ReviewCycleInstanceReleaseIds copied ("+subProjectCopyContainer.getReviewCycleInstanceReleaseIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleInstanceReleaseIds());
		logger.info("Mapping of ReviewCycleNodeInstanceImplIds copied ("+subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleNodeInstanceImplIds());
		logger.info("Mapping of ReviewCycleNodePositionImplIds copied ("+subProjectCopyContainer.getReviewCycleNodePositionImplIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleNodePositionImplIds());
		logger.info("Mapping of ReviewCycleNodePositionReleaseIds copied ("+subProjectCopyContainer.getReviewCycleNodePositionReleaseIds().size()+" elements): "+subProjectCopyContainer.getReviewCycleNodePositionReleaseIds());
		logger.info("Mapping of AttachedReviewCyclePositoinIds copied ("+subProjectCopyContainer.getAttachedReviewCyclePositoinIds().size()+" elements): "+subProjectCopyContainer.getAttachedReviewCyclePositoinIds());
		
		// Result ids that the review copy could not transfer are reported with their document
		// version and participant in one warning.
		if(!subProjectCopyContainer.getInconsistentNotCopiedReviewCyclePositionResults().isEmpty())
		{
			String log = "Some commented ReviewCyclePositionResults have not been copied due to inconsistencies: \n"; 
			for(Integer resId : subProjectCopyContainer.getInconsistentNotCopiedReviewCyclePositionResults())
			{
				ReviewCyclePositionResult result = reviewOperations.getReviewCyclePositionResult(resId);
				log += "resultId=["+result.getId()+"] documentVersionName=["+result.getDocumentVersion().getName()+"] projectParticipantId=["+result.getProjectParticipant().getId()+"] user=["+result.getProjectParticipant().getOrganisationPerson().getPerson().getInverseCommonName()+"]\n";  
			}
			logger.warn(log);
		}
		
	}
	
	public void setSubProjectTypeDAO(SubProjectTypeDAO spd){
		subProjectTypeDAO = spd;
	}

	public void setPlanDeliverCatalogueOperations(PlanDeliverCatalogueOperations planDeliverCatalogueOperations)
	{
		this.planDeliverCatalogueOperations = planDeliverCatalogueOperations;
	}

	@Override
	public List getProjectDTOsWithAsBuiltSubProjects(Integer networkId, Integer organisationPersonId)
	{
		// A project is listed only when the person has a non-invalidated participation with an
		// active participant of their own and a role holding administrateAsBuiltDocuments.
		List<ProjectDTO> selectedProjects = new ArrayList<ProjectDTO>();
		List<Project> activeProjects = projectDAO.getAllActiveFromNetwork(networkId);
		for(Project project : activeProjects) 
		{
			List<ProjectParticipation> projectParticipations = getProjectParticipations(organisationPersonId, project.getId(), false);
			boolean hasRight = false;
			for (ProjectParticipation pp : projectParticipations)
			{
				if(pp.isInvalidated()) continue;
				Collection<ProjectParticipant> participants = pp.getProjectParticipants().values();
				boolean hasValidParticipant = false;
				for(ProjectParticipant participant : participants)
				{	
					if(!participant.isInactive() && participant.getOrganisationPerson().getId().equals(organisationPersonId))
					{
						hasValidParticipant = true;
						break;
					}
				}
				if (hasValidParticipant)
				{
					if(pp.getRole().hasAction("administrateAsBuiltDocuments"))
					{
						hasRight = true;
					}
				}
			}
			if(!hasRight) continue;
			// Of the subprojects visible to the person, only those not invalidated and in as-built
			// status are kept; projects left with none are omitted.
			List<SubProject> allSubProjects = getVisibleSubProjectForOrganisationPerson(project.getId(),organisationPersonId);
			List<SubProjectDTO> selectedSubProjects = new ArrayList<SubProjectDTO>();
			for(SubProject sp : allSubProjects)
			{
				if(!sp.isInvalidated() && sp.isAsBuiltStatus())
				{
					selectedSubProjects.add(new SubProjectDTO(sp));
				}
			}
			if(!selectedSubProjects.isEmpty())
			{
				ProjectDTO p = new ProjectDTO(project);
				p.getSubProjects().addAll(selectedSubProjects);
				selectedProjects.add(p);
			}
		}		
		return selectedProjects;
	}
	
	@Override
	public List getAllPersonProjectParticipationAssignmentDTOs(
			Integer organisationPersonId, Set selectedItems, Locale locale) {
		// One DTO per participant of the person; details are built only for participant ids in
		// selectedItems, and a null set means none.
		OrganisationPerson organisationPerson = organisationPersonDAO.get(organisationPersonId);
		List<ProjectParticipant> allParticipants = projectParticipantDAO.getAll(organisationPerson, true);
		List<PersonProjectParticipationAssignmentDTO> ret = new ArrayList<PersonProjectParticipationAssignmentDTO>();
		
		for (ProjectParticipant participant : allParticipants) {
			PersonProjectParticipationAssignmentDTO assignment = getProjectAssignmentsOfParticipationForPerson(participant.getId(), locale, selectedItems != null && selectedItems.contains(participant.getId()));
			ret.add(assignment);
		}
		
		return ret;
	}

	@Override
	public PersonProjectParticipationAssignmentDTO getProjectAssignmentsOfParticipationForPerson(Integer projectParticipantId, Locale locale, boolean withDetails) {
		// Counts the participation's released review cycle positions and released object planner
		// positions over all subprojects with an active object list; details are added when
		// withDetails is set.
		ProjectParticipant participant = projectParticipantDAO.get(projectParticipantId);
		ProjectParticipation pp = participant.getParticipation();
		Project project = pp.getProject();
		I18n i18n = I18nFactory.getI18n(locale);
		
		ProjectParticipant mainParticipant = pp.getMainParticipant();

		PersonProjectParticipationAssignmentDTO assignment = new PersonProjectParticipationAssignmentDTO(projectParticipantId, pp.getId(), project.getId(), participant.getOrganisationPerson().getPerson().getInverseCommonName(), mainParticipant.getOrganisationPerson().getPerson().getInverseCommonName(), pp.getProject().getNetwork().getName(), pp.getProject().getCode(), pp.getProject().getName(), pp.getRole().getName(), pp.getStatus(), participant.isMainParticipant());
		assignment.setCurrentlySelected(withDetails);
		
		
		int numberOfNodePositions = 0;
		int numberOfObjectPlannerPositions = 0;
		for (SubProject sp : (Collection<SubProject>) pp.getProject().getSubProjects().values()) {
			ReleasedObjectList activeObjectList = sp.getActiveObjectList();
			if (activeObjectList != null) {
				List<ReviewCyclePositionRelease> reviewCyclePositions = reviewCyclePositionDAO.getReleasedByProjectParticipation(pp.getId(), activeObjectList.getId());
				numberOfNodePositions += reviewCyclePositions.size();
				if (withDetails) {
					// Positions are grouped per review cycle instance id in a TreeMap, so
					// containers come out ordered by id within each subproject; positions are
					// sorted first so assignments fill in comparator order.
					TreeMap<Integer, PersonReviewCycleInstanceAssignmentContainer> reviewCycleAssignmentContainers = new TreeMap<Integer, PersonReviewCycleInstanceAssignmentContainer>();
					 Collections.sort(reviewCyclePositions, ReviewCyclePositionComparator.getInstance());
					for (ReviewCyclePositionRelease position : reviewCyclePositions) {
						ReviewCycleNodeInstanceRelease rcni = (ReviewCycleNodeInstanceRelease) position.getReviewCycleNodeInstance();
						ReviewCycleInstanceRelease rci = (ReviewCycleInstanceRelease) rcni.getReviewCycleCellInstance().getReviewCycleInstance();
						PersonReviewCycleInstanceAssignmentContainer currentRCIAContainer = reviewCycleAssignmentContainers.get(rci.getId());
						// A container is created once per instance and seeded with that instance's
						// released object planners.
						if (currentRCIAContainer == null) {
							currentRCIAContainer = new PersonReviewCycleInstanceAssignmentContainer(rci.getId(), rci.getName(), rci.getReviewCycle().getName(), rci.getSubProject().getCode());
							
							List<ReleasedObjectPlanner> opRels = objectOperations.getObjectPlannerReleasesForReviewCycleInstance(rci.getId());
							for (ReleasedObjectPlanner opRel : opRels) {
								ReviewCycleObjectPlannerAssignmentDTO rcopa = new ReviewCycleObjectPlannerAssignmentDTO(opRel);
								currentRCIAContainer.getObjectPlannerAssignments().add(rcopa);
							}
						}

						// Example: realm code A1 and name N gives A1 N; a null or empty code gives
						// just N.
						String realmString = (position.getRealm().getCode() != null && !position.getRealm().getCode().isEmpty() ? 
								position.getRealm().getCode()+" " : "")+TapestryI18nHelper.getLocalizedString(position.getRealm().getName());
						
						PersonReviewCycleInstanceAssignmentDTO positionAssignment = new PersonReviewCycleInstanceAssignmentDTO(rci.getName(), TapestryI18nHelper.getLocalizedString(rci.getReviewCycle().getName()), TapestryI18nHelper.getLocalizedString(rcni.getReviewCycleCellInstance().getReviewCycleCell().getName()), TapestryI18nHelper.getLocalizedString(rcni.getReviewCycleNode().getName()), realmString);
						
						Collection<ReviewCycleNodeListener> listeners = rcni.getReviewCycleNode().getListenersSortedByPosition();
						// Listeners are sorted into notification and plot order lists by listener
						// name; other listener names are left out.
						for (ReviewCycleNodeListener listener : listeners) {
							if ("NotificationListener".equals(listener.getListenerName())) {
								positionAssignment.getNotificationListeners().add(TapestryI18nHelper.getLocalizedString(listener.getName()));
							} else if ("PlottOrderListener".equals(listener.getListenerName())) {
								positionAssignment.getPlotOrderListeners().add(TapestryI18nHelper.getLocalizedString(listener.getName()));
							}
						}
						
						
						currentRCIAContainer.getAssignments().add(positionAssignment);
						reviewCycleAssignmentContainers.put(rci.getId(), currentRCIAContainer);
					}
					
					assignment.getReviewCycleInstanceAssignmentContainers().addAll(reviewCycleAssignmentContainers.values());
				}
				List objectPlannerPositions = objectOperations.getReleasedObjectPlannerPositionByParticipation(pp.getId(), activeObjectList.getId());
				numberOfObjectPlannerPositions += objectPlannerPositions.size();
				if(withDetails) {
					Iterator oppIt = objectPlannerPositions.iterator();
					List<PersonObjectPlannerPositionAssignmentDTO> positionAssignments = new ArrayList<PersonObjectPlannerPositionAssignmentDTO>();
					while (oppIt.hasNext()) {
						Object pos = oppIt.next();
						PersonObjectPlannerPositionAssignmentDTO positionAssignment = null; 
						// The list mixes planner positions with planners; a planner entry is
						// labelled with the translated planner role text.
						if (pos instanceof ObjectPlannerPosition) {
							positionAssignment = new PersonObjectPlannerPositionAssignmentDTO((ObjectPlannerPosition) pos);
						} else {
							positionAssignment = new PersonObjectPlannerPositionAssignmentDTO((ObjectPlanner) pos, i18n.tr("Planer"));
						}
						positionAssignments.add(positionAssignment);
					}
					Collections.sort(positionAssignments, PersonObjectPlannerPositionAssignmentComparator.getInstance());
					assignment.getObjectPlannerPositionAssignments().addAll(positionAssignments);
				}
			}
		}
		
		assignment.setNumberOfNodePositions(numberOfNodePositions);
		assignment.setNumberOfObjectPlannerPositions(numberOfObjectPlannerPositions);
		
		return assignment;
	}

	/**
	 * Liefert die Anzahl der gesamt noch aktiven Projekte CDES-weit
	 */
	@Override
	public int getActiveProjectCount(boolean withInvalid)
	{
		return projectDAO.getActiveProjectCount(withInvalid);
	}
	@Override
	public int getActiveSubProjectCount(boolean withInvalid)
	{
		return projectDAO.getActiveSubProjectCount(withInvalid);		
	}

	@Override
	public List<at.cdes.oldGwtDto.ProjectDTO> getPlanningNotificationProjects(Integer networkId) 
	{
		// Converts the network's planning-notification projects into DTOs sharing one network DTO;
		// with none found the list stays empty.
		Network network = networkDAO.get(networkId);
		NetworkDTO networkDTO = CdesDTOHelper.getNetworkDTO(network);
		List<Project> projects = new ArrayList<Project> (projectDAO.getAllPlanningNotificationProjectsFromNetwork(networkId));
		
		List<at.cdes.oldGwtDto.ProjectDTO> projectDTOs = new ArrayList<at.cdes.oldGwtDto.ProjectDTO>();
		
		if(projects != null && !projects.isEmpty())
		{
			for(Project project : projects)
			{
				projectDTOs.add(CdesDTOHelper.getProjectDTO(project,networkDTO));
			}
			return projectDTOs;
		}
		return projectDTOs;
	}

	@Override
	public at.cdes.oldGwtDto.ProjectDTO insertPlanningNotificationProject(at.cdes.oldGwtDto.ProjectDTO projectDTO, Integer organisationPersonId) 
	{
		Network network = networkDAO.get(projectDTO.getNetwork().getId());
		
		OrganisationPerson creator = organisationPersonDAO.get(organisationPersonId);
		NetworkDTO networkDTO = CdesDTOHelper.getNetworkDTO(network);
		// New projects take the network's first document number part group and the first
		// localisation returned, and are created with German locale and read-write access.
		DocumentNumberPartGroup documentNumberPartGroup = (DocumentNumberPartGroup) documentNumberPartDAO.getAllGroups(projectDTO.getNetwork().getId()).get(0);
		Localisation localisation = (Localisation) locDAO.getAll().get(0);
		Locale loc = new Locale("de");
		Date created = new Date(System.currentTimeMillis());
		
		Project project;
		if(projectDTO.getId() == null)
		{
			project = new Project();
			project.setCode(projectDTO.getCode());
			project.setName(projectDTO.getName());
			project.setComment(projectDTO.getComment());
			project.setRouteName("");
			project.setNetwork(network);
			project.setCreated(created);
			project.setCreatedBy(creator);
			project.setModified(created);
			project.setModifiedBy(creator);
			project.setDocumentNumberPartGroup(documentNumberPartGroup);
			project.setLocalisation(localisation);
			project.setStatus(Project.STATUS_PLANNINGNOTIFICATIONPROJECT);
			project.setAccess(Project.ACCESS_READ_WRITE);
			
			// Realm copying is skipped, the admin role type is 8, and with no manager the manager
			// role type -1 is never read.
			project = insertProject(project, creator, null, loc, true, 8, -1);
		}else
		{
			// Existing projects only receive code, name, comment and modification data, then go
			// through updateProject.
			project = getProject(projectDTO.getId());
			project.setCode(projectDTO.getCode());
			project.setName(projectDTO.getName());
			project.setComment(projectDTO.getComment());
			project.setModified(created);
			project.setModifiedBy(creator);
			
			project = updateProject(project);
		}
		
		return CdesDTOHelper.getProjectDTO(project,networkDTO);
	}

	public void setLocDAO(LocalisationDAO locDAO) 
	{
		this.locDAO = locDAO;
	}

	public void setDocumentNumberPartDAO(DocumentNumberPartDAO documentNumberPartDAO) {
		this.documentNumberPartDAO = documentNumberPartDAO;
	}

	@Override
	public void deletePlanningNotificationProjectById(Integer projectId) {
		// Loads through getProject before deleting, like deleteProjectById.
		Project project = getProject(projectId);
		deletePlanningNotificationProject(project);
	}

	@Override
	public void deletePlanningNotificationProject(Project project) 
	{
		// Subproject handling matches deleteProject: subprojects with an active object list set
		// notDeletable, the others are deleted.
		boolean notDeletable = false;
		if(project.getSubProjects() != null)
		{
			// the invalidated subprojects are not in getSubProjects()
			List subProjects = new ArrayList(project.getSubProjects().values());
			subProjects.addAll(project.getDeletedSubProjects().values());
			Iterator it = subProjects.iterator();
			while (it.hasNext()) 
			{
				SubProject sp = (SubProject) it.next();				
				if(sp.getActiveObjectList() != null)
				{
					//subProects with associated objectLists should not be deleted
					notDeletable = true;
				}
				else
				{
					deleteSubProjectById(sp.getId());
				}
			}
		}
		
		if(!notDeletable)
		{
			// delete all planningNotifications for this project
			List<PlanningNotificationDTO> planningNotifications = reviewOperations.getPlanningNotificationsByNetworkAndProject(project.getNetwork().getId(), project.getId());
			for(PlanningNotificationDTO planningNotificationDTO : planningNotifications){
				reviewOperations.deletePlanningNotification(planningNotificationDTO.getId());
			}
			
			if(project.getProjectParticipations() != null){
				Iterator it = project.getProjectParticipations().values().iterator();
				while(it.hasNext()){
					deleteProjectParticipation((ProjectParticipation)it.next());
				}
			}
			projectDAO.delete(project);
		}else
		{
				// As in deleteProject, a project with released data is kept but becomes invisible
				// and inactive.
				project.setAccess(Project.ACCESS_INVISIBLE);
				project.setStatus(Project.STATUS_INACTIVE);
				projectDAO.update(project);
		}
		
	}

	public void setWorkflowNodePositionDAO(
			WorkflowNodePositionDAO workflowNodePositionDAO) {
		this.workflowNodePositionDAO = workflowNodePositionDAO;
	}

	public void setWorkflowTokenDAO(WorkflowTokenDAO workflowTokenDAO) {
		this.workflowTokenDAO = workflowTokenDAO;
	}

	public void setWorkflowActivityDAO(
			WorkflowActivityDAO workflowActivityDAO) {
		this.workflowActivityDAO = workflowActivityDAO;
	}
}
