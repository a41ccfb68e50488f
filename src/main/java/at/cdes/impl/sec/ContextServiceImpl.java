package at.cdes.impl.sec;

import at.cdes.api.compositeDto.PageContext;
import at.cdes.api.guiService.ContextService;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PersonVariablesDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.util.ImplContextHelper;

import org.hibernate.Hibernate;
import org.hibernate.ObjectNotFoundException;

/**
 * Resolves page contexts against the database. An entry of the context is set only when its
 * entity exists and belongs to the entry above it: the project to the network, the sub project to
 * the project, the planning notification project to the planning notification network.
 */
public class ContextServiceImpl implements ContextService {

	private NetworkDAO networkDAO;
	private ProjectDAO projectDAO;
	private SubProjectDAO subProjectDAO;
	private PersonVariablesDAO personVariablesDAO;

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
		this.subProjectDAO = subProjectDAO;
	}

	public void setPersonVariablesDAO(PersonVariablesDAO personVariablesDAO) {
		this.personVariablesDAO = personVariablesDAO;
	}

	/**
	 * The organisation person plays no part in resolving the ids.
	 */
	@Override
	public PageContext getPageContext(Long networkId, Long projectId, Long subProjectId, Long pnNetworkId, Long pnProjectId,
			Long organisationPersonId) {
		PageContext ret = new PageContext();
		Network network = networkId == null ? null : existing(networkDAO.get(networkId.intValue()));
		Project project = network == null || projectId == null ? null : existing(projectDAO.get(projectId.intValue()));
		if (project != null && !project.getNetwork().getId().equals(network.getId()))
			project = null;
		SubProject subProject = project == null || subProjectId == null ? null : existing(subProjectDAO.get(subProjectId.intValue()));
		if (subProject != null && !subProject.getProject().getId().equals(project.getId()))
			subProject = null;
		Network pnNetwork = pnNetworkId == null ? null : existing(networkDAO.get(pnNetworkId.intValue()));
		Project pnProject = pnNetwork == null || pnProjectId == null ? null : existing(projectDAO.get(pnProjectId.intValue()));
		if (pnProject != null && !pnProject.getNetwork().getId().equals(pnNetwork.getId()))
			pnProject = null;

		ret.setNetwork(entry(network == null ? null : network.getId()));
		ret.setProject(entry(project == null ? null : project.getId()));
		ret.setSubProject(entry(subProject == null ? null : subProject.getId()));
		ret.setPlanningNotificationNetwork(entry(pnNetwork == null ? null : pnNetwork.getId()));
		ret.setPlanningNotificationProject(entry(pnProject == null ? null : pnProject.getId()));
		return ret;
	}

	/**
	 * Writes the network into the variables of the person logged in on the current tab session.
	 */
	@Override
	public void setPnNetworkIdToPersonVariables(Long networkId) {
		PersonVariables personVariables = personVariablesDAO.getByPerson(ImplContextHelper.getLoginPersonId());
		personVariables.setActivePNNetworkId(networkId == null ? null : Integer.valueOf(networkId.intValue()));
		personVariablesDAO.update(personVariables);
	}

	private static PageContext.ContextEntry entry(Integer id) {
		return id == null ? null : new PageContext.ContextEntry(Long.valueOf(id.longValue()));
	}

	/**
	 * The DAOs hand out proxies without reading the row, so an entity is loaded here to learn
	 * whether it exists.
	 */
	private static <T> T existing(T entity) {
		try {
			Hibernate.initialize(entity);
			return entity;
		} catch (ObjectNotFoundException e) {
			return null;
		}
	}
}
