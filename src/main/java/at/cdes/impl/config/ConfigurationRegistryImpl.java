package at.cdes.impl.config;

import at.cdes.service.ConfigurationRegistry;

import org.clazzes.util.osgi.ConfigProperty;
import org.osgi.service.blueprint.container.BlueprintContainer;

/**
 * The Class ConfigurationRegistryImpl provides an implementation of the {@link ConfigurationRegistry}
 * interface. A reference to a blueprint container must be injected,
 * so that the class can retrieve the configuration properties from
 * the container. 
 *
 */
public class ConfigurationRegistryImpl implements ConfigurationRegistry {

	/** The blueprint container. */
	private BlueprintContainer blueprintContainer;

	/**
	 * Instantiates a new configuration registry impl.
	 */
	public ConfigurationRegistryImpl() {
	}
	
	/**
	 * Sets the blueprint container.
	 *
	 * @param blueprintContainer the new blueprint container
	 */
	public void setBlueprintContainer(BlueprintContainer blueprintContainer) {
		this.blueprintContainer = blueprintContainer;
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ConfigurationRegistry#getBooleanConfigValue(java.lang.String)
	 */
	@Override
	public Boolean getBooleanConfigValue(String name) {
		// The name must refer to a blueprint component of type ConfigProperty, otherwise the cast
		// fails.
		ConfigProperty configProperty = (ConfigProperty)blueprintContainer.getComponentInstance(name);
		// Case-insensitive: "Yes", "TRUE" and "1" give true, and "no", "False" and "0" give false.
		// Anything else, including padded text like " true", throws IllegalArgumentException.
		String configValueAsString = configProperty.getPropValue().toLowerCase();
		if("yes".equals(configValueAsString) || "true".equals(configValueAsString) || "1".equals(configValueAsString)) {
			return true;
		}
		if("no".equals(configValueAsString) || "false".equals(configValueAsString) || "0".equals(configValueAsString)) {
			return false;
		}
		throw new IllegalArgumentException("Cannot transform config property value " + name + " = [" + configProperty.getPropValue() + "] into a boolean value.");
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ConfigurationRegistry#getIntConfigValue(java.lang.String)
	 */
	@Override
	public Integer getIntConfigValue(String name) {
		ConfigProperty configProperty = (ConfigProperty)blueprintContainer.getComponentInstance(name);
		String configValueAsString = configProperty.getPropValue();
		// parseInt throws NumberFormatException for text that is not a plain int, such as " 5" or
		// "3000000000", which is past the int range.
		return Integer.parseInt(configValueAsString);	
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ConfigurationRegistry#getStringConfigValue(java.lang.String)
	 */
	@Override
	public String getStringConfigValue(String name) {
		ConfigProperty configProperty = (ConfigProperty)blueprintContainer.getComponentInstance(name);
		return configProperty.getPropValue();
	}	
	
}
