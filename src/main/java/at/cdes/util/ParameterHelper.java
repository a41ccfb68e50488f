package at.cdes.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.activation.UnsupportedDataTypeException;

/**
 * Helper class to construct and parse parameter strings
 */
public class ParameterHelper {

    /**
     * Construct a single parameter string form the supplied parameter object as specified in
     * {@link #constructParameterString(Object)}
     * 
     * @param buffer
     *            The target string buffer.
     * @param param
     *            The parameter to encode.
     * @throws UnsupportedDataTypeException
     */
    private static void contructInternal(StringBuffer buffer, Object param) throws UnsupportedDataTypeException {
        // Tags are "X" for null, "L" plus digits for Long, "S" plus URL-encoded text for String,
        // and bare digits for Integer. For example 42L gives "L42", "a b" gives "Sa+b" and 7 gives
        // "7".
        if (param == null) {
            buffer.append("X");
        } else if (param instanceof Long) {
            buffer.append("L");
            buffer.append(param);
        } else if (param instanceof String) {
            buffer.append("S");
            try {
                // URL encoding turns '&' into %26 and '=' into %3D, so encoded strings never
                // contain the separators used between parameters.
                buffer.append(URLEncoder.encode((String) param, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedDataTypeException("Cannot utf-8 encode string.");
            }
        } else if (param instanceof Integer) {
            // No tag here. The parser treats any value starting with a digit or minus sign as Integer.
            buffer.append(param);
        } else {
            throw new UnsupportedDataTypeException("Only null, String, Integer and Long parameters are allowed.");
        }
    }

    /**
     * Construct a single parameter string form the supplied parameter object. The parameter is returned in an ascii
     * safe string. The parameter can be one of the following types
     * <ul>
     * <li>{@link Long}</li>
     * <li>{@link String} (UTF-8 encoded), or</li>
     * <li>{@link Integer}</li>
     * </ul>
     * The parameter can be an empty string
     * 
     * @param param
     *            The parameter to encode.
     * @return An ascii safe <code>String</code> representing the parameter of the supplied type or <code>"X"</code>
     *         in case of <code>null</code>.
     * @throws UnsupportedDataTypeException
     */
    public static String constructParameterString(Object param) throws UnsupportedDataTypeException {
        StringBuffer buffer = new StringBuffer();
        contructInternal(buffer, param);
        return buffer.toString();
    }

    /**
     * Construct a parameter string form the supplied parameter object array as specified in
     * {@link #constructParameterString(Object)} The parameters are separated by the '&' character.
     * 
     * @param params
     *            The parameters to encode.
     * @return An ascii safe <code>String</code> representing the supplied parameters separated with the &lt; ampersand
     *         &gt; character.
     * @throws UnsupportedDataTypeException
     */
    public static String constructParametersString(Object[] params) throws UnsupportedDataTypeException {
        // A null array gives null. An empty array gives "", which parseParametersString reads back
        // as one null element.
        if (params == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                buffer.append('&');
            }
            contructInternal(buffer, params[i]);
        }
        return buffer.toString();
    }

    /**
     * Construct a parameter string form the supplied parameter object array as specified in
     * {@link #constructParameterString(Object)} The parameters are separated by the '&' character. Each parameter is
     * passed in the given variable.
     * 
     * @param variable
     *            The variable name.
     * @param params
     *            The parameters to encode.
     * @return An ascii safe <code>String</code> representing the supplied parameters separated with the &lt; ampersand
     *         &gt; character.
     * @throws UnsupportedDataTypeException
     */
    public static String constructURLParametersString(String variable, Object[] params)
            throws UnsupportedDataTypeException {
        if (params == null) {
            return null;
        }
        String evar;
        try {
            // The name is encoded the same way in parseURLParametersString, so both must stay
            // identical for lookups to match.
            evar = URLEncoder.encode(variable, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedDataTypeException("Cannot utf-8 encode variable name.");
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                buffer.append('&');
            }
            // For example, variable "id" with {5, "x"} gives "id=5&id=Sx".
            buffer.append(evar);
            buffer.append('=');
            contructInternal(buffer, params[i]);
        }
        return buffer.toString();
    }

    /**
     * Parse a single parameter string as constructed by the method {@link #constructParameterString(Object)}.
     * 
     * @param parameter
     *            The parameter checked.
     * @return An object of the corresponding type
     * @throws UnsupportedDataTypeException
     */
    public static Object parseParameterString(String parameter) throws UnsupportedDataTypeException {
        if (parameter == null) {
            return null;
        }
        // An empty string decodes to null, the same as "X".
        if (parameter.length() <= 0) {
            return null;
        }
        if (parameter.equals("X")) {
            return null;
        }
        // A malformed number after "L" throws NumberFormatException, not
        // UnsupportedDataTypeException.
        if (parameter.startsWith("L")) {
            return Long.valueOf(parameter.substring(1));
        }
        if (parameter.startsWith("S")) {
            try {
                return URLDecoder.decode(parameter.substring(1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedDataTypeException("Cannot utf-8 decode string.");
            }
        }
        char firstChar = parameter.charAt(0);
        if (Character.isDigit(firstChar) || firstChar == '-') {
            // Non-digit characters or values outside int range throw NumberFormatException.
            return Integer.valueOf(parameter);
        }
        throw new UnsupportedDataTypeException("Only null, String, Integer and Long parameters are allowed.");
    }

    /**
     * Parse a parameter string as constructed by the method {@link #constructParametersString(Object[])}.
     * 
     * @param parameters
     *            The parameters to be parsed.
     * @return An array of parsed parameters.
     * @throws UnsupportedDataTypeException
     */
    public static Object[] parseParametersString(String parameters) throws UnsupportedDataTypeException {
        if (parameters == null) {
            // Null input yields an empty array, not null.
            return new Object[0];
        }
        int start = 0;
        List<String> parts = new ArrayList<String>();
        int next;
        // Splits by hand and keeps empty segments. For example "1&&2" gives {1, null, 2}.
        while ((next = parameters.indexOf('&', start)) >= start) {
            parts.add(parameters.substring(start, next));
            start = next + 1;
        }
        // The segment after the last '&', or the whole string when there is none.
        parts.add(parameters.substring(start));
        Object[] result = new Object[parts.size()];
        int i = 0;
        for (String part : parts) {
            result[i] = parseParameterString(part);
            i++;
        }
        return result;
    }

    /**
     * Parse a parameter string as constructed by the method {@link #constructURLParametersString(String, Object[])}
     * and return all parameters for the specified <code>variable</code>.
     * 
     * @param variable
     *            Name of the searched variable.
     * @param parameters
     *            The parameters to be parsed.
     * @return An array of parsed parameters.
     * @throws UnsupportedDataTypeException
     */
    public static Object[] parseURLParametersString(String variable, String parameters)
            throws UnsupportedDataTypeException {
        if (parameters == null) {
            return new Object[0];
        }
        String evar;
        try {
            evar = URLEncoder.encode(variable, "UTF-8") + "=";
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedDataTypeException("Cannot utf-8 encode variable name.");
        }
        int start = 0;
        List<String> parts = new ArrayList<String>();
        int next;
        while ((next = parameters.indexOf('&', start)) >= start) {
            // Only segments starting with "var=" are kept. Since '=' is part of the match, "id"
            // does not pick up "idx=". For example "id=5&x=Sy&id=L3" with "id" gives {5, 3L}.
            if (parameters.substring(start).startsWith(evar)) {
                parts.add(parameters.substring(start + evar.length(), next));
            }
            start = next + 1;
        }
        // The final segment has no trailing '&', so it is checked separately.
        if (parameters.substring(start).startsWith(evar)) {
            parts.add(parameters.substring(start + evar.length()));
        }
        Object[] result = new Object[parts.size()];
        int i = 0;
        for (String part : parts) {
            result[i] = parseParameterString(part);
            i++;
        }
        return result;
    }

}
