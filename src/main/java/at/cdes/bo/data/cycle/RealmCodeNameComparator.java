/*
 * Orders realms by the string code, space, name; for example, A1 Beta sorts before A2 Alpha.
 */
package at.cdes.bo.data.cycle;

import java.util.Comparator;

public class RealmCodeNameComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		Realm op1 = (Realm) arg0;
		Realm op2 = (Realm) arg1;
		
		String key1 = op1.getCode()+" "+op1.getName();
		String key2 = op2.getCode()+" "+op2.getName();
		
		return key1.compareTo(key2);
	}

}
