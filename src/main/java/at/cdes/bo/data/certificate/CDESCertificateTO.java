/*
 * Flat serializable copy of certificate fields: id, signing permission, validity dates,
 * organisation name and a creator label. The copying constructor reads these fields from a
 * CDESCertificate once and keeps no reference to the certificate object; after that, the values
 * change only through the setters.
 */
package at.cdes.bo.data.certificate;

import java.io.Serializable;
import java.util.Date;

public class CDESCertificateTO implements Serializable {

	private static final long serialVersionUID = -4956940719575066062L;
	
	private Integer id;
	private boolean maySign;
	private Date validFrom;
	private Date validTo;
    private String organisationName;
    private String createdBy;
    
    public CDESCertificateTO() {
    }
    
    /**
     * The certificate, its organisation person, organisation, creator and creator's person must
     * all be non-null. The network suffix is added only when both the authority and its network
     * exist; for example, common name A with network N gives A [N].
     */
    public CDESCertificateTO(CDESCertificate cert) {
    	this.id = cert.getId();
    	this.maySign = cert.isMaySign();
    	this.validFrom = cert.getValidFrom();
    	this.validTo = cert.getValidTo();
    	this.organisationName = cert.getOrganisationPerson().getOrganisation().getName();
    	this.createdBy = cert.getCreatedBy().getPerson().getCommonName();
    	
    	if(cert.getCertificateAuthority() != null && cert.getCertificateAuthority().getNetwork() != null) {
    		this.createdBy += " [" + cert.getCertificateAuthority().getNetwork().getName() + "]";
    	}
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isMaySign() {
		return maySign;
	}

	public void setMaySign(boolean maySign) {
		this.maySign = maySign;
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

	public String getOrganisationName() {
		return organisationName;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
}
