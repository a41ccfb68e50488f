/*
 * Adds network_id to certificate_request, indexes it and fills it from existing data. A SELECT
 * joins each certificate to its CA and its request, and for each row whose CA has a network id an
 * UPDATE copying that id onto the request is queued in a batch. The batch runs once after the
 * scan, and try-with-resources closes the result set and both statements whether or not it fails.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.util.sql.helper.JDBCHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_229 implements SchemaUpdateSnippet {

  private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_229.class);

  @Override
  public String getTargetVersion() {
    return "0.229";
  }

  @Override
  public String getUpdateComment() {
    return "Add foreign key to network to certificate_request";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // The one fetched TableInfo is reused for both the addColumn and the addIndex call.
    TableInfo certificateRequestTableInfo = schemaEngine.fetchTableInfo("certificate_request", null);
 
    // add column network_id ...
    schemaEngine.addColumn(certificateRequestTableInfo, new ColumnInfo("network_id", Types.BIGINT, 20, null, true, null));

    // add index ...
    schemaEngine.addIndex(certificateRequestTableInfo, new IndexInfo("CERTIFICATE_REQUEST_NETWORK_ID_INDEX", "network_id", false, ""));

    // get all signed certificates and connected ca and certificate request ...
    String certificateSQL = "" +
        "SELECT certificate.id, certificate_request.id, ca.id, ca.network_id " +
        "FROM     ((certificate JOIN ca                        ON certificate.ca_cert_id = ca.id) " +
        "JOIN certificate_request       ON certificate.certificate_request_id = certificate_request.id) ";
    
    // The inner joins return only certificates that have both a CA and a certificate request.
    // Requests with no certificate keep network_id NULL.
    // prepare update statement
    String updateSQL =  "UPDATE certificate_request SET network_id = ? WHERE id = ?";
    // Resources close in reverse order, the result set before the statements; the SELECT runs
    // while they are opened, so if it fails no network_id is written.
    try (PreparedStatement certificateSelect = schemaEngine.getConnection().prepareStatement(certificateSQL);
        PreparedStatement updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);
        // iterate over all certificates ...
        ResultSet certificateResultSet = certificateSelect.executeQuery()) {

    // write back the network id for the corresponding certificate request ...
    while (certificateResultSet.next()) {
      // Columns are read by position in SELECT order: certificate id, request id, CA id, network
      // id.
      int currIndex = 1;
      Long certificateId = JDBCHelper.getLong(certificateResultSet, currIndex++);
      Long certificateRequestId = JDBCHelper.getLong(certificateResultSet, currIndex++);
      Long caId = JDBCHelper.getLong(certificateResultSet, currIndex++);
      Long networkId = JDBCHelper.getLong(certificateResultSet, currIndex++);
      
      // A CA with NULL network_id queues nothing, so that request keeps NULL. If one request has
      // certificates from two CAs, both updates are queued and the later one in batch order wins.
      if (networkId != null) {
        // Reset to 1 because the update numbers its parameters from 1: network id first, then the
        // request id in the WHERE.
        currIndex = 1;
        JDBCHelper.setLong(updateStatement, currIndex++, networkId);
        JDBCHelper.setLong(updateStatement, currIndex++, certificateRequestId);
        
        // log some information ...
        if (log.isInfoEnabled()) {
          log.info("Populating certificate_request.network_id: For certificate = [" + certificateId + "] ca [" + caId + "], certificate_request [" + certificateRequestId + "], setting network_id = [" + networkId + "]");
        }
        // add to batch ...
        updateStatement.addBatch();
      }
    }
 
    // With no qualifying rows the batch is empty and no update runs.
    updateStatement.executeBatch();
    }
  }
}
