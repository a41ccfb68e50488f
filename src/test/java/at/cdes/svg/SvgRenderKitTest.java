/*
 * Checks SvgRenderKit output written through XMLWriter into a character buffer. Coordinates are
 * printed as doubles, text content is escaped, and a rectangle drawn with LEFT_OPEN becomes a rect
 * with empty style plus a path for the other three sides. XMLWriter must reject an attribute once
 * content has been printed in an element.
 */
package at.cdes.svg;

import static org.junit.Assert.assertEquals;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.junit.Test;

public class SvgRenderKitTest {

	@Test
	public void writesElementsThroughXMLWriter() {
		CharArrayWriter out = new CharArrayWriter();
		XMLWriter writer = new XMLWriter(new PrintWriter(out));

		SvgRenderKit.addLine(writer, 0, 1, 2, 3, "stroke:black");
		SvgRenderKit.addText(writer, 5, 6, "font-size:8px", "a < b & \"c\"", null);
		// close flushes the PrintWriter; without it the buffer might still be empty.
		writer.close();

		// Less-than and ampersand are escaped in text content, while double quotes stay as they
		// are.
		assertEquals("<line x1=\"0.0\" y1=\"1.0\" x2=\"2.0\" y2=\"3.0\" style=\"stroke:black\"/>"
				+ "<text x=\"5.0\" y=\"6.0\" style=\"font-size:8px\">a &lt; b &amp; \"c\"</text>", out.toString());
	}

	@Test
	public void drawsRectangleWithOpenLeftSide() {
		CharArrayWriter out = new CharArrayWriter();
		XMLWriter writer = new XMLWriter(new PrintWriter(out));
		RectangleDefinitionContainer defs = new RectangleDefinitionContainer();
		defs.setX(10);
		defs.setY(20);
		defs.setWidth(30);
		defs.setHeight(40);

		SvgRenderKit.addRec(writer, defs, "stroke:red", SvgRenderKit.LEFT_OPEN);
		writer.close();

		assertEquals("<rect x=\"10.0\" y=\"20.0\" width=\"30.0\" height=\"40.0\" style=\"\"/>"
				+ "<path d=\"M10.0 20.0 h30.0 v40.0 h-30.0 \" style=\"fill:none; stroke:red;\"/>", out.toString());
	}

	@Test(expected = IllegalStateException.class)
	public void rejectsAttributeAfterContent() {
		XMLWriter writer = new XMLWriter(new PrintWriter(new CharArrayWriter()));
		writer.begin("text");
		writer.print("content");
		writer.attribute("x", "1");
	}
}
