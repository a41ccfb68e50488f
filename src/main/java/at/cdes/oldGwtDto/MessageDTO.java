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
}
