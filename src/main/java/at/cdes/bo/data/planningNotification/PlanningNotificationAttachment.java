/*
 * Describes one stored file by id, file name, file type and original name, plus the workflow
 * activity position results it belongs to. The results map is stored and returned as given, so
 * callers that add or remove entries through getResults() change this object's state directly.
 * hashCode and equals depend on the id alone.
 */
package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;

import java.util.Map;

/**
 * A file attached to workflow position results; results holds the WorkflowActivityPositionResult
 * objects keyed by id.
 */
public class PlanningNotificationAttachment implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String fileName;
	private String fileType;
	private String originalName;
	/**
	 * Null until setResults is called; the map passed in is kept as it is, not copied.
	 */
	private Map<Integer, WorkflowActivityPositionResult> results;

	public PlanningNotificationAttachment() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public Map<Integer, WorkflowActivityPositionResult> getResults() {
		return results;
	}

	public void setResults(Map<Integer, WorkflowActivityPositionResult> results) {
		this.results = results;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 100 hashes to 31 + 100 = 131.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any instance of this class or a subclass can compare equal; other types are rejected
		// before the cast below.
		if (!PlanningNotificationAttachment.class.isAssignableFrom(obj.getClass()))
			return false;
		final PlanningNotificationAttachment other = (PlanningNotificationAttachment) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
