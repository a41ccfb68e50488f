/*
 * Orders released document lists by version, highest first, by subtracting the first argument's
 * version from the second's.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.Comparator;

public class ReleasedDocumentListVersionComparator implements Comparator, Serializable
{
	private static final long serialVersionUID = 1L;

	public int compare(Object first, Object second)
	{
		ReleasedDocumentList rol0 = (ReleasedDocumentList) first;
		ReleasedDocumentList rol1 = (ReleasedDocumentList) second;
		return rol1.getVersion() - rol0.getVersion();
	}
}
