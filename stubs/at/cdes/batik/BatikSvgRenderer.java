/*
 * Stand-in for the SVG rasteriser service of the product's host behind
 * at.cdes.batik.BatikSvgRendererOperations. It hands the work on to Apache Batik: text is
 * measured by laying it out in Batik's graphics tree, and SVGs are rasterised with Batik's PNG
 * transcoder.
 */
package at.cdes.batik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGTextContentElement;

public class BatikSvgRenderer implements BatikSvgRendererOperations {

	/**
	 * Text is laid out at this size and the width scaled back to size 1, which keeps the rounding
	 * of small font sizes out of the result.
	 */
	private static final double MEASURE_FONT_SIZE = 100.0;

	private static final String SVG_NS = "http://www.w3.org/2000/svg";

	@Override
	public double getTextWidth(String fontFamily, String text) throws BatikSvgException {
		try {
			SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
			SVGDocument doc = (SVGDocument) factory.createDocument("urn:measure", new StringReader("<svg xmlns=\"" + SVG_NS + "\"/>"));
			Element textElement = doc.createElementNS(SVG_NS, "text");
			textElement.setAttributeNS(null, "style", "font-family:" + fontFamily + ";font-size:" + MEASURE_FONT_SIZE + "px");
			textElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
			textElement.setTextContent(text);
			doc.getDocumentElement().appendChild(textElement);

			BridgeContext ctx = new BridgeContext(new UserAgentAdapter());
			ctx.setDynamic(true);
			try {
				new GVTBuilder().build(ctx, doc);
				return ((SVGTextContentElement) textElement).getComputedTextLength() / MEASURE_FONT_SIZE;
			} finally {
				ctx.dispose();
			}
		} catch (Exception e) {
			throw new BatikSvgException("Cannot measure text [" + text + "] in font [" + fontFamily + "]", e);
		}
	}

	@Override
	public void renderPng(ByteArrayInputStream svg, ByteArrayOutputStream png, double width, double height, double resolution)
			throws BatikSvgException {
		PNGTranscoder transcoder = new PNGTranscoder();
		transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) width);
		transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) height);
		transcoder.addTranscodingHint(PNGTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, (float) (25.4 / resolution));
		try {
			transcoder.transcode(new TranscoderInput(svg), new TranscoderOutput(png));
		} catch (TranscoderException e) {
			throw new BatikSvgException("Cannot rasterise SVG", e);
		}
	}
}
