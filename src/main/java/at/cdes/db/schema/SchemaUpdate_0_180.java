/*
 * Widens the code index on object and on object_release to include object_type_id. Each index is
 * dropped and re-added under the same name with the new column list.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_180 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.180";
	}

	public String getUpdateComment() {
		return "add object_type to unique index in table object";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		
		// handle object
		
		TableInfo objectInfo = schemaEngine.fetchTableInfo("object", null);
		schemaEngine.dropIndex(objectInfo, "object_code_idx");
		
		// With object_type_id in the key, two objects with code A1 in list 3 collide only when
		// they also share a type. The drop above must come first because the index name is reused.
		IndexInfo newIndexInfo = new IndexInfo("object_code_idx", "code,object_list_id,object_type_id",true,null);
		schemaEngine.addIndex(objectInfo, newIndexInfo);
		
		// handle object_release
		
		TableInfo objectReleaseInfo = schemaEngine.fetchTableInfo("object_release", null);
		schemaEngine.dropIndex(objectReleaseInfo, "object_release_code_idx");
		
		// Same change for released objects, keyed on object_list_release_id instead of
		// object_list_id.
		IndexInfo newReleaseIndexInfo = new IndexInfo("object_release_code_idx", "code,object_list_release_id,object_type_id",true,null);
		schemaEngine.addIndex(objectReleaseInfo, newReleaseIndexInfo);

	}

}
