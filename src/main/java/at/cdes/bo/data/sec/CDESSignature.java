/*
 * Holds one stored signature record: the signature text, the signed content, the signing time, the
 * certificate, the project participant and the calculator type used. Nothing here signs or
 * verifies. Callers fill and read the fields, and equality and hashing use only the id.
 */
package at.cdes.bo.data.sec;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Date;

/**
 * A signature over content, made by a project participant with a certificate at a given time.
 */
public class CDESSignature implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Signature and content are both plain Strings, and this class applies no encoding or check to
	 * either.
	 */
	private String signature;
	private String content;
	/**
	 * The getter returns this same Date instance and the setter keeps the one it is given, so
	 * mutating either changes this record.
	 */
	private Date time;
	private CDESCertificate certificate;
	private ProjectParticipant projectParticipant;
	/**
	 * Refers to the calculator by a SignatureCalculatorType, whose own equality is by id.
	 */
	private SignatureCalculatorType type;

	public CDESSignature() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public CDESCertificate getCertificate() {
		return certificate;
	}

	public void setCertificate(CDESCertificate certificate) {
		this.certificate = certificate;
	}

	public ProjectParticipant getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipant projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

	public SignatureCalculatorType getType() {
		return type;
	}

	public void setType(SignatureCalculatorType type) {
		this.type = type;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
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
		// Subclasses pass this test too, so a subclass record with the same id is equal.
		if (!CDESSignature.class.isAssignableFrom(obj.getClass()))
			return false;
		final CDESSignature other = (CDESSignature) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
