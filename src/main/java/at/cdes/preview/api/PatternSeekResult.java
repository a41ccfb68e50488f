package at.cdes.preview.api;

/**
 * Result of seeking a label on a plan: the plan's box and the candidate places, best first.
 */
public class PatternSeekResult {

	private final BoundingBoxWithAngle boundingBox;
	private final PatternParameters[] parameters;

	public PatternSeekResult(BoundingBoxWithAngle boundingBox, PatternParameters[] parameters) {
		this.boundingBox = boundingBox;
		this.parameters = parameters;
	}

	public BoundingBoxWithAngle getBoundingBox() {
		return this.boundingBox;
	}

	/**
	 * @return the candidates; empty when the label was not found.
	 */
	public PatternParameters[] getParameters() {
		return this.parameters;
	}
}
