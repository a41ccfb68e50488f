/*
 * A mutable, serializable bean that carries the outcome of one label search over a file: a
 * LabelStatus, a found flag, page data, match measures and box coordinates. LabelSeeker.seekLabel
 * returns it, TemporaryDocumentVersion holds one, and PreviewRenderer.renderPngPreview takes one,
 * so the same object passes from seeking to rendering. Setters store values without checks and no
 * field is derived from another, so nothing here keeps found and labelStatus in agreement.
 */
package at.cdes.api.document.compositeDto;

import java.io.Serializable;

/**
 * Result of seeking the label in a plan: status and quality of the match, the label's bounding
 * box and offsets, and the page data of the file.
 */
public class SeekLabelResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * May be PENDING, whose value is null, so LabelStatus.fromValue never yields it.
	 */
	private LabelStatus labelStatus;
	private Long labelContentId;
	/**
	 * Set independently of labelStatus; a caller can set NOT_FOUND here and true there.
	 */
	private boolean found;
	private boolean supportsType;
	/**
	 * Primitive ints, so an unset page count or rotation reads 0, which cannot be told apart from
	 * a real 0.
	 */
	private int numberOfPages;
	private int nativeRotation;
	private int previewRotation;
	/**
	 * Offsets and match measures are boxed Doubles, so null marks a value that was never set,
	 * unlike the primitive fields above.
	 */
	private Double labelXOffset;
	private Double labelYOffset;
	private Double labelCorrelation;
	private Double labelSeperation;
	private Double labelOverlap;
	/**
	 * The four box coordinates may each be null on their own, and nothing checks that they form a
	 * valid box.
	 */
	private Double llx;
	private Double lly;
	private Double urx;
	private Double ury;
	/**
	 * Primitive, so an unset user unit reads 0.0 rather than null, unlike the box coordinates.
	 */
	private double userUnit;

	public LabelStatus getLabelStatus() {
		return labelStatus;
	}

	public void setLabelStatus(LabelStatus labelStatus) {
		this.labelStatus = labelStatus;
	}

	public Long getLabelContentId() {
		return labelContentId;
	}

	public void setLabelContentId(Long labelContentId) {
		this.labelContentId = labelContentId;
	}

	public boolean isFound() {
		return found;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	public boolean isSupportsType() {
		return supportsType;
	}

	public void setSupportsType(boolean supportsType) {
		this.supportsType = supportsType;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public int getNativeRotation() {
		return nativeRotation;
	}

	public void setNativeRotation(int nativeRotation) {
		this.nativeRotation = nativeRotation;
	}

	public int getPreviewRotation() {
		return previewRotation;
	}

	public void setPreviewRotation(int previewRotation) {
		this.previewRotation = previewRotation;
	}

	public Double getLabelXOffset() {
		return labelXOffset;
	}

	public void setLabelXOffset(Double labelXOffset) {
		this.labelXOffset = labelXOffset;
	}

	public Double getLabelYOffset() {
		return labelYOffset;
	}

	public void setLabelYOffset(Double labelYOffset) {
		this.labelYOffset = labelYOffset;
	}

	public Double getLabelCorrelation() {
		return labelCorrelation;
	}

	public void setLabelCorrelation(Double labelCorrelation) {
		this.labelCorrelation = labelCorrelation;
	}

	public Double getLabelSeperation() {
		return labelSeperation;
	}

	public void setLabelSeperation(Double labelSeperation) {
		this.labelSeperation = labelSeperation;
	}

	public Double getLabelOverlap() {
		return labelOverlap;
	}

	public void setLabelOverlap(Double labelOverlap) {
		this.labelOverlap = labelOverlap;
	}

	public Double getLlx() {
		return llx;
	}

	public void setLlx(Double llx) {
		this.llx = llx;
	}

	public Double getLly() {
		return lly;
	}

	public void setLly(Double lly) {
		this.lly = lly;
	}

	public Double getUrx() {
		return urx;
	}

	public void setUrx(Double urx) {
		this.urx = urx;
	}

	public Double getUry() {
		return ury;
	}

	public void setUry(Double ury) {
		this.ury = ury;
	}

	public double getUserUnit() {
		return userUnit;
	}

	public void setUserUnit(double userUnit) {
		this.userUnit = userUnit;
	}
}
