/*
 * Carries one organisation's name, address and contact data for transfer; the full constructor is
 * the only way to set the fields, and each getter returns its field as stored.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * An organisation with its address and contact data.
 */
public class OrganisationDTO implements Serializable {

	private static final long serialVersionUID = 2586417290448037535L;

	private Integer id;
	/**
	 * All contact and address fields are plain strings with no format checks, and any of them may
	 * be null since nothing here rejects or replaces a null argument.
	 */
	private String mobileTelephoneNumber;
	private String facsimileNumber;
	private String emailAddress;
	private String name;
	private String postalAddress;
	private String postalCode;
	private String localityName;
	private String stateOrProvinceName;
	private String telephoneNumber;

	public OrganisationDTO() {
	}

	/**
	 * Takes ten arguments, nine of them strings, so swapping two of them, say postalCode and
	 * localityName, compiles and is not caught; keep each call in step with the parameter order.
	 */
	public OrganisationDTO(Integer id, String mobileTelephoneNumber, String facsimileNumber, String emailAddress, String name, String postalAddress, String postalCode, String localityName, String stateOrProvinceName, String telephoneNumber) {
		this.id = id;
		this.mobileTelephoneNumber = mobileTelephoneNumber;
		this.facsimileNumber = facsimileNumber;
		this.emailAddress = emailAddress;
		this.name = name;
		this.postalAddress = postalAddress;
		this.postalCode = postalCode;
		this.localityName = localityName;
		this.stateOrProvinceName = stateOrProvinceName;
		this.telephoneNumber = telephoneNumber;
	}

	public Integer getId() {
		return id;
	}

	public String getMobileTelephoneNumber() {
		return mobileTelephoneNumber;
	}

	public String getFacsimileNumber() {
		return facsimileNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getName() {
		return name;
	}

	public String getPostalAddress() {
		return postalAddress;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getLocalityName() {
		return localityName;
	}

	public String getStateOrProvinceName() {
		return stateOrProvinceName;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}
}
