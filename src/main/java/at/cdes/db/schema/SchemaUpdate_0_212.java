/*
 * Schema step to version 0.212, adding as_built_reference self-references to object,
 * object_planner, document, document_version and sub_project, a self-reference
 * as_built_planner_participation_id to project_participation, and integer flags of width 1
 * defaulting to 0. The flags go to review_cycle_cell, sub_project_type_default, sub_project_type,
 * label_content (two columns) and review_cycle. The step then creates the new table
 * label_free_text_field. Each reference column is added first and then constrained by a foreign
 * key to its own table's id.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_212 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.212";
	}

	/**
	 * The returned text names only part of what performUpdate changes; the label_content,
	 * project_participation, sub_project, review_cycle and label_free_text_field changes are not
	 * listed.
	 */
	public String getUpdateComment() {
		return "adding 'as_built_reference' to object, object_planner, document and document_version, " +
				"'as_built_unchanged_destination' to review_cycle_cell,"
				+ "is_as_built_type to sub_project_type[_default]";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// Add as_built_reference Object object
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("object", null),
				new ColumnInfo("as_built_reference", Types.INTEGER, 20, null, true, null));
		// The table info is fetched again after addColumn, and the constraint can only be created
		// once the as_built_reference column exists.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("object", null),
				new ForeignKeyInfo("as_built_reference_object_fk",
						"as_built_reference", "object", "id"));

		// Add as_built_reference ObjectPlanner
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("object_planner", null),
				new ColumnInfo("as_built_reference", Types.INTEGER, 20, null, true, null));
		// Same column-then-key pattern as for object, with its own constraint name; the reference
		// stays inside object_planner.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("object_planner", null),
				new ForeignKeyInfo("as_built_reference_object_planner_fk",
						"as_built_reference", "object_planner", "id"));

		// Add as_built_reference Document
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document", null),
				new ColumnInfo("as_built_reference", Types.INTEGER, 20, null, true, null));
		// The document reference likewise points to another document row, and existing rows hold
		// null until set.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("document", null),
				new ForeignKeyInfo("as_built_reference_document_fk",
						"as_built_reference", "document", "id"));

		// Add as_built_reference DocumentVersion
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document_version", null),
				new ColumnInfo("as_built_reference", Types.INTEGER, 20, null, true, null));
		// For document_version the constraint name ends in _document_version_fk, keeping
		// constraint names distinct across the four tables.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("document_version", null),
				new ForeignKeyInfo("as_built_reference_document_version_fk",
						"as_built_reference", "document_version", "id"));

		// Add as_built_unchanged_destination ReviewCycleCell
		schemaEngine.addColumn(schemaEngine
				.fetchTableInfo("review_cycle_cell", null), new ColumnInfo(
				"as_built_unchanged_destination", Types.INTEGER, 1, null, false, "0"));

		// Add is_as_built_type ProjectType(s)
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("sub_project_type_default", null),
				new ColumnInfo("is_as_built_type", Types.INTEGER, 1, null, false, "0"));
		// The non-default sub_project_type table gets the same column definition as
		// sub_project_type_default just above, so both share a default of 0.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("sub_project_type", null), new ColumnInfo("is_as_built_type", Types.INTEGER, 1,
						null, false, "0"));

		// add is_as_built_unchanged_destination and is_renderable_outside to LabelContents
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("label_content", null), new ColumnInfo("is_as_built_unchanged_destination", Types.INTEGER, 1,
						null, false, "0"));
		// label_content receives two separate flags in two calls, both width 1, non-nullable and
		// defaulting to 0.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("label_content", null), new ColumnInfo("is_renderable_outside", Types.INTEGER, 1,
						null, false, "0"));
		//add project_participation.as_built_planner
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("project_participation", null), new ColumnInfo("as_built_planner_participation_id", Types.INTEGER, 20,
						null, true, null));
		// The nullable participation column added just before is constrained to
		// project_participation.id, another self-reference, so one participation can point to
		// another.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("project_participation", null),
				new ForeignKeyInfo("as_built_planner_participation_id_fk", "as_built_planner_participation_id", "project_participation", "id"));

		//add sub_project.as_built_reference
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("sub_project", null), new ColumnInfo("as_built_reference", Types.INTEGER, 20,
						null, true, null));
		// Follows the same order as the other references, with the column first and then the key
		// to sub_project.id.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("sub_project", null),
				new ForeignKeyInfo("as_built_reference_sub_project_fk", "as_built_reference", "sub_project", "id"));

		//add review_cycle.is_label_mandatory
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("review_cycle", null), new ColumnInfo("is_label_mandatory", Types.INTEGER, 1,
						null, false, "0"));

		// Add table label_free_text_field
		TableInfo ltf = new TableInfo("label_free_text_field");
		// The table is described in memory with its columns and foreign key before anything is
		// sent to the schema engine.
		ltf.addColumn(new ColumnInfo("label_text_field_id", Types.INTEGER, 20, null, false, null));
		// content is non-nullable, with the default given in the last constructor argument.
		ltf.addColumn(new ColumnInfo("content", Types.VARCHAR, 255, null, false, ""));
		// The key links label_text_field_id to label_text_field.id and is attached to the table
		// description before createTable.
		ltf.addForeignKey(new ForeignKeyInfo(
				"label_free_text_field_label_text_field_fk",
				"label_text_field_id", "label_text_field", "id"));
		// The table is created only here, after its description is complete; true is passed as the
		// second argument.
		schemaEngine.createTable(ltf, true);
	}
}
