/*
 * A persistent data object for an organisation person's certificate. It holds PEM text, the
 * private key, subject and serial strings, the validity dates, login and signing flags, and links
 * to the owner, the creator, the authority and the request. Setters store values unchecked. equals
 * and hashCode use the id alone, so certificates with equal ids, or with ids that are both null,
 * compare equal. Changing the id with setId while the object is in a hashed collection leaves it
 * filed under its old hash.
 */
package at.cdes.bo.data.certificate;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Date;

/**
 * An X.509 certificate (PEM) of an organisation person with its private key, issued by a
 * certificate authority from a certificate request.
 */
public class CDESCertificate implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String certificate;
	private String privateKey;
	/**
	 * dn and serial are plain Strings that nothing here parses or checks against the certificate
	 * text.
	 */
	private String dn;
	private String serial;
	/**
	 * Nothing here checks that validFrom comes before validTo or compares either date with the
	 * current time, and the getters return the stored Date objects themselves.
	 */
	private Date validFrom;
	private Date validTo;
	/**
	 * Two independent flags; a certificate may allow login, signing, both or neither.
	 */
	private boolean mayLogin;
	private boolean maySign;
	/**
	 * Owner and creator have the same type and may be the same person or different people.
	 */
	private OrganisationPerson organisationPerson;
	private OrganisationPerson createdBy;
	/**
	 * Kept as an object link, not compared in equals.
	 */
	private CDESCertificateAuthority certificateAuthority;
	private CertificateRequest certificateRequest;

	public CDESCertificate() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public boolean isMayLogin() {
		return mayLogin;
	}

	public void setMayLogin(boolean mayLogin) {
		this.mayLogin = mayLogin;
	}

	public boolean isMaySign() {
		return maySign;
	}

	public void setMaySign(boolean maySign) {
		this.maySign = maySign;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
	}

	public OrganisationPerson getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(OrganisationPerson createdBy) {
		this.createdBy = createdBy;
	}

	public CDESCertificateAuthority getCertificateAuthority() {
		return certificateAuthority;
	}

	public void setCertificateAuthority(CDESCertificateAuthority certificateAuthority) {
		this.certificateAuthority = certificateAuthority;
	}

	public CertificateRequest getCertificateRequest() {
		return certificateRequest;
	}

	public void setCertificateRequest(CertificateRequest certificateRequest) {
		this.certificateRequest = certificateRequest;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		// For id 12 this gives 31*1+12 = 43, and a null id gives 31.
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
		// Subclass instances pass this check and can equal a plain CDESCertificate with the same
		// id.
		if (!CDESCertificate.class.isAssignableFrom(obj.getClass()))
			return false;
		final CDESCertificate other = (CDESCertificate) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
