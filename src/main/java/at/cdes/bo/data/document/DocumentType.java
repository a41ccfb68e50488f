/*
 * Models a document type that can also act as a group of types, forming a tree: documentTypeGroup
 * points up to the enclosing group and documentTypes holds the members. It also carries label
 * contents and links to a master data set and a network. Equality and hashing use the id only, so
 * the parent and child references never recurse through these methods.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;

import java.util.Map;

/**
 * A document type of a network. A type group holds its types in documentTypes (keyed by id);
 * labelContents holds the LabelContent objects usable for this type, keyed by id.
 */
public class DocumentType implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private String description;
	/**
	 * Null for a top-level type. Setting it does not add this type to the group's documentTypes
	 * map, so both sides have to be set separately.
	 */
	private DocumentType documentTypeGroup;
	/**
	 * Null until set, not an empty map.
	 */
	private Map documentTypes;
	private Map labelContents;
	private MasterDataSet masterDataSet;
	private Network network;

	public DocumentType() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DocumentType getDocumentTypeGroup() {
		return documentTypeGroup;
	}

	public void setDocumentTypeGroup(DocumentType documentTypeGroup) {
		this.documentTypeGroup = documentTypeGroup;
	}

	public Map getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(Map documentTypes) {
		this.documentTypes = documentTypes;
	}

	public Map getLabelContents() {
		return labelContents;
	}

	public void setLabelContents(Map labelContents) {
		this.labelContents = labelContents;
	}

	public MasterDataSet getMasterDataSet() {
		return masterDataSet;
	}

	public void setMasterDataSet(MasterDataSet masterDataSet) {
		this.masterDataSet = masterDataSet;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 9 this gives 31 + 9 = 40, and types without an id hash to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of a subclass with an equal id also compare equal.
		if (!DocumentType.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentType other = (DocumentType) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
