/*
 * Integration tests of maintaining the plan delivery catalogue. Entries are inserted for an object
 * planner, named by the project's document number rule, given a date history, then updated,
 * deleted or invalidated. Most tests share one review world built in @BeforeClass, and each uses
 * its own document number (2, 9, 12), because the world's document already holds 1. Tests that
 * change the number rule or count tasks build a separate world, so the shared one and the other
 * tests are not affected.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.document.DocumentDateHistoryPart;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.NetworkOperations;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.exception.DocumentNameNotUniqueException;
import at.cdes.test.Fixtures;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Maintain the plan delivery catalogue (documents of an object planner with numbers and dates).
 */
public class PlanDeliverCatalogueOperationsImplCatalogueTest {

	/**
	 * Shared by all tests of the class, so whatever one test inserts stays visible to the others.
	 */
	private static Fixtures.ReviewWorld w;

	@BeforeClass
	public static void world() throws Exception {
		w = Fixtures.reviewWorld();
	}

	private static PlanDeliverCatalogueOperations pdc() throws Exception {
		return Fixtures.service("planDeliverCatalogueOperations");
	}

	/**
	 * Builds an unsaved entry with the shared world's document type. A test using another world
	 * has to replace the type.
	 */
	private static DocumentImpl entry(String content, Integer number) {
		DocumentImpl document = new DocumentImpl();
		document.setContent(content);
		document.setNumber(number);
		document.setScale("1:50");
		document.setDocumentType(w.documentType);
		return document;
	}

	@Test
	public void insertedEntriesAreNamedByTheNumberRuleWithDateHistory() throws Exception {
		// Three entries go in and only one comes back. The entry with empty content and the one
		// without a number are not stored, and number 2 is named "002".
		Collection<DocumentImpl> inserted = pdc().insertPlanDeliverCatalogueEntries(
				Arrays.asList(entry("Schnitt", 2), entry("", 3), entry("Ansicht", null)), w.objectPlanner.getId(), w.project.getId(), w.participant);
		assertEquals(1, inserted.size());
		assertEquals("002", inserted.iterator().next().getName());
		Fixtures.inSession(() -> {
			DocumentImpl document = pdc().getDocument(w.document.getId());
			assertEquals("001", document.getName());
			assertEquals(w.objectPlanner.getId(), document.getObjectPlanner().getId());
			// The world's own document, number 1, has the name "001", a positive duration and one
			// history entry of mod type 3.
			assertTrue(document.getDuration() > 0);
			List<DocumentDateHistoryPart> history = document.getDateHistorySortedByDate(false);
			assertEquals(1, history.size());
			assertEquals(3, history.get(0).getModType());
			return null;
		});
	}

	@Test
	public void aNumberRuleOutsideTheKnownPathsIsEvaluated() throws Exception {
		// Uses its own world, because changing the number rule would alter the names in the shared
		// one.
		Fixtures.ReviewWorld v = Fixtures.reviewWorld();
		Fixtures.inSession(() -> {
			DocumentNumberPartGroup group = ((ProjectOperations) Fixtures.service("projectOperations")).getProject(v.project.getId())
					.getDocumentNumberPartGroup();
			DocumentNumberPart part = group.getParts().values().iterator().next();
			// The first part of the project's number group gets an expression rule in place of its
			// previous one.
			part.setRule("document.number + 100");
			return ((NetworkOperations) Fixtures.service("networkOperations")).updateDocumentNumberParts(Collections.singletonList(part), group);
		});
		DocumentImpl entry = entry("Schnitt", 2);
		entry.setDocumentType(v.documentType);
		// The entry's number 2 goes through the rule "document.number + 100" and gives "102".
		assertEquals("102", pdc().insertPlanDeliverCatalogueEntries(Collections.singletonList(entry), v.objectPlanner.getId(),
				v.project.getId(), v.participant).iterator().next().getName());
	}

	@Test
	public void aSecondEntryWithTheSameNumberIsRejectedAndNotStored() throws Exception {
		try {
			// Number 1 is already used by the world's document "001", so the insert throws
			// DocumentNameNotUniqueException.
			pdc().insertPlanDeliverCatalogueEntries(Collections.singletonList(entry("Detail", 1)), w.objectPlanner.getId(), w.project.getId(),
					w.participant);
			fail("a document number may be used once per planner");
		} catch (DocumentNameNotUniqueException expected) {
		}
		// The rejected entry must not have been stored.
		Fixtures.inSession(() -> {
			for (DocumentImpl document : pdc().getPlanDeliverCataloguePart(w.object.getId()))
				assertFalse("Detail".equals(document.getContent()));
			return null;
		});
	}

	@Test
	public void updateMarksChangedDatesAndDeletesEntries() throws Exception {
		// Inserts an entry with number 9 only so that the update below can delete it.
		Integer removedId = pdc().insertPlanDeliverCatalogueEntries(Collections.singletonList(entry("Lageplan", 9)), w.objectPlanner.getId(),
				w.project.getId(), w.participant).iterator().next().getId();
		// 28 days in milliseconds is 2,419,200,000, which is more than Integer.MAX_VALUE. The 28L
		// keeps the product in long arithmetic.
		Date newEnd = new Date(System.currentTimeMillis() + 28L * 24 * 3600 * 1000);
		Fixtures.inSession(() -> {
			DocumentImpl document = pdc().getDocument(w.document.getId());
			document.setEndDate(newEnd);
			// One call both saves the changed end date and deletes the entry given by id.
			pdc().updatePlanDeliverCatalogue(Collections.singletonList(document), Collections.singletonList(removedId), w.project.getId(),
					w.participant);
			return null;
		});
		Fixtures.inSession(() -> {
			DocumentImpl document = pdc().getDocument(w.document.getId());
			// The date change adds a second history entry of mod type 2. The check does not rely
			// on the order of the entries.
			assertEquals(2, document.getModified());
			List<DocumentDateHistoryPart> history = document.getDateHistorySortedByDate(false);
			assertEquals(2, history.size());
			assertTrue(history.get(0).getModType() == 2 || history.get(1).getModType() == 2);
			for (DocumentImpl other : pdc().getPlanDeliverCataloguePart(w.object.getId()))
				assertFalse(removedId.equals(other.getId()));
			return null;
		});
	}

	@Test
	public void anEntryIsDeletedWithoutAnyUpdates() throws Exception {
		Integer removedId = pdc().insertPlanDeliverCatalogueEntries(Collections.singletonList(entry("Ansicht Nord", 12)), w.objectPlanner.getId(),
				w.project.getId(), w.participant).iterator().next().getId();
		Fixtures.inSession(() -> {
			// An empty update list together with one id still deletes that entry.
			pdc().updatePlanDeliverCatalogue(Collections.<DocumentImpl>emptyList(), Collections.singletonList(removedId), w.project.getId(),
					w.participant);
			return null;
		});
		Fixtures.inSession(() -> {
			for (DocumentImpl other : pdc().getPlanDeliverCataloguePart(w.object.getId()))
				assertFalse(removedId.equals(other.getId()));
			return null;
		});
	}

	@Test
	public void anInvalidatedDocumentLosesItsUploadTask() throws Exception {
		Fixtures.ReviewWorld v = Fixtures.reviewWorld();
		TaskDAO tasks = Fixtures.service("taskDAO");
		// The cast unboxes the Integer returned by inSession, so the primitive overload of
		// assertEquals is used.
		assertEquals(1, (int) Fixtures.inSession(() -> tasks.getAllProjectParticipationReviewCycleEntryTodos(v.participation.getId()).size()));
		Fixtures.inSession(() -> {
			pdc().invalidateDocument(pdc().getDocument(v.document.getId()));
			return null;
		});
		Fixtures.inSession(() -> {
			assertTrue(pdc().getDocument(v.document.getId()).isInvalidated());
			assertTrue(tasks.getAllProjectParticipationReviewCycleEntryTodos(v.participation.getId()).isEmpty());
			return null;
		});
	}
}
