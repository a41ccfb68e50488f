package at.cdes.controller.documentNumber;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentNumberComparator;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.pdc.PDCNumberRegistry;
import at.cdes.service.exception.DocumentNameNotUniqueException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of PDCNumberRegistry that checks document number uniqueness in
 * a project.
 * 
 */
public class DocumentNumberRegistry implements PDCNumberRegistry {

	/**
	 * Checks uniqueness of document numbers.
	 * 
	 * Throws DocumentNameNotUniqueException if two or more documents have the
	 * same document number.
	 * 
	 * @param docs
	 *            List of documents to check
	 */
	@Override
	public void checkUniqueness(List<? extends Document> docs) {

		// Names already seen. Lookups in a list are linear, so the check is quadratic in the
		// number of documents.
		List<String> collected = new ArrayList<String>();

		// Sorts the caller's list in place. The order decides which same-named document counts as
		// the first, and that one is accepted without the version test.
		Collections.sort(docs, new DocumentNumberComparator());

		for (Document document : docs) {
			// Keys on getName(). An empty list passes without an exception.
			if (!collected.contains(document.getName())) {
				collected.add(document.getName());
				continue;
			}

			// duplicate key in document group, but at least one of the
			// duplicates has another version set document specific,
			// which cancels out the conflict
			if (document.isVersionSet()) {
				continue;
			}

			// Reached only by a repeated name whose own document has no version set. The first
			// such document in sorted order is reported.
			throw new DocumentNameNotUniqueException(document);
		}
	}

	/**
	 * Returns the maximum document number part value that is assignable in the
	 * project's document number pattern. This method looks up the first
	 * document number part whose rule contains "document.number".
	 * It returns 99999 if the document number part's length is 5 chars, or
	 * returns 999 if the document number part's length is 3 chars.
	 * If no document number part is found in the pattern, zero is returned.
	 * 
	 * @param project
	 *            a project to look up document number parts from
	 * @return maximum value for document number part or zero if not detectable
	 */
	@Override
	public int getMaxNumber(Project project) {
		// Only the first part, in position order, whose rule contains "document.number" counts.
		Collection<DocumentNumberPart> parts = project
				.getDocumentNumberPartGroup().getPartsSortedByPosition();
		for (DocumentNumberPart part : parts) {
			if (part.getRule().contains("document.number")) {
				String format = part.getFormat();
				// Takes the second-to-last character of the format as one digit. For example
				// "%05d" gives "5", and 10^5 - 1 = 99999. A format under two characters, or with a
				// non-digit there, throws.
				String length = format.substring(format.length() - 2,
						format.length() - 1);
				int l = Integer.parseInt(length);
				int res = (int) Math.pow(10, l);
				return res - 1;
			}
		}
		return 0;
	}

	/**
	 * Returns true, if a part of the document number is configured to be the
	 * unique identification of the object for the object planner of this
	 * project. In the other case, returns false.
	 * 
	 * @param project
	 *            a project to look up document number parts from
	 * @return true, if document.objectPlanner.code is used for building the
	 *         document number and has to be unique, otherwise false
	 */
	@Override
	public boolean isObjectPlannerUniqueKey(Project project) {
		Collection<DocumentNumberPart> parts = project
				.getDocumentNumberPartGroup().getPartsSortedByPosition();
		for (DocumentNumberPart part : parts) {
			// Both tests must hold on the same part. A matching rule without the unique-key flag
			// does not count.
			if (part.getRule().contains("document.objectPlanner.code") && part.isUniqueKey())
				return true;
		}
		return false;
	}

	/**
	 * Sorts the given list of documents by document number.
	 * 
	 * @param docs
	 *            a list of documents to be sorted
	 */
	@Override
	public void sortDocuments(List<Document> docs) {
		 // Sorts in place. Collections.sort is stable, so documents the comparator treats as equal
		 // keep their input order.
		 Collections.sort(docs, new DocumentNumberComparator());
	}

}
