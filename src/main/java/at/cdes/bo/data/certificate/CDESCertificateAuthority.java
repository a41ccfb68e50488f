/*
 * Holds one certificate authority record as plain properties: certificate and private key as
 * strings, distinguished names, serial, validity window, two permission flags, and links to its
 * network, its issuing authority and its creator. Every accessor only reads or writes its field,
 * with no checks, so null is accepted everywhere and no two fields are kept consistent. Identity
 * rests on the id alone, which equals and hashCode read through getId.
 */
package at.cdes.bo.data.certificate;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Date;

/**
 * A certificate authority of a network (or the root authority, which has no caCert).
 */
public class CDESCertificateAuthority implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String certificate;
	private String privateKey;
	private String subjectDn;
	private String certCaDn;
	private String serial;
	private Date validFrom;
	private Date validTo;
	private boolean mayIssue;
	private boolean mayAuthenticate;
	private Network network;
	/**
	 * Points to the authority that issued this one, so authorities form a chain upward through
	 * this field; nothing here checks that certCaDn matches that parent's subjectDn.
	 */
	private CDESCertificateAuthority caCert;
	private OrganisationPerson createdBy;

	public CDESCertificateAuthority() {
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

	public String getSubjectDn() {
		return subjectDn;
	}

	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	public String getCertCaDn() {
		return certCaDn;
	}

	public void setCertCaDn(String certCaDn) {
		this.certCaDn = certCaDn;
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

	/**
	 * The getter hands out the stored Date itself, so a caller that changes it changes this
	 * authority's validity window.
	 */
	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public boolean isMayIssue() {
		return mayIssue;
	}

	public void setMayIssue(boolean mayIssue) {
		this.mayIssue = mayIssue;
	}

	public boolean isMayAuthenticate() {
		return mayAuthenticate;
	}

	public void setMayAuthenticate(boolean mayAuthenticate) {
		this.mayAuthenticate = mayAuthenticate;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public CDESCertificateAuthority getCaCert() {
		return caCert;
	}

	public void setCaCert(CDESCertificateAuthority caCert) {
		this.caCert = caCert;
	}

	public OrganisationPerson getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(OrganisationPerson createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked example: id 7 gives 31 * 1 + 7 = 38, and a null id gives 31, so every authority
		// without an id lands in the same hash bucket.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom also admits subclasses, so a subclass instance with the same id counts
		// as equal; reading ids through getId lets a subclass supply its own.
		if (!CDESCertificateAuthority.class.isAssignableFrom(obj.getClass()))
			return false;
		final CDESCertificateAuthority other = (CDESCertificateAuthority) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
