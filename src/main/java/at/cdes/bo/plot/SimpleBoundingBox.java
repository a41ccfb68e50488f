package at.cdes.bo.plot;

import java.io.Serializable;

/**
 * Mutable holder whose corners stay null until set. The fields are package-private, so code in
 * this package can change them without the setters.
 */
public class SimpleBoundingBox implements BoundingBox, Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 9141170216042550162L;

	Double llx;
	Double lly;
	Double urx;
	Double ury;

	/**
	 * PDF user unit.
	 */
	private double userUnit = 1;

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#getLlx()
	 */
	@Override
	public Double getLlx() {
		return llx;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#setLlx(java.lang.Double)
	 */
	@Override
	public void setLlx(Double llx) {
		this.llx = llx;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#getLly()
	 */
	@Override
	public Double getLly() {
		return lly;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#setLly(java.lang.Double)
	 */
	@Override
	public void setLly(Double lly) {
		this.lly = lly;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#getUrx()
	 */
	@Override
	public Double getUrx() {
		return urx;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#setUrx(java.lang.Double)
	 */
	@Override
	public void setUrx(Double urx) {
		this.urx = urx;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#getUry()
	 */
	@Override
	public Double getUry() {
		return ury;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#setUry(java.lang.Double)
	 */
	@Override
	public void setUry(Double ury) {
		this.ury = ury;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#getUserUnit()
	 */
	@Override
	public double getUserUnit() {
		// Returns 1 unless a value has been set.
		return userUnit;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.plot.BoundingBox#setUserUnit(double)
	 */
	@Override
	public void setUserUnit(double userUnit) {
		this.userUnit = userUnit;
	}

}
