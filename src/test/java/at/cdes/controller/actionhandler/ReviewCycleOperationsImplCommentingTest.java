/*
 * Exercises the comment-type and cross-comment operations of the reviewCycleOperations service.
 * Every read and write runs in its own Fixtures.inSession call, and only ids are carried between
 * calls, so each step loads the entities again. The first test follows a comment type through
 * insert, then an update with added and deleted options, then delete. The second builds an extra
 * cell on a Fixtures review cycle and connects its node to a node of the first cell.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.bo.data.cycle.ReviewCycleCommentType;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Comment types with their options, and nodes that may comment on other
 * nodes' results (cross comments).
 */
public class ReviewCycleOperationsImplCommentingTest {

	/**
	 * Looked up through Fixtures on every call, so the tests hold no service in fields.
	 */
	private static ReviewCycleOperations rco() throws Exception {
		return Fixtures.service("reviewCycleOperations");
	}

	/**
	 * Only the name is set, which is all the insert and update calls here pass for an option.
	 */
	private static ReviewCycleCommentOption option(String name) {
		ReviewCycleCommentOption option = new ReviewCycleCommentOption();
		option.setName(name);
		return option;
	}

	@Test
	public void commentTypesKeepNamedOptionsThroughInsertAndUpdate() throws Exception {
		// Three options go in and two are expected to be stored; the option with the empty name is
		// the one left out.
		Integer typeId = Fixtures.inSession(() -> rco().insertReviewCycleCommentType(new ReviewCycleCommentType(),
				Arrays.asList(option("Hinweis"), option(""), option("Mangel"))).getId());
		Fixtures.inSession(() -> {
			ReviewCycleCommentType type = rco().getReviewCycleCommentType(typeId);
			assertEquals(2, type.getReviewCycleCommentOptions().size());
			// Stays null if no option is named Mangel, in which case the update receives a list
			// holding null.
			Integer deleted = null;
			for (Object o : type.getReviewCycleCommentOptions().values())
				if ("Mangel".equals(((ReviewCycleCommentOption) o).getName()))
					deleted = ((ReviewCycleCommentOption) o).getId();
			// One option is added and the one named Mangel is deleted by id, so Hinweis and Frage
			// remain.
			rco().updateReviewCycleCommentType(type, Collections.singletonList(option("Frage")), Collections.singletonList(deleted));
			return null;
		});
		Fixtures.inSession(() -> {
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (Object o : rco().getReviewCycleCommentType(typeId).getReviewCycleCommentOptions().values())
				names.add(((ReviewCycleCommentOption) o).getName());
			assertEquals(new java.util.HashSet<String>(Arrays.asList("Hinweis", "Frage")), names);
			// The type is deleted in the same step as the check, so the last session only has to
			// confirm it is gone from the full list.
			rco().deleteReviewCycleCommentType(typeId);
			return null;
		});
		Fixtures.inSession(() -> {
			// The id of each listed type is compared, so the check holds whatever other types
			// exist.
			for (Object type : rco().getReviewCycleCommentTypes())
				assertFalse(typeId.equals(((ReviewCycleCommentType) type).getId()));
			return null;
		});
	}

	@Test
	public void aNodeGetsAndLosesACrossCommentConnection() throws Exception {
		ReviewCycle cycle = Fixtures.reviewCycle(Fixtures.network());
		// The lambda returns the two ids in an array, new node first and commented node second,
		// because the later sessions need only ids.
		Integer[] ids = Fixtures.inSession(() -> {
			ReviewCycleCell first = (ReviewCycleCell) rco().getReviewCycleCells(cycle.getId()).get(0);
			// The first node of the first cell of the fixture cycle becomes the node that is
			// commented on.
			ReviewCycleNode commented = (ReviewCycleNode) first.getReviewCycleNodes().values().iterator().next();
			ReviewCycleNode node = new ReviewCycleNode();
			node.setName("Kommentar");
			node.setPosition(1);
			node.setReviewType(1);
			// The new node reuses that node's position type.
			node.setReviewCyclePositionType(commented.getReviewCyclePositionType());
			ReviewCycleCell cell = new ReviewCycleCell();
			cell.setName("Kommentierung");
			cell.setPosition(2);
			cell.setReviewCycleEntryCondition(new ReviewCycleEntryConditionImpl());
			// The node goes in as the cell's only entry in the first list, and the other two lists
			// are empty. The returned cell is the stored one, whose node carries the new id.
			cell = rco().insertReviewCycleCell(cell, cycle.getId(), Collections.singletonList(node), new ArrayList(), new ArrayList());
			return new Integer[] { ((ReviewCycleNode) cell.getReviewCycleNodes().values().iterator().next()).getId(), commented.getId() };
		});
		// The connection is stored on the commenting node, keyed by the commented node's id, which
		// is how the next check reads it.
		Fixtures.inSession(() -> rco().insertReviewCycleNodeCrossCommentConnection(rco().getReviewCycleNode(ids[0]), ids[1]));
		Fixtures.inSession(() -> {
			ReviewCycleNode commenter = rco().getReviewCycleNode(ids[0]);
			assertTrue(commenter.getNodeCrossCommentConnections().containsKey(ids[1]));
			// Deleting takes the same pair of commenting node and commented id; afterwards the
			// connection map is expected to be empty.
			rco().deleteReviewCycleNodeCrossCommentConnection(commenter, ids[1]);
			return null;
		});
		Fixtures.inSession(() -> {
			assertTrue(rco().getReviewCycleNode(ids[0]).getNodeCrossCommentConnections().isEmpty());
			return null;
		});
	}
}
