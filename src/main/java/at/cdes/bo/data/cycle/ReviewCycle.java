/*
 * Review cycle definition keyed by an Integer id. It holds a localizable name, a description, an
 * unsorted map of ReviewCycleCell values, a document number version part, five
 * ReviewCycleResultOption settings, label and network maps, and two flags. Equality and hashing
 * use only the id. Both sorted cell views copy the map values into a new list before sorting, so
 * the map itself is never reordered.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellCodeNameComparator;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellPositionComparator;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.util.TapestryI18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReviewCycle implements CdesDataObject {
	static final long serialVersionUID = 1L;

	/**
	 * This is the only input to hashCode and equals, so changing it while the object is in a hash
	 * set or used as a map key loses the entry.
	 */
	private Integer id;
	private String name;
	private String description;

	/**
	 * Contains the review cycle cells as map values. Attention: Not
	 * sorted!!!
	 */
	private Map reviewCycleCells;

	private DocumentNumberVersionPart documentNumberVersionPart;
	/**
	 * Each option is stored as given and never defaulted here, so an unset option reads as null.
	 */
	private ReviewCycleResultOption documentVersionInvalidationOption;
	private ReviewCycleResultOption documentInvalidationOption;
	private ReviewCycleResultOption emptyNodeOption;
	private ReviewCycleResultOption documentVersionDeletedOption;
	private ReviewCycleResultOption documentVersionAbortedOption;
	private Map labels;
	private Map networks;
	private boolean labelMandatory;
	
	private boolean defaultCycle;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Passes the stored name to TapestryI18nHelper.getLocalizedString and returns its result;
	 * getName gives the raw value.
	 */
	public String getI18nName() {
		return TapestryI18nHelper.getLocalizedString(name);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public Map getReviewCycleCells() {
		return reviewCycleCells;
	}

	public void setReviewCycleCells(Map reviewCycleCells) {
		this.reviewCycleCells = reviewCycleCells;
	}

	public DocumentNumberVersionPart getDocumentNumberVersionPart() {
		return documentNumberVersionPart;
	}

	public void setDocumentNumberVersionPart(
			DocumentNumberVersionPart documentNumberVersionPart) {
		this.documentNumberVersionPart = documentNumberVersionPart;
	}

	public ReviewCycleResultOption getDocumentInvalidationOption() {
		return documentInvalidationOption;
	}

	public void setDocumentInvalidationOption(
			ReviewCycleResultOption documentInvalidationOption) {
		this.documentInvalidationOption = documentInvalidationOption;
	}

	public ReviewCycleResultOption getDocumentVersionInvalidationOption() {
		return documentVersionInvalidationOption;
	}

	public void setDocumentVersionInvalidationOption(
			ReviewCycleResultOption documentVersionInvalidationOption) {
		this.documentVersionInvalidationOption = documentVersionInvalidationOption;
	}

	public ReviewCycleResultOption getEmptyNodeOption() {
		return emptyNodeOption;
	}

	public void setEmptyNodeOption(ReviewCycleResultOption emptyNodeOption) {
		this.emptyNodeOption = emptyNodeOption;
	}

	public Map getLabels() {
		return labels;
	}

	public void setLabels(Map labels) {
		this.labels = labels;
	}

	public Map getNetworks() {
		return networks;
	}

	public void setNetworks(Map networks) {
		this.networks = networks;
	}

	/**
	 * Calls values on the map without a null check, so reviewCycleCells must be set first; the
	 * returned list is a new copy, and sorting it leaves the map untouched.
	 */
	public Collection<ReviewCycleCell> getReviewCycleCellsSortedByCodeAndName() {
		List ret = new ArrayList();
		ret.addAll(getReviewCycleCells().values());
		Collections.sort(ret, new ReviewCycleCellCodeNameComparator());
		return ret;
	}

	public ReviewCycleResultOption getDocumentVersionDeletedOption() {
		return documentVersionDeletedOption;
	}

	public void setDocumentVersionDeletedOption(
			ReviewCycleResultOption documentVersionDeletedOption) {
		this.documentVersionDeletedOption = documentVersionDeletedOption;
	}

	public ReviewCycleResultOption getDocumentVersionAbortedOption() {
		return documentVersionAbortedOption;
	}

	public void setDocumentVersionAbortedOption(
			ReviewCycleResultOption documentVersionAbortedOption) {
		this.documentVersionAbortedOption = documentVersionAbortedOption;
	}

	/**
	 * Returns null instead of an empty list when no cell map is set, so callers must test for
	 * null.
	 */
	public List<ReviewCycleCell> getReviewCycleCellsSortedByPosition() {
		if (this.getReviewCycleCells() == null) {
			return null;
		}
		List<ReviewCycleCell> cells = new ArrayList<ReviewCycleCell>();
		cells.addAll(this.getReviewCycleCells().values());
		Collections.sort(cells, new ReviewCycleCellPositionComparator());
		return cells;
	}

	/**
	 * Uses only the id: id 5 gives 31 * 1 + 5 = 36, and a null id gives 31, so all cycles without
	 * an id share one bucket.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		// isAssignableFrom accepts subclasses, so a subclass instance with the same id counts as
		// equal; two cycles with null ids also compare equal.
		if (!ReviewCycle.class.isAssignableFrom(obj.getClass())) {
			return false;
		}

		final ReviewCycle other = (ReviewCycle) obj;
		// Null-safe id comparison: null matches only null, and otherwise Integer.equals decides.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
	
	public void setLabelMandatory(boolean labelMandatory) {
		this.labelMandatory = labelMandatory;
	}
	
	public boolean isLabelMandatory() {
		return labelMandatory;
	}

	public boolean isDefaultCycle() {
		return defaultCycle;
	}

	public void setDefaultCycle(boolean defaultCycle) {
		this.defaultCycle = defaultCycle;
	}
	
}
