package at.cdes.svg;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides the basic functions to render different SVG elements.
 */
public class SvgRenderKit {
	
	final static Logger log = Logger.getLogger(SvgRenderKit.class);

	public static final String ACTUAL_HEIGHT_ATTR = "at.cdes.tapestry.components.svg::height";
	public static final String ACTUAL_WIDTH_ATTR = "at.cdes.tapestry.components.svg::width";
	public static final String ACTUAL_BOUNDING_BOX = "at.cdes.tapestry.components.svg::boundingbox";
	
	public final static int NOCORNER = 0;
	
    public final static int CORNER_LINEAR_RIGHT = 1;
    public final static int CORNER_LINEAR_LEFT = 2;
    public final static int CORNER_LINEAR_BOTH = 3;
    
    public final static int CORNER_ROUND_RIGHT = 4;
    public final static int CORNER_ROUND_LEFT = 5;
    public final static int CORNER_ROUND_BOTH = 6;
    
    public final static int CORNER_LINEAR_RIGHT_INV = -1;
    public final static int CORNER_LINEAR_LEFT_INV = -2;
    public final static int CORNER_LINEAR_BOTH_INV = -3;
    
    public final static int LEFT_LINE = 0x01;
    public final static int RIGHT_LINE = 0x02;
    public final static int TOP_LINE = 0x04;
    public final static int BOTTOM_LINE = 0x08; 
    
    /**
     * 0xA is RIGHT_LINE | BOTTOM_LINE, so this value is 0xE: right, top and bottom lines set and
     * only LEFT_LINE left out.
     */
    public final static int LEFT_OPEN = 0xA | TOP_LINE | BOTTOM_LINE;
    public final static int RIGHT_OPEN = LEFT_LINE | TOP_LINE | BOTTOM_LINE;
    
    /**
     * This method returns a &lt;text&gt; svg element.
     *
     * @param writer IMarkupWrite Reference
     * @param x X position
     * @param y Y position
     * @param style Style as String (fill...)
     * @param content The Text
     * @param transform A tranformation
     *
     */
    public static void addText(IMarkupWriter writer, double x, double y, String style, String content, String transform) {
        writer.begin("text");
        writer.attribute("x", Double.toString(x));
        writer.attribute("y", Double.toString(y));
        writer.attribute("style", style);
        if (transform != null) {
            writer.attribute("transform", transform);
        }
        writer.print(content);
        writer.end("text");
    }
    
    /**
     * This method returns a &lt;line&gt; svg element.
     *
     * @param writer IMarkupWriter Reference
     * @param x1 X position from
     * @param y1 Y position from
     * @param x2 X position to
     * @param y2 Y Position to
     * @param style Style as String (stroke...)
     *
     */
    public static void addLine(IMarkupWriter writer, double x1, double y1, double x2, double y2, String style) {
    	if (log.isDebugEnabled())
    		log.debug("Drawing line: (" + x1 + "," + y1 + ") --> (" + x2 + "," + y2 + ")");
        writer.beginEmpty("line");
        writer.attribute("x1", Double.toString(x1));
        writer.attribute("y1", Double.toString(y1));
        writer.attribute("x2", Double.toString(x2));
        writer.attribute("y2", Double.toString(y2));
        writer.attribute("style", style);
    
    }
    
    /**
     * This method returns a &lt;polygon&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param points A double array containing x,y coordinates
     * @param style Style as String (fill...)
     *
     */
    public static void addPolygon(IMarkupWriter writer, double[] points, String style) {
        // Coordinates are read as x,y pairs. For {1, 2, 3, 4} this gives "1.0 2.0, 3.0 4.0, ". An
        // empty array gives an empty points attribute.
        String pointString = "";
        for (int i = 0; i < points.length; i++) {
            pointString += points[i] + (i % 2 == 0 ? " " : ", ");
        }
        writer.beginEmpty("polygon");
        writer.attribute("points", pointString);
        writer.attribute("style", style);
    }
    
    /**
     * This method returns a &lt;use&gt; element to reference other elements (defs).
     *
     * @param writer IMarkupWriter Reference
     * @param href Specifies the reference to be used
     * @param transform A transformation
     *
     */
    public static void addUse(IMarkupWriter writer, String href, String transform) {
        writer.beginEmpty("use");
        writer.attribute("xlink:href", href);
        if (transform != null) {
            writer.attribute("transform", transform);
        }
    }
    
    /**
     * This method returns a &lt;rect&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param x X position
     * @param y Y position
     * @param width rectangle width
     * @param height rectangle height
     * @param style Style as String (fill...)
     * @param id rectangle id (filter id)
     *
     */
    public static void addRec(IMarkupWriter writer, double x, double y, double width, double height, String style, String id){
        writer.beginEmpty("rect");
        // A negative size is flipped so the rect keeps the same area. For example x 10 with width
        // -4 becomes x 6 with width 4.
        if (width < 0) {
            x += width;
            width = width * -1;
        }
        if (height < 0) {
            y += height;
            height = height * -1;
        }
        writer.attribute("x", Double.toString(x));
        writer.attribute("y", Double.toString(y));
        writer.attribute("width", Double.toString(width));
        writer.attribute("height", Double.toString(height));
        writer.attribute("style", style);
        if (id != null) {
        	// An id of the form "filter=value" is written as a filter attribute using the text
        	// after the first '='. A "name=value" id with any other name writes nothing, and an id
        	// without '=' is written as the id.
        	StringTokenizer st = new StringTokenizer(id,"=");
        	if (st.countTokens() > 1) {
        		String attributeName = st.nextToken();
        		if (attributeName.equals(new String("filter"))) {
        			writer.attribute("filter",st.nextToken());
        		}
        	}
        	else
        		writer.attribute("id", id);
        }
    }
    
    /**
     * This method returns a &lt;path&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param defs specifies the &lt;rect&gt; element
     * @param style Style as String (fill...)
     * @param lines Specifies which parts of the rect are visible
     *
     */
    public static void addRec(IMarkupWriter writer, RectangleDefinitionContainer defs, String style, int lines){
    	String styleRect = "";
    	String stylePath = "fill:none; ";
    	if (style != null) {
    		// Any token containing "opacity" is checked first, so "fill-opacity" goes only to the
    		// rect and "stroke-opacity" only to the path. A plain opacity goes to both. Other
    		// "fill" tokens go to the rect and everything else goes to the outline path, which
    		// always starts with fill:none.
    		StringTokenizer st = new StringTokenizer(style,";");
    		while (st.hasMoreTokens()) {
    			String nextToken = st.nextToken();
    			if (nextToken.contains("opacity")) {
    				if (nextToken.contains("fill-opacity")) {
    					styleRect+=nextToken+";";
    				}
    				else if (nextToken.contains("stroke-opacity")) {
    					stylePath+=nextToken+";";
    				}
    				else {
    					styleRect+=nextToken+";";
    					stylePath+=nextToken+";";
    				}
    			}
    			else if (nextToken.contains("fill")) {
    				styleRect+=nextToken+";";
    			}
    			else {
    				stylePath+=nextToken+";";
    			}
    		}
    	}
    	double lry = defs.getLry();
    	double lrx = defs.getLrx();
    	double rry = defs.getRry();
    	double rrx = defs.getRrx();
		double x = defs.getX();
		double y = defs.getY();
		double width = defs.getWidth();
		double height = defs.getHeight();

    	// Only a non-zero radius takes the corner branch. That branch shifts x and narrows width
    	// in defs, so every value is read again before the outline is built on it.
    	if (lry != 0  ||
		    lrx != 0  ||
		    rrx != 0  ||
		    rry != 0  ){
    		addRec(writer, defs, styleRect,false, false);
    		lry = defs.getLry();
	    	lrx = defs.getLrx();
	    	rry = defs.getRry();
	    	rrx = defs.getRrx();
			x = defs.getX();
			y = defs.getY();
			width = defs.getWidth();
			height = defs.getHeight();
    	}
    	else {
		    writer.beginEmpty("rect");
		    writer.attribute("x", Double.toString(x));
		    writer.attribute("y", Double.toString(y));
		    writer.attribute("width", Double.toString(width));
		    writer.attribute("height", Double.toString(height));
		    writer.attribute("style", styleRect);
    	}
			
		String path = PathKit.getAbsoluteMoveTo(x,y);
		// Each side is tested against the bit flags. A skipped side becomes a relative move of the
		// same length, so the following sides still start at the right corner.
		if ((lines&TOP_LINE) == TOP_LINE)
			path += PathKit.getRelativeHorizontalLineTo(width);
		else path += PathKit.getRelativeMoveTo(width, 0);

		if ((lines&RIGHT_LINE) == RIGHT_LINE) {
			if (rrx == 0 && rry == 0) {
				path+= PathKit.getRelativeVerticalLineTo(height);
			}
			else {
				path += PathKit.getRelativeLineto(rrx, rry);
				// Example: height 20 and rry 5 draw 5 down in the corner, 10 straight, then 5 down
				// in the second corner, 20 in total.
				path += PathKit.getRelativeVerticalLineTo(height - (2*rry));
				path += PathKit.getRelativeLineto(-rrx, rry);
			}
		}
		else {
			path += PathKit.getRelativeMoveTo(0, height);
		}
		if ((lines&BOTTOM_LINE) == BOTTOM_LINE)
			path += PathKit.getRelativeHorizontalLineTo(-width);
		else path += PathKit.getRelativeMoveTo(-width, 0);
		// The left side is the last segment, so an unset flag needs no move.
		if ((lines&LEFT_LINE) == LEFT_LINE) {
			if (lrx == 0 && lry == 0) {
				path += PathKit.getRelativeVerticalLineTo(-height);
			}
			else {
				path += PathKit.getRelativeLineto(-lrx, -lry);
				path += PathKit.getRelativeVerticalLineTo(-(height - (2*lry)));
				path += PathKit.getRelativeLineto(lrx, -lry);
			}
		}
		
		writer.beginEmpty("path");
		writer.attribute("d", path);
		writer.attribute("style", stylePath);
		writer.closeTag();
    }
    
    /**
     * Limits the corner radii to the rectangle size, computes the sweep flags
     * and shifts x and width by the space taken by the corners.
     *
     * @param recDef the Rectangle Definition Container
     * @param lcircle whether the left corners are round
     * @param rcircle whether the right corners are round
     *
     */
    private static RectangleDefinitionContainer calculateRectangleDefinitions(RectangleDefinitionContainer recDef, boolean lcircle, boolean rcircle) {
    	double lrx = recDef.getLrx();
		double lry = recDef.getLry();
		double rrx = recDef.getRrx();
		double rry = recDef.getRry();
		double width = recDef.getWidth();
		double height = recDef.getHeight();
		
		boolean rlessThanZero = rrx < 0 || rry < 0;
		boolean llessThanZero = lrx < 0 || lry < 0;
		
		
		int rsweepFlag = rlessThanZero ? 0 : 1;
		int lsweepFlag = llessThanZero ? 0 : 1;

		// The x radii are clamped to half the width so the two corners of one side cannot overlap.
		// A clamped value comes out positive before the sign rule below is applied.
		if (width/2 < Math.abs(lrx)) {
			lrx = width/2;
		}
		if (width/2 < Math.abs(rrx)) {
			rrx = width/2;
		}
		// Only straight corners keep a negative x radius. They then bend inwards and take no width
		// (left or right is 0), while round corners always use the absolute value.
		lrx = !lcircle && llessThanZero ? -Math.abs(lrx) : Math.abs(lrx);
		lry = Math.abs(lry);
		rrx = !rcircle && rlessThanZero  ? -Math.abs(rrx) : Math.abs(rrx);
		rry = Math.abs(rry);
		// Clamping y radii to half the height keeps height - 2*ry non-negative for the straight
		// vertical segment.
		if (height < 2*rry)
			rry = height/2;
		if (height < 2*lry)
			lry = height/2;
		double left = !lcircle && llessThanZero ? 0 : Math.abs(lrx);
		double right = !rcircle && rlessThanZero ? 0 : Math.abs(rrx);
		
		double realWidth = width - (left + right); 
		recDef.setWidth(realWidth);
		recDef.setX(recDef.getX() + left);
		recDef.setLrx(lrx);
		recDef.setLry(lry);
		recDef.setRrx(rrx);
		recDef.setRry(rry);
		recDef.setRsweepFlag(rsweepFlag);
		recDef.setLsweepFlag(lsweepFlag);
		return recDef;
    }
    
    /**
     * This method returns a &lt;path&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param recDef the Rectangle Definition Container
     * @param style Style as String (fill...)
     * @param lcircle whether the left corners are round
     * @param rcircle whether the right corners are round
     *
     */
    public static void addRec(IMarkupWriter writer, RectangleDefinitionContainer recDef, String style, boolean lcircle, boolean rcircle){
    	// The radii, x and width read below are the values after clamping and shifting, not what
    	// the caller passed in.
    	recDef = calculateRectangleDefinitions(recDef,lcircle,rcircle);
    	double lrx = recDef.getLrx();
		double lry = recDef.getLry();
		double rrx = recDef.getRrx();
		double rry = recDef.getRry();
		double width = recDef.getWidth();
		double height = recDef.getHeight();
		int rsweepFlag = recDef.getRsweepFlag();
		int lsweepFlag = recDef.getLsweepFlag();
		boolean redges = true;
		boolean ledges = true;
		// A side whose x or y radius is zero is drawn as one straight vertical line, with no
		// corner segments.
		if (Math.abs(rrx) <= 0 || Math.abs(rry) <= 0)
			redges = false;
		if (Math.abs(lrx) <= 0 || Math.abs(lry) <= 0)
			ledges = false;
		
		writer.beginEmpty("path");
		// Path order is top edge left to right, right side down, bottom edge right to left, left
		// side up. The closing "z" joins the end to the start at (x, y).
		writer.attribute("d",
		PathKit.getAbsoluteMoveTo(recDef.getX(), recDef.getY()) +
			PathKit.getRelativeHorizontalLineTo(width) +
			(redges ? (rcircle ? PathKit.getEllipticalArc(rrx, rry, 0, 0, rsweepFlag, rrx, rry) : PathKit.getRelativeLineto(rrx, rry)) +
			PathKit.getRelativeVerticalLineTo(height - (2*rry)) +
			(rcircle ? PathKit.getEllipticalArc(rrx, rry, 0, 0, rsweepFlag, -rrx, rry) : PathKit.getRelativeLineto(-rrx, rry))
			: PathKit.getRelativeVerticalLineTo(height)) 
			+
			PathKit.getRelativeHorizontalLineTo(-width) +
			(ledges ? (lcircle ? PathKit.getEllipticalArc(lrx, lry, 0, 0, lsweepFlag, -lrx, -lry) : PathKit.getRelativeLineto(-lrx, -lry)) +
			PathKit.getRelativeVerticalLineTo(-(height - (2*lry)))+
			(lcircle ? PathKit.getEllipticalArc(lrx, lry, 0, 0, lsweepFlag, lrx, -lry) : PathKit.getRelativeLineto(lrx, -lry))
			: PathKit.getRelativeVerticalLineTo(-height)) +
			" z");
		writer.attribute("style", style);
		writer.closeTag();
		
    }

    /**
     * This method returns a &lt;rect&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param rx the horizontal radius of the ellipse used to round off the corners of the rectangle
     * @param ry the vertical radius of the ellipse used to round off the corners of the rectangle
     * @param x X position
     * @param y Y position
     * @param width rectangle width
     * @param height rectangle height
     * @param style Style as String (fill...)
     * @param id rectangle id (filter id)
     *
     */
    
    public static void addRec(IMarkupWriter writer, double x, double y, double rx, double ry, double width, double height, String style, String id){
        writer.beginEmpty("rect");
        writer.attribute("x", Double.toString(x));
        writer.attribute("y", Double.toString(y));
        writer.attribute("rx", Double.toString(rx));
        writer.attribute("ry", Double.toString(ry));
        writer.attribute("width", Double.toString(width));
        writer.attribute("height", Double.toString(height));
        writer.attribute("style", style);
        // Same id handling as the plain rect: a "filter=value" id becomes a filter attribute,
        // another "name=value" id is dropped, and a value without '=' becomes the id.
        if (id != null) {
        	StringTokenizer st = new StringTokenizer(id,"=");
        	if (st.countTokens() > 1) {
        		String attributeName = st.nextToken();
        		if (attributeName.equals(new String("filter"))) {
        			writer.attribute("filter",st.nextToken());
        		}
        	}
        	else
        		writer.attribute("id", id);
        }
        
        writer.closeTag();
    }
    
    /**
     * This method returns a int as formatted month String, leading zero included
     *
     * @param i The input int
     *
     */
    public static String getMonth(int i) {
        // Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
        if (i < 10) {
            return "0" + String.valueOf(i);
        }
        
        return String.valueOf(i);
        
    }
    
    /**
     * This method returns the last two digit of the firstYear
     *
     * @param firstYearInt The firstYear
     *
     */
    public static String getYear(int firstYearInt) {
        // substring(2) drops the first two characters, so only a four-digit value yields two
        // digits. For example 12345 gives "345", and a single-digit value throws
        // StringIndexOutOfBoundsException.
        String year = String.valueOf(firstYearInt);
        return year.substring(2);
    }
    
    /**
     * This method returns a &lt;circle&gt; element.
     *
     * @param writer IMarkupWriter Reference
     * @param cx center x position
     * @param cy center y position
     * @param r radius
     * @param style Style as String (fill...)
     *
     */
    public static void addCircle(IMarkupWriter writer, double cx, double cy, double r, String style) {
        writer.beginEmpty("circle");
        writer.attribute("cx", Double.toString(cx));
        writer.attribute("cy", Double.toString(cy));
        writer.attribute("r", Double.toString(r));
        if (style != null)
        	writer.attribute("style", style);
        
    }

    /**
     * This method returns a &lt;path&gt; element.
     * Line goes through point (x,y)
     *
     * @param writer IMarkupWriter Reference
     * @param x x position
     * @param y y position
     * @param height element height
     * @param width element width
     * @param style Style as String (fill...)
     *
     */
    public static void addMilestone(IMarkupWriter writer, double x, double y, double height, double width, String style) {
    	// A negative size writes nothing at all. Zero is accepted and gives a degenerate shape.
    	if (width < 0 || height < 0){
    		if (log.isDebugEnabled())
    			log.debug("width and height need to be greater than 1/100");
    		return;
    	}
    	
    	// The path draws a diamond centred on (x, y). With width 10 and height 6 it runs from (x,
    	// y-3) to (x+5, y), then (x, y+3), then (x-5, y) and back to the top.
    	double moveX  = width/2;
    	double moveY = height/2;
    	String path =PathKit.getAbsoluteMoveTo(x, y - moveY) + 
		PathKit.getRelativeLineto(moveX, moveY) + 
		PathKit.getRelativeLineto(-moveX, moveY) + 
		PathKit.getRelativeLineto(-moveX, -moveY) + 
		PathKit.getRelativeLineto(moveX, -moveY);
	
    	writer.beginEmpty("path");
		writer.attribute("d", path);
		writer.attribute("style", style);
    }

}
