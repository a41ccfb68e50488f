/*
 * Orders released documents by the version of their document list, highest first: for versions 3
 * and 5 it returns 5 - 3 = 2, which puts 5 ahead.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.Comparator;

public class ReleasedDocumentDocumentListVersionComparator implements Comparator, Serializable
{
	private static final long serialVersionUID = 1L;

	public int compare(Object first, Object second)
	{
		ReleasedDocument rol0 = (ReleasedDocument) first;
		ReleasedDocument rol1 = (ReleasedDocument) second;
		return rol1.getDocumentList().getVersion() - rol0.getDocumentList().getVersion();
	}
}
