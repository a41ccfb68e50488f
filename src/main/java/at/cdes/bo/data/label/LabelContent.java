/*
 * Holds one stored file of a label, with a second name, type and digest triple under the orig
 * prefix, a rotation angle, three flags and two maps linking it to its text fields and to the
 * document types it serves. Identity rests on the id alone, so an instance kept in a hash set or
 * used as a map key must not change its id while stored there. All fields are set only through the
 * plain setters, with no checks between them.
 */
package at.cdes.bo.data.label;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Map;

/**
 * One file of a label with its text fields (a map of TextField objects keyed by id) and the
 * document types it is used for (a map of DocumentType objects keyed by id).
 */
public class LabelContent implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Label label;
	private String name;
	private String comment;
	private String fileName;
	private String fileType;
	private String fileDigest;
	/**
	 * Names the digest calculator type for fileDigest; no separate type is stored for
	 * origFileDigest.
	 */
	private DigestCalculatorType fileDigestDigester;
	/**
	 * The orig fields form a triple of their own: setting fileName, fileType or fileDigest never
	 * changes them, nor the other way round.
	 */
	private String origFileName;
	private String origFileType;
	private String origFileDigest;
	/**
	 * Plain int with no range check, so negative values or values above 360 are stored as given.
	 */
	private int rotationAngle;
	/**
	 * The three flags default to false until a setter is called.
	 */
	private boolean defaultLabelContent;
	private boolean renderableOutside;
	private boolean asBuiltUnchangedDestination;
	/**
	 * Raw maps: nothing checks key or value types, so a wrong entry only fails when a reader casts
	 * it.
	 */
	private Map textFields;
	private Map documentTypes;

	public LabelContent() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileDigest() {
		return fileDigest;
	}

	public void setFileDigest(String fileDigest) {
		this.fileDigest = fileDigest;
	}

	public DigestCalculatorType getFileDigestDigester() {
		return fileDigestDigester;
	}

	public void setFileDigestDigester(DigestCalculatorType fileDigestDigester) {
		this.fileDigestDigester = fileDigestDigester;
	}

	public String getOrigFileName() {
		return origFileName;
	}

	public void setOrigFileName(String origFileName) {
		this.origFileName = origFileName;
	}

	public String getOrigFileType() {
		return origFileType;
	}

	public void setOrigFileType(String origFileType) {
		this.origFileType = origFileType;
	}

	public String getOrigFileDigest() {
		return origFileDigest;
	}

	public void setOrigFileDigest(String origFileDigest) {
		this.origFileDigest = origFileDigest;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	public boolean isDefaultLabelContent() {
		return defaultLabelContent;
	}

	public void setDefaultLabelContent(boolean defaultLabelContent) {
		this.defaultLabelContent = defaultLabelContent;
	}

	public boolean isRenderableOutside() {
		return renderableOutside;
	}

	public void setRenderableOutside(boolean renderableOutside) {
		this.renderableOutside = renderableOutside;
	}

	public boolean isAsBuiltUnchangedDestination() {
		return asBuiltUnchangedDestination;
	}

	public void setAsBuiltUnchangedDestination(boolean asBuiltUnchangedDestination) {
		this.asBuiltUnchangedDestination = asBuiltUnchangedDestination;
	}

	public Map getTextFields() {
		return textFields;
	}

	public void setTextFields(Map textFields) {
		this.textFields = textFields;
	}

	public Map getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(Map documentTypes) {
		this.documentTypes = documentTypes;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 7 this gives 31 * 1 + 7 = 38, and a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets subclass instances through, so a subclass object with the same id
		// counts as equal.
		if (!LabelContent.class.isAssignableFrom(obj.getClass()))
			return false;
		final LabelContent other = (LabelContent) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
