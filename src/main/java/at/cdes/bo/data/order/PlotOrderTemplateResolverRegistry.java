/*
 * Looks up a TemplatePropertyResolver for a given property type string.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.order.plott.TemplatePropertyResolver;

public interface PlotOrderTemplateResolverRegistry {
          
    public TemplatePropertyResolver lookupResolver(String propertyType);

}
