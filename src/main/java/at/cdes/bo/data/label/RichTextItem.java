/*
 * Common contract for rich-text nodes: render writes markup under a formatting state, and
 * renderPlain writes the text bytes without markup.
 */
package at.cdes.bo.data.label;

import java.io.IOException;
import java.io.OutputStream;

public interface RichTextItem {
	void render(OutputStream os,RichTextState s) throws IOException;
	void renderPlain(OutputStream os) throws IOException;
}
