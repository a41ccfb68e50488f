/*
 * Checks what a release yields for a Fixtures review world, reached through the active object list
 * of the world's subproject. The first test compares the single release with the live instance and
 * follows it down through cell and node to a position. It then watches the instance's changed
 * value move from 0 to 1 after an edit. The second test pins the release's signable content to its
 * digest. All reads run inside Fixtures.inSession.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.sec.digest.ReviewCycleInstanceDigesterV1;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * Release the review cycle instances of a subproject with its object list.
 */
public class ReviewCycleOperationsImplReleaseInstancesTest {

	@Test
	public void theReleaseMirrorsTheInstanceAndLaterEditsMarkItChanged() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
		Fixtures.inSession(() -> {
			ReleasedObjectList list = ((ObjectOperations) Fixtures.service("objectOperations")).getActiveObjectList(w.subProject.getId());
			List<ReviewCycleInstanceRelease> releases = rco.getAllReleased(list);
			// The world has one review cycle instance, so one release is expected.
			assertEquals(1, releases.size());
			ReviewCycleInstanceRelease release = releases.get(0);
			assertEquals(w.reviewCycleInstance.getId(), release.getReviewCycleInstance().getId());
			assertEquals(w.reviewCycleInstance.getName(), release.getName());
			// The release is expected to carry changed value 2, while the live instance, checked
			// at the end of this session, reads 0.
			assertEquals(2, release.getChanged());
			ReviewCycleCellInstanceRelease cell = (ReviewCycleCellInstanceRelease) release.getReviewCycleCellInstances().values().iterator().next();
			ReviewCycleNodeInstanceRelease node = (ReviewCycleNodeInstanceRelease) cell.getReviewCycleNodeInstances().values().iterator().next();
			// The node release found through its cell is expected to be the latest release of its
			// live node instance.
			assertEquals(node.getId(), rco.getLatestReviewCycleNodeInstanceRelease(node.getReviewCycleNodeInstance().getId()).getId());
			ReviewCyclePositionReleaseImpl position = (ReviewCyclePositionReleaseImpl) node.getReviewCyclePositions().values().iterator().next();
			// The released position keeps the world's participation and realm.
			assertEquals(w.participation.getId(), position.getProjectParticipation().getId());
			assertEquals(w.realm.getId(), position.getRealm().getId());
			assertEquals(0, rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false).getChanged());
			return null;
		});
		Fixtures.inSession(() -> {
			ReviewCycleInstanceImpl instance = rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false);
			instance.setName(instance.getName() + "-neu");
			// Renaming through updateReviewCycleInstance with the subproject id is the edit that
			// is expected to move the changed value from 0 to 1.
			rco.updateReviewCycleInstance(instance, w.subProject.getId());
			return null;
		});
		// The int cast unboxes the value returned by inSession, so assertEquals compares two ints.
		assertEquals(1, (int) Fixtures.inSession(() -> rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false).getChanged()));
	}

	@Test
	public void theSignableContentOfAReleaseWithCellsIsItsDigest() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
		Fixtures.inSession(() -> {
			ReleasedObjectList list = ((ObjectOperations) Fixtures.service("objectOperations")).getActiveObjectList(w.subProject.getId());
			ReviewCycleInstanceRelease release = rco.getAllReleased(list).get(0);
			ReviewCycleInstanceDigesterV1 dig = new ReviewCycleInstanceDigesterV1();
			// For a release with cells, the expected content is "0 = " followed by the digest and
			// a newline; for a digest d this reads "0 = d\n".
			assertEquals("0 = " + dig.getDigest(release) + "\n", dig.getSignableContent(release));
			return null;
		});
	}
}
