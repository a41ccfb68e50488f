/*
 * Splits a box given in points into a grid of raster tiles at a chosen resolution and rotation.
 * The constructor turns the box into a pixel size, swapping axes for quarter turns, then derives
 * column and row counts and a uniform tile size, leaving the remainder to the last column and row.
 * getTileBox maps a tile index back to point coordinates of the unrotated box, starting from a
 * different corner for each quarter turn. The three-argument overload clamps that result to a
 * second box.
 */
package at.cdes.bo.plot;

import at.cdes.preview.api.BoundingBoxWithAngle;

public class TiledImage {

	private int xtiles;
	private int ytiles;
	private double resolution;
	private int width;
	private int height;
	private int tileWidth;
	private int tileHeight;
	private BoundingBox boundingBox;
	private int angle;

	/**
	 * All four corner coordinates of r_bbox must be set, because they are unboxed here.
	 * r_resolution is pixels per 72 points, so a 595 pt span at 144 gives ceil(1190) = 1190 px.
	 */
	public TiledImage(final BoundingBox r_bbox, final int r_baseSize,
			final double r_resolution, final int r_angle) {
		this.boundingBox = r_bbox;
		this.resolution = r_resolution;
		this.angle = r_angle;
		// At 90 and 270 degrees the pixel width comes from the box height. Adding 360 matches
		// getTileBox; any quotient other than 0 or 2, including negative remainders from angles
		// below -360, takes the swapped branch.
		switch ((this.angle + 360) / 90 % 4) {
		case 0:
		case 2:
			this.width = (int) Math.ceil((r_bbox.getUrx() - r_bbox.getLlx())
					* this.resolution / 72);
			this.height = (int) Math.ceil((r_bbox.getUry() - r_bbox.getLly())
					* this.resolution / 72);
			break;
		case 1:
		case 3:
		default:
			this.height = (int) Math.ceil((r_bbox.getUrx() - r_bbox.getLlx())
					* this.resolution / 72);
			this.width = (int) Math.ceil((r_bbox.getUry() - r_bbox.getLly())
					* this.resolution / 72);
			break;
		}
		// (width + baseSize - 1) / baseSize is integer ceiling division, e.g. 1190 px with a base
		// of 500 gives 1689 / 500 = 3 columns. A base size of 0 throws ArithmeticException.
		this.xtiles = (int) Math.floor((this.width + r_baseSize - 1) / r_baseSize);
		this.ytiles = (int) Math.floor((this.height + r_baseSize - 1) / r_baseSize);
		// The division is done in double before ceil, e.g. 1190 / 3 rounds up to 397. A zero-size
		// box gives 0 tiles and a tile size of 0.
		this.tileWidth = (int) Math.ceil((double) this.width / this.xtiles);
		this.tileHeight = (int) Math.ceil((double) this.height / this.ytiles);
	}

	/**
	 * The last column absorbs the remainder, e.g. 1190 - 2 * 397 = 396. Any index from xtiles - 1
	 * upward gets this value.
	 */
	public int getTileWidth(final int itile) {
		if (itile < this.xtiles - 1) {
			return this.tileWidth;
		}
		return this.width - (this.xtiles - 1) * this.tileWidth;
	}

	/**
	 * Applies the same remainder rule as getTileWidth, but to rows.
	 */
	public int getTileHeight(final int jtile) {
		if (jtile < this.ytiles - 1) {
			return this.tileHeight;
		}
		return this.height - (this.ytiles - 1) * this.tileHeight;
	}

	/**
	 * Scales pixel offsets by 72 / resolution to get the tile's rectangle in the box's point
	 * coordinates. Each quarter turn starts the grid from another corner and may change which
	 * index runs along x. The last column or row ends at the full pixel size converted back, which
	 * can reach past the box because of the ceil in the constructor.
	 */
	public BoundingBoxWithAngle getTileBox(final int itile, final int jtile) {
		BoundingBoxWithAngle ret = new BoundingBoxWithAngle();
		double llx, lly, urx, ury;
		ret.setAngle(this.angle);
		ret.setUserUnit(this.boundingBox.getUserUnit());
		// Uses the same quarter-turn index as the constructor, so both agree on which pixel axis
		// maps to x. Angles between quarter turns round down, e.g. 45 gives 405 / 90 % 4 = 0.
		switch ((this.angle + 360) / 90 % 4) {
		// At 90 degrees, image columns walk down from ury and image rows walk left from urx.
		case 1:
			urx = this.boundingBox.getUrx()
					- jtile
					* this.tileHeight
					* 72.0 / this.resolution;
			if (jtile < this.ytiles - 1) {
				llx = this.boundingBox.getUrx()
						- (jtile + 1)
						* this.tileHeight
						* 72.0 / this.resolution;
			} else {
				llx = this.boundingBox.getUrx() - this.height * 72.0
						/ this.resolution;
			}
			ury = this.boundingBox.getUry()
					- itile
					* this.tileWidth
					* 72.0 / this.resolution;
			if (itile < this.xtiles - 1) {
				lly = this.boundingBox.getUry()
						- (itile + 1)
						* this.tileWidth
						* 72.0 / this.resolution;
			} else {
				lly = this.boundingBox.getUry() - this.width * 72.0
						/ this.resolution;
			}
			break;
		// At 180 degrees, columns walk left from urx and rows walk up from lly.
		case 2:
			urx = this.boundingBox.getUrx()
					- itile
					* this.tileWidth
					* 72.0 / this.resolution;
			if (itile < this.xtiles - 1) {
				llx = this.boundingBox.getUrx()
						- (itile + 1)
						* this.tileWidth
						* 72.0 / this.resolution;
			} else {
				llx = this.boundingBox.getUrx() - this.width * 72.0
						/ this.resolution;
			}
			lly = this.boundingBox.getLly()
					+ jtile
					* this.tileHeight
					* 72.0 / this.resolution;
			if (jtile < this.ytiles - 1) {
				ury = this.boundingBox.getLly()
						+ (jtile + 1)
						* this.tileHeight
						* 72.0 / this.resolution;
			} else {
				ury = this.boundingBox.getLly() + this.height * 72.0
						/ this.resolution;
			}
			break;
		// Unrotated, columns walk right from llx and rows walk down from ury. For example, at 72
		// dpi on a 1190 by 842 pt box with base 500, tile (1, 0) spans x 397 to 794 and y 421 to
		// 842.
		case 0:
			llx = this.boundingBox.getLlx()
					+ itile
					* this.tileWidth
					* 72.0 / this.resolution;
			if (itile < this.xtiles - 1) {
				urx = this.boundingBox.getLlx()
						+ (itile + 1)
						* this.tileWidth
						* 72.0 / this.resolution;
			} else {
				urx = this.boundingBox.getLlx() + this.width * 72.0
						/ this.resolution;
			}
			ury = this.boundingBox.getUry()
					- jtile
					* this.tileHeight
					* 72.0 / this.resolution;
			if (jtile < this.ytiles - 1) {
				lly = this.boundingBox.getUry()
						- (jtile + 1)
						* this.tileHeight
						* 72.0 / this.resolution;
			} else {
				lly = this.boundingBox.getUry() - this.height * 72.0
						/ this.resolution;
			}
			break;
		// At 270 degrees, and for any quotient outside 0 to 3, columns walk up from lly and rows
		// walk right from llx.
		case 3:
		default:
			llx = this.boundingBox.getLlx()
					+ jtile
					* this.tileHeight
					* 72.0 / this.resolution;
			if (jtile < this.ytiles - 1) {
				urx = this.boundingBox.getLlx()
						+ (jtile + 1)
						* this.tileHeight
						* 72.0 / this.resolution;
			} else {
				urx = this.boundingBox.getLlx() + this.height * 72.0
						/ this.resolution;
			}
			lly = this.boundingBox.getLly()
					+ itile
					* this.tileWidth
					* 72.0 / this.resolution;
			if (itile < this.xtiles - 1) {
				ury = this.boundingBox.getLly()
						+ (itile + 1)
						* this.tileWidth
						* 72.0 / this.resolution;
			} else {
				ury = this.boundingBox.getLly() + this.width * 72.0
						/ this.resolution;
			}
			break;
		}
		ret.setLlx(llx);
		ret.setLly(lly);
		ret.setUrx(urx);
		ret.setUry(ury);
		return ret;
	}

	/**
	 * Narrows the tile to r_bbox on each side where r_bbox has a value, which trims the overshoot
	 * of the last column and row. Null sides leave the tile as it is.
	 */
	public BoundingBoxWithAngle getTileBox(final int itile, final int jtile,
			final BoundingBox r_bbox) {
		BoundingBoxWithAngle ret = this.getTileBox(itile, jtile);
		if (r_bbox.getLlx() != null && ret.getLlx() < r_bbox.getLlx()) {
			ret.setLlx(r_bbox.getLlx());
		}
		if (r_bbox.getLly() != null && ret.getLly() < r_bbox.getLly()) {
			ret.setLly(r_bbox.getLly());
		}
		if (r_bbox.getUrx() != null && ret.getUrx() > r_bbox.getUrx()) {
			ret.setUrx(r_bbox.getUrx());
		}
		if (r_bbox.getUry() != null && ret.getUry() > r_bbox.getUry()) {
			ret.setUry(r_bbox.getUry());
		}
		return ret;
	}

	public int getXtiles() {
		return this.xtiles;
	}

	public int getYtiles() {
		return this.ytiles;
	}

	public double getResolution() {
		return this.resolution;
	}

	/**
	 * Returns the uniform tile width; getTileWidth(int) gives the last column's width, which may
	 * be narrower.
	 */
	public int getTileWidth() {
		return this.tileWidth;
	}

	public int getTileHeight() {
		return this.tileHeight;
	}

	public BoundingBox getBoundingBox() {
		return this.boundingBox;
	}

	public int getAngle() {
		return this.angle;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
