/*
 * Holds the editable document list of a sub project as a plain bean whose identity rests on the id
 * alone. ReleasedDocumentList.initRelease reads its sub project and version when a release is made
 * from it.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.project.SubProject;

import java.util.Map;

/**
 * The editable document list of a sub project. The documents map holds DocumentImpl objects
 * keyed by id.
 */
public class DocumentListImpl implements DocumentList {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Map documents;
	private SubProject subProject;
	/**
	 * Copied unchanged into a release by ReleasedDocumentList.initRelease, so the release carries
	 * the version this list had then.
	 */
	private int version;

	public DocumentListImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Map getDocuments() {
		return documents;
	}

	public void setDocuments(Map documents) {
		this.documents = documents;
	}

	public SubProject getSubProject() {
		return subProject;
	}

	public void setSubProject(SubProject subProject) {
		this.subProject = subProject;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The hash comes from the id alone, to match equals.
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
		// isAssignableFrom lets subclass instances through, so a subclass instance with the same
		// id compares equal.
		if (!DocumentListImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentListImpl other = (DocumentListImpl) obj;
		// Two lists that both have a null id are equal, and hashCode gives both 31.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
