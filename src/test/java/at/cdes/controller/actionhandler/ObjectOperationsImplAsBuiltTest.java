/*
 * Checks copying objects and their planners from a subproject into an as-built subproject.
 * object() inserts an object whose planner has one position tied to a given participation.
 * selected() loads the transfer list and marks every planner of one object. The test first tries
 * an object whose position is not a contractor's, expecting MissingContractorRoleException, and
 * then transfers one whose position is. It checks the destination's link to its source, the copied
 * object, its planner's as-built participation and which objects are marked as already copied.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.role.Role;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.RoleOperations;
import at.cdes.service.exception.MissingContractorRoleException;
import at.cdes.test.Fixtures;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Transfer objects and planners into an as-built subproject.
 */
public class ObjectOperationsImplAsBuiltTest {

	/**
	 * Shortcut for the object service from Fixtures.
	 */
	private static ObjectOperations oo() throws Exception {
		return Fixtures.service("objectOperations");
	}

	/** An object of the world's subproject whose planner has a position of the participation. */
	private static Integer object(Fixtures.World w, Integer instanceId, ProjectParticipation positionParticipation) throws Exception {
		// Builds planner "01" for the world's participation and review cycle instance; the
		// position's participation decides later whether the planner may be transferred.
		return Fixtures.inSession(() -> {
			ObjectPlannerImpl planner = new ObjectPlannerImpl();
			planner.setCode("01");
			planner.setArea("Statik");
			planner.setPlanner(w.participation);
			planner.setReviewCycleInstance(((at.cdes.service.ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleInstance(instanceId, false));
			ObjectPlannerPositionImpl position = new ObjectPlannerPositionImpl();
			position.setObjectPlanner(planner);
			position.setProjectParticipation(positionParticipation);
			CDESObjectImpl object = new CDESObjectImpl();
			object.setCodeWithoutType(Fixtures.unique("AB"));
			object.setName("Objekt");
			// Stored in the unreleased object list of the world's subproject, as the world's
			// organisation person.
			return oo().insertObject(oo().getUnreleasedObjectList(w.subProject.getId()).getId(), object, Collections.singletonList(planner),
					w.organisationPerson.getId(), Collections.singletonList(position)).getId();
		});
	}

	/** The transfer list with every planner of the object selected. */
	private static List<AsBuiltObjectTO> selected(Fixtures.World w, Integer destinationId, Integer objectId) throws Exception {
		return Fixtures.inSession(() -> {
			// The source subproject's objects as seen for this destination; only the chosen
			// object's planners are marked, the rest stay unmarked.
			List<AsBuiltObjectTO> list = oo().getAsBuiltReferences(w.subProject.getId(), destinationId);
			for (AsBuiltObjectTO object : list)
				if (object.getId().equals(objectId))
					for (AsBuiltObjectTO planner : object.getObjectPlanners())
						planner.setSelected(true);
			return list;
		});
	}

	@Test
	public void selectedPlannersGoToTheContractorsAsBuiltParticipation() throws Exception {
		Fixtures.World w = Fixtures.world();
		Integer instanceId = Fixtures.reviewCycleInstance(w, Fixtures.reviewCycle(w.network), Fixtures.realm()).getId();
		Role contractorRole = new Role();
		contractorRole.setName(Fixtures.unique("Auftragnehmer"));
		contractorRole.setNetwork(w.network);
		// The contractor flag is what lets a planner position be transferred.
		contractorRole.setContractorRole(true);
		contractorRole.setActionRules(new java.util.HashMap());
		contractorRole = ((RoleOperations) Fixtures.service("roleOperations")).insertRole(contractorRole);
		// A contractor participation in the same project, for a new person of a new organisation
		// in the network.
		ProjectParticipation contractor = Fixtures.participation(w.project, contractorRole,
				Fixtures.organisationPerson(Fixtures.organisation(w.network.getId())), w.organisationPerson);
		Integer objectId = object(w, instanceId, contractor);
		// Its position uses the world's participation, which does not hold a contractor role.
		Integer plainObjectId = object(w, instanceId, w.participation);
		SubProject destination = Fixtures.subProject(w.project);

		// Transferring the plain object is expected to throw MissingContractorRoleException.
		try {
			oo().insertAsBuiltReferences(selected(w, destination.getId(), plainObjectId), destination.getId(), w.organisationPerson.getId());
			fail("a planner without a contractor position cannot be transferred");
		} catch (MissingContractorRoleException expected) {
		}
		oo().insertAsBuiltReferences(selected(w, destination.getId(), objectId), destination.getId(), w.organisationPerson.getId());

		Fixtures.inSession(() -> {
			ProjectOperations po = Fixtures.service("projectOperations");
			// The destination now points to the source subproject as its as-built reference.
			assertEquals(w.subProject.getId(), po.getSubProject(destination.getId()).getAsBuiltReference().getId());
			List<?> objects = new java.util.ArrayList<>(oo().getUnreleasedObjectList(destination.getId()).getObjects().values());
			// Only the contractor object was copied; the failed attempt left nothing behind.
			assertEquals(1, objects.size());
			CDESObjectImpl copy = (CDESObjectImpl) objects.get(0);
			assertEquals(objectId, copy.getAsBuiltReference().getId());
			ObjectPlannerImpl planner = (ObjectPlannerImpl) copy.getObjectPlanners().values().iterator().next();
			ProjectParticipation asBuilt = po.getProjectParticipation(contractor.getId()).getAsBuiltPlannerParticipation();
			// The copied planner belongs to the contractor's as-built participation, in the
			// contractor's organisation.
			assertEquals(asBuilt.getId(), planner.getPlanner().getId());
			assertEquals(contractor.getOrganisation().getId(), asBuilt.getOrganisation().getId());
			// Only the copied object is reported as already copied.
			for (AsBuiltObjectTO object : oo().getAsBuiltReferences(w.subProject.getId(), destination.getId()))
				if (object.getId().equals(objectId))
					assertTrue(object.isAlreadyCopied());
				else
					assertFalse(object.isAlreadyCopied());
			return null;
		});
	}
}
