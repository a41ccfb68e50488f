/*
 * Serializable class with no state beyond its serial version id.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;

public class PlanDeliverCatalogue implements Serializable
{
	static final long serialVersionUID = 1L;

}
