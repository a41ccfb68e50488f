/*
 * Unit test without database or session: it builds a DocumentListImpl holding one document in
 * memory, calls createReleaseable on a directly constructed PlanDeliverCatalogueOperationsImpl and
 * checks the snapshot field by field. assertSame marks the fields shared by reference with the
 * edit list (subproject, type, start date, source document), while assertEquals marks those
 * compared by value.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.project.SubProject;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

/**
 * Release of a plan deliver catalogue: the unsaved snapshot built from the edit list.
 */
public class PlanDeliverCatalogueReleaseTest {

	@Test
	public void createReleaseableCopiesListAndDocuments() {
		SubProject subProject = new SubProject();
		DocumentListImpl editList = new DocumentListImpl();
		editList.setSubProject(subProject);
		editList.setVersion(4);
		editList.setDocuments(new HashMap());

		DocumentType type = new DocumentType();
		DocumentImpl doc = new DocumentImpl();
		doc.setId(17);
		doc.setName("A-001");
		doc.setNumber(1);
		doc.setDocumentType(type);
		Date start = new Date(1000L);
		doc.setStartDate(start);
		doc.setDocumentList(editList);
		// The documents map is keyed by document id, so storing under 17 lets the released copy be
		// looked up with get(17) below.
		editList.getDocuments().put(doc.getId(), doc);

		ReleasedDocumentList released = new PlanDeliverCatalogueOperationsImpl().createReleaseable(editList);

		assertSame(subProject, released.getSubProject());
		assertEquals(4, released.getVersion());
		// The snapshot keeps a link back to the edit list it was made from.
		assertSame(editList, released.getDocumentList());
		// The digest stays null on a freshly built snapshot.
		assertNull(released.getDigest());
		assertEquals(1, released.getDocuments().size());
		ReleasedDocument rel = (ReleasedDocument) released.getDocuments().get(17);
		assertEquals(Integer.valueOf(17), rel.getId());
		assertEquals("A-001", rel.getName());
		assertEquals(Integer.valueOf(1), rel.getNumber());
		assertSame(type, rel.getDocumentType());
		assertSame(start, rel.getStartDate());
		assertSame(doc, rel.getDocument());
		// Each released document points to its source document and to the new released list, not
		// to the edit list.
		assertSame(released, rel.getDocumentList());
	}
}
