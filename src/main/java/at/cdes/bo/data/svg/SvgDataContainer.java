/*
 * Holds the SVG markup for one drawing with its bounding box, both given to the constructor, plus
 * popup data, a header and a width and height that callers set afterwards; width and height are
 * stored as given, not derived from the box.
 */
package at.cdes.bo.data.svg;

import at.cdes.bo.plot.BoundingBox;

import java.io.Serializable;

public class SvgDataContainer implements Serializable
{
    private static final long serialVersionUID = -1532965768967905323L;

    private String svgData;
    private String popupData;
    private String svgHeader;
    /**
     * Width and height stay 0.0, and popup data and header stay null, until their setters run.
     */
    private double width;
    private double height;
    /**
     * Has no setter, so it keeps the instance passed at construction.
     */
    private BoundingBox box;

    /**
     * 
     * @param data
     * the data that specify how to draw a file
     * @param bbox
     * the bounding box that annotates the size of the resulting drawing
     */
    public SvgDataContainer(String data, BoundingBox bbox)
    {
        svgData = data;
        box = bbox;
    }

    public String getSvgData()
    {
        return svgData;
    }
    
    public void setSvgData(String data)
    {
        svgData = data;
    }

    public BoundingBox getBox()
    {
        return box;
    }

    public String getPopupData()
    {
        return popupData;
    }

    public void setPopupData(String popupData)
    {
        this.popupData = popupData;
    }

    public void setSvgHeader(String svgHeader)
    {
        this.svgHeader = svgHeader;
    }

    public String getSvgHeader()
    {
        return svgHeader;
    }

    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }
}
