/*
 * Carries one person's membership in an organisation for transfer: its own contact and address
 * fields, its dates and flags, and references to the PersonDTO and OrganisationDTO it links. The
 * full constructor sets every field once and the getters return them as stored, with no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * A person's membership in an organisation, with the contact data it has there.
 */
public class OrganisationPersonDTO implements Serializable {

	private static final long serialVersionUID = -254780067919407928L;

	private Integer id;
	private String organisationalUnitName;
	private String facsimileNumber;
	/**
	 * emailSendTime and emailSendMode are Integer, not int, so unlike the two boolean flags they
	 * stay null when the no-argument constructor is used.
	 */
	private Integer emailSendTime;
	private Integer emailSendMode;
	private String emailAddress;
	private boolean inActive;
	private String retiredComment;
	/**
	 * from and to hold the Date objects passed in, not copies; nothing checks that from lies
	 * before to or that either is set.
	 */
	private Date from;
	private Date to;
	private String postalAddress;
	private String postalCode;
	private String localityName;
	private String stateOrProvinceName;
	private String mobileTelephoneNumber;
	private String telephoneNumber;
	/**
	 * person and organisation are references to other DTOs, so serializing this object also
	 * serializes the whole PersonDTO and OrganisationDTO it holds.
	 */
	private PersonDTO person;
	private OrganisationDTO organisation;
	private boolean certificateHasExpired;

	public OrganisationPersonDTO() {
	}

	/**
	 * Takes nineteen arguments in field order, many of them strings and two of them booleans, so
	 * an argument put in the wrong place compiles unnoticed.
	 */
	public OrganisationPersonDTO(Integer id, String organisationalUnitName, String facsimileNumber, Integer emailSendTime, Integer emailSendMode, String emailAddress, boolean inActive, String retiredComment, Date from, Date to, String postalAddress, String postalCode, String localityName, String stateOrProvinceName, String mobileTelephoneNumber, String telephoneNumber, PersonDTO person, OrganisationDTO organisation, boolean certificateHasExpired) {
		this.id = id;
		this.organisationalUnitName = organisationalUnitName;
		this.facsimileNumber = facsimileNumber;
		this.emailSendTime = emailSendTime;
		this.emailSendMode = emailSendMode;
		this.emailAddress = emailAddress;
		this.inActive = inActive;
		this.retiredComment = retiredComment;
		this.from = from;
		this.to = to;
		this.postalAddress = postalAddress;
		this.postalCode = postalCode;
		this.localityName = localityName;
		this.stateOrProvinceName = stateOrProvinceName;
		this.mobileTelephoneNumber = mobileTelephoneNumber;
		this.telephoneNumber = telephoneNumber;
		this.person = person;
		this.organisation = organisation;
		this.certificateHasExpired = certificateHasExpired;
	}

	public Integer getId() {
		return id;
	}

	public String getOrganisationalUnitName() {
		return organisationalUnitName;
	}

	public String getFacsimileNumber() {
		return facsimileNumber;
	}

	public Integer getEmailSendTime() {
		return emailSendTime;
	}

	public Integer getEmailSendMode() {
		return emailSendMode;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public boolean isInActive() {
		return inActive;
	}

	public String getRetiredComment() {
		return retiredComment;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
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

	public String getMobileTelephoneNumber() {
		return mobileTelephoneNumber;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public PersonDTO getPerson() {
		return person;
	}

	public OrganisationDTO getOrganisation() {
		return organisation;
	}

	public boolean isCertificateHasExpired() {
		return certificateHasExpired;
	}
}
