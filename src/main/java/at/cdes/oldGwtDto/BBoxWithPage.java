package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A box on one page of a PDF, in PDF coordinates (origin at the bottom left of the page).
 */
public class BBoxWithPage implements Serializable {

	private static final long serialVersionUID = 2641765841802900232L;

	/**
	 * Zero based page index.
	 */
	private int ipage;
	private Double llx;
	private Double lly;
	private Double urx;
	private Double ury;

	public BBoxWithPage() {
	}

	public int getIpage() {
		return ipage;
	}

	public void setIpage(int ipage) {
		this.ipage = ipage;
	}

	public Double getLlx() {
		return llx;
	}

	public void setLlx(Double llx) {
		this.llx = llx;
	}

	public Double getLly() {
		return lly;
	}

	public void setLly(Double lly) {
		this.lly = lly;
	}

	public Double getUrx() {
		return urx;
	}

	public void setUrx(Double urx) {
		this.urx = urx;
	}

	public Double getUry() {
		return ury;
	}

	public void setUry(Double ury) {
		this.ury = ury;
	}
}
