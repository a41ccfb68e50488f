/*
 * Holds one info message for transfer: the full constructor sets every field once and the getters
 * return them as stored, since the class has no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * An info message shown to the users between its start and end date.
 */
public class MessageDTO implements Serializable {

	private static final long serialVersionUID = -3625798665625069691L;

	private Integer id;
	private Date recordDate;
	private Date startDate;
	private Date endDate;
	private String headline;
	private String content;

	public MessageDTO() {
	}

	/**
	 * Keeps the given Date objects themselves, not copies, so changing one afterwards changes this
	 * message; no argument is checked for null.
	 */
	public MessageDTO(Integer id, Date recordDate, Date startDate, Date endDate, String headline, String content) {
		this.id = id;
		this.recordDate = recordDate;
		this.startDate = startDate;
		this.endDate = endDate;
		this.headline = headline;
		this.content = content;
	}

	public Integer getId() {
		return id;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getHeadline() {
		return headline;
	}

	public String getContent() {
		return content;
	}
}
