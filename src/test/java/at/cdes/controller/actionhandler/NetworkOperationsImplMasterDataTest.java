/*
 * Checks how a network's master data is kept: extra master data sets, subproject types and
 * document number patterns. A new default set copies the network type's subproject and document
 * type templates and can be deleted again. Subproject types without code, or whose name is
 * cleared, do not stay in the set. Number pattern parts without a name are not stored.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A network's master data sets, subproject types and document number patterns.
 */
public class NetworkOperationsImplMasterDataTest {

	/**
	 * Inserts a network of the given type with a fresh maintainer, no extra map entries and no
	 * administrators, so its default master data set comes from that type's templates.
	 */
	private static Network network(NetworkType type) throws Exception {
		Integer maintainerId = Fixtures.organisation(null).getId();
		NetworkOperations ops = Fixtures.service("networkOperations");
		return Fixtures.inSession(() -> {
			Network n = new Network();
			n.setName(Fixtures.unique("Netz"));
			n.setNetworkType(ops.getNetworkType(type.getId()));
			n.setMaintainer(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(maintainerId));
			return ops.insertNetwork(n, new HashMap(), new ArrayList());
		});
	}

	@Test
	public void newDefaultSetCopiesTheTypeTemplatesAndCanBeDeleted() throws Exception {
		// Uses the type built by the insert-network test, so templates for "EP", "P" and "GR"
		// exist.
		Network network = network(NetworkOperationsImplInsertNetworkTest.networkType());
		NetworkOperations ops = Fixtures.service("networkOperations");
		MasterDataSet set = new MasterDataSet();
		set.setName("Zweitsatz");
		// implementation: the first parameter is the network id
		Integer setId = Fixtures.inSession(() -> ops.insertNewDefaultMasterDataSet(network.getId(), set).getId());

		Fixtures.inSession(() -> {
			// The set created with the network plus the new one.
			assertEquals(2, ops.getMasterDataSetsByNetwork(network.getId()).size());
			MasterDataSet stored = ops.getMasterDataSet(setId);
			SubProjectType ep = stored.getSubProjectTypes().values().iterator().next();
			assertEquals("EP", ep.getCode());
			// The copied subproject type keeps its link to the template it came from.
			assertEquals("EP", ep.getSubProjectTypeDefault().getCode());
			// Only the top-level document types: the group "P", with "GR" below it.
			List<DocumentType> groups = stored.getDocumentTypesParentOnly();
			assertEquals(1, groups.size());
			assertEquals("P", groups.get(0).getCode());
			assertEquals("GR", ((DocumentType) groups.get(0).getDocumentTypes().values().iterator().next()).getCode());
			assertTrue(ops.isMasterDataSetDeletable(setId));
			return null;
		});
		// Runs outside a session; afterwards only the network's first set is left.
		ops.deleteMasterDataSetAndTypes(setId);
		assertEquals(1, ops.getMasterDataSetsByNetwork(network.getId()).size());
	}

	@Test
	public void subProjectTypesNeedNameAndCodeAndGoWithoutThem() throws Exception {
		Network network = Fixtures.network();
		NetworkOperations ops = Fixtures.service("networkOperations");
		Fixtures.inSession(() -> {
			// The fixture network's first master data set.
			MasterDataSet set = (MasterDataSet) ops.getMasterDataSetsByNetwork(network.getId()).get(0);
			SubProjectType ap = new SubProjectType();
			ap.setCode("AP");
			ap.setName("Ausführungsplanung");
			SubProjectType codeless = new SubProjectType();
			codeless.setName("ohne Code");
			// The type without a code is not stored, leaving only "AP".
			ops.updateNetworkSubProjectTypes(network.getId(), Arrays.asList(ap, codeless), set);
			return null;
		});
		Integer apId = Fixtures.inSession(() -> {
			MasterDataSet set = (MasterDataSet) ops.getMasterDataSetsByNetwork(network.getId()).get(0);
			assertEquals(1, set.getSubProjectTypes().size());
			SubProjectType ap = set.getSubProjectTypes().values().iterator().next();
			assertEquals("AP", ap.getCode());
			// Clearing the name of an existing type and saving again removes it; this is checked
			// by its id.
			ap.setName("");
			ops.updateNetworkSubProjectTypes(network.getId(), Arrays.asList(ap), set);
			return ap.getId();
		});
		Fixtures.inSession(() -> {
			MasterDataSet set = (MasterDataSet) ops.getMasterDataSetsByNetwork(network.getId()).get(0);
			assertFalse(set.getSubProjectTypes().containsKey(apId));
			return null;
		});
	}

	@Test
	public void numberPatternKeepsOnlyNamedParts() throws Exception {
		Network network = Fixtures.network();
		NetworkOperations ops = Fixtures.service("networkOperations");
		Integer groupId = Fixtures.inSession(() -> {
			DocumentNumberPartGroup group = new DocumentNumberPartGroup();
			group.setName(Fixtures.unique("Nummer"));
			group.setNetwork(ops.getNetwork(network.getId()));
			group.setParts(new HashMap());
			// A named part at position 1, four characters long, followed by "-", filled by the
			// rule "project.code".
			DocumentNumberPart project = new DocumentNumberPart();
			project.setName("Projekt");
			project.setPosition(1);
			project.setLength(4);
			project.setSeperator("-");
			project.setRule("project.code");
			// Has a position but no name, so it is expected to be left out.
			DocumentNumberPart unnamed = new DocumentNumberPart();
			unnamed.setPosition(2);
			unnamed.setRule("");
			return ops.insertDocumentNumberParts(Arrays.asList(project, unnamed), group).getId();
		});
		// Both lookups run without a session.
		List groups = ops.getNumberPatternGroups(network.getId());
		assertEquals(1, groups.size());
		assertEquals(groupId, ((DocumentNumberPartGroup) groups.get(0)).getId());
		List parts = ops.getDocumentNumberParts(groupId);
		assertEquals(1, parts.size());
		assertEquals("Projekt", ((DocumentNumberPart) parts.get(0)).getName());
	}
}
