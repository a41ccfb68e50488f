/*
 * Holds a named group of default number parts for one network type, together with a renderer name
 * and the parts in an Integer-keyed map. Equality and the hash use the id only.
 */
package at.cdes.bo.data.number;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.NetworkType;

import java.util.Map;

/**
 * Network-type default of a DocumentNumberPartGroup; new networks copy their groups from these.
 */
public class DocumentNumberPartGroupDefault implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	/**
	 * Only stored here. Nothing in this class looks the renderer up or checks that it exists.
	 */
	private String rendererName;
	private NetworkType networkType;
	/**
	 * Unlike DocumentNumberPartGroup, this class offers no sorted view of its parts. Map order
	 * says nothing about part order, so sort by each part's position where order matters.
	 */
	private Map<Integer, DocumentNumberPartDefault> parts;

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

	public String getRendererName() {
		return rendererName;
	}

	public void setRendererName(String rendererName) {
		this.rendererName = rendererName;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public Map<Integer, DocumentNumberPartDefault> getParts() {
		return parts;
	}

	public void setParts(Map<Integer, DocumentNumberPartDefault> parts) {
		this.parts = parts;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An id of 40 gives 31 * 1 + 40 = 71. The parts map and the names do not affect the hash.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts this class and its subclasses only. A DocumentNumberPartGroup with the same id
		// is therefore unequal.
		if (!DocumentNumberPartGroupDefault.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final DocumentNumberPartGroupDefault other = (DocumentNumberPartGroupDefault) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
