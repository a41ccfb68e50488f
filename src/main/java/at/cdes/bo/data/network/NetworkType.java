/*
 * Network type that groups raw maps of roles, networks and several kinds of type defaults, plus a
 * name, an id and a default administrator role. Apart from one method that lists only the
 * top-level document type defaults, its members simply store and return references. Equality and
 * hashing depend on the id alone, so two instances with the same id count as the same even if
 * their maps differ.
 */
package at.cdes.bo.data.network;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.document.DocumentTypeDefault;
import at.cdes.bo.data.role.RoleDefault;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class NetworkType implements CdesDataObject  {
	
	static final long serialVersionUID = 1;
	/**
	 * These maps are raw, so the types of keys and values are not checked when they are compiled.
	 * Only documentTypeDefaults is read here, and its values are cast to DocumentTypeDefault.
	 */
	private Map roles;
	private Map networks;
	private String name;
	private Integer id;
	private RoleDefault networkAdministratorRole;
	private Map subProjectTypeDefaults;
	private Map objectTypeDefaults;
	private Map documentTypeDefaults;
	private Map documentNumberPartGroupDefaults;
	private Map statutoryDutyTypeDefaults;
	private Map personInChargeTypeDefaults;
	private Map subjectAreaTypeDefaults;

	public Map getDocumentNumberPartGroupDefaults() {
		return documentNumberPartGroupDefaults;
	}

	public void setDocumentNumberPartGroupDefaults(
			Map documentNumberPartGroupDefaults) {
		this.documentNumberPartGroupDefaults = documentNumberPartGroupDefaults;
	}

	/**
	 * @return the networkAdministratorRole
	 */
	public RoleDefault getNetworkAdministratorRole() {
		return networkAdministratorRole;
	}

	/**
	 * @param networkAdministratorRole the networkAdministratorRole to set
	 */
	public void setNetworkAdministratorRole(RoleDefault networkAdministratorRole) {
		this.networkAdministratorRole = networkAdministratorRole;
	}

	public NetworkType() {
		
	}


	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the networks
	 */
	public Map getNetworks() {
		return networks;
	}


	/**
	 * @param networks the networks to set
	 */
	public void setNetworks(Map networks) {
		this.networks = networks;
	}


	/**
	 * @return the roles
	 */
	public Map getRoles() {
		return roles;
	}


	/**
	 * @param roles the roles to set
	 */
	public void setRoles(Map roles) {
		this.roles = roles;
	}
	
	public Map getSubProjectTypeDefaults() {
		return subProjectTypeDefaults;
	}

	public void setSubProjectTypeDefaults(Map subProjectTypeDefaults) {
		this.subProjectTypeDefaults = subProjectTypeDefaults;
	}

	public Map getObjectTypeDefaults() {
		return objectTypeDefaults;
	}

	public void setObjectTypeDefaults(Map objectTypeDefaults) {
		this.objectTypeDefaults = objectTypeDefaults;
	}

	public Map getDocumentTypeDefaults() {
		return documentTypeDefaults;
	}

	public void setDocumentTypeDefaults(Map documentTypeDefaults) {
		this.documentTypeDefaults = documentTypeDefaults;
	}

	public Map getStatutoryDutyTypeDefaults() {
		return statutoryDutyTypeDefaults;
	}

	public void setStatutoryDutyTypeDefaults(Map statutoryDutyTypeDefaults) {
		this.statutoryDutyTypeDefaults = statutoryDutyTypeDefaults;
	}

	public Map getPersonInChargeTypeDefaults() {
		return personInChargeTypeDefaults;
	}

	public void setPersonInChargeTypeDefaults(Map personInChargeTypeDefaults) {
		this.personInChargeTypeDefaults = personInChargeTypeDefaults;
	}

	public Map getSubjectAreaTypeDefaults() {
		return subjectAreaTypeDefaults;
	}

	public void setSubjectAreaTypeDefaults(Map subjectAreaTypeDefaults) {
		this.subjectAreaTypeDefaults = subjectAreaTypeDefaults;
	}
	
	
	/**
	 * Walks the values of documentTypeDefaults, which must be set before this call, and keeps
	 * those that have no document type group. Each call returns a new list in the map's iteration
	 * order. If every default belongs to a group, the list is empty.
	 */
	@SuppressWarnings("rawtypes")
	public List getDocumentTypeDefaultsParentOnly() {
		Collection types = this.documentTypeDefaults.values();
		
		List parents = new ArrayList();
		for (Object object : types) {
			DocumentTypeDefault type = (DocumentTypeDefault) object;
			if(type.getDocumentTypeGroup() == null) {
				parents.add(type);
			}
			
		}

		return parents;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, so a null id gives 31 and id 4 gives 31 + 4 = 35. This
		// matches equals, which also compares ids alone.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses isAssignableFrom, so an instance of a NetworkType subclass with the same id also
		// counts as equal.
		if (!(NetworkType.class.isAssignableFrom(obj.getClass()))) {
			return false;
		}
		final NetworkType other = (NetworkType) obj;
		// Two instances whose ids are both null are equal, and a null id never equals a set one.
		if (getId() == null) {
			if (other.getId() != null) {
				return false;
			}
		} else if (!getId().equals(other.getId())) {
			return false;
		}
		return true;
	}



	
	
}
