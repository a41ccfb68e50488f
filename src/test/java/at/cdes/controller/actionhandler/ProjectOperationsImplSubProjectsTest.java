/*
 * Covers subproject handling in a project built by Fixtures.world(). A second subproject is added,
 * and a new organisation person joins the project with that second subproject passed in the list
 * given to insertProjectParticipation, after which the person is expected not to see it. Access
 * mode, invalidation and deletion are checked as well. Reads of persisted entities happen inside
 * Fixtures.inSession, and the ids helper reduces service results to id lists so that order and
 * membership compare with plain lists.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.SubProject;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Subprojects are created with empty edit lists, hidden from excluded participants, switched
 * to read-only, invalidated and deleted.
 */
public class ProjectOperationsImplSubProjectsTest {

	/**
	 * Casts each element to SubProject and keeps its id in the same order, so a difference in
	 * ordering shows up in the list comparisons.
	 */
	private static List<Integer> ids(List subProjects) {
		List<Integer> ret = new ArrayList<>();
		for (Object o : subProjects)
			ret.add(((SubProject) o).getId());
		return ret;
	}

	@Test
	public void newSubProjectHasEmptyEditListsAndIsHiddenWhereExcluded() throws Exception {
		Fixtures.World w = Fixtures.world();
		SubProject second = Fixtures.subProject(w.project);
		// The person belongs to a new organisation in the same network, so only the participation
		// inserted below connects them to the project.
		OrganisationPerson excluded = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		ProjectOperations ops = Fixtures.service("projectOperations");
		Fixtures.inSession(() -> {
			at.cdes.bo.data.project.ProjectParticipation part = new at.cdes.bo.data.project.ProjectParticipation();
			part.setProject(ops.getProject(w.project.getId()));
			part.setRole(((at.cdes.service.RoleOperations) Fixtures.service("roleOperations")).get(w.projectAdminRole.getId()));
			part.setOrganisation(((at.cdes.service.OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(excluded.getOrganisation().getId()));
			at.cdes.bo.data.project.ProjectParticipant participant = new at.cdes.bo.data.project.ProjectParticipant();
			participant.setOrganisationPerson(excluded);
			participant.setMainParticipant(true);
			// The third argument lists the second subproject, which the checks below expect to be
			// hidden from this person; the last argument is the organisation person doing the
			// insert.
			ops.insertProjectParticipation(part, new ArrayList(Arrays.asList(participant)), Arrays.asList(ops.getSubProject(second.getId())),
					w.organisationPerson.getId());
			return null;
		});

		Fixtures.inSession(() -> {
			SubProject stored = ops.getSubProject(second.getId());
			// A fresh subproject is expected with both edit lists at version 0.
			assertEquals(0, stored.getEditObjectList().getVersion());
			assertEquals(0, stored.getEditDocumentList().getVersion());
			assertEquals(Arrays.asList(w.subProject.getId(), second.getId()), ids(ops.getAllProjectsSubProjects(w.project.getId())));
			// implementation order: (projectId, orgPersonId)
			assertEquals(Arrays.asList(w.subProject.getId()), ids(ops.getVisibleSubProjectForOrganisationPerson(w.project.getId(), excluded.getId())));
			// The world's own person has no such exclusion and sees both subprojects, in the same
			// order as getAllProjectsSubProjects.
			assertEquals(Arrays.asList(w.subProject.getId(), second.getId()),
					ids(ops.getVisibleSubProjectForOrganisationPerson(w.project.getId(), w.organisationPerson.getId())));
			return null;
		});
	}

	@Test
	public void subProjectIsSwitchedReadOnlyInvalidatedAndDeleted() throws Exception {
		Fixtures.World w = Fixtures.world();
		SubProject second = Fixtures.subProject(w.project);
		ProjectOperations ops = Fixtures.service("projectOperations");

		// Passing true switches the first subproject to read-only, which is checked inside the
		// session below.
		ops.changeSubProjectAccessMode(w.subProject.getId(), true);
		assertTrue(ops.invalidateSubProject(second.getId()));
		Fixtures.inSession(() -> {
			assertTrue(ops.getSubProject(w.subProject.getId()).isReadOnly());
			// After invalidation the project's subproject map is expected to hold just the first
			// subproject, while getSubProject still returns the second one, flagged invalidated.
			assertEquals(Arrays.asList(w.subProject.getId()), new ArrayList<>(ops.getProject(w.project.getId()).getSubProjects().keySet()));
			assertTrue(ops.getSubProject(second.getId()).isInvalidated());
			return null;
		});

		ops.deleteSubProjectById(second.getId());
		Fixtures.inSession(() -> {
			// After the delete, the second subproject is expected not to be among the project's
			// deleted subprojects either.
			assertFalse(ops.getProject(w.project.getId()).getDeletedSubProjects().containsKey(second.getId()));
			return null;
		});
	}
}
