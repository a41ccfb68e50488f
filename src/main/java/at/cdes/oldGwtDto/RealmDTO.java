package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable realm definition with code, name, label settings and a validity period.
 */
public class RealmDTO implements Serializable {

	
	/**
	 * Fixed serialization version. Changing it breaks reading instances serialized before.
	 */
	private static final long serialVersionUID = 4597976503964885393L;

	private Integer id;

	private String code;

	private String name;

	private String description;
	
	private String labelText;

	/**
	 * Stored as a plain String; no colour format is checked here.
	 */
	private String redliningColor;

	private boolean signatureOnLabel;

	/**
	 * Both dates may be null. Nothing checks that validFromDate comes before validToDate.
	 */
	private Date validFromDate;

	private Date validToDate;
	
	/**
	 * Leaves all references null and signatureOnLabel false.
	 */
	public RealmDTO() { }
	
	
	/**
	 * Takes every field. The Date arguments are stored, not copied, so later changes to them by
	 * the caller show through.
	 */
	public RealmDTO(Integer id, String code, String name, String description, String labelText,
			String redliningColor, boolean signatureOnLabel, Date validFromDate, Date validToDate) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
		this.description = description;
		this.labelText = labelText;
		this.redliningColor = redliningColor;
		this.signatureOnLabel = signatureOnLabel;
		this.validFromDate = validFromDate;
		this.validToDate = validToDate;
	}


	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @return the labelText
	 */
	public String getLabelText() {
		return labelText;
	}

	/**
	 * @return the redliningColor
	 */
	public String getRedliningColor() {
		return redliningColor;
	}

	/**
	 * @return the signatureOnLabel
	 */
	public boolean isSignatureOnLabel() {
		return signatureOnLabel;
	}
	
	/**
	 * @return the validFromDate
	 */
	public Date getValidFromDate() {
		return validFromDate;
	}

	/**
	 * @return the validToDate
	 */
	public Date getValidToDate() {
		return validToDate;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param labelText the labelText to set
	 */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	/**
	 * @param redliningColor the redliningColor to set
	 */
	public void setRedliningColor(String redliningColor) {
		this.redliningColor = redliningColor;
	}

	/**
	 * @param signatureOnLabel the signatureOnLabel to set
	 */
	public void setSignatureOnLabel(boolean signatureOnLabel) {
		this.signatureOnLabel = signatureOnLabel;
	}
	
	/**
	 * @param validFromDate the validFromDate to set
	 */
	public void setValidFromDate(Date validFromDate) {
		this.validFromDate = validFromDate;
	}

	/**
	 * @param validToDate the validToDate to set
	 */
	public void setValidToDate(Date validToDate) {
		this.validToDate = validToDate;
	}

}
