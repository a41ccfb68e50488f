package at.cdes.api.mime;

import javax.activation.UnsupportedDataTypeException;

/**
 * Decodes the parameters a mime source is called with from a URL parameter string.
 */
public interface ParameterHelper {

	public Object[] parseURLParametersString(String var, String str) throws UnsupportedDataTypeException;
}
