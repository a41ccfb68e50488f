// Replaces org.clazzes.jdbc2xml.sax.JDBCToSAXWriter of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.sax;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.Dialect;
import org.clazzes.jdbc2xml.schema.DialectFactory;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.SchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.jdbc2xml.tools.ProcessRestrictionFilter;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes the tables of the connection's current database, definitions and rows, as SAX events in the
 * format JDBC2XMLSchemaHelper describes. Tables come in foreign key order (referenced tables first),
 * rows ordered by primary key. Timestamps are rendered in the given time zone.
 */
public class JDBCToSAXWriter {

	private Connection connection;
	private TimeZone timeZone;
	private ContentHandler handler;
	private ProcessRestrictionFilter processRestrictionFilter;

	public JDBCToSAXWriter(Connection connection, TimeZone timeZone, ContentHandler handler) {
		this.connection = connection;
		this.timeZone = timeZone;
		this.handler = handler;
	}

	public void setProcessRestrictionFilter(ProcessRestrictionFilter processRestrictionFilter) {
		this.processRestrictionFilter = processRestrictionFilter;
	}

	private static void orderTable(TableInfo ti, Map<String, TableInfo> byName, Set<String> visited, List<TableInfo> ordered) {
		if (!visited.add(ti.getName())) return;
		for (ForeignKeyInfo fk : ti.getForeignKeys()) {
			TableInfo ref = byName.get(fk.getForeignTable());
			if (ref != null) orderTable(ref, byName, visited, ordered);
		}
		ordered.add(ti);
	}

	public void processData() throws SQLException, SAXException {
		boolean autoCommit = connection.getAutoCommit();
		List<TableInfo> tables;
		try {
			ISchemaEngine schemaEngine = SchemaEngine.newInstance();
			schemaEngine.setConnection(connection);
			tables = schemaEngine.fetchTableInfos(null);
		} finally {
			connection.setAutoCommit(autoCommit);
		}
		Dialect dialect = DialectFactory.newInstance().newDialect(connection.getMetaData());

		Map<String, TableInfo> byName = new LinkedHashMap<String, TableInfo>();
		for (TableInfo ti : tables) {
			byName.put(ti.getName(), ti);
		}
		List<TableInfo> ordered = new ArrayList<TableInfo>();
		Set<String> visited = new HashSet<String>();
		for (TableInfo ti : tables) {
			orderTable(ti, byName, visited, ordered);
		}

		handler.startDocument();
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "timeZone", "timeZone", "CDATA", timeZone.getID());
		handler.startElement("", "database", "database", atts);
		for (TableInfo ti : ordered) {
			writeTable(ti, dialect);
		}
		whitespace("\n");
		handler.endElement("", "database", "database");
		handler.endDocument();
	}

	private void whitespace(String s) throws SAXException {
		handler.characters(s.toCharArray(), 0, s.length());
	}

	private static void attribute(AttributesImpl atts, String name, Object value) {
		if (value != null) atts.addAttribute("", name, name, "CDATA", value.toString());
	}

	private void emptyElement(String name, AttributesImpl atts) throws SAXException {
		handler.startElement("", name, name, atts);
		handler.endElement("", name, name);
	}

	private void writeTable(TableInfo ti, Dialect dialect) throws SQLException, SAXException {
		whitespace("\n  ");
		AttributesImpl atts = new AttributesImpl();
		attribute(atts, "name", ti.getName());
		handler.startElement("", "table", "table", atts);

		for (ColumnInfo ci : ti.getColumns()) {
			whitespace("\n    ");
			atts = new AttributesImpl();
			attribute(atts, "name", ci.getName());
			attribute(atts, "type", JDBCType.valueOf(ci.getType()).getName());
			attribute(atts, "size", ci.getSize());
			attribute(atts, "decimalDigits", ci.getDecimalDigits());
			attribute(atts, "nullable", ci.isNullable());
			attribute(atts, "default", ci.getDefaultValue());
			if (ci.isAutoIncrement()) attribute(atts, "autoIncrement", "true");
			emptyElement("column", atts);
		}
		if (ti.getPrimaryKey() != null) {
			whitespace("\n    ");
			atts = new AttributesImpl();
			attribute(atts, "name", ti.getPrimaryKey().getName());
			attribute(atts, "columns", ti.getPrimaryKey().getColumns());
			emptyElement("primaryKey", atts);
		}
		for (IndexInfo ii : ti.getIndices()) {
			whitespace("\n    ");
			atts = new AttributesImpl();
			attribute(atts, "name", ii.getName());
			attribute(atts, "columns", ii.getColumns());
			attribute(atts, "unique", ii.isUnique());
			emptyElement("index", atts);
		}
		for (ForeignKeyInfo fk : ti.getForeignKeys()) {
			whitespace("\n    ");
			atts = new AttributesImpl();
			attribute(atts, "name", fk.getName());
			attribute(atts, "columns", fk.getColumns());
			attribute(atts, "refTable", fk.getForeignTable());
			attribute(atts, "refColumns", fk.getForeignColumns());
			attribute(atts, "onDelete", JDBC2XMLSchemaHelper.deleteRuleName(fk.getDeleteRule()));
			emptyElement("foreignKey", atts);
		}
		writeRows(ti, dialect);
		whitespace("\n  ");
		handler.endElement("", "table", "table");
	}

	private void writeRows(TableInfo ti, Dialect dialect) throws SQLException, SAXException {
		String restriction = null;
		if (processRestrictionFilter != null && processRestrictionFilter.getPrimaryRestrictions().containsKey(ti.getName())) {
			restriction = processRestrictionFilter.getPrimaryRestrictions().get(ti.getName());
		}

		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < ti.getColumns().size(); ++i) {
			if (i > 0) sql.append(",");
			sql.append(dialect.quote(ti.getColumns().get(i).getName()));
		}
		sql.append(" FROM ").append(dialect.quote(ti.getName()));
		if (restriction != null) sql.append(" WHERE ").append(dialect.quote(ti.getPrimaryKey().getColumns())).append("=?");
		if (ti.getPrimaryKey() != null) {
			sql.append(" ORDER BY ");
			String[] pk = ti.getPrimaryKey().getColumns().split(",");
			for (int i = 0; i < pk.length; ++i) {
				if (i > 0) sql.append(",");
				sql.append(dialect.quote(pk[i]));
			}
		}

		PreparedStatement ps = connection.prepareStatement(sql.toString(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			if (processRestrictionFilter != null && processRestrictionFilter.getBatchSize() != 0) {
				ps.setFetchSize(processRestrictionFilter.getBatchSize());
			}
			if (restriction != null) ps.setString(1, restriction);
			ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					whitespace("\n    ");
					handler.startElement("", "row", "row", new AttributesImpl());
					for (int i = 0; i < ti.getColumns().size(); ++i) {
						String value = getValue(rs, i + 1, ti.getColumns().get(i).getType());
						if (value == null) {
							emptyElement("n", new AttributesImpl());
						} else {
							handler.startElement("", "v", "v", new AttributesImpl());
							handler.characters(value.toCharArray(), 0, value.length());
							handler.endElement("", "v", "v");
						}
					}
					handler.endElement("", "row", "row");
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	private String getValue(ResultSet rs, int i, int type) throws SQLException {
		byte[] bytes;
		switch (type) {
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			bytes = rs.getBytes(i);
			return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
		case Types.DATE:
		case Types.TIME:
			// the text as the database sends it; getString would fail on MariaDB's zero dates
			bytes = rs.getBytes(i);
			return bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII);
		case Types.TIMESTAMP:
			bytes = rs.getBytes(i);
			if (bytes == null) return null;
			String s = new String(bytes, StandardCharsets.US_ASCII);
			try {
				// the stored wall-clock time is taken as time in the writer's zone
				return JDBC2XMLSchemaHelper.TIMESTAMP_FORMAT.format(
						LocalDateTime.parse(s, JDBC2XMLSchemaHelper.SQL_TIMESTAMP_FORMAT).atZone(timeZone.toZoneId()));
			} catch (DateTimeParseException e) {
				// e.g. MariaDB's zero date, kept as it is
				return s;
			}
		default:
			return rs.getString(i);
		}
	}
}
