/*
 * Plain serializable carrier for the metadata of an attachment: ids, stored and original file
 * names, a redlining flag, the creation time and the participant who wrote it. It holds no logic.
 * Values are either passed all at once to the full constructor or set one by one after the
 * no-argument constructor. Every field may stay null or false until it is set.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * This DTO contains the meta data of an review cycle attachment document
 */
public class AttachmentDTO implements Serializable {
	private static final long serialVersionUID = 4708471308208771997L;
	private Integer id;
	private Integer documentversionId;
	private String fileName;
	private String originalName;
	private boolean redliningDelta;
	private Date created;
	private ProjectParticipantDTO projectParticipant;		// author

	/**
	 * Leaves every field at its default, so references are null and redliningDelta is false until
	 * a setter runs.
	 */
	public AttachmentDTO() {
		
	}

	/**
	 * Stores the given references as they are, without checks.
	 */
	public AttachmentDTO(Integer id, Integer documentversionId, String fileName,
			String originalName, boolean redliningDelta, Date created,
			ProjectParticipantDTO projectParticipant) {
		super();
		this.id = id;
		this.documentversionId = documentversionId;
		this.fileName = fileName;
		this.originalName = originalName;
		this.redliningDelta = redliningDelta;
		this.created = created;
		this.projectParticipant = projectParticipant;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDocumentversionId() {
		return documentversionId;
	}

	public void setDocumentversionId(Integer documentversionId) {
		this.documentversionId = documentversionId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public boolean isRedliningDelta() {
		return redliningDelta;
	}

	public void setRedliningDelta(boolean redliningDelta) {
		this.redliningDelta = redliningDelta;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public ProjectParticipantDTO getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipantDTO projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

}
