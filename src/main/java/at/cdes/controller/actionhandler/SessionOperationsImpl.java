package at.cdes.controller.actionhandler;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.role.RoleMap;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.SessionOperations;

import java.util.Iterator;
import java.util.List;

public class SessionOperationsImpl implements SessionOperations {

	//common CRUD operations
	private NetworkOperations networkOperations;
	private ProjectOperations projectOperations;

	public SessionOperationsImpl() {
	}

	/**
	 * The role map is filled in four steps: the user's own role with no scope, then network-person
	 * roles, then each network's context default roles, then project roles. The add calls pass
	 * role, network, project, participant and organisation-person ids in that order.
	 */
	public RoleMap createRoleMap(Person user) {
		RoleMap roleMap = new RoleMap();

		//add organisation flag and role id to Map (e.g. organisationFlag - Administrator)
		roleMap.add(user.getRole().getId(), null, null, null, null);

		//get user's networks
		List networks = networkOperations.getNetworksByPersonId(user.getId());
		

		//if networks available
		for (int i = 0; i < networks.size(); i++) {

			Network network = (Network) networks.get(i);
			Iterator roleIt = network.getNetworkRoles().values().iterator();
			Iterator npIt = network.getNetworkPersons().values().iterator();
			
			while (npIt.hasNext()) {
				NetworkPerson networkPerson = (NetworkPerson) npIt.next();

				//add network Role as AES role
				//every organisation person of this user must be assigned to this network (= network administrator in every organisation)
				if (user.getOrganisationPersons().containsKey(networkPerson.getOrganisationPerson().getId())) {
					roleMap.add(networkPerson.getRole().getId(), network.getId(), null, null, networkPerson.getOrganisationPerson().getId());

				} 
			
			} 
			

			while (roleIt.hasNext()) {
				//get context default roles
				Role role = (Role) roleIt.next();
				//add to roleMap for all organisation persons
				if (role.isContextDefaultRole())
					roleMap.add(role.getId(), network.getId(), null, null, null);
			}

		}

		//get project roles

		List participants = projectOperations.getProjectParticipants(user);

		for (int i = 0; i < participants.size(); i++) {

			ProjectParticipant participant = (ProjectParticipant) participants.get(i);

			//add project role to roleMap
			roleMap.add(participant.getParticipation().getRole().getId(), participant.getParticipation().getProject().getNetwork().getId(), participant.getParticipation().getProject().getId(), participant.getId(), participant.getOrganisationPerson().getId());

		}

		
		return roleMap;
	}

	public void setNetworkOperations(NetworkOperations networkOperations) {
		this.networkOperations = networkOperations;
	}

	public void setProjectOperations(ProjectOperations projectOperations) {
		this.projectOperations = projectOperations;
	}

}
