/*
 * Drives one planning-notification project through its whole life on a fresh network. First a
 * document-number pattern and an administrator role with flag 8 are set up. The project is then
 * inserted with an administrator person, read back both as a DTO list and as a persisted Project,
 * renamed by inserting it again with its id, given a notification, and deleted. Each check reads
 * through the services after the write, and the persisted Project and DAO rows are inspected
 * inside Fixtures.inSession.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Planning-notification projects of a network: made with their administrator, listed, renamed and
 * deleted with their notifications through the published projectOperations.
 */
public class ProjectOperationsImplPlanningNotificationProjectTest {

	/** Project flag of the administrator role of planning-notification projects. */
	private static final int PN_ADMIN_FLAG = 8;

	@Test
	public void makesListsRenamesAndDeletesAPlanningNotificationProject() throws Exception {
		ProjectOperations ops = Fixtures.service("projectOperations");
		Network network = Fixtures.network();
		// The role must exist before the insert, because the check further down expects the single
		// participation of the new project to carry this flag.
		Fixtures.role(network, PN_ADMIN_FLAG);
		// A new planning-notification project takes the network's first document-number pattern.
		DocumentNumberPartGroup numbers = new DocumentNumberPartGroup();
		// The group is named uniquely, bound to this network and stored through networkOperations
		// with an empty part list.
		numbers.setName(Fixtures.unique("Numbers"));
		numbers.setNetwork(network);
		((NetworkOperations) Fixtures.service("networkOperations")).insertDocumentNumberParts(new ArrayList(), numbers);
		OrganisationPerson admin = Fixtures.organisationPerson(network.getMaintainer());
		NetworkDTO networkDTO = new NetworkDTO(network.getId(), null, network.getName());
		String code = Fixtures.unique("PN");

		// A null id makes this a new project. The second argument is the organisation person the
		// test later expects to find as the project's participant.
		ProjectDTO made = ops.insertPlanningNotificationProject(new ProjectDTO(null, code, "Meldungen", null, "c", null, 0, 0, 0, networkDTO),
				admin.getId());

		List<ProjectDTO> listed = ops.getPlanningNotificationProjects(network.getId());
		// Exactly one planning-notification project is expected on this network, and it must be
		// the one just made, with the unique code.
		assertEquals(1, listed.size());
		assertEquals(made.getId(), listed.get(0).getId());
		assertEquals(code, listed.get(0).getCode());
		Fixtures.inSession(() -> {
			Project project = ops.getProject(made.getId());
			// The insert is expected to store status 10 and access 2 on the project.
			assertEquals(10, project.getStatus());
			assertEquals(2, project.getAccess());
			// Only the first participation and its first participant are looked at; the test
			// expects the administrator role and the person passed to the insert there.
			ProjectParticipation participation = (ProjectParticipation) project.getProjectParticipations().values().iterator().next();
			assertEquals(PN_ADMIN_FLAG, participation.getRole().getProjectFlag());
			ProjectParticipant participant = (ProjectParticipant) participation.getProjectParticipants().values().iterator().next();
			assertEquals(admin.getId(), participant.getOrganisationPerson().getId());
			return null;
		});

		// Passing the existing id with the same code uses insertPlanningNotificationProject as an
		// update: the name changes and the list still holds one project, read at index 0.
		ops.insertPlanningNotificationProject(new ProjectDTO(made.getId(), code, "Umbenannt", null, "c", null, 0, 0, 0, networkDTO), admin.getId());
		assertEquals("Umbenannt", ops.getPlanningNotificationProjects(network.getId()).get(0).getName());

		// A notification of the project goes with it.
		ReviewOperations reviewOperations = Fixtures.service("reviewOperations");
		PlanningNotificationDTO notification = new PlanningNotificationDTO();
		notification.setTitle("Meldung");
		notification.setNetwork(networkDTO);
		// The notification needs a template, so one is saved first with a unique name, an empty
		// map and an empty list.
		notification.setPlanningNotificationTemplate(reviewOperations.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap(), null, false), new ArrayList()));
		notification.setProjects(null);
		reviewOperations.saveOrUpdatePlanningNotification(notification, null, null, null);
		// With the network id and the new project's id, the lookup is expected to find the one
		// notification saved above.
		assertEquals(1, reviewOperations.getPlanningNotificationsByNetworkAndProject(network.getId(), made.getId()).size());

		// Deleting the project is expected to take its notifications along as well as the project
		// itself.
		ops.deletePlanningNotificationProjectById(made.getId());

		// The lookup with a null project id is expected to come back empty after the delete.
		assertTrue(reviewOperations.getPlanningNotificationsByNetworkAndProject(network.getId(), null).isEmpty());

		assertTrue(ops.getPlanningNotificationProjects(network.getId()).isEmpty());
		// Beyond the planning-notification list, the DAO listing of all network projects is
		// filtered by id to show the row itself is gone; findFirst().orElse(null) turns "not
		// found" into the null the assertion expects.
		assertNull(Fixtures.inSession(() -> ((ProjectDAO) Fixtures.service("projectDAO")).getAllFromNetwork(network.getId()).stream()
				.filter(p -> ((Project) p).getId().equals(made.getId())).findFirst().orElse(null)));
	}
}
