/*
 * Keeps a timed message as plain fields: a record date, a display window from startDate to
 * endDate, and a headline and content. No method checks the dates against each other. Equality and
 * the hash use the id only.
 */
package at.cdes.bo.data.message;

import at.cdes.bo.data.CdesDataObject;

import java.util.Date;

/**
 * A message shown to all users between startDate and endDate. Headline and content are keys
 * for localized strings.
 */
public class InfoMessage implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Date recordDate;
	private Date startDate;
	private Date endDate;
	private String headline;
	private String content;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The given Date object is stored as it is, not copied. A caller that changes it later also
	 * shifts the start of this message's window.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 12 the hash is 31 * 1 + 12 = 43. Any null id hashes to 31, the same value equals
		// needs for two null ids.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The test passes for InfoMessage and its subclasses, so equals can accept a subclass
		// instance that has the same id.
		if (!InfoMessage.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final InfoMessage other = (InfoMessage) obj;
		// A null id matches only another null id. Otherwise Integer.equals compares by value, so
		// two distinct Integer objects holding 500 are still equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
