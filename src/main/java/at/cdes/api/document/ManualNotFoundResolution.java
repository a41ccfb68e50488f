package at.cdes.api.document;

/**
 * What the user chose to do when the label was not found in the plan.
 */
public enum ManualNotFoundResolution {
	LABEL_IGNORED,
	RENDER_LABEL_OUTSIDE_OF_PLAN
}
