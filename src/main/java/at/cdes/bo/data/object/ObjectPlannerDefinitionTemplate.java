package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.Network;

import java.util.Map;

/**
 * A template for the positions of object planners, offered to networks; projects copy it into
 * an ObjectPlannerDefinition.
 */
public class ObjectPlannerDefinitionTemplate implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Map<Integer, ObjectPlannerPositionDefinitionTemplate> positions;
	/**
	 * The networks that offer this template.
	 */
	private Map<Integer, Network> networks;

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

	public Map<Integer, ObjectPlannerPositionDefinitionTemplate> getPositions() {
		return positions;
	}

	public void setPositions(Map<Integer, ObjectPlannerPositionDefinitionTemplate> positions) {
		this.positions = positions;
	}

	public Map<Integer, Network> getNetworks() {
		return networks;
	}

	public void setNetworks(Map<Integer, Network> networks) {
		this.networks = networks;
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
		if (!ObjectPlannerDefinitionTemplate.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerDefinitionTemplate other = (ObjectPlannerDefinitionTemplate) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
