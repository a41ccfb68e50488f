/*
 * Resolves a number-part group's renderer name to a registry class in the pdc package and
 * instantiates it reflectively, with two renderer names redirected to other registries.
 */
package at.cdes.controller.number;

import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.number.PDCNumberRegistryFactory;
import at.cdes.bo.pdc.PDCNumberRegistry;

public class PDCNumberRegistryFactoryImpl implements PDCNumberRegistryFactory
{
    @Override
    public PDCNumberRegistry getRegistry(final DocumentNumberPartGroup group) throws ClassNotFoundException
    {
        String name = group.getRendererName();
        if ("OEBB2Number".equals(name)) {
            name = "OEBBNumber";
        }
        // The checks run in sequence, but a name already rewritten to OEBBNumber cannot match
        // here, so no chaining occurs.
        if ("OEBB3Number".equals(name)) {
            name = "BEGNumber";
        }

        // Renderer name "X" resolves to at.cdes.controller.number.pdc.XRegistry; a missing class
        // reaches the caller as ClassNotFoundException.
        String clazzName = "at.cdes.controller.number.pdc." + name + "Registry";
        Class clazz = Class.forName(clazzName);
        try {
            return (PDCNumberRegistry) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
