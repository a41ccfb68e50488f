/*
 * Unit tests of OrganisationOperationsImpl.getPotentialOrganisationsWithMatchingNames that need no
 * database. A dynamic proxy implements OrganisationDAO and answers only getAll with a fixed list.
 * The tests check which names fall within the edit distance given as the second argument.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.organisation.Organisation;
import at.cdes.db.dao.OrganisationDAO;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OrganisationOperationsImplMatchingNamesTest {

	private static Organisation organisation(int id, String name) {
		Organisation organisation = new Organisation();
		organisation.setId(id);
		organisation.setName(name);
		return organisation;
	}

	private static OrganisationOperationsImpl operations(final List<Organisation> all) {
		OrganisationOperationsImpl operations = new OrganisationOperationsImpl();
		// The proxy returns the given list for getAll and throws UnsupportedOperationException
		// naming the method for any other call, so the test fails if the implementation needs more
		// from the DAO.
		operations.setOrganisationDAO((OrganisationDAO) Proxy.newProxyInstance(OrganisationDAO.class.getClassLoader(),
				new Class<?>[] { OrganisationDAO.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAll")) {
						return all;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		return operations;
	}

	@Test
	public void findsNamesWithinDamerauLevenshteinDistance() {
		Organisation active = organisation(1, "Alpha Bau");
		Organisation swapped = organisation(2, "Alhpa Bau");
		// Differs from the search name only in case plus one appended letter. Because it matches
		// at distance 1, the comparison ignores case.
		Organisation upperCase = organisation(3, "ALPHA BAUT");
		// "Beta Bau" is more than one edit away from "Alpha Bau", so it is left out.
		Organisation other = organisation(4, "Beta Bau");

		List<Organisation> matches = operations(Arrays.asList(active, swapped, upperCase, other))
				.getPotentialOrganisationsWithMatchingNames("Alpha Bau", 1, 7, 1);

		// The swapped letters count as one edit; the active organisation never matches itself.
		assertEquals(Arrays.asList(swapped, upperCase), matches);
	}

	@Test
	public void distanceZeroOnlyMatchesEqualNames() {
		Organisation swapped = organisation(2, "Alhpa Bau");
		Organisation same = organisation(3, "alpha bau");

		// At distance 0, "alpha bau" still matches because only its case differs. "Alhpa Bau"
		// needs one transposition and is rejected. Null is passed as the last argument here.
		List<Organisation> matches = operations(Arrays.asList(swapped, same))
				.getPotentialOrganisationsWithMatchingNames("Alpha Bau", 0, 7, null);

		assertEquals(Arrays.asList(same), matches);
	}
}
