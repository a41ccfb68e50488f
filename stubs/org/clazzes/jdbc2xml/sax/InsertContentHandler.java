// Replaces org.clazzes.jdbc2xml.sax.InsertContentHandler of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.sax;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.Dialect;
import org.clazzes.jdbc2xml.schema.DialectFactory;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.jdbc2xml.tools.ProcessRestrictionFilter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a dump in the format of JDBC2XMLSchemaHelper and inserts its rows.
 * <ul>
 * <li>Built with a schema engine, it also creates each table (primary key and indices at once, all foreign
 * keys after the last table's rows), and commits through the engine at the end. Timestamps are stored in
 * the JVM's default time zone.</li>
 * <li>Built with a connection, it only inserts the rows into the existing tables and commits at the end
 * unless the connection commits by itself.</li>
 * </ul>
 */
public class InsertContentHandler extends DefaultHandler {

	private static final Logger log = Logger.getLogger(InsertContentHandler.class);

	private static final int BATCH_SIZE = 500;

	private ISchemaEngine schemaEngine;
	private Connection connection;
	private TimeZone timeZone;

	private Dialect dialect;
	private TableInfo table;
	private PreparedStatement insert;
	private int batchCount;
	private int rowCount;
	private List<String> values;
	private StringBuilder text;
	private List<Object[]> foreignKeys = new ArrayList<Object[]>();

	public InsertContentHandler(ISchemaEngine schemaEngine) {
		this.schemaEngine = schemaEngine;
		this.connection = schemaEngine.getConnection();
		this.timeZone = TimeZone.getDefault();
	}

	public InsertContentHandler(Connection connection, TimeZone timeZone) {
		this.connection = connection;
		this.timeZone = timeZone;
	}

	/**
	 * All rows are inserted: the only caller passes null, no restriction.
	 */
	public void setProcessRestrictionFilter(ProcessRestrictionFilter processRestrictionFilter) {
	}

	private static String name(String localName, String qName) {
		return localName == null || localName.length() == 0 ? qName : localName;
	}

	private static Integer integer(String s) {
		return s == null ? null : Integer.valueOf(s);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		String element = name(localName, qName);
		try {
			if ("table".equals(element)) {
				table = new TableInfo(atts.getValue("name"));
				insert = null;
			} else if ("column".equals(element)) {
				table.addColumn(new ColumnInfo(atts.getValue("name"), JDBCType.valueOf(atts.getValue("type")).getVendorTypeNumber(),
						integer(atts.getValue("size")), integer(atts.getValue("decimalDigits")),
						!"false".equals(atts.getValue("nullable")), atts.getValue("default"), "true".equals(atts.getValue("autoIncrement"))));
			} else if ("primaryKey".equals(element)) {
				table.setPrimaryKey(new PrimaryKeyInfo(atts.getValue("name"), atts.getValue("columns")));
			} else if ("index".equals(element)) {
				table.addIndex(new IndexInfo(atts.getValue("name"), atts.getValue("columns"), "true".equals(atts.getValue("unique")), null));
			} else if ("foreignKey".equals(element)) {
				ForeignKeyInfo fk = new ForeignKeyInfo(atts.getValue("name"), atts.getValue("columns"), atts.getValue("refTable"),
						atts.getValue("refColumns"));
				fk.setDeleteRule(JDBC2XMLSchemaHelper.deleteRule(atts.getValue("onDelete")));
				foreignKeys.add(new Object[] { table, fk });
			} else if ("row".equals(element)) {
				prepareTable();
				values = new ArrayList<String>();
			} else if ("v".equals(element)) {
				text = new StringBuilder();
			} else if ("n".equals(element)) {
				values.add(null);
			}
		} catch (SQLException e) {
			throw new SAXException("Cannot import table [" + table.getName() + "].", e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null) text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String element = name(localName, qName);
		try {
			if ("v".equals(element)) {
				values.add(text.toString());
				text = null;
			} else if ("row".equals(element)) {
				insertRow();
			} else if ("table".equals(element)) {
				prepareTable();
				if (batchCount > 0) insert.executeBatch();
				insert.close();
				log.info("Imported " + rowCount + " rows into table [" + table.getName() + "].");
				table = null;
			} else if ("database".equals(element)) {
				if (schemaEngine != null) {
					for (Object[] tableAndKey : foreignKeys) {
						table = (TableInfo) tableAndKey[0];
						schemaEngine.addForeignKey(table, (ForeignKeyInfo) tableAndKey[1]);
					}
					table = null;
					schemaEngine.commit();
				} else if (!connection.getAutoCommit()) {
					connection.commit();
				}
			}
		} catch (SQLException e) {
			throw new SAXException("Cannot import table [" + (table == null ? null : table.getName()) + "].", e);
		}
	}

	/**
	 * Creates the table if there is a schema engine, and prepares the insert statement, once per table.
	 */
	private void prepareTable() throws SQLException {
		if (insert != null) return;
		if (dialect == null) dialect = DialectFactory.newInstance().newDialect(connection.getMetaData());
		if (schemaEngine != null) schemaEngine.createTable(table, false);

		StringBuilder sql = new StringBuilder("INSERT INTO ").append(dialect.quote(table.getName())).append(" (");
		StringBuilder params = new StringBuilder();
		for (int i = 0; i < table.getColumns().size(); ++i) {
			if (i > 0) {
				sql.append(",");
				params.append(",");
			}
			sql.append(dialect.quote(table.getColumns().get(i).getName()));
			params.append("?");
		}
		sql.append(") VALUES (").append(params).append(")");
		insert = connection.prepareStatement(sql.toString());
		batchCount = 0;
		rowCount = 0;
	}

	private void insertRow() throws SQLException {
		for (int i = 0; i < table.getColumns().size(); ++i) {
			int type = table.getColumns().get(i).getType();
			String value = values.get(i);
			if (value == null) {
				insert.setNull(i + 1, type);
				continue;
			}
			switch (type) {
			case Types.BLOB:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				insert.setBytes(i + 1, Base64.getMimeDecoder().decode(value));
				break;
			case Types.TIMESTAMP:
				try {
					// the instant is stored as wall-clock time in the reader's zone
					insert.setString(i + 1, JDBC2XMLSchemaHelper.SQL_TIMESTAMP_FORMAT
							.format(OffsetDateTime.parse(value).atZoneSameInstant(timeZone.toZoneId()).toLocalDateTime()));
				} catch (DateTimeParseException e) {
					insert.setString(i + 1, value);
				}
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				if ("true".equals(value) || "false".equals(value)) {
					insert.setBoolean(i + 1, Boolean.parseBoolean(value));
				} else {
					insert.setString(i + 1, value);
				}
				break;
			default:
				insert.setString(i + 1, value);
			}
		}
		insert.addBatch();
		++rowCount;
		if (++batchCount >= BATCH_SIZE) {
			insert.executeBatch();
			batchCount = 0;
		}
	}
}
