package at.cdes.preview.api;

import java.io.Serializable;

/**
 * A box in PDF user space (points) with the PDF user unit and the rotation in degrees at which
 * it is shown. Corners stay null until set.
 */
public class BoundingBoxWithAngle implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double llx;
	private Double lly;
	private Double urx;
	private Double ury;
	private double userUnit = 1;
	private int angle;

	public Double getLlx() {
		return this.llx;
	}

	public void setLlx(Double llx) {
		this.llx = llx;
	}

	public Double getLly() {
		return this.lly;
	}

	public void setLly(Double lly) {
		this.lly = lly;
	}

	public Double getUrx() {
		return this.urx;
	}

	public void setUrx(Double urx) {
		this.urx = urx;
	}

	public Double getUry() {
		return this.ury;
	}

	public void setUry(Double ury) {
		this.ury = ury;
	}

	public double getUserUnit() {
		return this.userUnit;
	}

	public void setUserUnit(double userUnit) {
		this.userUnit = userUnit;
	}

	public int getAngle() {
		return this.angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}
}
