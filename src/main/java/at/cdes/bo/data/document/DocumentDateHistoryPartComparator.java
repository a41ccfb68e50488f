/*
 * Orders DocumentDateHistoryPart objects by edit date in milliseconds, ascending by default or
 * descending when built with false.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two document date history parts based on the part's edit date.
 */
public class DocumentDateHistoryPartComparator implements Comparator, Serializable {

	private static final long serialVersionUID = 1L;
	private boolean asc = true;


	public DocumentDateHistoryPartComparator( ) {
	}
	
	public DocumentDateHistoryPartComparator(boolean ascOrder ) {
		this.asc = ascOrder;
	}
	
    @Override
    public int compare( Object arg0, Object arg1 ) {
    	// Null arguments sort before non-null ones in both orders, since orderFactor is not
    	// applied here; non-null arguments must be DocumentDateHistoryPart objects with a non-null
    	// edit date.
    	if ( arg0 == null ) {
    		if (arg1 == null) {
    			return 0;
    		} else {
    			return -1;
    		}
    	} else {
    		if (arg1 == null) {
    			return 1;
    		}
    	}
    	
    	DocumentDateHistoryPart ni0 = (DocumentDateHistoryPart) arg0;
    	DocumentDateHistoryPart ni1 = (DocumentDateHistoryPart) arg1;
    	
    	int orderFactor = 1;
    	if (!asc) {
    		orderFactor = -1;
    	}

        if(ni0.getEditDate().getTime() == ni1.getEditDate().getTime()) return 0;
        
        // With asc false, dates 1000 and 2000 give a negative difference, so -1 * -1 = 1 places
        // the earlier part after the later one.
        if(ni0.getEditDate().getTime() - ni1.getEditDate().getTime() > 0)
            return 1 * orderFactor;

        return -1 * orderFactor;
    }

}
