/*
 * Orders document versions by upload time, oldest first, and by id when the times match; null
 * arguments sort before any version.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.Comparator;

public class DocumentVersionComparator implements Comparator, Serializable
{
	private static final long serialVersionUID = 1L;

	public int compare(Object first, Object second)
	{
		if (first == null)
		{
			if (second == null)
				return 0;
			return -1;
		}
		if (second == null)
			return 1;
		DocumentVersion ni0 = (DocumentVersion) first;
		DocumentVersion ni1 = (DocumentVersion) second;

		// Equal upload times with ids 4 and 9 leave res at 0, so id 4 comes first.
		long res = ni0.getUploaded().getTime() - ni1.getUploaded().getTime();
		if (res == 0)
			return ni0.getId().compareTo(ni1.getId());
		if (res < 0)
			return -1;
		return 1;
	}
}
