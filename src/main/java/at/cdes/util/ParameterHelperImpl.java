/*
 * Provides the at.cdes.api.mime.ParameterHelper interface by passing each call, unchanged, to the
 * static parsing method in at.cdes.util.ParameterHelper.
 */
package at.cdes.util;

import javax.activation.UnsupportedDataTypeException;

/**
 * Implementation of  the {@link at.cdes.api.mime.ParameterHelper} interface.
 * 
 * @see at.cdes.api.mime.ParameterHelper
 * 
 */
public class ParameterHelperImpl implements at.cdes.api.mime.ParameterHelper {

    public Object[] parseURLParametersString(String var, String str) throws UnsupportedDataTypeException {
        return at.cdes.util.ParameterHelper.parseURLParametersString(var, str);
    }

}
