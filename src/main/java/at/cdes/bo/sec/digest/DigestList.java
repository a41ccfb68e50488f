/*
 * Holds digest strings in order and prints them one per line as index, " = ", value, counting from
 * 0, so [a, b] becomes "0 = a\n1 = b\n".
 */
package at.cdes.bo.sec.digest;

import java.util.ArrayList;
import java.util.ListIterator;

public class DigestList<T> extends ArrayList<String>{
	
	static final long serialVersionUID = 1L;
	
	public String toString() {
	
		StringBuffer sb = new StringBuffer();
		
		ListIterator it = listIterator();
		int i =0;
		while(it.hasNext()) {
			sb.append(i + " = " + it.next()+"\n");
			i++;
		}
		
		return sb.toString();
	}
}
