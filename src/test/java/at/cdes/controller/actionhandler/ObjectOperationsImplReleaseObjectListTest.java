package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.ObjectOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * Release (sign) the object list of a subproject, with its review cycle instances.
 */
public class ObjectOperationsImplReleaseObjectListTest {

	@Test
	public void releaseSignsObjectsPlannersAndInstances() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.inSession(() -> {
			ObjectOperations oo = Fixtures.service("objectOperations");
			// The active released list is a separate object from the unreleased list, and both are
			// found by the subproject id.
			ReleasedObjectList list = oo.getActiveObjectList(w.subProject.getId());
			assertNotNull(list.getSignature());
			assertNotNull(list.getDigest());
			assertEquals(1, oo.getUnreleasedObjectList(w.subProject.getId()).getVersion());
			ReleasedObjectPlanner planner = oo.getReleasedObjectPlannerFromActiveObjectList(w.objectPlanner.getId(), w.subProject.getId());
			assertNotNull(planner.getDigest());
			// The released object wraps the unreleased object, which has the same id as the
			// world's object.
			ReleasedCDESObject object = (ReleasedCDESObject) planner.getObject();
			assertEquals(w.object.getId(), object.getObject().getId());
			// The released instance wraps the world's review cycle instance and carries its own
			// digest.
			ReviewCycleInstanceRelease instance = (ReviewCycleInstanceRelease) planner.getReviewCycleInstance();
			assertEquals(w.reviewCycleInstance.getId(), instance.getReviewCycleInstance().getId());
			assertTrue(instance.getDigest() != null);
			return null;
		});
	}

	@Test
	public void aRemovedPlannerLeavesTheNextReleaseAndItsDocumentsAreInvalidated() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.inSession(() -> {
			((ObjectOperations) Fixtures.service("objectOperations")).deleteObjectPlannerEntry(w.objectPlanner.getId());
			return null;
		});
		Fixtures.inSession(() -> {
			ObjectOperations oo = Fixtures.service("objectOperations");
			assertTrue(oo.getUnreleasedObjectPlanner(w.objectPlanner.getId()).isInactive());
			// The release takes releasables built in the same session from the unreleased list and
			// from the subproject's review cycle data, plus the certificate, signer and password.
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())),
					((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).createReleasable(w.subProject.getId()), w.certificate,
					Fixtures.signer(w), Fixtures.PASSWORD);
			return null;
		});
		Fixtures.inSession(() -> {
			ObjectOperations oo = Fixtures.service("objectOperations");
			// Two releases exist for the project: the one from the review world and the new one.
			assertEquals(2, oo.getReleasedObjectListsByProject(w.project.getId()).size());
			// The inactive planner is left out of the new active list.
			assertNull(oo.getReleasedObjectPlannerFromActiveObjectList(w.objectPlanner.getId(), w.subProject.getId()));
			assertTrue(((PlanDeliverCatalogueOperations) Fixtures.service("planDeliverCatalogueOperations")).getDocument(w.document.getId()).isInvalidated());
			assertTrue(((TaskDAO) Fixtures.service("taskDAO")).getAllProjectParticipationReviewCycleEntryTodos(w.participation.getId()).isEmpty());
			return null;
		});
	}
}
