/*
 * Stores a postal address for an order: person name parts, organisation and unit, postal address
 * string, postal code, locality and country, plus an integer type. Every field is a plain value
 * with a getter and setter and may stay null, including the type, since it is an Integer. Equality
 * and hashing ignore all address data and use only the id.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.localisation.Country;

/**
 * A postal address for billing or delivery of an order, copied from a person or participation
 * when the order is made.
 */
public class OrderAddress implements CdesDataObject {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    /**
     * Kept as a free string; no set of values is checked here.
     */
    private String gender;
    private String givenName;
    private String surName;
    private String organisationName;
    private String organisationalUnitName;
    /**
     * One string for the postal address line or lines; postal code, locality and country are held
     * separately.
     */
    private String postalAddress;
    private String postalCode;
    private String localityName;
    private Country country;
    /**
     * Boxed Integer, so unlike an int it can be null; equals and hashCode ignore it, so two
     * addresses with one id but different types compare equal.
     */
    private Integer type;

    public Integer getId() {
        return id;
    }

    /**
     * Set the id before storing the address in a HashSet or as a map key, since hashCode follows
     * it.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getOrganisationalUnitName() {
        return organisationalUnitName;
    }

    public void setOrganisationalUnitName(String organisationalUnitName) {
        this.organisationalUnitName = organisationalUnitName;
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

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Only the id counts, so two unsaved instances (null ids) are equal.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 9: 31 * 1 + 9 = 40; without an id the hash is 31.
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Any subclass instance passes and is compared by id; other classes return false.
        if (!OrderAddress.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final OrderAddress other = (OrderAddress) obj;
        if (getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!getId().equals(other.getId()))
            return false;
        return true;
    }
}
