/*
 * Checks document-type management of a network through the planDeliverCatalogueOperations service.
 * A group is inserted with two child types, one of them without a code, and the test expects only
 * the coded child to be stored. Reads and the deletion run inside Fixtures.inSession, and a second
 * session rechecks the counts after the group is deleted.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentType;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.test.Fixtures;

import java.util.Arrays;

import org.junit.Test;

/**
 * Document types of a network (groups with their types).
 */
public class PlanDeliverCatalogueOperationsImplDocumentTypesTest {

	/**
	 * Builds an unsaved DocumentType carrying only a name and a code, used both for the group and
	 * for its children.
	 */
	private static DocumentType type(String name, String code) {
		DocumentType type = new DocumentType();
		type.setName(name);
		type.setCode(code);
		return type;
	}

	@Test
	public void typesNeedNameAndCodeAndOnlyUnusedGroupsAreDeletable() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		PlanDeliverCatalogueOperations pdc = Fixtures.service("planDeliverCatalogueOperations");
		// The second child has a null code, so the single stored child checked below shows that a
		// type without a code is not kept.
		Integer groupId = pdc.insertDocumentTypes(type(Fixtures.unique("Gruppe"), "G2"), Arrays.asList(type("Detail", "DT"), type("Skizze", null)),
				w.network, null).getId();
		Fixtures.inSession(() -> {
			DocumentType group = pdc.getDocumentType(groupId);
			assertEquals(1, group.getDocumentTypes().size());
			assertEquals("DT", ((DocumentType) group.getDocumentTypes().values().iterator().next()).getCode());
			// Under argument 3 the network lists two types while the group exists and one after it
			// is deleted; under -1 it still yields two after the deletion.
			assertEquals(2, pdc.getDocumentTypes(w.network.getId(), 3, null).size());
			assertTrue(pdc.isDocumentTypeDeletable(group));
			// The review world's own document type belongs to a group that is in use, so that
			// group is expected not to be deletable.
			assertFalse(pdc.isDocumentTypeDeletable(pdc.getDocumentType(w.documentType.getId()).getDocumentTypeGroup()));
			pdc.deleteDocumentType(groupId);
			return null;
		});
		Fixtures.inSession(() -> {
			assertEquals(1, pdc.getDocumentTypes(w.network.getId(), 3, null).size());
			assertEquals(2, pdc.getDocumentTypes(w.network.getId(), -1, null).size());
			return null;
		});
	}
}
