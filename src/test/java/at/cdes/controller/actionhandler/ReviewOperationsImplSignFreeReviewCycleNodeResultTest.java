/*
 * Checks that signing a free node's result with the approve option moves the version to its cell's
 * end node, sets its status to 1 and leaves it no review tasks. freeNode first adds a free node
 * "Frei" to the world's cell, puts the world's participation on its instance, releases the
 * sub-project and returns that instance. The test then saves a position and node result for the
 * free node and writes the saved result's id back into the temporary result. It signs with that
 * single temporary result in one session, and a second session reads the version back.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.NodeInstanceLine;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Sign a free node's result whose option finishes the cell; the version leaves its node
 * for the cell's end node.
 */
public class ReviewOperationsImplSignFreeReviewCycleNodeResultTest {

	@Test
	public void breakingFreeResultMovesTheVersionToTheEndNode() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewCycleNodeInstanceImpl free = freeNode(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");

		Fixtures.inSession(() -> {
			DocumentVersion v = ro.getDocumentVersion(version.getId());
			ProjectParticipant signer = ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId());
			TemporaryReviewCyclePositionResult tRes = new TemporaryReviewCyclePositionResult();
			tRes.setRealmId(w.realm.getId());
			tRes.setSignerId(signer.getId());
			tRes.setReviewCyleResultOptionId(w.approveOption.getId());
			tRes.setComment("");
			// The saved result's id goes into tRes, which the signing call below receives as its
			// only temporary result.
			tRes.setReviewCyclePositionResultId(ro.saveReviewPositionAndNodeResult(tRes, signer, v, free.getReviewCycleNode()).getId());
			// The comment goes second and the password sixth.
			ro.signFreeReviewCycleNodeResult(v, Fixtures.PASSWORD, signer, ((CertificateOperations) Fixtures.service("certificateOperations"))
					.getCertById(w.certificate.getId()), ((ReviewCycleOperations) Fixtures.service("reviewCycleOperations"))
					.getReviewCycleNodeInstance(free.getId()), Fixtures.PASSWORD, Collections.singletonList(tRes));
			return null;
		});

		Fixtures.inSession(() -> {
			DocumentVersion v = ro.getDocumentVersion(version.getId());
			assertTrue(v.getActualReviewCycleNode().isEndNode());
			// Status 1 is the approve option's status; zero open tasks shows that signing at the
			// free node also closed its review task.
			assertEquals(1, v.getStatus());
			assertEquals(0, ((TaskOperations) Fixtures.service("taskOperations")).getReviewTasksOfDocumentVersion(version.getId()).size());
			return null;
		});
	}

	/** A free node in the world's cell on the node's position type, the world's participation on its instance; released. */
	private static ReviewCycleNodeInstanceImpl freeNode(Fixtures.ReviewWorld w) throws Exception {
		return Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			ObjectOperations oo = Fixtures.service("objectOperations");
			ReviewCycleNode node = new ReviewCycleNode();
			node.setName("Frei");
			// Sharing the world node's position type lets the approve option used by the test
			// apply to this node.
			node.setReviewType(1);
			node.setReviewCyclePositionType(w.node.getReviewCyclePositionType());
			List empty = new ArrayList();
			// The node is passed in the fourth list, and the returned cell exposes it among its
			// free nodes; every other list is empty.
			ReviewCycleCell cell = rco.updateReviewCycleCell(rco.getReviewCycleCell(w.cell.getId()), empty, empty, Collections.singletonList(node),
					empty, empty, empty);
			// The first cell instance of the world's cycle instance is taken, so this relies on
			// that instance being the one for the world's cell.
			ReviewCycleCellInstanceImpl cellInstance = (ReviewCycleCellInstanceImpl) rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false)
					.getReviewCycleCellInstances().values().iterator().next();
			ReviewCycleNodeInstanceImpl instance = new ReviewCycleNodeInstanceImpl();
			instance.setReviewCycleNode((ReviewCycleNode) cell.getFreeReviewCycleNodes().values().iterator().next());
			instance.setReviewCycleCellInstance(cellInstance);
			NodeInstanceLine line = new NodeInstanceLine();
			line.setReviewCycleNodeInstance(instance);
			line.setSingleSelected(w.participation);
			// The line is passed as the third argument; the returned cell instance then lists the
			// new instance among its free node instances.
			cellInstance = rco.updateReviewCycleCellInstance(cellInstance, empty, Collections.singletonList(line));
			// Releasing the sub-project's unreleased objects, signed with the world's certificate
			// and password, comes after all edits, so the free node and its instance are among the
			// released objects before any version is uploaded.
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())), rco.createReleasable(w.subProject.getId()),
					w.certificate, w.participant, Fixtures.PASSWORD);
			// The free node instance is read from the cell instance returned by the update, so the
			// test gets it with its stored id.
			return (ReviewCycleNodeInstanceImpl) cellInstance.getFreeReviewCycleNodeInstances().values().iterator().next();
		});
	}
}
