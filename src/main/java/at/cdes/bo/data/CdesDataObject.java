/*
 * Base contract for serializable domain objects with an Integer id and their own equality.
 */
package at.cdes.bo.data;

import java.io.Serializable;

public interface CdesDataObject extends Serializable{
	
	public Integer getId();
	public void setId(Integer id);

	public int hashCode();
	
	public boolean equals(Object obj);
}
