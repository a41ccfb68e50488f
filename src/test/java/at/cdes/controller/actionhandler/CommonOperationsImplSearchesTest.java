/*
 * Stores five searches on one page and a sixth-page variant for two fresh worlds.
 * getPersonalPageSearches returns a person's searches on a page for the given project together
 * with the projectless ones, or only the projectless ones when the project is null.
 * getPageSearches returns the searches without a person, and getPersonalSearches returns all of a
 * person's searches across pages and projects.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.search.Search;
import at.cdes.service.CommonOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * A person's saved searches per page, with or without a project.
 */
public class CommonOperationsImplSearchesTest {

	private static Search search(String name, String page, Integer personId, Integer projectId) {
		Search s = new Search();
		s.setName(name);
		s.setPageName(page);
		s.setPersonId(personId);
		s.setProjectId(projectId);
		return s;
	}

	/**
	 * Names are gathered in a set so the comparison ignores order; duplicate names would collapse
	 * into one.
	 */
	private static Set<String> names(List searches) {
		Set<String> ret = new HashSet<>();
		for (Object s : searches)
			ret.add(((Search) s).getName());
		return ret;
	}

	@Test
	public void pageSearchesOfAPersonIncludeTheProjectlessOnes() throws Exception {
		Fixtures.World w = Fixtures.world();
		Fixtures.World other = Fixtures.world();
		CommonOperations ops = Fixtures.service("commonOperations");
		String page = Fixtures.unique("page");
		Integer person = w.person.getId();
		// The cases differ in one field each: own project, no project, other project, other page,
		// and no person.
		ops.insertSearch(search("hier", page, person, w.project.getId()));
		ops.insertSearch(search("überall", page, person, null));
		ops.insertSearch(search("anderes Projekt", page, person, other.project.getId()));
		ops.insertSearch(search("andere Seite", page + "x", person, null));
		ops.insertSearch(search("für alle", page, null, null));

		// implementation order: (projectId, personId, pageName)
		assertEquals(new HashSet<>(java.util.Arrays.asList("hier", "überall")), names(ops.getPersonalPageSearches(w.project.getId(), person, page)));
		// With a null project, "hier" drops out and only the projectless search stays.
		assertEquals(new HashSet<>(java.util.Arrays.asList("überall")), names(ops.getPersonalPageSearches(null, person, page)));
		assertEquals(new HashSet<>(java.util.Arrays.asList("für alle")), names(ops.getPageSearches(page)));
		// implementation: keyed by person id
		assertEquals(4, ops.getPersonalSearches(person).size());
	}

	@Test
	public void searchIsRenamedAndDeleted() throws Exception {
		Fixtures.World w = Fixtures.world();
		CommonOperations ops = Fixtures.service("commonOperations");
		Search s = ops.insertSearch(search("Entwurf", "page", w.person.getId(), null));
		Search stored = ops.getSearch(s.getId());
		stored.setName("Endfassung");
		ops.updateSearch(stored);
		assertEquals("Endfassung", ops.getSearch(s.getId()).getName());
		ops.deleteSearch(s.getId());
		// The world is fresh, so after the delete the person has no searches left.
		assertTrue(ops.getPersonalSearches(w.person.getId()).isEmpty());
	}
}
