/*
 * Describes how one document is to be plotted: copy count, paper quality, colour mode, margin
 * handling, mirroring, scale, and an area given by llx, lly, urx and ury plus userUnit. The static
 * arrays hold the German option texts offered for the string settings, and the CHROMATICITY
 * constants are the values for color. Because the class implements BoundingBox, getArea hands the
 * object itself to LengthCalculator. Equality and hash code depend on the id alone.
 */
package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.plot.BoundingBox;
import at.cdes.bo.plot.LengthCalculator;
import at.cdes.bo.plot.LengthUnit;

import java.util.Locale;

public class PlottProperties implements BoundingBox, CdesDataObject
{
	private static final long serialVersionUID = 7211329109259205857L;
	/**
	 * Option texts for paperQuality, margin, delivery and scale; the setters accept any string and
	 * nothing here checks that a value is in these lists.
	 */
	public static final String[] paperQualities = new String[] { "Laserplot 80g/m2", "Tintenstrahlplot 80g/m2", "Laserplot 90g/m2", "Tintenstrahlplot 90g/m2" };
	public static final String[] margins = new String[] { "Nicht falten", "Falten mit 20mm Heftrand", "Falten ohne Heftrand" };
	public static final String[] deliveries = new String[] { "Zustelldienst Auftragnehmer", "Post", "UPS Packetdienst", "Velo Express", "Selbstabholung" };
	public static final String[] scales = new String[] { "keine", "A4", "A3", "A2", "A1", "A0" };
	/**
	 * Allowed values for the color field.
	 */
	public static final int CHROMATICITY_MONOCHROME = 0;
	public static final int CHROMATICITY_IN_COLOR = 1;
	public static final int CHROMATICITY_LIKE_TEMPLATE = 2;
	private Integer id;
	private int count;
	private String paperQuality;
	private int color;
	private String margin;
	private boolean mirroring;
	private String scale;
	private Double llx;
	private Double lly;
	private Double urx;
	private Double ury;
	private double userUnit;
	
	public PlottProperties()
	{
	}
	
	/**
	 * Copies the print settings and userUnit, but not id or the four coordinates, so the copy is
	 * unsaved and needs its coordinates set before getArea is used. props must not be null.
	 */
	public PlottProperties(PlottProperties props)
	{
		this.count = props.getCount();
		this.paperQuality = props.getPaperQuality();
		this.color = props.getColor();
		this.margin = props.getMargin();
		this.mirroring = props.isMirroring();
		this.scale = props.getScale();
		this.userUnit = props.userUnit;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public int getColor()
	{
		return color;
	}
	
	public void setColor(int col) {
		this.color = col;
	}
	
	public String getMargin() {
		return margin;
	}
	public void setMargin(String margin) {
		this.margin = margin;
	}
	public boolean isMirroring() {
		return mirroring;
	}
	public void setMirroring(boolean mirroring) {
		this.mirroring = mirroring;
	}
	public String getPaperQuality() {
		return paperQuality;
	}
	public void setPaperQuality(String paperQuality) {
		this.paperQuality = paperQuality;
	}
	/**
	 * Only the scale accessors are synchronized; no other field here is read or written under a
	 * lock.
	 */
	public synchronized String getScale()
	{
		return scale;
	}
	
	public synchronized void setScale(String scale) {
		this.scale = scale;
	}

	public Double getLlx()
	{
		return llx;
	}
	
	public void setLlx(Double llx)
	{
		this.llx = llx;
	}
	
	public Double getLly()
	{
		return lly;
	}
	
	public void setLly(Double lly)
	{
		this.lly = lly;
	}
	
	public Double getUrx()
	{
		return urx;
	}
	
	public void setUrx(Double urx)
	{
		this.urx = urx;
	}
	
	public Double getUry()
	{
		return ury;
	}
	
	public void setUry(Double ury)
	{
		this.ury = ury;
	}
	
	public double getUserUnit()
	{
		return userUnit;
	}

	public void setUserUnit(double userUnit)
	{
		this.userUnit = userUnit;
	}

	/**
	 * Formats the bounding-box area from LengthCalculator in LengthUnit.METER with two decimals.
	 * Locale.US keeps the decimal separator a dot, so 0.5 becomes "0.50" in any default locale.
	 */
	public String getArea()
	{
		String res = "";
		res = String.format(Locale.US, "%.2f", LengthCalculator.getBBoxArea(this, LengthUnit.METER ));
		return res;
	}


	/**
	 * Uses only the id, so unsaved properties with a null id all hash to 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// isAssignableFrom lets subclass instances with the same id compare equal.
		if (!PlottProperties.class.isAssignableFrom(obj.getClass())) return false;
		
		final PlottProperties other = (PlottProperties) obj;
		
		// Two objects whose ids are both null are equal.
		if (getId() == null)
		{
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		
		return true;
	}
	

}
