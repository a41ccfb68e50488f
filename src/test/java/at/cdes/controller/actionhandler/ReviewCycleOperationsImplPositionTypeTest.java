/*
 * Exercises position types, their result options and realm invalidation through the
 * reviewCycleOperations service. Each step runs in its own Fixtures.inSession call and passes only
 * ids on, so every check loads the stored state again. The first two tests follow a type through
 * insert, update and delete, using option lists built by the option helper. The third puts a realm
 * into use through a Fixtures review cycle instance and checks that invalidating it ends its
 * validity and removes the positions in it.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.Arrays;

import org.junit.Test;

/**
 * Review position types with their result options, and the project realms positions are
 * assigned in.
 */
public class ReviewCycleOperationsImplPositionTypeTest {

	private static ReviewCycleOperations rco() throws Exception {
		return Fixtures.service("reviewCycleOperations");
	}

	/**
	 * Builds an unsaved result option with a name and the sample-control flag.
	 */
	private static ReviewCycleResultOption option(String name, boolean sampleControl) {
		ReviewCycleResultOption option = new ReviewCycleResultOption();
		option.setName(name);
		option.setSampleControlReview(sampleControl);
		return option;
	}

	@Test
	public void insertKeepsNamedOptionsAndLinksTheSampleControlOption() throws Exception {
		Integer typeId = Fixtures.inSession(() -> {
			ReviewCyclePositionType type = new ReviewCyclePositionType();
			// The sample-control option is set on the type apart from the result option list, with
			// its flag false; the checks below expect it stored with the flag true and linked to
			// the new type.
			type.setSampleControlReviewCyclePositionType(option("Stichprobe", false));
			// Of these three options, only Freigegeben is expected to remain: the empty name and
			// the option flagged as sample control are both left out of the result options.
			return rco().insertReviewCyclePositionType(type, Arrays.asList(option("Freigegeben", false), option("", false), option("Zweite", true)))
					.getId();
		});
		Fixtures.inSession(() -> {
			ReviewCyclePositionType type = rco().getReviewCyclePositionType(typeId);
			assertEquals(1, type.getReviewCycleResultOptions().size());
			assertEquals("Freigegeben", ((ReviewCycleResultOption) type.getReviewCycleResultOptions().values().iterator().next()).getName());
			// The sample-control option is read through its own getter, not from the result
			// options.
			ReviewCycleResultOption sample = type.getSampleControlReviewCyclePositionType();
			assertEquals("Stichprobe", sample.getName());
			assertTrue(sample.isSampleControlReview());
			assertEquals(typeId, sample.getReviewCyclePositionType().getId());
			return null;
		});
		Fixtures.inSession(() -> {
			rco().deleteReviewCyclePositionType(typeId);
			return null;
		});
		Fixtures.inSession(() -> {
			// The id of each listed type is compared, so the check does not depend on other types
			// in the list.
			for (Object type : rco().getPositionTypes())
				assertFalse(typeId.equals(((ReviewCyclePositionType) type).getId()));
			return null;
		});
	}

	@Test
	public void updateAddsRenamesAndDeletesOptions() throws Exception {
		Integer typeId = Fixtures.inSession(() -> rco().insertReviewCyclePositionType(new ReviewCyclePositionType(),
				Arrays.asList(option("Freigegeben", false), option("Abgelehnt", false))).getId());
		Fixtures.inSession(() -> {
			ReviewCyclePositionType type = rco().getReviewCyclePositionType(typeId);
			ReviewCycleResultOption renamed = null;
			Integer deleted = null;
			// Any option not named Freigegeben is marked for deletion; with the two inserted
			// options, that is Abgelehnt.
			for (Object o : type.getReviewCycleResultOptions().values()) {
				ReviewCycleResultOption option = (ReviewCycleResultOption) o;
				if ("Freigegeben".equals(option.getName()))
					renamed = option;
				else
					deleted = option.getId();
			}
			// The rename is made on the loaded option and passed in the update list next to a new
			// unsaved option, so one list carries both a change and an insert.
			renamed.setName("Freigabe");
			rco().updateReviewCyclePositionType(type, Arrays.asList(renamed, option("Mit Auflagen", false)), Arrays.asList(deleted));
			return null;
		});
		Fixtures.inSession(() -> {
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (Object o : rco().getReviewCyclePositionType(typeId).getReviewCycleResultOptions().values())
				names.add(((ReviewCycleResultOption) o).getName());
			// Freigabe shows the rename, Mit Auflagen shows the addition, and the absence of
			// Abgelehnt shows the delete.
			assertEquals(new java.util.HashSet<String>(Arrays.asList("Freigabe", "Mit Auflagen")), names);
			return null;
		});
	}

	@Test
	public void invalidatingARealmInUseEndsItAndRemovesItsPositions() throws Exception {
		Fixtures.World w = Fixtures.world();
		Realm realm = Fixtures.realm();
		// Creating an instance for the world's subproject with this realm puts positions into the
		// realm, which the checks below treat as being in use.
		Integer instanceId = Fixtures.reviewCycleInstance(w, Fixtures.reviewCycle(w.network), realm).getId();
		Fixtures.inSession(() -> {
			Realm stored = rco().getRealm(realm.getId());
			// A realm in use is expected to have a start date, belong to the project's realm list,
			// hold node positions and not be deletable.
			assertNotNull(stored.getValidFromDate());
			assertEquals(1, rco().getProjectRealms(w.project.getId()).size());
			assertTrue(rco().isRealmWithNodePositions(stored));
			assertFalse(rco().isRealmDeleteable(stored));
			// Invalidation is applied to the realm loaded in this session; the next session checks
			// the result.
			rco().updateInvalidateProjectRealm(stored);
			return null;
		});
		Fixtures.inSession(() -> {
			Realm stored = rco().getRealm(realm.getId());
			// Invalidation gives the realm an end date and clears its node positions, including
			// the one on the first node instance of the instance made above.
			assertNotNull(stored.getValidToDate());
			assertFalse(rco().isRealmWithNodePositions(stored));
			ReviewCycleCellInstanceImpl cell = (ReviewCycleCellInstanceImpl) rco().getReviewCycleInstance(instanceId, false)
					.getReviewCycleCellInstances().values().iterator().next();
			assertTrue(((ReviewCycleNodeInstanceImpl) cell.getFirstNodeInstance()).getReviewCyclePositions().isEmpty());
			return null;
		});
	}
}
