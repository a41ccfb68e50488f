/*
 * Looks up named configuration values as boxed Boolean, Integer or String.
 */
package at.cdes.service;

public interface ConfigurationRegistry {
	
	public Boolean getBooleanConfigValue( String name);
	public Integer getIntConfigValue( String name);
	public String getStringConfigValue( String name);

}
