/*
 * DocumentImpl subclass built from a DocumentImpl argument, marked Serializable with its own
 * serial id.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;

public class EditPlanDeliverCatalogueLine extends DocumentImpl implements Serializable
{
	private static final long serialVersionUID = 1L;

	public EditPlanDeliverCatalogueLine(DocumentImpl doc)
	{
	}
}
