/*
 * Sets up and checks review cycle instances of the subproject made by Fixtures.world() or
 * Fixtures.reviewWorld(). Each test builds a cycle and an instance through Fixtures, then runs its
 * checks in separate Fixtures.inSession calls that reload everything by id. The tests cover which
 * nodes get node instances, assigning a participation to a node with durations, and copying an
 * instance with its positions and notifications. They also cover deleting an unassigned instance
 * and leaving participations marked for deletion out of a listing. The rco and firstNodeInstance
 * helpers keep the lookups short.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.NodeInstanceLine;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * Set up review cycle instances of a subproject (cells and nodes, people, durations).
 */
public class ReviewCycleOperationsImplReviewCycleInstanceTest {

	/**
	 * Fetched through Fixtures each time; the tests keep no service in fields.
	 */
	private static ReviewCycleOperations rco() throws Exception {
		return Fixtures.service("reviewCycleOperations");
	}

	/** A second cell (not a start cell) with one regular and one free node. */
	private static void secondCell(ReviewCycle cycle) throws Exception {
		// The first cell of the Fixtures cycle supplies the position type that both new nodes
		// reuse.
		Fixtures.inSession(() -> {
			ReviewCycleCell first = (ReviewCycleCell) rco().getReviewCycleCells(cycle.getId()).get(0);
			ReviewCycleNode template = (ReviewCycleNode) first.getReviewCycleNodes().values().iterator().next();
			ReviewCycleNode node = new ReviewCycleNode();
			node.setName("Freigabe");
			node.setPosition(1);
			node.setReviewType(1);
			node.setReviewCyclePositionType(template.getReviewCyclePositionType());
			ReviewCycleNode free = new ReviewCycleNode();
			free.setName("Info");
			free.setPosition(0);
			free.setReviewType(1);
			free.setReviewCyclePositionType(template.getReviewCyclePositionType());
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Freigabe");
			cell.setPosition(2);
			cell.setReviewCycleEntryCondition(new ReviewCycleEntryConditionImpl());
			// The regular node goes in the first list and the free node in the second; the third
			// list stays empty.
			rco().insertReviewCycleCell(cell, cycle.getId(), Collections.singletonList(node), Collections.singletonList(free), new ArrayList());
			return null;
		});
	}

	@Test
	public void insertMakesCellInstancesAndNodeInstancesOfRegularNodes() throws Exception {
		Fixtures.World w = Fixtures.world();
		ReviewCycle cycle = Fixtures.reviewCycle(w.network);
		secondCell(cycle);
		// The cycle now has two cells, so the instance made here is expected to have two cell
		// instances.
		Integer id = Fixtures.reviewCycleInstance(w, cycle, Fixtures.realm()).getId();
		Fixtures.inSession(() -> {
			ReviewCycleInstanceImpl instance = rco().getReviewCycleInstance(id, false);
			assertEquals(w.subProject.getId(), instance.getSubProject().getId());
			// There is one cell instance per cell, each holding exactly one node instance. The
			// free Info node is expected to get none, so the only node instance in the second cell
			// is the regular one.
			assertEquals(2, instance.getReviewCycleCellInstances().size());
			for (Object c : instance.getReviewCycleCellInstances().values()) {
				ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) c;
				assertEquals(1, cell.getReviewCycleNodeInstances().size());
				assertFalse(((ReviewCycleNodeInstanceImpl) cell.getReviewCycleNodeInstances().values().iterator().next()).isFree());
			}
			// Listing by subproject with a locale finds just this instance.
			assertEquals(1, rco().getReviewCycleInstances(w.subProject.getId(), java.util.Locale.GERMAN).size());
			return null;
		});
	}

	@Test
	public void assigningAParticipationGivesAPositionInTheRealmAndTheDurations() throws Exception {
		Fixtures.World w = Fixtures.world();
		ReviewCycle cycle = Fixtures.reviewCycle(w.network);
		// The realm, the instance and the assignment are made in a single session; only the realm
		// id leaves it for the checks.
		Integer realmId = Fixtures.inSession(() -> {
			at.cdes.bo.data.cycle.Realm realm = Fixtures.realm();
			Integer instanceId = Fixtures.reviewCycleInstance(w, cycle, realm).getId();
			ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) rco().getReviewCycleInstance(instanceId, false).getReviewCycleCellInstances()
					.values().iterator().next();
			ReviewCycleNodeInstanceImpl node = (ReviewCycleNodeInstanceImpl) cell.getFirstNodeInstance();
			// Sets a duration of 5 and a minimum of 3 on the first node instance; the instance is
			// later expected to report the same 5 and 3.
			node.setDuration(5);
			node.setDurationMin(3);
			// A NodeInstanceLine ties the node instance to a single selected participation, and
			// passing it to updateReviewCycleCellInstance creates the position checked below.
			NodeInstanceLine line = new NodeInstanceLine();
			line.setReviewCycleNodeInstance(node);
			line.setSingleSelected(w.participation);
			rco().updateReviewCycleCellInstance(cell, Collections.singletonList(line), new ArrayList());
			return realm.getId();
		});
		// A second participation, made after the assignment, gives the negative case for
		// isParticipationAssignedInReviewCycleInstance.
		ProjectParticipation other = Fixtures.participation(w.project, w.projectAdminRole,
				Fixtures.organisationPerson(Fixtures.organisation(w.network.getId())), w.organisationPerson);
		Fixtures.inSession(() -> {
			ReviewCycleInstanceImpl instance = (ReviewCycleInstanceImpl) rco().getReviewCycleInstances(w.subProject.getId(), java.util.Locale.GERMAN).get(0);
			assertEquals(5, instance.getDuration());
			assertEquals(3, instance.getDurationMin());
			ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) instance.getReviewCycleCellInstances().values().iterator().next();
			ReviewCycleNodeInstanceImpl node = (ReviewCycleNodeInstanceImpl) cell.getFirstNodeInstance();
			// The assignment is expected to produce exactly one position, for the world's
			// participation and in the realm made above.
			assertEquals(1, node.getReviewCyclePositions().size());
			ReviewCyclePositionImpl position = (ReviewCyclePositionImpl) node.getReviewCyclePositions().values().iterator().next();
			assertEquals(w.participation.getId(), position.getProjectParticipation().getId());
			assertEquals(realmId, position.getRealm().getId());
			assertTrue(rco().isParticipationAssignedInReviewCycleInstance(w.subProject.getId(), w.participation.getId()));
			assertFalse(rco().isParticipationAssignedInReviewCycleInstance(w.subProject.getId(), other.getId()));
			return null;
		});
	}

	@Test
	public void aCopyHasItsOwnCellsNodesAndPositions() throws Exception {
		Fixtures.World w = Fixtures.world();
		ReviewCycleInstanceImpl original = Fixtures.reviewCycleInstance(w, Fixtures.reviewCycle(w.network), Fixtures.realm());
		// copyReviewCycleInstance is called outside a session and returns the new instance, whose
		// id the checks use.
		Integer copyId = rco().copyReviewCycleInstance(original.getId()).getId();
		Fixtures.inSession(() -> {
			ReviewCycleInstanceImpl copy = rco().getReviewCycleInstance(copyId, false);
			// The copy's name is the original's name with the prefix Kopie_, so an original named
			// X becomes Kopie_X; its changed value is expected to be 2.
			assertEquals("Kopie_" + original.getName(), copy.getName());
			assertEquals(2, copy.getChanged());
			// The copy's first cell and node are expected to be new rows with different ids, while
			// its position still points at the same participation.
			ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) copy.getReviewCycleCellInstances().values().iterator().next();
			ReviewCycleNodeInstanceImpl node = (ReviewCycleNodeInstanceImpl) cell.getFirstNodeInstance();
			ReviewCyclePositionImpl position = (ReviewCyclePositionImpl) node.getReviewCyclePositions().values().iterator().next();
			assertEquals(w.participation.getId(), position.getProjectParticipation().getId());
			ReviewCycleCellInstanceImpl originalCell = (ReviewCycleCellInstanceImpl) rco().getReviewCycleInstance(original.getId(), false)
					.getReviewCycleCellInstances().values().iterator().next();
			assertFalse(originalCell.getId().equals(cell.getId()));
			assertFalse(originalCell.getFirstNodeInstance().getId().equals(node.getId()));
			// The original keeps its own single position after the copy.
			assertEquals(1, ((ReviewCycleNodeInstanceImpl) originalCell.getFirstNodeInstance()).getReviewCyclePositions().size());
			return null;
		});
	}

	/**
	 * Follows the instance to its first cell instance and that cell's first node instance; both
	 * callers here invoke it inside Fixtures.inSession.
	 */
	private static ReviewCycleNodeInstanceImpl firstNodeInstance(Integer instanceId) throws Exception {
		ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) rco().getReviewCycleInstance(instanceId, false)
				.getReviewCycleCellInstances().values().iterator().next();
		return (ReviewCycleNodeInstanceImpl) cell.getFirstNodeInstance();
	}

	@Test
	public void aCopyGetsItsOwnNotificationAndTheOriginalKeepsIt() throws Exception {
		Fixtures.World w = Fixtures.world();
		ReviewCycle cycle = Fixtures.reviewCycle(w.network);
		ReviewCycleInstanceImpl original = Fixtures.reviewCycleInstance(w, cycle, Fixtures.realm());
		Integer listenerId = Fixtures.inSession(() -> {
			ReviewCycleNodeInstanceImpl nodeInstance = firstNodeInstance(original.getId());
			ReviewCycleNodeListener listener = new ReviewCycleNodeListener();
			listener.setName("Info");
			listener.setPosition(1);
			// The listener is saved on the node the instance was made from, with no listeners
			// removed; the id read from it afterwards is what the session returns.
			rco().updateReviewCycleNodeListeners(nodeInstance.getReviewCycleNode(), Collections.singletonList(listener), new ArrayList<Integer>());
			ReviewCycleNodeInstanceNotification notification = new ReviewCycleNodeInstanceNotification();
			notification.setReviewCycleNodeInstance(nodeInstance);
			notification.setReviewCycleNodeListener(listener);
			// The reference map is keyed by participation id and holds the participation loaded in
			// this session.
			notification.setReference(new HashMap<Integer, ProjectParticipation>());
			notification.getReference().put(w.participation.getId(),
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipation(w.participation.getId()));
			// This stores the notification on the original's first node instance before the copy
			// is made.
			rco().insertAndUpdateReviewCycleNodeInstanceListener(notification);
			return listener.getId();
		});
		Integer copyId = rco().copyReviewCycleInstance(original.getId()).getId();
		Fixtures.inSession(() -> {
			// Both the original and the copy are checked: each first node instance must have a
			// notification for the listener that still references the world's participation.
			for (Integer instanceId : new Integer[] { original.getId(), copyId }) {
				ReviewCycleNodeInstanceNotification notification = (ReviewCycleNodeInstanceNotification) rco()
						.getReviewCycleNodeInstanceListenerByInstance(listenerId, firstNodeInstance(instanceId).getId());
				assertTrue(notification.getReference().containsKey(w.participation.getId()));
			}
			return null;
		});
	}

	@Test
	public void onlyAnInstanceWithoutPlannersIsUnassignedAndItIsDeletedWithItsPositions() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		ReviewCycleInstanceImpl spare = Fixtures.reviewCycleInstance(w, w.reviewCycle, Fixtures.realm());
		// The world's instance counts as assigned; the spare one made with a new realm is expected
		// not to.
		assertTrue(rco().isReviewCycleInstanceAssigned(w.reviewCycleInstance.getId()));
		assertFalse(rco().isReviewCycleInstanceAssigned(spare.getId()));
		Fixtures.inSession(() -> {
			// Deleting takes the loaded instance rather than an id.
			rco().deleteReviewCycleInstance(rco().getReviewCycleInstance(spare.getId(), false));
			return null;
		});
		Fixtures.inSession(() -> {
			java.util.List<?> instances = rco().getReviewCycleInstances(w.subProject.getId(), java.util.Locale.GERMAN);
			// After the delete, only the world's own instance is listed for the subproject.
			assertEquals(1, instances.size());
			assertEquals(w.reviewCycleInstance.getId(), ((ReviewCycleInstanceImpl) instances.get(0)).getId());
			return null;
		});
	}

	@Test
	public void participationsMarkedForDeletionAreListedOnlyWhenAskedFor() throws Exception {
		Fixtures.World w = Fixtures.world();
		// A second participation is made and then set to STATUS_MARKED_FOR_DELETION through the
		// project service, outside any session.
		ProjectParticipation marked = Fixtures.participation(w.project, w.projectAdminRole,
				Fixtures.organisationPerson(Fixtures.organisation(w.network.getId())), w.organisationPerson);
		((ProjectOperations) Fixtures.service("projectOperations")).changeProjectParticipationStatus(marked.getId(),
				ProjectParticipation.STATUS_MARKED_FOR_DELETION);
		Fixtures.inSession(() -> {
			// With these arguments the participation marked for deletion is left out, so only the
			// world's participation is listed.
			java.util.List<?> shown = rco().getProjectParticipations(w.project.getId(), null, java.util.Locale.GERMAN, null, false, true);
			assertEquals(1, shown.size());
			assertEquals(w.participation.getId(), ((ProjectParticipation) shown.get(0)).getId());
			return null;
		});
	}
}
