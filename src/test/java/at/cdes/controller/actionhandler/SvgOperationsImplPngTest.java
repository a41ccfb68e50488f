package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.batik.BatikSvgRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * SVG to PNG through SvgOperationsImpl and the Batik renderer.
 */
public class SvgOperationsImplPngTest {

	@Test
	public void rasterisesTheSvgScaledToTheRequestedSize() throws Exception {
		SvgOperationsImpl ops = new SvgOperationsImpl();
		ops.setRenderer(new BatikSvgRenderer());
		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"50\">"
				+ "<rect x=\"0\" y=\"0\" width=\"50\" height=\"50\" style=\"fill:#ff0000\"/></svg>";

		byte[] png = ops.convertSvgToPng(svg, 200, 100, 96);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(200, image.getWidth());
		assertEquals(100, image.getHeight());
		// The red square fills the left half at twice its size; the right half stays transparent.
		assertEquals(0xffff0000, image.getRGB(90, 50));
		assertEquals(0, image.getRGB(150, 50) >>> 24);
	}
}
