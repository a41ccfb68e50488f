/*
 * Holds one run of text. render writes it as ASCII markup with entity escapes, and renderPlain
 * writes each char as two bytes, high then low, with backslash escapes.
 */
package at.cdes.bo.data.label;

import java.io.IOException;
import java.io.OutputStream;

public class CDataRichTextItem implements RichTextItem {
	public String getCData() {
		return cData;
	}
	public void setCData(String data) {
		cData=data;
	}
	String cData;
	public CDataRichTextItem(String cdata) {
		cData=cdata;
	}
	public CDataRichTextItem() {
	}

	/**
	 * Codes below 32 or above 127 become numeric references, so 233 becomes "&#233;"; everything
	 * else is written as one byte.
	 */
	static private void writeXMLChar(OutputStream os,int i) throws IOException {
		if(i<32||i>127)
			os.write(	("&#"+i+";").
					getBytes("US-ASCII"));
			else {
				if(i==38) {// &
					os.write("&amp;".getBytes("US-ASCII"));
				} else 
				if(i==60){ // <
					os.write("&lt;".getBytes("US-ASCII"));
				} else
				if(i==62){ // >
						os.write("&gt;".getBytes("US-ASCII"));
					} else {
						// Backslash, '(' and ')' get a backslash in front of them, the same
						// escaping that writePDFChar applies.
						if(i==92||i==40||i==41) {
							os.write('\\');
						}
						os.write(i);					
				}
			}
		}
	public void render(OutputStream os, RichTextState s) throws IOException{
		// A null text writes nothing; the same holds in renderPlain.
		if(cData==null) return;
		// Iterates over UTF-16 chars, so a character outside the basic plane is written as two
		// numeric references, one for each surrogate.
		for(int i=0;i<cData.length();i++) {
			char c=cData.charAt(i);
			writeXMLChar(os, c);
		}
	}
	static private void writePDFChar(OutputStream os,int i) throws IOException {
		if(i==92||i==40||i==41) {
			os.write('\\');
		}
		os.write(i);					
			}	
	public void renderPlain(OutputStream os) throws IOException{
		if(cData==null) return;
		// unicode output
		for(int i=0;i<cData.length();i++) {
			char c=cData.charAt(i);
			// Example: 'é' (233) gives a high byte of 0 and a low byte of 233, and 'A' gives 0
			// then 65. A byte equal to 92, 40 or 41 is escaped just like the matching character.
			writePDFChar(os, (int)c>>8);
			writePDFChar(os, (int)c&255);
		}
	}	
}
