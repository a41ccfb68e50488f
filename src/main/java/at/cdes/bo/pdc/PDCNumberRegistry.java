package at.cdes.bo.pdc;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.project.Project;

import java.util.List;

/**
 * Numbering rules for documents within a project.
 */
public interface PDCNumberRegistry {

	/**
	 * Only the signature is fixed here; what counts as the maximum, and the result for a project
	 * without numbers, are left to implementations.
	 */
	public int getMaxNumber(Project project);
	
	/**
	 * Make sure there are only unique numbers in the document collection
	 * @param documents
	 */
	public void checkUniqueness(List<? extends Document> documents);

	/**
	 * Sort the document in the given list by number
	 * @param documents
	 */
	public void sortDocuments(List<Document> documents);

	/**
	 * Should be false if the user defined key in the Document Profile is used as unique key
	 */
	public boolean isObjectPlannerUniqueKey(Project project);

}
