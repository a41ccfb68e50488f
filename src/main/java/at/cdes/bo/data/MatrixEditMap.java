/*
 * Serializable holder for a matrix edit view: x and y entry collections, selected and disabled
 * MatrixEditItem cells, and whole disabled rows. The add methods create array lists on first use
 * and then append. The lookup methods scan linearly for the first item whose x and y ids compare
 * equal, and a disabled row makes every cell in that row read as disabled.
 */
package at.cdes.bo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class MatrixEditMap implements Serializable {
	static final long serialVersionUID = 1L;

	// this are really entries
	private Collection selected;
	private Collection disabled;
	private Collection deleted;
	
    private Collection xEntries;
    private Collection yEntries;
    
    // disables all entries of a row
    // works only in combination with disabled entries
    private Collection<Integer> disabledRows;
	
	private boolean largeScreen;
	
	public boolean isLargeScreen() {
		return largeScreen;
	}

	public void setLargeScreen(boolean largeScreen) {
		this.largeScreen = largeScreen;
	}

	/**
	 * Replaces the stored collection rather than appending to it.
	 */
	public void addX(Collection entries) {
		this.xEntries = entries;
	}
	
	public void addY(Collection entries) {
		this.yEntries = entries;
	}
	
	public Collection getX() {
		return this.xEntries;
	}
	
	public Collection getY() {
		return this.yEntries;
	}
	
	public Collection getDeletedKeys() {
		return deleted;
	}
	
	public void setDeletedKeys(Collection deleted) {
		this.deleted = deleted;
	}
	
	/**
	 * Returns the first match, so a duplicate added later through addSelected is never returned;
	 * item ids and arguments must be non-null because compareTo is called on them.
	 */
	public MatrixEditItem getSelectedItem(Integer xId, Integer yId){
		if(selected == null){
			return null;
		}
		Iterator it = this.selected.iterator();
		while(it.hasNext()){
			MatrixEditItem item = (MatrixEditItem)it.next();
			if(item.getXId().compareTo(xId)==0 && item.getYId().compareTo(yId)==0){
				return item;
			}
		}
		return null;
	}
	
	public MatrixEditItem getDisabledItem(Integer xId, Integer yId){
		// check if whole row is disabled
		if(disabledRows != null && disabledRows.contains(yId)) {
			return new MatrixEditItem(xId, yId, null, false, true);
		}
		
		if(disabled==null){
			return null;
		}
		Iterator it = this.disabled.iterator();
		while(it.hasNext()){
			MatrixEditItem item = (MatrixEditItem)it.next();
			if(item.getXId().compareTo(xId)==0 && item.getYId().compareTo(yId)==0){
				return item;
			}
		}
		return null;
	}
	
	public Collection getSelected() {
		return selected;
	}
	
	public void setSelected(Collection selected) {
		this.selected = selected;
	}
	
	public void addSelected(Integer id, Integer xId, Integer yId) {
		if(selected==null){
			this.selected = new ArrayList<MatrixEditItem>();
		}
		this.selected.add(new MatrixEditItem(xId, yId, id, true, false));
	}

	public void addDisabled(Integer id, Integer xId, Integer yId) {
		if(disabled==null){
			this.disabled = new ArrayList<MatrixEditItem>();
		}
		this.disabled.add(new MatrixEditItem(xId, yId, id, true, true));
	}
	
	public void addDisabledRow(Integer yId) {
		if(this.disabledRows==null){
			this.disabledRows = new ArrayList<Integer>();
		}
		this.disabledRows.add(yId);
	}
	
	public Collection getDisabled() {
		return disabled;
	}
	
}
