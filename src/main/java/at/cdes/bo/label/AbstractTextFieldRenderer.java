/*
 * Builds an FDF file of free-text annotations as a visitor over TextField objects. renderFDFFile
 * empties the shared buffer os, resets the counter iobj and lets each field dispatch to a visit
 * method. renderFDFObject, whenever a visit calls it, appends one object numbered iobj and
 * advances the counter. Only after all fields are visited is the head object written, listing
 * every buffered object number, followed by the buffered bodies and the trailer. The style helpers
 * turn a RichTextState into the font and layout strings embedded in each object, with sizes and
 * positions scaled by userUnit.
 */
package at.cdes.bo.label;

import at.cdes.bo.data.label.BoldRichTextItem;
import at.cdes.bo.data.label.CDataRichTextItem;
import at.cdes.bo.data.label.ParagraphRichTextItem;
import at.cdes.bo.data.label.RichTextItem;
import at.cdes.bo.data.label.RichTextItemContainer;
import at.cdes.bo.data.label.RichTextState;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.bo.data.label.TextField;
import at.cdes.bo.data.label.TextFieldVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public abstract class AbstractTextFieldRenderer implements TextFieldVisitor {


	/**
	 * Holds the bodies of all annotation objects of the current file. It is emptied at the start
	 * of every renderFDFFile call, so one renderer instance cannot build two files at the same
	 * time.
	 */
	ByteArrayOutputStream os;
	/**
	 * Offsets added to every field coordinate in renderFDFObject before scaling.
	 */
	final double dx, dy;
	/**
	 * Divisor applied to every coordinate and font size that is written out; 1 leaves them
	 * unchanged and 2 halves them, so 12pt becomes 6.0pt.
	 */
	final double userUnit;
	/**
	 * Next object number to assign; object 1 is the head object, so annotations start at 2.
	 */
	int iobj=0; // number of object (pdf objects) to be rendered
	public AbstractTextFieldRenderer(double dx, double dy, double userUnit) {
		this.dx=dx;
		this.dy=dy;
		this.userUnit=userUnit;
		// skip first two gen (fdf file format related);
		iobj=2;
		os = new ByteArrayOutputStream();			
	}

	/**
	 * Objects are buffered first because the head object must list their numbers, which are known
	 * only after every field is visited. With null or empty input iobj stays 2 and the Annots
	 * array is empty. Example: three fields that each render one object leave iobj at 5, so the
	 * head lists "2 0 R 3 0 R 4 0 R ".
	 */
	public void renderFDFFile(OutputStream ostream, Collection textFields) throws UnsupportedEncodingException, IOException
	{
		// render textfields
		iobj=2;
		// Clears objects left from an earlier call so a reused renderer does not repeat them.
		os.reset();
		if (textFields!=null)
		{
			for (Iterator i = textFields.iterator(); i.hasNext();) {
				TextField field = (TextField) i.next();
				field.accept(this);
			}		
		}
		// render head object
		ostream.write("%FDF-1.2\n1 0 obj<</FDF<</Annots[".getBytes("US-ASCII"));
		// Lists exactly the numbers 2 to iobj-1 that renderFDFObject assigned, in the order their
		// bodies follow.
		for (int i=2; i<iobj;i++)
		{
			ostream.write((String.format("%d 0 R ", i)).getBytes("US-ASCII"));  		
		}
		ostream.write("]>>>>\nendobj\n".getBytes("US-ASCII"));

		ostream.write(os.toByteArray());
		// render trailer
		ostream.write("trailer\n<</Root 1 0 R>>\n%%EOF\n".getBytes("US-ASCII"));
	}
	
	/**
	 * Builds the style of the XHTML body in /RC. Generic fallbacks are added only for the exact
	 * names "Helvetica" and "Courier". Italic and bold are tested as bits, so a combined style
	 * emits both. Example: Helvetica, bold, 12pt, userUnit 1, centered gives
	 * "font-size:12.0pt;font-family:Helvetica,sans-serif;font-weight:bold;text-align:center".
	 */
	public String getXMLStyleString(RichTextState state) {
		String ret="font-size:"+state.getFontPtSize()/userUnit+"pt;font-family:"+state.getFont();
		if (state.getFont().equals("Helvetica")) {ret+=",sans-serif";}
		if (state.getFont().equals("Courier")) {ret+=",monospace";}
		if ((state.getFontStyle()&RichTextState.FONT_STYLE_ITALIC)!=0) {ret+=";font-style:italic";}
		if ((state.getFontStyle()&RichTextState.FONT_STYLE_BOLD)!=0) {ret+=";font-weight:bold";}
		// Other alignments emit nothing, which leaves left alignment.
		switch(state.getAlignment()) {				
		case RichTextState.ALIGNMENT_CENTER:
			ret+=";text-align:center";break;
		case RichTextState.ALIGNMENT_RIGHT:
			ret+=";text-align:right";break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Builds the /DS default style. Example: Courier with the italic and bold bits set, 10pt,
	 * userUnit 1, right aligned gives "font: italic bold Courier 10.0pt; color:#000000;
	 * text-align:right".
	 */
	public String getDSStyleString(RichTextState state) {
		String ret="font: ";
		if ((state.getFontStyle()&RichTextState.FONT_STYLE_ITALIC)!=0) {ret+="italic ";};
		if ((state.getFontStyle()&RichTextState.FONT_STYLE_BOLD)!=0) {ret+="bold ";};			
		ret+=state.getFont()+" "+state.getFontPtSize()/userUnit+"pt; color:#000000";
		// Unlike the XML style, ALIGNMENT_LEFT emits an explicit left alignment here. Values
		// outside 0..2 emit nothing.
		switch(state.getAlignment())
		{
		case RichTextState.ALIGNMENT_LEFT:ret+="; text-align:left";break;
		case RichTextState.ALIGNMENT_CENTER:ret+="; text-align:center"; break;
		case RichTextState.ALIGNMENT_RIGHT:ret+="; text-align:right"; break;
		}
		return ret;
	}

	/**
	 * Picks the font resource name used in /DA. Unlike the style strings, the font style is
	 * matched as a whole value, not by bits. Any font other than "Courier" gets the Helvetica
	 * family names, and an unmatched style yields the plain name.
	 */
	public static String getDAFontString(RichTextState state) {
		if(state.getFont().equals("Courier")) {
			switch(state.getFontStyle()) {
			case RichTextState.FONT_STYLE_BOLD: return "/CoBo";
			case RichTextState.FONT_STYLE_ITALIC: return "/CoOb"; 
			case RichTextState.FONT_STYLE_BOLD_ITALIC: return "/CoBO";
			default: return "/Cour";
			}
		} else {
			switch(state.getFontStyle()) {
			case RichTextState.FONT_STYLE_BOLD: return "/HeBo";
			case RichTextState.FONT_STYLE_ITALIC: return "/HeOb"; 
			case RichTextState.FONT_STYLE_BOLD_ITALIC: return "/HeBO";
			default: return "/Helv";
			}
		}
	}

	/**
	 * Appends one annotation object numbered iobj. When a field is shown as n rectangles, i (0 to
	 * n-1) picks the one this object covers, so n must be at least 1.
	 */
	protected void renderFDFObject(TextField field, String subject, String author, Date creationDate,RichTextItem content, int i, int n) throws IOException
	{
		CDataRichTextItem subjectItem = new CDataRichTextItem(subject);
		CDataRichTextItem authorItem = new CDataRichTextItem(author);
		// formate date fields like "D:19890712033806+02'00'"
		java.text.DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssZ");
		// Example: "19890712033806+0200" becomes "D:19890712033806+02'00'", because the first 17
		// characters end with the zone hours and the last two are the zone minutes.
		String tmp = format.format(creationDate);
		// unfortunately, the java simple time zone format is not identical with the pdf time zone format ("+02'00'" or "-02'00'")
		String dateString="D:"+tmp.substring(0, 17)+"'"+tmp.substring(17, 19)+"'";

		os.write(String.format("%d 0 obj\n<<",iobj).getBytes("US-ASCII"));
		// determine Rect param (if more than one rect is on a field, they divide
		// from top to bottom if they have a limited width, else from left to
		// right. else the total area is redered
		double separation=1; // pt
		double width=field.getUrx()-field.getLlx();
		double height=field.getUry()-field.getLly();
		double llx, lly, urx, ury;
		// Wide fields (width above 1.1 times height) and single rectangles are split side by side,
		// with a separation gap between neighbours. Example: llx 0, urx 100, n 2 gives x from 0 to
		// 49.5 for i 0 and from 50.5 to 100 for i 1, before dx is added.
		if ((width > 1.1 * height) || (n == 1)) {
			llx = dx + (i * (field.getUrx() + separation) + (n - i)
					* field.getLlx())
					/ n;
			urx = dx + ((i + 1) * (field.getUrx()) + (n - i - 1)
					* (field.getLlx() - separation))
					/ n;
			lly = dy + field.getLly();
			ury = dy + field.getUry();
		} else {
			urx = dx + (field.getUrx());
			llx = dx + (field.getLlx());
			// Tall fields are stacked instead, with i 0 on top. Example: lly 0, ury 100, n 2 gives
			// y from 50.5 to 100 for i 0 and from 0 to 49.5 for i 1, before dy is added.
			ury = dy + height + 2 * field.getLly()
					- (i * (field.getUry() + separation) + (n - i)
							* (field.getLly())) / n;
			lly = dy + height + 2 * field.getLly()
					- ((i + 1) * (field.getUry()) + (n - i - 1)
							* (field.getLly() - separation))
					/ n;
		}
		// Scaling comes after the offsets, so dx and dy must be in the same units as the field
		// coordinates.
		llx/=userUnit;
		lly/=userUnit;
		urx/=userUnit;
		ury/=userUnit;		
		// Default grey; the alternative review cycle colour wins over the previous-version colour
		// when both flags are set.
		String bgColor="0.9 0.9 0.9";
		if (field.isAlternativeReviewCycleTextField())
			bgColor="0.87 0.92 1.0";
		else if (field.isFromPriviousVersion())
			bgColor="0.75 0.95 0.75";
		
		os.write(("/Rect[" + llx + " " + lly + " " + urx + " " + ury
				+ "]/Subtype/FreeText/BS <</W 0>>/CA 1.38499/C["+bgColor+"]"
				+ "/F 132/Subj("
				).getBytes("UTF-8"));
		os.write(0xfe); os.write(0xff); // UCS BOM "UTF16 big endian encoded"
		subjectItem.renderPlain(os);
		os.write((")/T(").getBytes("UTF-8"));
		os.write(0xfe); os.write(0xff); // UCS BOM "UTF16 big endian encoded"
		authorItem.renderPlain(os);
		os.write((")/CreationDate("+dateString+")/M("+dateString+")").getBytes("UTF-8"));
		os
				.write(("/DA(0 0 0 rg " + getDAFontString(field) + " "
						+ field.getFontPtSize()/userUnit + " Tf)" + "/DS(" + getDSStyleString(field) + ")"
						+ "/Contents(").getBytes("UTF-8"));
		os.write(0xfe); os.write(0xff); // UCS BOM "UTF16 big endian encoded"
		content.renderPlain(os);
		os.write((")/RC(<?xml version=\"1.0\"?>" +
				"<body xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\" xfa:APIVersion=\"Acrobat:7.0.0\" xfa:spec=\"2.0.2\" style=\""+
				getXMLStyleString(field)+
				"\">").getBytes("UTF-8"));
		// The field itself serves as the starting RichTextState for the rich contents.
		content.render(os,field);
		os.write(("</body>)").getBytes("UTF-8"));
		os.write(("/Type/Annot/Page 0").getBytes("UTF-8"));
		os.write((" >>\nendobj\n").getBytes("US-ASCII"));

		// Advancing here is what makes renderFDFFile list this object in Annots.
		iobj++;
	}

	/**
	 * Temporary custom fields produce no object, so they neither advance iobj nor appear in
	 * Annots.
	 */
	public void visit(TemporaryCustomTextField field) throws IOException 
	{
		// ignore
	}

	/**
	 * Builds the text of a signature stamp and renders it as one annotation, using subject and
	 * reviewer also as its subject and title, and date as its creation date. outputTiny packs
	 * subject and reviewer into one paragraph, followed by the date. Otherwise each item is its
	 * own paragraph, and header and trailer are added only when non-null. outputReduced drops the
	 * sigId line in both layouts.
	 */
	protected void renderSignatureTextFieldInternal(TextField field, Date date, String subject, String reviewer,String digest, String header, String trailer, int i, int n, boolean outputReduced, boolean outputTiny) throws IOException 
	{
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		RichTextItemContainer root=new RichTextItemContainer();
		if (outputTiny) {
			root.addItem(new ParagraphRichTextItem(
						new BoldRichTextItem(new CDataRichTextItem(subject+" ")),
						new CDataRichTextItem(reviewer+"\r")));
			root.addItem(new CDataRichTextItem(df.format(date)+" "));
			if (!outputReduced) {
				root.addItem(new ParagraphRichTextItem(
						new BoldRichTextItem(new CDataRichTextItem("sigId: ")),
								new CDataRichTextItem(digest)));
			}
		} else {
			if (header!=null) {
				root.addItem((new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem(header+"\r")))));
			}
			root.addItem((new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem(subject+"\r")))));
			root.addItem((new ParagraphRichTextItem(new CDataRichTextItem(reviewer+"\r"))));
			root.addItem((new ParagraphRichTextItem(new CDataRichTextItem(df.format(date)+"\r"))));
			if (!outputReduced) {
				root.addItem(new ParagraphRichTextItem(
						new BoldRichTextItem(new CDataRichTextItem("sigId: ")),
						new CDataRichTextItem(digest+"\r")));
			}
			if (trailer!=null) {
				root.addItem((new ParagraphRichTextItem(new CDataRichTextItem(trailer+"\r"))));
			}
			
		}
		this.renderFDFObject(field, subject, reviewer, date, root, i, n);
	}

	
}
