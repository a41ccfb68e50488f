/*
 * Describes the formatting state carried down while rendering: alignment, font name, point size
 * and font style.
 */
package at.cdes.bo.data.label;

public interface RichTextState {
	public static int ALIGNMENT_LEFT=0;
	public static int ALIGNMENT_CENTER=1;
	public static int ALIGNMENT_RIGHT=2;
	/**
	 * Style values are bit flags: bold is 1, italic is 2, and bold-italic 3 is their OR. The bold
	 * and italic items test and set these bits with the & and | operators.
	 */
	public static int FONT_STYLE_REGULAR=0;
	public static int FONT_STYLE_BOLD=1;
	public static int FONT_STYLE_ITALIC=2;
	public static int FONT_STYLE_BOLD_ITALIC=3;
	
	public int getAlignment();
	public void setAlignment(int alignment);
	public String getFont();
	public void setFont(String font);
	public int getFontPtSize();
	public void setFontPtSize(int fontPtSize);
	public int getFontStyle();
	public void setFontStyle(int fontStyle);
}
