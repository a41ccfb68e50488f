/*
 * Reads the plan delivery catalogue of a review world built by Fixtures. The object tree is
 * fetched once for the subproject's active document list and once with a null list id. Both must
 * show the world's single object with its planner and the document "001". Then the full document
 * and the full object are loaded. Every call runs inside Fixtures.inSession.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.PDCDocumentTO;
import at.cdes.bo.data.object.PDCObjectPlannerTO;
import at.cdes.bo.data.object.PDCObjectTO;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.test.Fixtures;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Browse the plan delivery catalogue (object tree and document detail).
 */
public class PlanDeliverCatalogueOperationsImplBrowseTest {

	@Test
	public void releasedAndEditCatalogueShowTheObjectWithItsPlannerAndDocument() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		PlanDeliverCatalogueOperations pdc = Fixtures.service("planDeliverCatalogueOperations");
		Integer releasedListId = Fixtures.inSession(() -> pdc.getActiveDocumentList(w.subProject.getId()).getId());
		// The active list id stands for the released catalogue and null for the edit catalogue.
		// The eighth argument is true only for the released one.
		for (Integer listId : new Integer[] { releasedListId, null }) {
			List<PDCObjectTO> objects = Fixtures.inSession(() -> pdc.getPlanDeliverCatalogueDTOs(w.subProject.getId(), listId, Collections.<Integer>emptySet(),
					w.organisationPerson.getId(), Locale.GERMAN, null, true, listId != null, null, null, true));
			assertEquals(1, objects.size());
			assertEquals(w.object.getCode(), objects.get(0).getCode());
			// The count comes back as text, and it must start with "1 ".
			assertTrue(objects.get(0).getDocumentsCount().startsWith("1 "));
			PDCObjectPlannerTO planner = objects.get(0).getObjectPlanners().get(0);
			assertEquals(1, planner.getDocuments().size());
			assertEquals("001", planner.getDocuments().get(0).getName());
		}
		PDCDocumentTO document = Fixtures.inSession(() -> pdc.getFullPlanDeliverCatalogueDocument(w.document.getId(), false, Locale.GERMAN,
				w.organisationPerson.getId()));
		assertEquals("Grundriss", document.getContent());
		// The world's member sees the document's object planner as its own.
		assertTrue(document.getObjectPlanner().isOwnObjectPlanner());
	}

	@Test
	public void theFullEditObjectShowsItsPlannerWithItsDocument() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		PlanDeliverCatalogueOperations pdc = Fixtures.service("planDeliverCatalogueOperations");
		PDCObjectTO object = Fixtures.inSession(() -> pdc.getFullPlanDeliverCatalogueObject(w.object.getId(), false, null, w.subProject.getId(),
				w.organisationPerson.getId(), Locale.GERMAN));
		// The full object, loaded without a list id, still has the planner with its single
		// document.
		assertEquals(1, object.getObjectPlanners().get(0).getDocuments().size());
	}
}
