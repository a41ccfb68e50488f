package at.cdes.bo.data.number;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A document number pattern of a network: its parts, and the name of the renderer that builds
 * numbers from them.
 */
public class DocumentNumberPartGroup implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String rendererName;
	private Network network;
	private MasterDataSet masterDataSet;
	/**
	 * The parts as map values keyed by id. Attention: not sorted.
	 */
	private Map<Integer, DocumentNumberPart> parts;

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

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public MasterDataSet getMasterDataSet() {
		return masterDataSet;
	}

	public void setMasterDataSet(MasterDataSet masterDataSet) {
		this.masterDataSet = masterDataSet;
	}

	public Map<Integer, DocumentNumberPart> getParts() {
		return parts;
	}

	public void setParts(Map<Integer, DocumentNumberPart> parts) {
		this.parts = parts;
	}

	/**
	 * A new list of the parts in ascending position. The parts map must be set.
	 */
	public Collection<DocumentNumberPart> getPartsSortedByPosition() {
		List<DocumentNumberPart> ret = new ArrayList<DocumentNumberPart>(parts.values());
		Collections.sort(ret, new Comparator<DocumentNumberPart>() {
			public int compare(DocumentNumberPart p1, DocumentNumberPart p2) {
				return Integer.compare(p1.getPosition(), p2.getPosition());
			}
		});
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
		if (!DocumentNumberPartGroup.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final DocumentNumberPartGroup other = (DocumentNumberPartGroup) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
