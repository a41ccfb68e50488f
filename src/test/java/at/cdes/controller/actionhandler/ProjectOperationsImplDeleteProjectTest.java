package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * J26: a project without released object lists is deleted with its subprojects and participations.
 */
public class ProjectOperationsImplDeleteProjectTest {

	@Test
	public void projectGoesWithSubProjectsAndParticipations() throws Exception {
		Fixtures.World w = Fixtures.world();
		ProjectOperations ops = Fixtures.service("projectOperations");
		int projects = ops.countProjects();

		ops.deleteProjectById(w.project.getId());

		assertEquals(projects - 1, ops.countProjects());
		assertTrue(ops.getAllProjects(w.network.getId(), null, null, null).isEmpty());
		assertTrue(ops.getProjectParticipations(w.organisationPerson.getId(), null, true).isEmpty());
		assertTrue(ops.getAllSubProjects(w.network.getId(), null, false).isEmpty());
	}
}
