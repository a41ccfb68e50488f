/*
 * A named strategy that fills a plot order from a template for a document version, and that looks
 * up plot order items by id.
 */
package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.document.DocumentVersion;

public interface TemplatePropertyResolver
{
	public PlottOrder resolveProperties(DocumentVersion documentVersion, PlottOrder order, PlottOrderTemplate template, boolean onlyItems);

	public PlottOrderItem resolvePlottOrderItem(Integer plottOrderItemId);
	
	public String getName();
}
