/*
 * Loads a database dump from an IMimeInputStream or produces one; the constants name schema
 * property keys and a default resource path.
 */
package at.cdes.service;

import at.cdes.preview.api.IMimeInputStream;

public interface DatabaseDumpService {

	String SCHEMA_RESOURCE_PATH_PROPERTY = "at.cdes.schema.resource-path";
	String SCHEMA_DUMP_PATH_PROPERTY = "at.cdes.schema.dump-path";
	String SCHEMA_RESOURCE_DEFAULT_PATH = "at/cdes/db/cdes-schema.xml";

	void loadDatabaseDump(IMimeInputStream in);
	IMimeInputStream getDatabaseDump();
}
