package at.cdes.svg;

/**
 * Position and size of a rectangle with rounded corners: lrx/lry are the radii of the left
 * corners, rrx/rry those of the right ones, and the sweep flags the arc flags of the path drawn for
 * each side.
 */
public class RectangleDefinitionContainer {

	private double x;
	private double y;
	private double width;
	private double height;
	private double lrx;
	private double lry;
	private double rrx;
	private double rry;
	private int lsweepFlag;
	private int rsweepFlag;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getLrx() {
		return lrx;
	}

	public void setLrx(double lrx) {
		this.lrx = lrx;
	}

	public double getLry() {
		return lry;
	}

	public void setLry(double lry) {
		this.lry = lry;
	}

	public double getRrx() {
		return rrx;
	}

	public void setRrx(double rrx) {
		this.rrx = rrx;
	}

	public double getRry() {
		return rry;
	}

	public void setRry(double rry) {
		this.rry = rry;
	}

	public int getLsweepFlag() {
		return lsweepFlag;
	}

	public void setLsweepFlag(int lsweepFlag) {
		this.lsweepFlag = lsweepFlag;
	}

	public int getRsweepFlag() {
		return rsweepFlag;
	}

	public void setRsweepFlag(int rsweepFlag) {
		this.rsweepFlag = rsweepFlag;
	}
}
