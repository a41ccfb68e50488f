package at.cdes.batik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Measures and rasterises the SVG graphics the product draws (review protocols, statistics).
 */
public interface BatikSvgRendererOperations {

	/**
	 * @return the advance of text set in fontFamily at a font size of 1, in SVG user units; callers
	 *         multiply it by the font size they draw with.
	 */
	public double getTextWidth(String fontFamily, String text) throws BatikSvgException;

	/**
	 * Writes the SVG read from svg as PNG to png, width by height pixels, at resolution dots per
	 * inch for lengths given in absolute units.
	 */
	public void renderPng(ByteArrayInputStream svg, ByteArrayOutputStream png, double width, double height, double resolution)
			throws BatikSvgException;
}
