/*
 * Schema step to version 0.262. It adds two nullable columns to certificate_request:
 * request_pdf_upload_version (INTEGER) and request_pdf_upload_ts (BIGINT). It then backfills the
 * version, so rows whose request_pdf_uploaded is 1 get 1, while all others keep NULL. The columns
 * must be added before the UPDATE, which writes to one of them.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_262 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.262";
   }

   @Override
   public String getUpdateComment() {
      return "Add the requestPdfUploadVersion and requestPdfUploadTs columns to CertificateRequest.";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

      final TableInfo certificateRequest = schemaEngine.fetchTableInfo("certificate_request", null);
      schemaEngine.addColumn(certificateRequest, new ColumnInfo("request_pdf_upload_version", Types.INTEGER, null, null, true, null, false));
      schemaEngine.addColumn(certificateRequest, new ColumnInfo("request_pdf_upload_ts", Types.BIGINT, null, null, true, null, false));

      // Update existing "uploaded" entries to version = 1.
      final PreparedStatement statement = schemaEngine.getConnection()
         .prepareStatement("UPDATE certificate_request SET request_pdf_upload_version = 1 WHERE certificate_request.request_pdf_uploaded = 1 ");
      // The finally block closes the statement whether execute succeeds or throws an SQLException.
      try {
         statement.execute();
      } finally {
         statement.close();
      }
   }
}
