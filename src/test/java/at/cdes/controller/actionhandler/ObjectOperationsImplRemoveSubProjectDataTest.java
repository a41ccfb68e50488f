/*
 * Tests that deleting a subproject also removes its data. The test inserts an object with a
 * planner, a position and a review cycle instance. It deletes the subproject through
 * projectOperations. It then expects the subproject to be gone from its project, no review cycle
 * instances left for it, and the object no longer found by the object DAO.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

/**
 * Remove a subproject's data (object list with planners and positions, catalogue list,
 * review cycle instances) with the subproject.
 */
public class ObjectOperationsImplRemoveSubProjectDataTest {

	@Test
	public void deletingASubProjectRemovesItsObjectsPlannersAndInstances() throws Exception {
		Fixtures.World w = Fixtures.world();
		// Only the instance id is kept, and the instance is reloaded inside the session where the
		// planner uses it.
		Integer instanceId = Fixtures.reviewCycleInstance(w, Fixtures.reviewCycle(w.network), Fixtures.realm()).getId();
		ObjectOperations oo = Fixtures.service("objectOperations");
		Integer objectId = Fixtures.inSession(() -> {
			ObjectPlannerImpl planner = new ObjectPlannerImpl();
			planner.setCode("01");
			planner.setArea("Statik");
			planner.setPlanner(w.participation);
			planner.setReviewCycleInstance(((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleInstance(instanceId, false));
			ObjectPlannerPositionImpl position = new ObjectPlannerPositionImpl();
			position.setObjectPlanner(planner);
			// The position refers to the unsaved planner object, and insertObject stores both
			// together.
			position.setProjectParticipation(w.participation);
			CDESObjectImpl object = new CDESObjectImpl();
			object.setCodeWithoutType(Fixtures.unique("D"));
			object.setName("Objekt");
			return oo.insertObject(oo.getUnreleasedObjectList(w.subProject.getId()).getId(), object, Collections.singletonList(planner),
					w.organisationPerson.getId(), Collections.singletonList(position)).getId();
		});
		// Confirms there is an assignment to remove, so the empty results at the end show that
		// something was deleted.
		assertTrue(Fixtures.inSession(() -> oo.isParticipationAssignedInObjectPlanners(w.subProject.getId(), w.participation.getId())));

		((ProjectOperations) Fixtures.service("projectOperations")).deleteSubProjectById(w.subProject.getId());

		Fixtures.inSession(() -> {
			assertFalse(((ProjectOperations) Fixtures.service("projectOperations")).getProject(w.project.getId()).getSubProjects()
					.containsKey(w.subProject.getId()));
			// The instance list for the deleted subproject id is expected to be empty.
			assertTrue(((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleInstances(w.subProject.getId(), Locale.GERMAN)
					.isEmpty());
			return null;
		});
		// Checks the row directly through objectDAO; null means the object went with the
		// subproject.
		assertTrue(Fixtures.inSession(() -> ((ObjectDAO) Fixtures.service("objectDAO")).getCDESObject(objectId) == null));
	}
}
