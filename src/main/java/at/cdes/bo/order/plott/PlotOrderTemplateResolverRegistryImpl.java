/*
 * Maps resolver names to TemplatePropertyResolver instances so that a plot order template can pick
 * its resolver by name; setResolvers fills the map and lookupResolver reads from it.
 */
package at.cdes.bo.order.plott;

import at.cdes.bo.data.order.PlotOrderTemplateResolverRegistry;
import at.cdes.bo.data.order.plott.TemplatePropertyResolver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PlotOrderTemplateResolverRegistryImpl implements Serializable, PlotOrderTemplateResolverRegistry {
	private static final long serialVersionUID = 1L;
	private HashMap<String, TemplatePropertyResolver> resolvers;

	public PlotOrderTemplateResolverRegistryImpl() {
		resolvers = new HashMap<String, TemplatePropertyResolver>();
	}

	@Override
	public TemplatePropertyResolver lookupResolver(String name) {
		// A null name or an empty map yields null, and so does any name not registered.
		if (name == null || resolvers == null || resolvers.size() < 1) {
			return null;
		}
		if (resolvers.containsKey(name)) {
			return resolvers.get(name);
		} else {
			return null;
		}
	}

	/**
	 * Keys come from each resolver's getName(); a later resolver with the same name replaces an
	 * earlier one, and entries already in the map are kept.
	 */
	public void setResolvers(List<TemplatePropertyResolver> listens) {
		for (TemplatePropertyResolver listener : listens) {
			resolvers.put(listener.getName(), listener);
		}
	}
}
