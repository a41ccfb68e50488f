package at.cdes.preview.api;

/**
 * One place where a label was found on a plan: the rotation at which the label reads upright, the
 * offset that moves the label onto the plan, and how well it matched.
 */
public class PatternParameters {

	private final int angle;
	private final Double correlation;
	private final Double overlap;
	private final Double separation;
	private final Double dx;
	private final Double dy;

	/**
	 * @param angle rotation in degrees.
	 * @param correlation match quality between 0 and 1.
	 * @param overlap share of the label that lies on the plan, between 0 and 1.
	 * @param separation how far this match is ahead of the next best one, between 0 and 1.
	 * @param dx x offset from label to plan coordinates, in points.
	 * @param dy y offset from label to plan coordinates, in points.
	 */
	public PatternParameters(int angle, Double correlation, Double overlap, Double separation, Double dx, Double dy) {
		this.angle = angle;
		this.correlation = correlation;
		this.overlap = overlap;
		this.separation = separation;
		this.dx = dx;
		this.dy = dy;
	}

	public int getAngle() {
		return this.angle;
	}

	public Double getCorrelation() {
		return this.correlation;
	}

	public Double getOverlap() {
		return this.overlap;
	}

	public Double getSeparation() {
		return this.separation;
	}

	public Double getDx() {
		return this.dx;
	}

	public Double getDy() {
		return this.dy;
	}
}
