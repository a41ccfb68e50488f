/*
 * Checks the order that DocumentNumberRegistry.sortDocuments gives a list in place: by number,
 * then by part, with a null number last. Four documents added out of order must come back as 1,
 * 2/1, 2/2 and then the one without a number.
 */
package at.cdes.controller.documentNumber;

import static org.junit.Assert.assertSame;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DocumentNumberRegistryTest {

	private DocumentImpl doc(Integer number, Integer part) {
		DocumentImpl d = new DocumentImpl();
		d.setNumber(number);
		d.setPart(part);
		return d;
	}

	@Test
	public void sortDocumentsByNumberThenPartNullsLast() {
		DocumentImpl noNumber = doc(null, 1);
		DocumentImpl twoB = doc(2, 2);
		DocumentImpl one = doc(1, null);
		DocumentImpl twoA = doc(2, 1);
		List<Document> docs = new ArrayList<Document>();
		docs.add(noNumber);
		docs.add(twoB);
		docs.add(one);
		docs.add(twoA);

		new DocumentNumberRegistry().sortDocuments(docs);

		// assertSame compares identity, so the list must hold the same objects, only reordered.
		assertSame(one, docs.get(0));
		assertSame(twoA, docs.get(1));
		assertSame(twoB, docs.get(2));
		assertSame(noNumber, docs.get(3));
	}
}
