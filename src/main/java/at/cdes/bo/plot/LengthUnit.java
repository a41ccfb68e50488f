package at.cdes.bo.plot;

/**
 * Enumeration of length units, addressable by the
 * {@link at.cdes.bo.plot.BoundingBox BoundingBox} and
 * {@link at.cdes.bo.plot.LengthCalculator LengthCalculator} helper
 * classes.
 */
public enum LengthUnit {
	/**
	 * LengthCalculator treats METER as the default, with factor 1.0 and label "m".
	 */
	METER, DECIMETER, CENTIMETER, MILLIMETER, INCH, PT
}
