// Replaces org.clazzes.jdbc2xml.schema.IDialectFactory of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Chooses the dialect for a database.
 */
public interface IDialectFactory {

	Dialect newDialect(DatabaseMetaData metaData) throws SQLException;
}
