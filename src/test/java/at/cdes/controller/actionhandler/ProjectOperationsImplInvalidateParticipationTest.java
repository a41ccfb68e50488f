/*
 * Tests invalidating project participations. An extra participation that nothing refers to is
 * invalidatable, has no references and becomes invalid when its assignments are removed. A
 * participation marked for deletion is switched to invalid by
 * invalidateAllMarkedProjectParticipations, while the world's own participation stays active.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * A participation nothing refers to is invalidated; marked participations are invalidated
 * together later.
 */
public class ProjectOperationsImplInvalidateParticipationTest {

	@Test
	public void unreferencedParticipationIsInvalidated() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		// A new participation for a person of a new organisation, so nothing refers to it yet.
		ProjectParticipation part = Fixtures.participation(w.project, Fixtures.role(w.network, 4), op, w.organisationPerson);
		ProjectOperations ops = Fixtures.service("projectOperations");

		Fixtures.inSession(() -> {
			assertTrue(ops.isProjectParticipationInvalidatable(ops.getProjectParticipation(part.getId())));
			// Element 0 of the returned array is a list of references, and here it is empty.
			assertTrue(((List) ops.getAllReferencesOfParticipation(part.getId())[0]).isEmpty());
			return null;
		});
		// With no references the call invalidates the participation instead of marking it for
		// deletion.
		assertEquals(ProjectParticipation.STATUS_INVALID, ops.deleteAssignmentsOfParticipationAndInvalidateOrMarkForDeletion(part.getId()).getStatus());
	}

	@Test
	public void markedParticipationsAreInvalidatedTogether() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		ProjectParticipation marked = Fixtures.participation(w.project, Fixtures.role(w.network, 4), op, w.organisationPerson);
		ProjectOperations ops = Fixtures.service("projectOperations");
		// Marks only this participation; the world's participation keeps its status.
		ops.changeProjectParticipationStatus(marked.getId(), ProjectParticipation.STATUS_MARKED_FOR_DELETION);

		Fixtures.inSession(() -> {
			ops.invalidateAllMarkedProjectParticipations(ops.getProject(w.project.getId()));
			return null;
		});
		Fixtures.inSession(() -> {
			assertEquals(ProjectParticipation.STATUS_INVALID, ops.getProjectParticipation(marked.getId()).getStatus());
			// Unmarked participations must be left untouched by the batch invalidation.
			assertEquals(ProjectParticipation.STATUS_ACTIVE, ops.getProjectParticipation(w.participation.getId()).getStatus());
			return null;
		});
	}
}
