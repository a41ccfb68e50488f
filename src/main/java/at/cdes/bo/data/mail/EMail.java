package at.cdes.bo.data.mail;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.preview.api.IMimeInputStream;
import org.clazzes.fancymail.mail.IEMail;

import java.util.Date;
import javax.mail.internet.InternetAddress;

/**
 * A stored mail, sent by the mail sender. The sender records the outcome of each attempt on
 * it (sent, lastErrorText) before the attempt is reported back.
 */
public class EMail implements CdesDataObject, IEMail {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Mail status, see MailStatii.
	 */
	private int status;
	private InternetAddress sender;
	/**
	 * Recipient address; toCCAdr and toBCCAdr may be null.
	 */
	private String toAdr;
	private String toName;
	private String toCCAdr;
	private String toBCCAdr;
	private String replyToAdr;
	private String subject;
	private String body;
	/**
	 * The recipient, when the mail goes to an organisation person.
	 */
	private OrganisationPerson organisationPerson;
	private Date created;
	private Date sentAt;
	private int errorCount;
	private String lastErrorText;
	/**
	 * Set by the mail sender after an attempt: true when it succeeded. Not persistent.
	 */
	private boolean sent;
	/**
	 * The attachment stream of the message being sent, handed over when the message is
	 * filled. Not persistent.
	 */
	private transient IMimeInputStream mimeInputStream;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public InternetAddress getSender() {
		return sender;
	}

	public void setSender(InternetAddress sender) {
		this.sender = sender;
	}

	public String getToAdr() {
		return toAdr;
	}

	public void setToAdr(String toAdr) {
		this.toAdr = toAdr;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToCCAdr() {
		return toCCAdr;
	}

	public void setToCCAdr(String toCCAdr) {
		this.toCCAdr = toCCAdr;
	}

	public String getToBCCAdr() {
		return toBCCAdr;
	}

	public void setToBCCAdr(String toBCCAdr) {
		this.toBCCAdr = toBCCAdr;
	}

	public String getReplyToAdr() {
		return replyToAdr;
	}

	public void setReplyToAdr(String replyToAdr) {
		this.replyToAdr = replyToAdr;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getSentAt() {
		return sentAt;
	}

	public void setSentAt(Date sentAt) {
		this.sentAt = sentAt;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public String getLastErrorText() {
		return lastErrorText;
	}

	public void setLastErrorText(String lastErrorText) {
		this.lastErrorText = lastErrorText;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public IMimeInputStream getMimeInputStream() {
		return mimeInputStream;
	}

	public void setMimeInputStream(IMimeInputStream mimeInputStream) {
		this.mimeInputStream = mimeInputStream;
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
		if (!EMail.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final EMail other = (EMail) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
