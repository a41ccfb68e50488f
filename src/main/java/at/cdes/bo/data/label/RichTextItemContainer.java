/*
 * Base for composite rich-text nodes. It keeps children in the order they were added and hands
 * both render calls to each child in turn; subclasses write their tags around this.
 */
package at.cdes.bo.data.label;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RichTextItemContainer implements RichTextItem {
	/**
	 * Created on the first addItem call. It stays null for an empty container, and both render
	 * methods then write nothing.
	 */
	List<RichTextItem> items;
	public void addItem(RichTextItem item) {
		if(items==null) items=new ArrayList<RichTextItem>();
		items.add(item);
	}
	public void render(OutputStream os, RichTextState s) throws IOException{
		if(items==null) return;
		for(Iterator<RichTextItem> it=items.iterator();it.hasNext();)
			it.next().render(os,s);
	}

	public void renderPlain(OutputStream os) throws IOException{
		if(items==null) return;
		for(Iterator<RichTextItem> it=items.iterator();it.hasNext();)
			it.next().renderPlain(os);
	}
}
