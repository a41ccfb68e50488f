/*
 * Tests the project listing queries of projectOperations against two separate Fixtures.world
 * setups: each world's project must appear in the results for its own network and membership, and
 * not in the other's. The lookups run in one session. The final count check runs outside it and
 * creates a third world between two countProjects calls.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.project.Project;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * A user browses the projects of a network and of a membership, and the counts.
 */
public class ProjectOperationsImplBrowseProjectsTest {

	/**
	 * Linear search by id; every element is cast to Project, so the collection must hold projects
	 * only.
	 */
	private static boolean contains(java.util.Collection list, Integer id) {
		for (Object o : list)
			if (((Project) o).getId().equals(id))
				return true;
		return false;
	}

	@Test
	public void projectIsFoundInItsNetworkAndByItsParticipant() throws Exception {
		Fixtures.World w = Fixtures.world();
		Fixtures.World other = Fixtures.world();
		ProjectOperations ops = Fixtures.service("projectOperations");

		Fixtures.inSession(() -> {
			// implementation order: (networkId, orgPersonId, filter, status)
			List inNetwork = ops.getAllProjects(w.network.getId(), null, null, null);
			assertEquals(1, inNetwork.size());
			assertTrue(contains(inNetwork, w.project.getId()));
			// With the network null and the organisation person set, the same query filters by
			// membership instead of by network.
			assertTrue(contains(ops.getAllProjects(null, w.organisationPerson.getId(), null, null), w.project.getId()));
			assertTrue(contains(ops.getProjects(w.organisationPerson.getId()), w.project.getId()));
			assertTrue(contains(ops.getVisibleProjects(w.organisationPerson.getId()), w.project.getId()));
			// The second world's project must not reach the first world's organisation person.
			assertTrue(!contains(ops.getProjects(w.organisationPerson.getId()), other.project.getId()));
			assertTrue(contains(ops.getAllActiveProjectsByNetwork(w.network.getId()), w.project.getId()));
			// The world's project has exactly one organisation, the one that belongs to the world.
			java.util.Collection<Organisation> orgs = ops.getOrganisationsOfProject(w.project.getId());
			assertEquals(1, orgs.size());
			assertEquals(w.organisation.getId(), orgs.iterator().next().getId());
			assertEquals(w.project.getId(), ops.exportProject(w.project.getId()).getProject().getId());
			return null;
		});
		// Creating one more world adds exactly one project to the count.
		int projects = ops.countProjects();
		Fixtures.world();
		assertEquals(projects + 1, ops.countProjects());
	}
}
