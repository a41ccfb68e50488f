package at.cdes.bo.number;

import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.pdc.PDCNumberRegistry;

/**
 * getRegistry declares ClassNotFoundException, which every caller must handle or pass on.
 */
public interface PDCNumberRegistryFactory {
	/**
	 * Retrieves a PDC Number registry through a factory method
	 * @return the number registry
	 */
	public PDCNumberRegistry getRegistry(DocumentNumberPartGroup numberPartGroup) throws ClassNotFoundException;
}
