/*
 * Marks objects that can report who receives them and can be serialised.
 */
package at.cdes.bo.data.notification;

import java.io.Serializable;
import java.util.Collection;

public interface Notification  extends Serializable{
 
	Collection getRecievers();
	
	
}
