/*
 * Holds a sub-project's data: its id, name and code parts, its owning Project and SubProjectType,
 * an editable object list and document list, sorted sets of released lists, and a map of review
 * cycle instances. Besides the plain accessors it derives three values. The display code is built
 * from codeWithoutNumber and number. The active released lists are the first element of each
 * sorted set. The as-built status is read from the type.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ReleasedObjectList;

import java.util.Map;
import java.util.SortedSet;

public class SubProject implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String comment;
	private Integer number;
	private String codeWithoutNumber;
	private Project project;
	private SubProjectType subProjectType;
	private ObjectListImpl editObjectList;
	private DocumentListImpl editDocumentList;
	/**
	 * Raw SortedSet whose order decides which list getActiveObjectList returns. Elements are cast
	 * to ReleasedObjectList there, so they must be of that type.
	 */
	private SortedSet releasedObjectLists;
	/**
	 * Raw SortedSet read the same way by getActiveDocumentList, which casts its first element to
	 * ReleasedDocumentList.
	 */
	private SortedSet releasedDocumentLists;
	private Map reviewCycleInstances;

	private boolean invalidated;

	private boolean readOnly;
	private boolean withAdditionalRoleTypes;
	/**
	 * Kept only as a reference. isAsBuiltStatus does not read it; that status comes from the type
	 * alone.
	 */
	private SubProject asBuiltReference;

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public SubProjectType getSubProjectType() {
		return subProjectType;
	}

	public void setSubProjectType(SubProjectType subProjectType) {
		this.subProjectType = subProjectType;
	}

	public ObjectListImpl getEditObjectList() {
		return editObjectList;
	}

	public DocumentListImpl getEditDocumentList() {
		return editDocumentList;
	}

	public void setEditDocumentList(DocumentListImpl documentList) {
		this.editDocumentList = documentList;
	}

	/**
	 * Returns whatever the set's iterator yields first, so the set's comparator decides which
	 * released list counts as active. Returns null when the set is null or empty.
	 */
	public ReleasedObjectList getActiveObjectList() {
		if (getReleasedObjectLists() != null && !getReleasedObjectLists().isEmpty()) {
			return (ReleasedObjectList) getReleasedObjectLists().iterator().next();
		} else {
			return null;
		}
	}

	/**
	 * Same rule for document lists: the first element in the set's ordering, or null when there is
	 * none.
	 */
	public ReleasedDocumentList getActiveDocumentList() {
		if (getReleasedDocumentLists() != null && !getReleasedDocumentLists().isEmpty()) {
			return (ReleasedDocumentList) getReleasedDocumentLists().iterator().next();
		} else {
			return null;
		}
	}

	public SortedSet getReleasedObjectLists() {
		return releasedObjectLists;
	}

	public void setReleasedObjectLists(SortedSet releasedObjectLists) {
		this.releasedObjectLists = releasedObjectLists;
	}

	public void setEditObjectList(ObjectListImpl editObjectList) {
		this.editObjectList = editObjectList;
	}

	public SortedSet getReleasedDocumentLists() {
		return releasedDocumentLists;
	}

	public void setReleasedDocumentLists(SortedSet releasedDocumentLists) {
		this.releasedDocumentLists = releasedDocumentLists;
	}

	public Map getReviewCycleInstances() {
		return reviewCycleInstances;
	}

	public void setReviewCycleInstances(Map reviewCycleInstances) {
		this.reviewCycleInstances = reviewCycleInstances;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Le code d'un sous-projet est la concaténation de son codeWithoutNumber avec son number.
	 *  Aucun tiret ne sépare ces deux éléments. */
	public String getCode() {
		// Example: codeWithoutNumber "AB" with number 3 gives "AB3", while a null number gives
		// "AB".
		if (number != null) {
			return codeWithoutNumber + String.valueOf(number);
		} else {
			return codeWithoutNumber;
		}
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getCodeWithoutNumber() {
		return codeWithoutNumber;
	}

	public void setCodeWithoutNumber(String codeWithoutNumber) {
		this.codeWithoutNumber = codeWithoutNumber;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isWithAdditionalRoleTypes() {
		return withAdditionalRoleTypes;
	}

	public void setWithAdditionalRoleTypes(boolean withAdditionalRoleTypes) {
		this.withAdditionalRoleTypes = withAdditionalRoleTypes;
	}

	/**
	 * Returns false rather than failing when no type is set. It is true only when the type reports
	 * itself as an as-built type.
	 */
	public boolean isAsBuiltStatus() {
		return subProjectType != null && subProjectType.isAsBuiltType();
	}

	public void setAsBuiltReference(SubProject asBuiltReference) {
		this.asBuiltReference = asBuiltReference;
	}

	public SubProject getAsBuiltReference() {
		return asBuiltReference;
	}

}
