package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A file attached to a planning notification result. fileName is the stored name, originalName the
 * name it was uploaded with.
 */
public class PlanningNotificationAttachmentDTO implements Serializable {

	private static final long serialVersionUID = -4389128761406080249L;

	private Integer id;
	private String fileName;
	private String fileType;
	private String originalName;

	public PlanningNotificationAttachmentDTO() {
	}

	public PlanningNotificationAttachmentDTO(Integer id, String fileName, String fileType, String originalName) {
		this.id = id;
		this.fileName = fileName;
		this.fileType = fileType;
		this.originalName = originalName;
	}

	public Integer getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getOriginalName() {
		return originalName;
	}
}
