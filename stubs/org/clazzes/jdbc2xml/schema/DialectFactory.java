// Replaces org.clazzes.jdbc2xml.schema.DialectFactory of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Knows MariaDB and MySQL, the databases this application runs on.
 */
public class DialectFactory implements IDialectFactory {

	public static IDialectFactory newInstance() {
		return new DialectFactory();
	}

	@Override
	public Dialect newDialect(DatabaseMetaData metaData) throws SQLException {
		String productName = metaData.getDatabaseProductName();
		if (productName != null && (productName.contains("MariaDB") || productName.contains("MySQL"))) {
			return new MySQLDialect();
		}
		throw new SQLException("No jdbc2xml dialect for database [" + productName + "].");
	}
}
