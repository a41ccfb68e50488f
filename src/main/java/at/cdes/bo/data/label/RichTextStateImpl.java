/*
 * Copies the alignment, font, size and style of another rich text state when built, so later
 * setters change only this copy and never the source.
 */
package at.cdes.bo.data.label;

/**
 * A plain rich text state, used to derive a changed state without touching the original.
 */
public class RichTextStateImpl implements RichTextState {
	static final long serialVersionUID = 1L;

	private int alignment;
	private String font;
	private int fontPtSize;
	private int fontStyle;

	/**
	 * A null state throws NullPointerException on the first getter; the three ints are copied and
	 * the font String is shared.
	 */
	public RichTextStateImpl(RichTextState state) {
		this.alignment = state.getAlignment();
		this.font = state.getFont();
		this.fontPtSize = state.getFontPtSize();
		this.fontStyle = state.getFontStyle();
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
}
