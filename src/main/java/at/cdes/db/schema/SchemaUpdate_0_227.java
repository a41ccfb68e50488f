/*
 * Makes two schema changes in separate blocks: plott_order gets a nullable charged_step_id with a
 * foreign key to order_step, and certificate_request gets a nullable boolean request_pdf_uploaded.
 * Only the first change checks whether it was already applied.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_227 implements SchemaUpdateSnippet {

  /**
   * Used only for the warning written when charged_step_id already exists.
   */
  private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_227.class);

  @Override
  public String getTargetVersion() {
    return "0.227";
  }

  @Override
  public String getUpdateComment() {
    return "Add flag request_pdf_uploaded to certificate_request";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    {
      TableInfo plotOrderTableInfo = schemaEngine.fetchTableInfo("plott_order", null);

      // If the column exists, the update is taken as already run, and both the column and its
      // foreign key are skipped with a warning instead of failing on a duplicate column.
      if (plotOrderTableInfo.getColumnInfo("charged_step_id") != null) {
        log.warn("Detected already executed SchemaUpdate adding the carged_step_id to table plott_order.");
      }
      else {
        // The foreign key follows the column because it names charged_step_id, which must exist
        // first.
        schemaEngine.addColumn(plotOrderTableInfo, new ColumnInfo("charged_step_id", Types.INTEGER, 20, null, true, null));
        schemaEngine.addForeignKey(plotOrderTableInfo, new ForeignKeyInfo("plott_order_fk_charged_step", "charged_step_id", "order_step", "id"));
      }
    }
    {
      TableInfo certificateRequestTableInfo = schemaEngine.fetchTableInfo("certificate_request", null);
      schemaEngine.addColumn(certificateRequestTableInfo, new ColumnInfo("request_pdf_uploaded", Types.BOOLEAN, 1, null, true, null));
    }
  }
}
