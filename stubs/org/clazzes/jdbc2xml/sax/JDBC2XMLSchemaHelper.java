// Replaces org.clazzes.jdbc2xml.sax.JDBC2XMLSchemaHelper of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.sax;

import java.io.StringReader;
import java.sql.DatabaseMetaData;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * The XML schema of the dump format (the XSD below) and the value formats
 * shared by writer and reader.
 */
public class JDBC2XMLSchemaHelper {

	private static final String XSD =
			"<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>\n"
			+ " <xs:element name='database'>\n"
			+ "  <xs:complexType>\n"
			+ "   <xs:sequence>\n"
			+ "    <xs:element name='table' minOccurs='0' maxOccurs='unbounded'>\n"
			+ "     <xs:complexType>\n"
			+ "      <xs:sequence>\n"
			+ "       <xs:element name='column' maxOccurs='unbounded'>\n"
			+ "        <xs:complexType>\n"
			+ "         <xs:attribute name='name' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='type' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='size' type='xs:int'/>\n"
			+ "         <xs:attribute name='decimalDigits' type='xs:int'/>\n"
			+ "         <xs:attribute name='nullable' type='xs:boolean'/>\n"
			+ "         <xs:attribute name='default' type='xs:string'/>\n"
			+ "         <xs:attribute name='autoIncrement' type='xs:boolean'/>\n"
			+ "        </xs:complexType>\n"
			+ "       </xs:element>\n"
			+ "       <xs:element name='primaryKey' minOccurs='0'>\n"
			+ "        <xs:complexType>\n"
			+ "         <xs:attribute name='name' type='xs:string'/>\n"
			+ "         <xs:attribute name='columns' type='xs:string' use='required'/>\n"
			+ "        </xs:complexType>\n"
			+ "       </xs:element>\n"
			+ "       <xs:element name='index' minOccurs='0' maxOccurs='unbounded'>\n"
			+ "        <xs:complexType>\n"
			+ "         <xs:attribute name='name' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='columns' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='unique' type='xs:boolean'/>\n"
			+ "        </xs:complexType>\n"
			+ "       </xs:element>\n"
			+ "       <xs:element name='foreignKey' minOccurs='0' maxOccurs='unbounded'>\n"
			+ "        <xs:complexType>\n"
			+ "         <xs:attribute name='name' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='columns' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='refTable' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='refColumns' type='xs:string' use='required'/>\n"
			+ "         <xs:attribute name='onDelete'>\n"
			+ "          <xs:simpleType>\n"
			+ "           <xs:restriction base='xs:string'>\n"
			+ "            <xs:enumeration value='cascade'/>\n"
			+ "            <xs:enumeration value='setNull'/>\n"
			+ "            <xs:enumeration value='setDefault'/>\n"
			+ "            <xs:enumeration value='restrict'/>\n"
			+ "            <xs:enumeration value='noAction'/>\n"
			+ "           </xs:restriction>\n"
			+ "          </xs:simpleType>\n"
			+ "         </xs:attribute>\n"
			+ "        </xs:complexType>\n"
			+ "       </xs:element>\n"
			+ "       <xs:element name='row' minOccurs='0' maxOccurs='unbounded'>\n"
			+ "        <xs:complexType>\n"
			+ "         <xs:choice minOccurs='0' maxOccurs='unbounded'>\n"
			+ "          <xs:element name='v' type='xs:string'/>\n"
			+ "          <xs:element name='n'><xs:complexType/></xs:element>\n"
			+ "         </xs:choice>\n"
			+ "        </xs:complexType>\n"
			+ "       </xs:element>\n"
			+ "      </xs:sequence>\n"
			+ "      <xs:attribute name='name' type='xs:string' use='required'/>\n"
			+ "     </xs:complexType>\n"
			+ "    </xs:element>\n"
			+ "   </xs:sequence>\n"
			+ "   <xs:attribute name='timeZone' type='xs:string'/>\n"
			+ "  </xs:complexType>\n"
			+ " </xs:element>\n"
			+ "</xs:schema>\n";

	/**
	 * Timestamps in the XML: ISO 8601 with milliseconds and offset.
	 */
	static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/**
	 * Timestamps as the database reads and writes them as text, fraction optional.
	 */
	static final DateTimeFormatter SQL_TIMESTAMP_FORMAT = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().toFormatter();

	private static final String[] DELETE_RULES = { "cascade", "restrict", "setNull", "noAction", "setDefault" };

	/**
	 * @return the name of a DatabaseMetaData.importedKey* delete rule in the XML.
	 */
	static String deleteRuleName(short deleteRule) {
		if (deleteRule == DatabaseMetaData.importedKeyNoAction) return null;
		return DELETE_RULES[deleteRule];
	}

	static short deleteRule(String name) {
		for (short i = 0; i < DELETE_RULES.length; ++i) {
			if (DELETE_RULES[i].equals(name)) return i;
		}
		return (short) DatabaseMetaData.importedKeyNoAction;
	}

	/**
	 * @return the XML schema of the dump format.
	 */
	public static Schema createSchema() throws SAXException {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		return factory.newSchema(new StreamSource(new StringReader(XSD)));
	}
}
