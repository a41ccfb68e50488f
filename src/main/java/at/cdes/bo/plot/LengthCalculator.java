package at.cdes.bo.plot;

/**
 * Implements basic functionality for converting and retrieving different length
 * units.
 */
public class LengthCalculator {

	private LengthCalculator() {

	}

	/**
	 * Calculates a factor for converting length values to meters, e.g. an
	 * equivalent value in centimeters can be obtained by dividing the original
	 * value by 0.01
	 * 
	 * @param u
	 *            the source unit
	 * @return the conversion factor
	 */
	public static double getMetricFactor(final LengthUnit u) {
		// A null unit makes this switch throw a NullPointerException. METER falls to the default
		// branch and so acts as the base unit with factor 1.0.
		switch (u) {
		case DECIMETER:
			return 0.1;
		case CENTIMETER:
			return 0.01;
		case MILLIMETER:
			return 0.001;
		case INCH:
			return 0.0254;
		case PT:
			// DTP point (1/72 inch)
			return 0.00035277777777777776;
		default:
			return 1.0;
		}
	}

	/**
	 * Converts a value from one unit to another unit, e.g. 5 meters to
	 * centimeters
	 * 
	 * @param x
	 *            the given amount in the source unit
	 * @param from
	 *            the source unit
	 * @param to
	 *            the target unit
	 * @return the amount in the target unit
	 */
	public static double convertUnit(final double x, final LengthUnit from,
			final LengthUnit to) {
		// Converts through meters, e.g. 5 METER to CENTIMETER is 5 * 1.0 = 5 m, then 5 / 0.01 =
		// 500.
		final double x_m = x * getMetricFactor(from);
		return x_m / getMetricFactor(to);
	}

	/**
	 * Converts a square value from one unit to another unit, e.g. 5 meters^2 to
	 * centimeters^2
	 * 
	 * @param x
	 *            the given amount in the source unit
	 * @param from
	 *            the source unit
	 * @param to
	 *            the target unit
	 * @return the amount in the target unit
	 */
	public static double convertSquareUnit(final double x, final LengthUnit from,
			final LengthUnit to) {
		// The linear factor is squared, e.g. 1 METER to CENTIMETER uses factor 1.0 / 0.01 = 100,
		// so the area is 100^2 = 10000.
		double factor = getMetricFactor(from) / getMetricFactor(to);
		return x * Math.pow(factor, 2);
	}

	/**
	 * Returns same string representation for a given unit, e.g. 'm' for meters
	 * 
	 * @param u
	 *            the unit
	 * @return human readable string representation
	 */
	public static String getUnitLabel(final LengthUnit u) {
		switch (u) {
		case DECIMETER:
			return "dm";
		case CENTIMETER:
			return "cm";
		case MILLIMETER:
			return "mm";
		case INCH:
			return "inch";
		case PT:
			return "pt";
		default:
			return "m";
		}
	}

	/**
	 * Returns same string representation for a given square unit, e.g. 'm^2' for
	 * square meters
	 * 
	 * @param u
	 *            the unit
	 * @return human readable string representation
	 */
	public static String getSquareUnitLabel(final LengthUnit u) {
		// Appends the superscript-two character, so the label is "m²" rather than "m^2".
		return getUnitLabel(u) + "\u00B2";
	}

	/**
	 * Returns the bounding box's width
	 * 
	 * @param bbox
	 *            a bounding box, implementing the BoundingBox interface
	 * @param u
	 *            the unit to return the width in
	 * @return the width, converted to u
	 */
	public static Double getBBoxWidth(final BoundingBox bbox, final LengthUnit u) {
		// Box coordinates are taken as points and the box's user unit is not applied. For example,
		// 595 pt in MILLIMETER is 595 / 72 * 25.4, about 209.9 mm. The width is not clamped, so
		// urx below llx gives a negative value.
		if (bbox.getUrx() != null && bbox.getLlx() != null) {
			return convertUnit(bbox.getUrx() - bbox.getLlx(), LengthUnit.PT, u);
		}
		return null;
	}

	/**
	 * Returns the bounding box's height
	 * 
	 * @param bbox
	 * 			   a bounding box, implementing the BoundingBox interface
	 * @param u
	 *            the unit to return the height in
	 * @return the height, converted to u
	 */
	public static Double getBBoxHeight(final BoundingBox bbox, final LengthUnit u) {
		// Same rules as the width: both coordinates must be set, values are in points, and the
		// result is not clamped.
		if (bbox.getUry() != null && bbox.getLly() != null) {
			return convertUnit(bbox.getUry() - bbox.getLly(), LengthUnit.PT, u);
		}
		return null;
	}

	/**
	 * Returns the bounding box's area
	 * 
	 * @param bbox
	 *            a bounding box, implementing the BoundingBox interface
	 * @param u
	 *            the unit to return the area in
	 * @return the area, converted to u
	 */
	public static Double getBBoxArea(final BoundingBox bbox, final LengthUnit u) {
		// Null as soon as either extent is null.
		Double w = getBBoxWidth(bbox, u);
		Double h = getBBoxHeight(bbox, u);
		if (w != null && h != null) {
			return w * h;
		}
		return null;
	}

	/**
	 * Translates din paper sizes to square size.
	 * 
	 * @param din
	 *            the DIN size designator, e.g. "A4".
	 * @param u
	 *            the unit to return the area in
	 * @return the area, converted to u
	 */
	public static Double getPaperFormatSquareSize(final String din, final LengthUnit u) {
		// Only "A0" to "A4" match, and the match is case-sensitive; any other string returns null.
		// A0 is 1 m² and each size halves it. These are exact halvings, not the products of the
		// dimensions below, e.g. 0.841 * 1.189 = 0.99995.
		if (din == null) {
			return null;
		} else if (din.equals("A0")) {
			return LengthCalculator.convertSquareUnit(1, LengthUnit.METER, u);
		} else if (din.equals("A1")) {
			return LengthCalculator.convertSquareUnit(0.5, LengthUnit.METER, u);
		} else if (din.equals("A2")) {
			return LengthCalculator.convertSquareUnit(0.25, LengthUnit.METER, u);
		} else if (din.equals("A3")) {
			return LengthCalculator.convertSquareUnit(0.125, LengthUnit.METER, u);
		} else if (din.equals("A4")) {
			return LengthCalculator.convertSquareUnit(0.0625, LengthUnit.METER, u);
		}
		return null;
	}

	/**
	 * Translates din paper sizes to height.
	 * 
	 * @param din
	 *            the DIN size designator, e.g. "A4".
	 * @param u
	 *            the unit to return the height in
	 * @return the height, converted to u
	 */
	public static Double getPaperFormatHeigth(final String din, final LengthUnit u) {
		// Height is the long side. Each size's height equals the next larger size's width, e.g. A4
		// is 0.297 m, which is 297 in MILLIMETER.
		if (din == null) {
			return null;
		} else if (din.equals("A0")) {
			return LengthCalculator.convertUnit(1.189, LengthUnit.METER, u);
		} else if (din.equals("A1")) {
			return LengthCalculator.convertUnit(0.841, LengthUnit.METER, u);
		} else if (din.equals("A2")) {
			return LengthCalculator.convertUnit(0.594, LengthUnit.METER, u);
		} else if (din.equals("A3")) {
			return LengthCalculator.convertUnit(0.42, LengthUnit.METER, u);
		} else if (din.equals("A4")) {
			return LengthCalculator.convertUnit(0.297, LengthUnit.METER, u);
		}
		return null;
	}

	/**
	 * Translates din paper sizes to width.
	 * 
	 * @param din
	 *            the DIN size designator, e.g. "A4".
	 * @param u
	 *            the unit to return the width in
	 * @return the width, converted to u
	 */
	public static Double getPaperFormatWidth(final String din, final LengthUnit u) {
		// Width is the short side and equals the next smaller size's height. Unknown or null
		// designators give null.
		if (din == null) {
			return null;
		} else if (din.equals("A0")) {
			return LengthCalculator.convertUnit(0.841, LengthUnit.METER, u);
		} else if (din.equals("A1")) {
			return LengthCalculator.convertUnit(0.594, LengthUnit.METER, u);
		} else if (din.equals("A2")) {
			return LengthCalculator.convertUnit(0.42, LengthUnit.METER, u);
		} else if (din.equals("A3")) {
			return LengthCalculator.convertUnit(0.297, LengthUnit.METER, u);
		} else if (din.equals("A4")) {
			return LengthCalculator.convertUnit(0.21, LengthUnit.METER, u);
		}
		return null;
	}
}
