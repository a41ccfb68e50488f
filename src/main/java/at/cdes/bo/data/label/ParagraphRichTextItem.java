/*
 * Wraps child items in a left-to-right paragraph element. Unlike bold and italic, it always writes
 * both tags and passes the state on unchanged.
 */
package at.cdes.bo.data.label;

import java.io.IOException;
import java.io.OutputStream;

public class ParagraphRichTextItem extends RichTextItemContainer {
	public ParagraphRichTextItem(RichTextItem it) {
		super.addItem(it);
	}
	public ParagraphRichTextItem(RichTextItem it,RichTextItem it2) {
		super.addItem(it);
		super.addItem(it2);
	}
	public ParagraphRichTextItem() {
	}
	public void render(OutputStream os, RichTextState s) throws IOException {
		os.write("<p dir=\"ltr\">".getBytes("US-ASCII"));
		super.render(os, s);
		os.write("</p>".getBytes("US-ASCII"));
	}
}
