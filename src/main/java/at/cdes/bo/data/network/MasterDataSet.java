package at.cdes.bo.data.network;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.project.SubProjectType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A named set of master data (document, subproject and object types, number part groups) of
 * a network. The types are kept as map values keyed by id; the document type map holds groups
 * and their subtypes alike.
 */
public class MasterDataSet implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private Date created;
	private Network network;
	private Map<Integer, DocumentType> documentTypes;
	private Map<Integer, SubProjectType> subProjectTypes;
	private Map<Integer, ObjectType> objectTypes;
	private Map<Integer, DocumentNumberPartGroup> documentNumberPartGroups;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Map<Integer, DocumentType> getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(Map<Integer, DocumentType> documentTypes) {
		this.documentTypes = documentTypes;
	}

	public Map<Integer, SubProjectType> getSubProjectTypes() {
		return subProjectTypes;
	}

	public void setSubProjectTypes(Map<Integer, SubProjectType> subProjectTypes) {
		this.subProjectTypes = subProjectTypes;
	}

	public Map<Integer, ObjectType> getObjectTypes() {
		return objectTypes;
	}

	public void setObjectTypes(Map<Integer, ObjectType> objectTypes) {
		this.objectTypes = objectTypes;
	}

	public Map<Integer, DocumentNumberPartGroup> getDocumentNumberPartGroups() {
		return documentNumberPartGroups;
	}

	public void setDocumentNumberPartGroups(Map<Integer, DocumentNumberPartGroup> documentNumberPartGroups) {
		this.documentNumberPartGroups = documentNumberPartGroups;
	}

	/**
	 * The document types of this set that are groups, i.e. have no group of their own. The
	 * document type map must be set.
	 */
	public List<DocumentType> getDocumentTypesParentOnly() {
		List<DocumentType> ret = new ArrayList<DocumentType>();
		for (DocumentType type : documentTypes.values()) {
			if (type.getDocumentTypeGroup() == null) {
				ret.add(type);
			}
		}
		return ret;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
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
		if (!MasterDataSet.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final MasterDataSet other = (MasterDataSet) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
