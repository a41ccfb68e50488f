/*
 * Holds an object's summary for display and transfer: ids, code and name, document counts,
 * deadlines, and flags for selection, ownership and read-only state. Every value arrives through a
 * setter and no field is computed here. Its planner list holds PDCObjectPlannerTO entries, which
 * can point back to this object, so the two form a cycle that Java serialization handles by
 * reference.
 */
package at.cdes.bo.data.object;

import java.io.Serializable;
import java.util.List;

public class PDCObjectTO implements Serializable {
	
	private static final long serialVersionUID = -2378696450250965847L;
	private Integer id;
	private Integer unreleasedObjectId;
	/**
	 * A primitive, so it reads 0 until set, unlike the Integer ids, which stay null.
	 */
	private int documentsWithoutVersionSet;
	private String code;
	private String name;
	/**
	 * The count and the deadlines are kept as ready-made text rather than as numbers or dates.
	 */
	private String documentsCount;
	private String deadlines;
	
	private String docsModified;
	
	private boolean ownPlannerObject;
	
	private boolean currentlySelected;
	
	/**
	 * No default list is created, so this stays null until setObjectPlanners runs, unlike the
	 * documents list of a planner transfer object.
	 */
	private List<PDCObjectPlannerTO> objectPlanners;
	
	private boolean readOnly;

	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}


	public String getDocumentsCount() {
		return documentsCount;
	}
	public void setDocumentsCount(String documentsCount) {
		this.documentsCount = documentsCount;
	}
	public String getDeadlines() {
		return deadlines;
	}
	public void setDeadlines(String deadlines) {
		this.deadlines = deadlines;
	}

	public boolean isOwnPlannerObject() {
		return ownPlannerObject;
	}
	public void setOwnPlannerObject(boolean ownPlannerObject) {
		this.ownPlannerObject = ownPlannerObject;
	}
	public boolean isCurrentlySelected() {
		return currentlySelected;
	}
	public void setCurrentlySelected(boolean currentlySelected) {
		this.currentlySelected = currentlySelected;
	}
	public List<PDCObjectPlannerTO> getObjectPlanners() {
		return objectPlanners;
	}
	public void setObjectPlanners(List<PDCObjectPlannerTO> objectPlanners) {
		this.objectPlanners = objectPlanners;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDocumentsWithoutVersionSet() {
		return documentsWithoutVersionSet;
	}
	public void setDocumentsWithoutVersionSet(int documentsWithoutVersionSet) {
		this.documentsWithoutVersionSet = documentsWithoutVersionSet;
	}
	public Integer getUnreleasedObjectId() {
		return unreleasedObjectId;
	}
	public void setUnreleasedObjectId(Integer unreleasedObjectId) {
		this.unreleasedObjectId = unreleasedObjectId;
	}
	
	public String getDocsModified() {
		return docsModified;
	}
	public void setDocsModified(String docsModified) {
		this.docsModified = docsModified;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	

}
