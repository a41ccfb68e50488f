package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.NetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Default document type of a network type, copied into the networks of that type. A group holds
 * its types in documentTypesDefault (keyed by id).
 */
public class DocumentTypeDefault implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private String description;
	private DocumentTypeDefault documentTypeGroup;
	private Map documentTypesDefault;
	private NetworkType networkType;

	public DocumentTypeDefault() {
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

	public DocumentTypeDefault getDocumentTypeGroup() {
		return documentTypeGroup;
	}

	public void setDocumentTypeGroup(DocumentTypeDefault documentTypeGroup) {
		this.documentTypeGroup = documentTypeGroup;
	}

	public Map getDocumentTypesDefault() {
		return documentTypesDefault;
	}

	public void setDocumentTypesDefault(Map documentTypesDefault) {
		this.documentTypesDefault = documentTypesDefault;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * Returns a new list of the types of this group ordered by code (null codes last), or an
	 * empty list when the group has none.
	 */
	public List<DocumentTypeDefault> getDocumentTypesDefaultSortedByCode() {
		List<DocumentTypeDefault> ret = new ArrayList<DocumentTypeDefault>();
		if (getDocumentTypesDefault() == null) {
			return ret;
		}
		ret.addAll(getDocumentTypesDefault().values());
		Collections.sort(ret, new Comparator<DocumentTypeDefault>() {
			public int compare(DocumentTypeDefault t0, DocumentTypeDefault t1) {
				if (t0.getCode() == null) {
					return t1.getCode() == null ? 0 : 1;
				}
				if (t1.getCode() == null) {
					return -1;
				}
				return t0.getCode().compareTo(t1.getCode());
			}
		});
		return ret;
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
		if (!DocumentTypeDefault.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentTypeDefault other = (DocumentTypeDefault) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
