/*
 * Exercises the review cycle template calls of ReviewCycleOperations: inserting a cycle, inserting
 * a cell with nodes, free nodes and incoming connections, updating such a cell, and deleting a
 * cycle. Each test builds its starting data through Fixtures, makes its change inside one
 * Fixtures.inSession call and reads everything back in a later session, so the checks see what was
 * stored. New nodes copy the position type of a node from the first cell that Fixtures.reviewCycle
 * creates, so these tests need that cell to exist and to hold at least one node.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.network.Network;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Define a review cycle template (cycle, cells, nodes, connections, networks).
 */
public class ReviewCycleOperationsImplReviewCycleTest {

	/**
	 * A newly inserted cycle must carry its built-in result options with the fixed values checked
	 * below, and must be linked to its network from both sides.
	 */
	@Test
	public void insertReviewCycleMakesBuiltInOptionsAndJoinsNetwork() throws Exception {
		Network network = Fixtures.network();
		ReviewCycle inserted = Fixtures.reviewCycle(network);
		Fixtures.inSession(() -> {
			ReviewCycle cycle = ((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycle(inserted.getId());
			assertEquals(-10, cycle.getDocumentVersionInvalidationOption().getValue());
			assertEquals(Integer.valueOf(4), cycle.getDocumentVersionInvalidationOption().getDocumentVersionStatus());
			assertEquals(-9, cycle.getDocumentInvalidationOption().getValue());
			assertEquals(-8, cycle.getEmptyNodeOption().getValue());
			assertFalse(cycle.getEmptyNodeOption().isFinishCell());
			assertEquals(-11, cycle.getDocumentVersionDeletedOption().getValue());
			assertEquals(Integer.valueOf(13), cycle.getDocumentVersionAbortedOption().getDocumentVersionStatus());
			// The link is checked on the cycle's network map here and, after the network is
			// reloaded through its own service, on the network's cycle map.
			assertTrue(cycle.getNetworks().containsKey(network.getId()));
			Network stored = ((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(network.getId());
			assertTrue(stored.getReviewCycles().containsKey(inserted.getId()));
			return null;
		});
	}

	/**
	 * Of the two nodes passed, only the named one is stored, and of the two connections, only the
	 * one with a rule; so both counts below end at 1.
	 */
	@Test
	public void insertReviewCycleCellKeepsNamedNodesAndConnectionsWithRule() throws Exception {
		ReviewCycle cycle = Fixtures.reviewCycle(Fixtures.network());
		Integer cellId = Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			// Index 0 is the cell the fixture made; the new cell goes in at position 2 after it,
			// which gives the cycle the two cells checked below.
			ReviewCycleCell first = (ReviewCycleCell) rco.getReviewCycleCells(cycle.getId()).get(0);
			ReviewCycleNode template = (ReviewCycleNode) first.getReviewCycleNodes().values().iterator().next();
			ReviewCycleNode node = node("Freigabe", 1, template);
			// With a null name, this node is expected to be left out of the stored cell.
			ReviewCycleNode unnamed = node(null, 2, template);
			ReviewCycleNode free = node("Info", 0, template);
			ReviewCycleCellConnection connection = new ReviewCycleCellConnection();
			connection.setRule("true");
			connection.setSourceCell(first);
			// No rule is set on this connection; the stored cell ends with a single incoming
			// connection.
			ReviewCycleCellConnection noRule = new ReviewCycleCellConnection();
			noRule.setSourceCell(first);
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Freigabe");
			cell.setPosition(2);
			// The arguments are the cell, the cycle id, the nodes, the free nodes and the
			// connections; only the stored cell's id leaves this session.
			return rco.insertReviewCycleCell(cell, cycle.getId(), Arrays.asList(node, unnamed), Collections.singletonList(free),
					Arrays.asList(connection, noRule)).getId();
		});
		Fixtures.inSession(() -> {
			ReviewCycleCell cell = ((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleCell(cellId);
			assertEquals(cycle.getId(), cell.getReviewCycle().getId());
			assertEquals(1, cell.getReviewCycleNodes().size());
			assertEquals("Freigabe", ((ReviewCycleNode) cell.getReviewCycleNodes().values().iterator().next()).getName());
			assertEquals(1, cell.getFreeReviewCycleNodes().size());
			assertTrue(((ReviewCycleNode) cell.getFreeReviewCycleNodes().values().iterator().next()).isFree());
			assertEquals(1, cell.getIncommingConnections().size());
			assertEquals(2, cell.getReviewCycle().getReviewCycleCells().size());
			return null;
		});
	}

	/**
	 * Deleting a cycle must also remove its cells and drop the cycle from its network's cycle map.
	 */
	@Test
	public void deleteReviewCycleRemovesCycleWithCellsAndNetworkLink() throws Exception {
		Network network = Fixtures.network();
		ReviewCycle inserted = Fixtures.reviewCycle(network);
		Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			rco.deleteReviewCycle(rco.getReviewCycle(inserted.getId()));
			return null;
		});
		Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			// The whole list is scanned, because no remaining cycle may carry the deleted id.
			for (Object cycle : rco.getReviewCycles())
				assertFalse(inserted.getId().equals(((ReviewCycle) cycle).getId()));
			assertTrue(rco.getReviewCycleCells(inserted.getId()).isEmpty());
			Network stored = ((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(network.getId());
			assertFalse(stored.getReviewCycles().containsKey(inserted.getId()));
			return null;
		});
	}

	/**
	 * One update call renames an existing node, adds a second node, deletes the free node by its
	 * id and adds an incoming connection.
	 */
	@Test
	public void updateReviewCycleCellRenamesAddsAndDeletesNodesAndConnections() throws Exception {
		ReviewCycle cycle = Fixtures.reviewCycle(Fixtures.network());
		Integer cellId = Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			ReviewCycleCell first = (ReviewCycleCell) rco.getReviewCycleCells(cycle.getId()).get(0);
			ReviewCycleNode template = (ReviewCycleNode) first.getReviewCycleNodes().values().iterator().next();
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Freigabe");
			cell.setPosition(2);
			cell.setReviewCycleEntryCondition(new ReviewCycleEntryConditionImpl());
			return rco.insertReviewCycleCell(cell, cycle.getId(), Collections.singletonList(node("Alt", 1, template)),
					Collections.singletonList(node("Info", 0, template)), new ArrayList()).getId();
		});
		Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			ReviewCycleCell cell = rco.getReviewCycleCell(cellId);
			ReviewCycleCell first = (ReviewCycleCell) rco.getReviewCycleCells(cycle.getId()).get(0);
			// This is the loaded node with its id, so renaming it must not add a node: the check
			// below expects 2, the renamed node and the new one, not 3.
			ReviewCycleNode renamed = (ReviewCycleNode) cell.getReviewCycleNodes().values().iterator().next();
			renamed.setName("Neu");
			Integer freeId = ((ReviewCycleNode) cell.getFreeReviewCycleNodes().values().iterator().next()).getId();
			ReviewCycleCellConnection connection = new ReviewCycleCellConnection();
			connection.setRule("true");
			connection.setSourceCell(first);
			// The second argument holds the renamed node and a new node at position 2 built from
			// it; after the two empty lists come the free node's id to delete and then the new
			// connection.
			rco.updateReviewCycleCell(cell, Arrays.asList(renamed, node("Zweiter", 2, renamed)), new ArrayList(), new ArrayList(),
					Collections.singletonList(freeId), Collections.singletonList(connection), new ArrayList());
			return null;
		});
		Fixtures.inSession(() -> {
			ReviewCycleCell cell = ((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleCell(cellId);
			assertEquals(2, cell.getReviewCycleNodes().size());
			// With positions 1 and 2, the renamed node sorts first.
			assertEquals("Neu", cell.getReviewCycleNodesSortedByPosition().get(0).getName());
			assertTrue(cell.getFreeReviewCycleNodes().isEmpty());
			assertEquals(1, cell.getIncommingConnections().size());
			return null;
		});
	}

	/**
	 * Builds an unsaved node with review type 1, taking only the position type from the template.
	 */
	private static ReviewCycleNode node(String name, int position, ReviewCycleNode template) {
		ReviewCycleNode node = new ReviewCycleNode();
		node.setName(name);
		node.setPosition(position);
		node.setReviewType(1);
		node.setReviewCyclePositionType(template.getReviewCyclePositionType());
		return node;
	}
}
