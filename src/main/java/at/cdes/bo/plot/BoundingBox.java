/*
 * Declares a rectangle by nullable lower-left and upper-right corner coordinates, plus a non-null
 * user unit value.
 */
package at.cdes.bo.plot;

public interface BoundingBox {

	public Double getLlx();

	public void setLlx(Double llx);

	public Double getLly();

	public void setLly(Double lly);

	public Double getUrx();

	public void setUrx(Double urx);

	public Double getUry();

	public void setUry(Double ury);

	public double getUserUnit();

	public void setUserUnit(double userUnit);

}
