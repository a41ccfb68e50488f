/*
 * Renders one PNG tile that compares two versions of the same document. getMimeStream loads both
 * versions, checks that they belong together and derives a rotation for each. It then widens both
 * bounding boxes to one common rotated size, so the two tiled images are built from boxes of equal
 * size. It asks the HPGL renderer to compare the tile with the same indices in each version, or
 * returns a fixed one-pixel PNG when neither tile has content. The static helpers share one
 * angle-to-quarter-turn mapping, which must stay identical across them for the sizes and expanded
 * boxes to agree.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.plot.BoundingBox;
import at.cdes.bo.plot.SimpleBoundingBox;
import at.cdes.bo.plot.TiledImage;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;

import org.apache.log4j.Logger;
import org.clazzes.util.http.osgi.DefaultHttpContext;

public class CompareDocumentVersionPngTileMimeSource extends AbstractDocumentVersionMimeSource {
	private static Logger log = Logger.getLogger(CompareDocumentVersionPngTileMimeSource.class);
	
	/**
	 * Returned under the name blackpixel.png with type image/png when neither version has content
	 * in the requested tile, so no file has to be opened or rendered.
	 */
	private static final byte[] BLACK_PIXEL_PNG = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00,
			0x0d, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x00, 0x00, 0x00, 0x00, 0x3a,
			0x7e, (byte) 0x9b, 0x55, 0x00, 0x00, 0x00, 0x09, 0x70, 0x48, 0x59, 0x73, 0x00, 0x00, 0x0b, 0x13, 0x00, 0x00, 0x0b,
			0x13, 0x01, 0x00, (byte) 0x9a, (byte) 0x9c, 0x18, 0x00, 0x00, 0x00, 0x07, 0x74, 0x49, 0x4d, 0x45, 0x07, (byte) 0xd7,
			0x0a, 0x15, 0x0d, 0x0f, 0x33, (byte) 0xde, 0x08, (byte) 0xd7, (byte) 0xb1, 0x00, 0x00, 0x00, 0x1d, 0x74, 0x45, 0x58,
			0x74, 0x43, 0x6f, 0x6d, 0x6d, 0x65, 0x6e, 0x74, 0x00, 0x43, 0x72, 0x65, 0x61, 0x74, 0x65, 0x64, 0x20, 0x77, 0x69,
			0x74, 0x68, 0x20, 0x54, 0x68, 0x65, 0x20, 0x47, 0x49, 0x4d, 0x50, (byte) 0xef, 0x64, 0x25, 0x6e, 0x00, 0x00, 0x00,
			0x0a, 0x49, 0x44, 0x41, 0x54, 0x08, (byte) 0xd7, 0x63, 0x60, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01, (byte) 0xe2, 0x21,
			(byte) 0xbc, 0x33, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82 };
	
	/**
	 * @param bbox
	 * @param angle
	 * @return the horizontal extent of the bounding box after rotation by the given angle
	 */
	private static double getBoundingBoxXSize(BoundingBox bbox, int angle) {
		// Maps the angle to a quarter-turn index. For 90, 450/90=5 and 5%4=1, so width and height
		// swap. For -90, 270/90=3. For 45, 405/90=4, which gives index 0, so angles between
		// quarter turns fall to the lower one.
		switch ((((angle + 360) / 90) % 4)) {
			case 1:
			case 3:
				return bbox.getUry() - bbox.getLly();
			case 0:
			case 2:
			default:
				return bbox.getUrx() - bbox.getLlx();
		}
	}

	/**
	 * @param bbox
	 * @param angle
	 * @return the vertical extent of the bounding box after rotation by the given angle
	 */
	private static double getBoundingBoxYSize(BoundingBox bbox, int angle) {
		// Uses the same mapping as getBoundingBoxXSize, with the two extents in opposite roles.
		switch ((((angle + 360) / 90) % 4)) {
			case 1:
			case 3:
				return bbox.getUrx() - bbox.getLlx();
			case 0:
			case 2:
			default:
				return bbox.getUry() - bbox.getLly();
		}
	}
	
	/**
	 * Builds a new box of the common size, anchored at one corner of the original that is chosen
	 * by quarter turn. Sizes are given in rotated orientation, so for odd quarter turns ysize runs
	 * along x. Example for index 0: o_bbox (0,0)-(100,50) with xsize 120 and ysize 80 gives
	 * (-20,0)-(100,80), keeping urx and lly.
	 */
	private static BoundingBox expandBoundingBox(BoundingBox o_bbox, int angle, double xsize, double ysize) {
		BoundingBox bbox = new SimpleBoundingBox();
		bbox.setUserUnit(o_bbox.getUserUnit());
		switch ((((angle + 360) / 90) % 4)) {
			case 1:
				bbox.setLlx(o_bbox.getLlx());
				bbox.setLly(o_bbox.getLly());
				bbox.setUrx(o_bbox.getLlx() + ysize);
				bbox.setUry(o_bbox.getLly() + xsize);
				break;
			case 2:
				bbox.setLlx(o_bbox.getLlx());
				bbox.setLly(o_bbox.getUry() - ysize);
				bbox.setUrx(o_bbox.getLlx() + xsize);
				bbox.setUry(o_bbox.getUry());
				break;
			case 3:
				bbox.setLlx(o_bbox.getUrx() - ysize);
				bbox.setLly(o_bbox.getUry() - xsize);
				bbox.setUrx(o_bbox.getUrx());
				bbox.setUry(o_bbox.getUry());				
				break;
			case 0:
			default:
				bbox.setLlx(o_bbox.getUrx() - xsize);
				bbox.setLly(o_bbox.getLly());
				bbox.setUrx(o_bbox.getUrx());
				bbox.setUry(o_bbox.getLly() + ysize);
				break;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("angle=[" + angle + "] bbox=[" + bbox.getLlx() + "," + bbox.getLly() + "," + bbox.getUrx() + "," + bbox.getUry() + "] o_bbox=[" +
						o_bbox.getLlx() + "," + o_bbox.getLly() + "," + o_bbox.getUrx() + "," + o_bbox.getUry() + "]");
		}
		return bbox;
	}
	
	/**
	 * A tile box without positive width or height counts as empty; when both versions' boxes are
	 * empty, the placeholder pixel is returned.
	 */
	private static boolean isBoundingBoxEmpty(BoundingBoxWithAngle bbox) {
		return bbox.getLlx() >= bbox.getUrx() || bbox.getLly() >= bbox.getUry();
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		// Parameters are two version ids, tile base size, antialias flag, resolution, horizontal
		// and vertical tile indices, and an optional rotation override at index 7.
		Integer id1 = (Integer) parameters[0];
		Integer id2 = (Integer) parameters[1];
		int baseSize = (Integer) parameters[2];
		boolean antialias = (Boolean) parameters[3];
		double resolution = (Double) parameters[4];
		int itile = (Integer) parameters[5];
		int jtile = (Integer) parameters[6];
		DocumentVersion dv1 = getDocumentVersionDAO().get(id1);
		DocumentVersion dv2 = getDocumentVersionDAO().get(id2);
		
		// Both document versions must have the same parent document
		if (!dv1.getDocument().getId().equals(dv2.getDocument().getId())
				&& !(((DocumentImpl)dv1.getDocument()).getAsBuiltReference() != null && ((DocumentImpl)dv1.getDocument()).getAsBuiltReference().getId().equals(dv2.getDocument().getId()))
				&& !(((DocumentImpl)dv2.getDocument()).getAsBuiltReference() != null && ((DocumentImpl)dv2.getDocument()).getAsBuiltReference().getId().equals(dv1.getDocument().getId()))) {
			// The request is accepted when both versions share a document, or when either
			// document's as-built reference points to the other's document; otherwise it fails
			// with IOError.
			throw new IOError("The two document versions belong to different documents.");
		}
		
		int angle1 = dv1.getPreviewRotation();
		if (parameters.length > 7) {
			angle1 = (Integer) parameters[7];
		}
		// The second angle keeps the stored rotation difference, so an override turns both
		// versions alike. For example, stored rotations 90 and 180 with override 0 give angle2 =
		// 90.
		int da = dv2.getPreviewRotation() - dv1.getPreviewRotation();
		int angle2 = angle1 + da;

		FileMimeInputStream stream1 = null;
		FileMimeInputStream stream2 = null;
		try {
			File file1 = getFileFinder().findFile(dv1.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String unique1 = getFileFinder().makeUniqueName(dv1.getFileName(), CDESFileRepository.PLANREPOSITORY);
			File file2 = getFileFinder().findFile(dv2.getFileName(), CDESFileRepository.PLANREPOSITORY);
			String unique2 = getFileFinder().makeUniqueName(dv2.getFileName(), CDESFileRepository.PLANREPOSITORY);

			IHPGLRenderer renderer = getHpglRenderer();

			
			// Make bounding boxes identical
			double xsize1 = getBoundingBoxXSize(dv1, angle1);
			double ysize1 = getBoundingBoxYSize(dv1, angle1);
			double xsize2 = getBoundingBoxXSize(dv2, angle2);
			double ysize2 = getBoundingBoxYSize(dv2, angle2);
			// Taking the larger rotated extent in each direction gives both versions boxes of the
			// same size before the tiled images are built.
			double xsize = Math.max(xsize1, xsize2);
			double ysize = Math.max(ysize1, ysize2);
			BoundingBox bbox1 = expandBoundingBox(dv1, angle1, xsize, ysize);
			BoundingBox bbox2 = expandBoundingBox(dv2, angle2, xsize, ysize);
			
			
			TiledImage ti1 = new TiledImage(bbox1, baseSize, resolution, angle1);
			TiledImage ti2 = new TiledImage(bbox2, baseSize, resolution, angle2);
			
			BoundingBoxWithAngle tbox1 = ti1.getTileBox(itile, jtile, dv1);
			BoundingBoxWithAngle tbox2 = ti2.getTileBox(itile, jtile, dv2);
			
			
			
			IMimeInputStream ret;
			
			if (isBoundingBoxEmpty(tbox1) && isBoundingBoxEmpty(tbox2)) {
				ret = new ByteArrayMimeInputStream(BLACK_PIXEL_PNG, "blackpixel.png", "image/png");
			} else {
				// Files are opened only when at least one of the two tile boxes has content.
				stream1 = new FileMimeInputStream(file1, unique1, dv1.getName() + "." + dv1.getFileType(),
						DefaultHttpContext.getInstance().getMimeType(dv1.getFileName()));

				stream2 = new FileMimeInputStream(file2, unique2, dv2.getName() + "." + dv2.getFileType(),
						DefaultHttpContext.getInstance().getMimeType(dv2.getFileName()));

				// The second version is passed first, and tile pixel sizes are taken from the
				// first version's tiled image only.
				ret = renderer.comparePngTileByResolution(stream2, tbox2, stream1, tbox1, resolution, antialias, ti1.getTileWidth(itile), ti1.getTileHeight(jtile));
			}

			return ret;
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		} finally {
			// Input streams are closed here after the renderer returns, both on success and on
			// failure.
			if (stream1 != null)
				stream1.close();
			if (stream2 != null)
				stream2.close();
		}
	}
}
