/*
 * Carries one upload result for transfer: its date, a comment and the project participant, set
 * together by the full constructor and read through the getters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * The result with which a document version was uploaded into a cell.
 */
public class UploadResultDTO implements Serializable {

	private static final long serialVersionUID = -3957832340910279847L;

	private Integer id;
	/**
	 * Holds the Date object passed in, not a copy, so later changes to that object show here.
	 */
	private Date resultDate;
	private String comment;
	private ProjectParticipantDTO projectParticipant;

	public UploadResultDTO() {
	}

	public UploadResultDTO(Integer id, Date resultDate, String comment, ProjectParticipantDTO projectParticipant) {
		this.id = id;
		this.resultDate = resultDate;
		this.comment = comment;
		this.projectParticipant = projectParticipant;
	}

	public Integer getId() {
		return id;
	}

	public Date getResultDate() {
		return resultDate;
	}

	public String getComment() {
		return comment;
	}

	public ProjectParticipantDTO getProjectParticipant() {
		return projectParticipant;
	}
}
