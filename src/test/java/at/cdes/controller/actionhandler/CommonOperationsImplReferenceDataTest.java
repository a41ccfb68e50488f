/*
 * Reads the seeded localisations and countries: localisations 101 to 104 must exist, localisation
 * 104 must have the language code "it" and a country with code "it", and the countries must
 * include "at", "de" and "it".
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.service.CommonOperations;
import at.cdes.test.Fixtures;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The localisations and countries the forms offer.
 */
public class CommonOperationsImplReferenceDataTest {

	@Test
	public void localisationsAndCountriesOfTheSeed() throws Exception {
		CommonOperations ops = Fixtures.service("commonOperations");
		Set<Integer> localisations = new HashSet<>();
		for (Object l : ops.getLocalisations())
			localisations.add(((Localisation) l).getId());
		assertTrue(localisations.containsAll(java.util.Arrays.asList(101, 102, 103, 104)));
		// Runs in a session because the country is reached through the loaded localisation.
		Fixtures.inSession(() -> {
			Localisation italy = ops.getLocalisation(104);
			assertEquals("it", italy.getLanguageCode());
			assertEquals("it", italy.getCountry().getCode2());
			return null;
		});
		Set<String> countries = new HashSet<>();
		for (Object c : ops.getCountries())
			countries.add(((Country) c).getCode2());
		assertTrue(countries.containsAll(java.util.Arrays.asList("at", "de", "it")));
	}
}
