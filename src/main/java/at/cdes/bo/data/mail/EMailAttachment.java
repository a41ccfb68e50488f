package at.cdes.bo.data.mail;

import at.cdes.bo.data.CdesDataObject;

/**
 * An attachment of a stored EMail; its content is produced when the mail is sent, by the named
 * mime source with the stored parameters.
 */
public class EMailAttachment implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private EMail eMail;
	/**
	 * Name of the mime source that renders the attachment.
	 */
	private String mimeSource;
	/**
	 * The parameters for the mime source, as a parameter string.
	 */
	private String parameters;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public EMail getEMail() {
		return eMail;
	}

	public void setEMail(EMail eMail) {
		this.eMail = eMail;
	}

	public String getMimeSource() {
		return mimeSource;
	}

	public void setMimeSource(String mimeSource) {
		this.mimeSource = mimeSource;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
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
		if (!EMailAttachment.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final EMailAttachment other = (EMailAttachment) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
