/*
 * Tests deleteProjectById. A plain world's project is removed together with its subprojects, an
 * invalidated one included, and with its participations. A review world's project whose
 * invalidated subproject has a released object list is expected to be set inactive and to keep the
 * subproject. stored checks presence through SubProjectDAO in a fresh session.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * A project without released object lists is deleted with its subprojects and participations.
 */
public class ProjectOperationsImplDeleteProjectTest {

	/** Whether the subproject is still stored, whatever its project. */
	private static boolean stored(SubProject subProject) throws Exception {
		return Fixtures.inSession(() -> {
			// Matches by id over the full getAll(null, false) result.
			for (Object sp : ((SubProjectDAO) Fixtures.service("subProjectDAO")).getAll(null, false))
				if (((SubProject) sp).getId().equals(subProject.getId()))
					return true;
			return false;
		});
	}

	@Test
	public void projectGoesWithSubProjectsAndParticipations() throws Exception {
		Fixtures.World w = Fixtures.world();
		ProjectOperations ops = Fixtures.service("projectOperations");
		// A second subproject, invalidated before the deletion, shows that invalidation alone does
		// not keep a subproject without released object lists from being deleted.
		SubProject invalidated = Fixtures.subProject(w.project);
		assertTrue(ops.invalidateSubProject(invalidated.getId()));
		int projects = ops.countProjects();

		ops.deleteProjectById(w.project.getId());

		// The count drops by exactly one, and neither the network listing nor the person's
		// participations still show anything of the project.
		assertEquals(projects - 1, ops.countProjects());
		assertTrue(ops.getAllProjects(w.network.getId(), null, null, null).isEmpty());
		assertTrue(ops.getProjectParticipations(w.organisationPerson.getId(), null, true).isEmpty());
		assertFalse(stored(w.subProject));
		assertFalse(stored(invalidated));
	}

	@Test
	public void projectWithReleasedObjectListInInvalidatedSubProjectIsKept() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		ProjectOperations ops = Fixtures.service("projectOperations");
		assertTrue(ops.invalidateSubProject(w.subProject.getId()));

		// Same call as in the first test, but here the released object list in the subproject
		// keeps the project, and the test expects it to be inactive instead.
		ops.deleteProjectById(w.project.getId());

		Fixtures.inSession(() -> {
			assertEquals(Project.STATUS_INACTIVE, ops.getProject(w.project.getId()).getStatus());
			return null;
		});
		// The subproject with the released list stays stored.
		assertTrue(stored(w.subProject));
	}
}
