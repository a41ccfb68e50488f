package at.cdes.svg;

/**
 * Builds the commands of SVG path data ("d" attribute). Each command ends with a blank, so the
 * results can be concatenated.
 */
public class PathKit {

	/**
	 * "M x y": moves to an absolute point.
	 */
	public static String getAbsoluteMoveTo(double x, double y) {
		return "M" + x + " " + y + " ";
	}

	/**
	 * "m dx dy": moves by the given distances.
	 */
	public static String getRelativeMoveTo(double dx, double dy) {
		return "m" + dx + " " + dy + " ";
	}

	/**
	 * "l dx dy": draws a line by the given distances.
	 */
	public static String getRelativeLineto(double dx, double dy) {
		return "l" + dx + " " + dy + " ";
	}

	/**
	 * "h dx": draws a horizontal line.
	 */
	public static String getRelativeHorizontalLineTo(double dx) {
		return "h" + dx + " ";
	}

	/**
	 * "v dy": draws a vertical line.
	 */
	public static String getRelativeVerticalLineTo(double dy) {
		return "v" + dy + " ";
	}

	/**
	 * "a rx ry rotation large-arc-flag sweep-flag dx dy": draws an elliptical arc to the point at the
	 * given distances.
	 */
	public static String getEllipticalArc(double rx, double ry, double xAxisRotation, int largeArcFlag, int sweepFlag, double dx, double dy) {
		return "a" + rx + " " + ry + " " + xAxisRotation + " " + largeArcFlag + " " + sweepFlag + " " + dx + " " + dy + " ";
	}
}
