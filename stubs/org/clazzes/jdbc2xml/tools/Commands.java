// Replaces org.clazzes.jdbc2xml.tools.Commands of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.clazzes.jdbc2xml.sax.JDBCToSAXWriter;
import org.xml.sax.SAXException;

/**
 * Command-style entry points.
 */
public class Commands {

	/**
	 * Writes the tables of the connection's current database (definitions and rows) as UTF-8 XML
	 * to the stream, and closes the stream.
	 */
	public static void jdbc2xml(Connection connection, OutputStream os, TimeZone timeZone, ProcessRestrictionFilter filter)
			throws TransformerConfigurationException, SQLException, SAXException {
		SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();
		TransformerHandler handler = tf.newTransformerHandler();
		handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "no");
		handler.setResult(new StreamResult(os));

		JDBCToSAXWriter writer = new JDBCToSAXWriter(connection, timeZone, handler);
		writer.setProcessRestrictionFilter(filter);
		writer.processData();
		try {
			os.close();
		} catch (IOException e) {
			throw new SAXException("Cannot close the output stream.", e);
		}
	}
}
