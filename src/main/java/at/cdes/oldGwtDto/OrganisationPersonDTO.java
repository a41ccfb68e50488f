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
	private Integer emailSendTime;
	private Integer emailSendMode;
	private String emailAddress;
	private boolean inActive;
	private String retiredComment;
	private Date from;
	private Date to;
	private String postalAddress;
	private String postalCode;
	private String localityName;
	private String stateOrProvinceName;
	private String mobileTelephoneNumber;
	private String telephoneNumber;
	private PersonDTO person;
	private OrganisationDTO organisation;
	private boolean certificateHasExpired;

	public OrganisationPersonDTO() {
	}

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

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOrganisationalUnitName() {
		return organisationalUnitName;
	}

	public void setOrganisationalUnitName(String organisationalUnitName) {
		this.organisationalUnitName = organisationalUnitName;
	}

	public String getFacsimileNumber() {
		return facsimileNumber;
	}

	public void setFacsimileNumber(String facsimileNumber) {
		this.facsimileNumber = facsimileNumber;
	}

	public Integer getEmailSendTime() {
		return emailSendTime;
	}

	public void setEmailSendTime(Integer emailSendTime) {
		this.emailSendTime = emailSendTime;
	}

	public Integer getEmailSendMode() {
		return emailSendMode;
	}

	public void setEmailSendMode(Integer emailSendMode) {
		this.emailSendMode = emailSendMode;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isInActive() {
		return inActive;
	}

	public void setInActive(boolean inActive) {
		this.inActive = inActive;
	}

	public String getRetiredComment() {
		return retiredComment;
	}

	public void setRetiredComment(String retiredComment) {
		this.retiredComment = retiredComment;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTo() {
		return to;
	}

	public void setTo(Date to) {
		this.to = to;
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

	public String getMobileTelephoneNumber() {
		return mobileTelephoneNumber;
	}

	public void setMobileTelephoneNumber(String mobileTelephoneNumber) {
		this.mobileTelephoneNumber = mobileTelephoneNumber;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public PersonDTO getPerson() {
		return person;
	}

	public void setPerson(PersonDTO person) {
		this.person = person;
	}

	public OrganisationDTO getOrganisation() {
		return organisation;
	}

	public void setOrganisation(OrganisationDTO organisation) {
		this.organisation = organisation;
	}

	public boolean isCertificateHasExpired() {
		return certificateHasExpired;
	}

	public void setCertificateHasExpired(boolean certificateHasExpired) {
		this.certificateHasExpired = certificateHasExpired;
	}
}
