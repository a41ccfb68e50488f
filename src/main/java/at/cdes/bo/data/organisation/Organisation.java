/*
 * Holds an organisation's contact data, whether it heads a consortium, and its links to networks,
 * consortiums, member organisations and person memberships. Each setter stores its argument as
 * given and each getter returns the same reference, so callers that change a returned map change
 * the organisation. Consortium links run both ways through consortiums and consortiumMembers, but
 * nothing here keeps the two sides in step; the caller must update both.
 */
package at.cdes.bo.data.organisation;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Map;

/**
 * An organisation (company or consortium). All associations are maps keyed by the id of their
 * values.
 */
public class Organisation implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	/**
	 * Address and contact fields are free strings with no format check; any of them may be null.
	 */
	private String postalAddress;
	private String postalCode;
	private String localityName;
	private String stateOrProvinceName;
	private Country country;
	private String emailAddress;
	private String telephoneNumber;
	private String facsimileNumber;
	private String mobileTelephoneNumber;
	/**
	 * False until set; nothing here checks it against consortiumMembers, so a head with no
	 * members, or members under a non-head, can be stored.
	 */
	private boolean consortiumHead;
	/**
	 * Networks the organisation takes part in, next to ownNetworks for those it maintains; nothing
	 * here stops a network from sitting in both.
	 */
	private Map<Integer, Network> networks;
	/**
	 * The networks this organisation maintains.
	 */
	private Map<Integer, Network> ownNetworks;
	/**
	 * The consortiums this organisation is a member of.
	 */
	private Map<Integer, Organisation> consortiums;
	/**
	 * The member organisations when this organisation is a consortium head.
	 */
	private Map<Integer, Organisation> consortiumMembers;
	/**
	 * All memberships of persons in this organisation, keyed by membership id.
	 */
	private Map<Integer, OrganisationPerson> organisationPersons;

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

	public String getPostalAddress() {
		return postalAddress;
	}

	public void setPostalAddress(String postalAddress) {
		this.postalAddress = postalAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getLocalityName() {
		return localityName;
	}

	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}

	public String getStateOrProvinceName() {
		return stateOrProvinceName;
	}

	public void setStateOrProvinceName(String stateOrProvinceName) {
		this.stateOrProvinceName = stateOrProvinceName;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getFacsimileNumber() {
		return facsimileNumber;
	}

	public void setFacsimileNumber(String facsimileNumber) {
		this.facsimileNumber = facsimileNumber;
	}

	public String getMobileTelephoneNumber() {
		return mobileTelephoneNumber;
	}

	public void setMobileTelephoneNumber(String mobileTelephoneNumber) {
		this.mobileTelephoneNumber = mobileTelephoneNumber;
	}

	public boolean isConsortiumHead() {
		return consortiumHead;
	}

	public void setConsortiumHead(boolean consortiumHead) {
		this.consortiumHead = consortiumHead;
	}

	public Map<Integer, Network> getNetworks() {
		return networks;
	}

	public void setNetworks(Map<Integer, Network> networks) {
		this.networks = networks;
	}

	public Map<Integer, Network> getOwnNetworks() {
		return ownNetworks;
	}

	public void setOwnNetworks(Map<Integer, Network> ownNetworks) {
		this.ownNetworks = ownNetworks;
	}

	public Map<Integer, Organisation> getConsortiums() {
		return consortiums;
	}

	/**
	 * Replaces the whole map; the organisations listed in it are not updated, so the caller must
	 * set the matching consortiumMembers entries on the other side.
	 */
	public void setConsortiums(Map<Integer, Organisation> consortiums) {
		this.consortiums = consortiums;
	}

	public Map<Integer, Organisation> getConsortiumMembers() {
		return consortiumMembers;
	}

	public void setConsortiumMembers(Map<Integer, Organisation> consortiumMembers) {
		this.consortiumMembers = consortiumMembers;
	}

	public Map<Integer, OrganisationPerson> getOrganisationPersons() {
		return organisationPersons;
	}

	/**
	 * Also changes what getAllOrganisationPersons returns, since both read this one field.
	 */
	public void setOrganisationPersons(Map<Integer, OrganisationPerson> organisationPersons) {
		this.organisationPersons = organisationPersons;
	}

	/**
	 * All memberships of persons in this organisation; the same map as getOrganisationPersons.
	 */
	public Map<Integer, OrganisationPerson> getAllOrganisationPersons() {
		return organisationPersons;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 3 this is 31 * 1 + 3 = 34, and a null id gives 31. The hash follows the id, so
		// an unsaved organisation put in a hash set or used as a map key is lost there once its id
		// is set.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance passes this check, so it equals an Organisation with the same id.
		if (!Organisation.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Organisation other = (Organisation) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
