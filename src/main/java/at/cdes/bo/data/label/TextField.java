/*
 * Base class for the positioned text fields of a label content, holding their box corners, font
 * settings, review cycle link and two flags. It implements RichTextState itself, so a field can be
 * handed on wherever a state is read. Each subclass adds its own value and implements accept,
 * which routes the field to the visitor method for its class. Equality and hashing use only the
 * id, across all subclasses.
 */
package at.cdes.bo.data.label;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycle;

import java.io.IOException;

/**
 * A rectangular text field (llx/lly lower left, urx/ury upper right corner) on a label content,
 * with its rich text state. The subclasses are told apart by the visitor.
 */
public abstract class TextField implements RichTextState, CdesDataObject {
	static final long serialVersionUID = 1L;

	/**
	 * The id is the only identity: two fields with the same id are equal whatever their box, font
	 * or subclass.
	 */
	private Integer id;
	private LabelContent labelContent;
	/**
	 * May be null; nothing here ties it to the review cycle of the owning label.
	 */
	private ReviewCycle reviewCycle;
	/**
	 * No check keeps llx below urx or lly below ury; the setters store any double, even a reversed
	 * box.
	 */
	private double llx;
	private double lly;
	private double urx;
	private double ury;
	private int alignment;
	private String font;
	private int fontPtSize;
	private int fontStyle;
	private boolean fromPriviousVersion;
	private boolean alternativeReviewCycleTextField;

	public TextField() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public LabelContent getLabelContent() {
		return labelContent;
	}

	public void setLabelContent(LabelContent labelContent) {
		this.labelContent = labelContent;
	}

	public ReviewCycle getReviewCycle() {
		return reviewCycle;
	}

	public void setReviewCycle(ReviewCycle reviewCycle) {
		this.reviewCycle = reviewCycle;
	}

	public double getLlx() {
		return llx;
	}

	public void setLlx(double llx) {
		this.llx = llx;
	}

	public double getLly() {
		return lly;
	}

	public void setLly(double lly) {
		this.lly = lly;
	}

	public double getUrx() {
		return urx;
	}

	public void setUrx(double urx) {
		this.urx = urx;
	}

	public double getUry() {
		return ury;
	}

	public void setUry(double ury) {
		this.ury = ury;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public int getFontPtSize() {
		return fontPtSize;
	}

	public void setFontPtSize(int fontPtSize) {
		this.fontPtSize = fontPtSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public boolean isFromPriviousVersion() {
		return fromPriviousVersion;
	}

	public void setFromPriviousVersion(boolean fromPriviousVersion) {
		this.fromPriviousVersion = fromPriviousVersion;
	}

	public boolean isAlternativeReviewCycleTextField() {
		return alternativeReviewCycleTextField;
	}

	public void setAlternativeReviewCycleTextField(boolean alternativeReviewCycleTextField) {
		this.alternativeReviewCycleTextField = alternativeReviewCycleTextField;
	}

	/**
	 * The subclasses implement this by calling visitor.visit(this); an IOException thrown by the
	 * visitor passes through to the caller.
	 */
	public abstract void accept(TextFieldVisitor visitor) throws IOException;

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 12 this gives 31 + 12 = 43; a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check uses TextField, so two fields of different subclasses with the same id compare
		// equal.
		if (!TextField.class.isAssignableFrom(obj.getClass()))
			return false;
		final TextField other = (TextField) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
