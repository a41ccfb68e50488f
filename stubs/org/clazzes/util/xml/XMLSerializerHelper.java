// Replaces org.clazzes.util.xml.XMLSerializerHelper of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.xml;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class XMLSerializerHelper {

	/**
	 * @return A content handler that writes the SAX events it receives as an UTF-8 XML document to
	 *         os.
	 */
	public static ContentHandler newSerializer(OutputStream os) throws SAXException {
		try {
			SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
			TransformerHandler handler = factory.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			handler.getTransformer().setOutputProperty(OutputKeys.METHOD, "xml");
			handler.setResult(new StreamResult(os));
			return handler;
		} catch (TransformerConfigurationException e) {
			throw new SAXException("Cannot create XML serializer", e);
		}
	}
}
