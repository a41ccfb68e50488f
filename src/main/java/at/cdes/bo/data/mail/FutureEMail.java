package at.cdes.bo.data.mail;

import at.cdes.bo.data.CdesDataObject;

import java.util.Calendar;

/**
 * A notice to the participants of a project participation (or only its main participant),
 * to be turned into mail snippets at sendTime.
 */
public class FutureEMail implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer participationId;
	private Calendar sendTime;
	private boolean mainParticipantOnly;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParticipationId() {
		return participationId;
	}

	public void setParticipationId(Integer participationId) {
		this.participationId = participationId;
	}

	public Calendar getSendTime() {
		return sendTime;
	}

	public void setSendTime(Calendar sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isMainParticipantOnly() {
		return mainParticipantOnly;
	}

	public void setMainParticipantOnly(boolean mainParticipantOnly) {
		this.mainParticipantOnly = mainParticipantOnly;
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
		if (!FutureEMail.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final FutureEMail other = (FutureEMail) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
