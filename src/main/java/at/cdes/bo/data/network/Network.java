/*
 * Models a network as an entity with a name, description, type, maintaining organisation and
 * signature calculator type. It also holds Integer-keyed maps of its organisations, persons,
 * roles, review cycles, master data sets and object planner definitions. Each map is stored and
 * returned as the same reference, so a caller that changes a returned map changes the network. No
 * method here fills, copies or cross-checks the maps, and with the implicit default constructor
 * all of them start as null. Equality and the hash depend on the id only.
 */
package at.cdes.bo.data.network;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.sec.SignatureCalculatorType;

import java.util.Map;

/**
 * A network of organisations sharing master data, roles and review cycles. All associations
 * are maps keyed by the id of their values.
 */
public class Network implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private NetworkType networkType;
	/**
	 * The maintainer is a single Organisation. Nothing here requires it to also appear in the
	 * organisations map.
	 */
	private Organisation maintainer;
	private SignatureCalculatorType signatureCalculatorType;
	private Map<Integer, Organisation> organisations;
	/**
	 * Holds NetworkPerson links, each of which points back to a network through its own field.
	 * This class does not keep the two sides in step.
	 */
	private Map<Integer, NetworkPerson> networkPersons;
	/**
	 * All roles defined for this network.
	 */
	private Map<Integer, Role> roles;
	/**
	 * The roles that apply on network level (as opposed to project roles); the session
	 * and person operations build the role map from these.
	 */
	private Map<Integer, Role> networkRoles;
	/**
	 * Like the other association maps, these three start as null and stay null until their setters
	 * are called.
	 */
	private Map<Integer, ReviewCycle> reviewCycles;
	private Map<Integer, MasterDataSet> masterDataSets;
	private Map<Integer, ObjectPlannerDefinitionTemplate> objectPlannerDefinitions;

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

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public Organisation getMaintainer() {
		return maintainer;
	}

	public void setMaintainer(Organisation maintainer) {
		this.maintainer = maintainer;
	}

	public SignatureCalculatorType getSignatureCalculatorType() {
		return signatureCalculatorType;
	}

	public void setSignatureCalculatorType(SignatureCalculatorType signatureCalculatorType) {
		this.signatureCalculatorType = signatureCalculatorType;
	}

	public Map<Integer, Organisation> getOrganisations() {
		return organisations;
	}

	public void setOrganisations(Map<Integer, Organisation> organisations) {
		// Stores the caller's map itself. Later puts or removes on that map are seen by every
		// holder of this network.
		this.organisations = organisations;
	}

	public Map<Integer, NetworkPerson> getNetworkPersons() {
		return networkPersons;
	}

	public void setNetworkPersons(Map<Integer, NetworkPerson> networkPersons) {
		this.networkPersons = networkPersons;
	}

	public Map<Integer, Role> getRoles() {
		return roles;
	}

	public void setRoles(Map<Integer, Role> roles) {
		this.roles = roles;
	}

	public Map<Integer, Role> getNetworkRoles() {
		return networkRoles;
	}

	public void setNetworkRoles(Map<Integer, Role> networkRoles) {
		this.networkRoles = networkRoles;
	}

	public Map<Integer, ReviewCycle> getReviewCycles() {
		return reviewCycles;
	}

	public void setReviewCycles(Map<Integer, ReviewCycle> reviewCycles) {
		this.reviewCycles = reviewCycles;
	}

	public Map<Integer, MasterDataSet> getMasterDataSets() {
		return masterDataSets;
	}

	public void setMasterDataSets(Map<Integer, MasterDataSet> masterDataSets) {
		this.masterDataSets = masterDataSets;
	}

	public Map<Integer, ObjectPlannerDefinitionTemplate> getObjectPlannerDefinitions() {
		return objectPlannerDefinitions;
	}

	public void setObjectPlannerDefinitions(Map<Integer, ObjectPlannerDefinitionTemplate> objectPlannerDefinitions) {
		this.objectPlannerDefinitions = objectPlannerDefinitions;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 100 the result is 31 * 1 + 100 = 131. Only the id feeds the hash, so renaming a
		// network leaves its hash unchanged.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts Network and its subclasses. Anything else is unequal, whatever its id.
		if (!Network.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Network other = (Network) obj;
		// Two networks with null ids end up equal here. Unsaved networks therefore collapse into
		// one entry in a set or map key.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
