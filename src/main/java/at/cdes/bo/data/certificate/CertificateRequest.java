/*
 * Carries one certificate request for an organisation person: the raw request bytes with their
 * type, two dates, the two challenge strings, who created it and for whom, and an upload version
 * number. Fields are filled only through the setters, none of which validate, and equality and
 * hashing look at the id alone.
 */
package at.cdes.bo.data.certificate;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Date;

/**
 * A certificate request (PKCS#10, DER encoded) for an organisation person, with the two
 * challenges of the invitation.
 */
public class CertificateRequest implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * The byte array is stored and returned as given, not copied, so a caller that edits it
	 * changes the stored request.
	 */
	private byte[] request;
	private String requestType;
	private Date requestDate;
	/**
	 * created and requestDate are separate fields set independently; nothing here derives one from
	 * the other.
	 */
	private Date created;
	private String challenge1;
	private String challenge2;
	private OrganisationPerson createdBy;
	private OrganisationPerson createdFor;
	/**
	 * Nullable Integer, so an unset version reads as null rather than 0.
	 */
	private Integer requestPdfUploadVersion;

	public CertificateRequest() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public byte[] getRequest() {
		return request;
	}

	public void setRequest(byte[] request) {
		this.request = request;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getChallenge1() {
		return challenge1;
	}

	public void setChallenge1(String challenge1) {
		this.challenge1 = challenge1;
	}

	public String getChallenge2() {
		return challenge2;
	}

	public void setChallenge2(String challenge2) {
		this.challenge2 = challenge2;
	}

	public OrganisationPerson getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(OrganisationPerson createdBy) {
		this.createdBy = createdBy;
	}

	public OrganisationPerson getCreatedFor() {
		return createdFor;
	}

	public void setCreatedFor(OrganisationPerson createdFor) {
		this.createdFor = createdFor;
	}

	public Integer getRequestPdfUploadVersion() {
		return requestPdfUploadVersion;
	}

	public void setRequestPdfUploadVersion(Integer requestPdfUploadVersion) {
		this.requestPdfUploadVersion = requestPdfUploadVersion;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 12 hashes to 31 + 12 = 43; every request without an id hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances pass this check, so they compare by id like the class itself.
		if (!CertificateRequest.class.isAssignableFrom(obj.getClass()))
			return false;
		final CertificateRequest other = (CertificateRequest) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
