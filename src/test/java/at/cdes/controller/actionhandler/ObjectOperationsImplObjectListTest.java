/*
 * Tests object list maintenance through objectOperations: inserting objects with planners and
 * positions, copying an object, and deleting an unreleased planner. A world and a review cycle
 * instance are built once in the @BeforeClass method and shared by every test. For this reason
 * each test inserts its own object under a code from Fixtures.unique. Each insert sends two
 * planners: code 01 with area Statik and a position for the world's participation, and code 02
 * without an area. The tests expect only the first planner to be stored.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.service.ObjectOperations;
import at.cdes.service.exception.DuplicateEntryException;
import at.cdes.test.Fixtures;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maintain the object list (objects, their planners and planner positions).
 */
public class ObjectOperationsImplObjectListTest {

	/**
	 * Shared by all tests, so tests must not depend on objects that other tests created.
	 */
	private static Fixtures.World w;
	private static ReviewCycleInstanceImpl instance;

	@BeforeClass
	public static void world() throws Exception {
		w = Fixtures.world();
		instance = Fixtures.reviewCycleInstance(w, Fixtures.reviewCycle(w.network), Fixtures.realm());
	}

	private static ObjectOperations oo() throws Exception {
		return Fixtures.service("objectOperations");
	}

	/**
	 * Every planner built here names the world's participation as planner and uses the shared
	 * review cycle instance.
	 */
	private static ObjectPlannerImpl planner(String code, String area) {
		ObjectPlannerImpl planner = new ObjectPlannerImpl();
		planner.setCode(code);
		planner.setArea(area);
		planner.setPlanner(w.participation);
		planner.setReviewCycleInstance(instance);
		return planner;
	}

	/** An object with the code, one planner with a position of the world's participation, and one planner without area. */
	private static CDESObjectImpl insert(String code) throws Exception {
		return Fixtures.inSession(() -> {
			CDESObjectImpl object = new CDESObjectImpl();
			object.setCodeWithoutType(code);
			object.setName("Objekt " + code);
			ObjectPlannerImpl planner = planner("01", "Statik");
			ObjectPlannerPositionImpl position = new ObjectPlannerPositionImpl();
			// The position refers to the planner instance itself, since the planner has no id
			// before insertObject stores both.
			position.setObjectPlanner(planner);
			position.setProjectParticipation(w.participation);
			// Planner 02 has a null area, which insertObject is expected to drop.
			return oo().insertObject(oo().getUnreleasedObjectList(w.subProject.getId()).getId(), object, Arrays.asList(planner, planner("02", null)),
					w.organisationPerson.getId(), Collections.singletonList(position));
		});
	}

	@Test
	public void insertKeepsPlannersWithCodeAndAreaAndRejectsADuplicateCode() throws Exception {
		String code = Fixtures.unique("A");
		Integer id = insert(code).getId();
		Fixtures.inSession(() -> {
			CDESObjectImpl object = oo().getUnreleasedObject(id);
			assertEquals(2, object.getModified());
			// Of the two planners sent, only the one with an area remains.
			assertEquals(1, object.getObjectPlanners().size());
			ObjectPlannerImpl planner = (ObjectPlannerImpl) object.getObjectPlanners().values().iterator().next();
			assertEquals("Statik", planner.getArea());
			assertEquals(1, planner.getPositions().size());
			ObjectPlannerPositionImpl position = (ObjectPlannerPositionImpl) planner.getPositions().values().iterator().next();
			// No role was set on the position, so the insert fills it in; the test expects the
			// world's project admin role.
			assertEquals(w.projectAdminRole.getId(), position.getRole().getId());
			assertTrue(oo().isParticipationAssignedInObjectPlanners(w.subProject.getId(), w.participation.getId()));
			return null;
		});
		// A second insert with the same code into the same object list must throw
		// DuplicateEntryException, and the empty catch is the passing path.
		try {
			insert(code);
			fail("an object code is unique in the object list");
		} catch (DuplicateEntryException expected) {
		}
	}

	@Test
	public void aCopyGetsAFreeCodeAndCopiesOfThePlanners() throws Exception {
		String code = Fixtures.unique("B");
		Integer id = insert(code).getId();
		Integer copyId = Fixtures.inSession(() -> oo().saveCopyOfUnreleasedObject(oo().getUnreleasedObject(id), w.organisationPerson.getId()).getId());
		Fixtures.inSession(() -> {
			CDESObjectImpl copy = oo().getUnreleasedObject(copyId);
			// The copy's code drops the last two characters of the original and appends ~0; for
			// example, a code B0042 becomes B00~0.
			assertEquals(code.substring(0, code.length() - 2) + "~0", copy.getCodeWithoutType());
			assertEquals(1, copy.getObjectPlanners().size());
			ObjectPlannerImpl planner = (ObjectPlannerImpl) copy.getObjectPlanners().values().iterator().next();
			ObjectPlannerImpl original = (ObjectPlannerImpl) oo().getUnreleasedObject(id).getObjectPlanners().values().iterator().next();
			// The copied planner is a new row with its own id but keeps the original's review
			// cycle instance.
			assertFalse(original.getId().equals(planner.getId()));
			assertEquals(original.getReviewCycleInstance().getId(), planner.getReviewCycleInstance().getId());
			return null;
		});
	}

	@Test
	public void deletingAnUnreleasedPlannerRemovesItWithItsPositions() throws Exception {
		Integer id = insert(Fixtures.unique("C")).getId();
		// Takes the id of the single planner that was kept.
		Integer plannerId = Fixtures.inSession(() -> ((ObjectPlannerImpl) oo().getUnreleasedObject(id).getObjectPlanners().values().iterator().next()).getId());
		Fixtures.inSession(() -> {
			oo().deleteObjectPlannerEntry(plannerId);
			return null;
		});
		Fixtures.inSession(() -> {
			CDESObjectImpl object = oo().getUnreleasedObject(id);
			// An unreleased planner is removed outright: it does not appear as active or
			// inactivated, and its positions are gone.
			assertTrue(object.getObjectPlanners().isEmpty());
			assertTrue(object.getInactivatedObjectPlanners().isEmpty());
			assertTrue(oo().getObjectPlannerPositionsByObjectPlannerId(plannerId).isEmpty());
			return null;
		});
	}
}
