/*
 * Orders Project objects by code, then by name when the codes collate equal and both names are
 * set, using a locale collator; a false ascending flag reverses the result by negating it.
 */
package at.cdes.bo.data.project;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ProjectCodeComparator implements Comparator 
{
	
	private boolean ascending;
	private Comparator comparator;
	
	public ProjectCodeComparator(Locale locale, boolean ascending)
	{
		Collator coll = Collator.getInstance(locale);
		// IDENTICAL strength means codes that differ only in accents or case never compare as
		// equal.
		coll.setStrength(Collator.IDENTICAL);
	    comparator = coll;
	    this.ascending=ascending;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Project p1 = (Project)o1;
		Project p2 = (Project)o2;
		int res = comparator.compare(p1.getCode(), p2.getCode());
		if (res==0 && (p1.getName()!=null && p2.getName()!=null)) //secondary sorting by name
			res = comparator.compare(p1.getName(), p2.getName());
		return (ascending)?(res):(-res);
	}

}
