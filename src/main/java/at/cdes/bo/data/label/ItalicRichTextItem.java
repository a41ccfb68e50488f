/*
 * Wraps child rich-text items in HTML italic tags, passing an italic-marked state down so that
 * nested italic items write no tags of their own.
 */
package at.cdes.bo.data.label;

import java.io.IOException;
import java.io.OutputStream;

public class ItalicRichTextItem extends RichTextItemContainer {
	public ItalicRichTextItem(RichTextItem it) {
		super.addItem(it);
	}
	public ItalicRichTextItem() {
	}
	public void render(OutputStream os, RichTextState s) throws IOException {
		RichTextState new_state=s;
		// If the italic bit is already set (style 2 or 3), the given state is reused and no tags
		// are written. Otherwise a copy gets bit 2 ORed in, which leaves the caller's state
		// unchanged.
		if((s.getFontStyle()&RichTextState.FONT_STYLE_ITALIC)==0) {
			new_state=new RichTextStateImpl(s);
			new_state.setFontStyle(new_state.getFontStyle()|RichTextState.FONT_STYLE_ITALIC);
			os.write("<i>".getBytes("US-ASCII"));
		}
		super.render(os, new_state);
		// Comparing the two references tells whether the opening tag was written, so the closing
		// tag always matches it.
		if(new_state!=s) {
			os.write("</i>".getBytes("US-ASCII"));
		}
	}
}
