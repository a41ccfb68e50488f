/*
 * Data migration to version 0.178 that leaves the table structure alone. It selects each document
 * reference with an attachment and resolves its project and object through the document, document
 * list, sub-project and object planner joins. It then moves the file within the document reference
 * repository into projectId/objectId/ and writes the new relative path back. The FileFinder must
 * be injected through setFileFinder before performUpdate runs, because every directory, lookup and
 * target file goes through it. Both the select and the prepared update come from the schema
 * engine's connection.
 */
package at.cdes.db.schema;

import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.FileFinderAware;
import at.cdes.db.SchemaUpdateSnippet;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

/**
 * Moves every document reference attachment into a project/object folder and gives it a new name,
 * then stores the new relative path. A reference whose file cannot be moved keeps its old path.
 */
public class SchemaUpdate_0_178 implements SchemaUpdateSnippet, FileFinderAware {

	/**
	 * Set through setFileFinder and used for every row in performUpdate.
	 */
	private FileFinder fileFinder;

	protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_178.class);

	public String getTargetVersion() {
		return "0.178";
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public String getUpdateComment() {
		return "move DocumentRefs into folders and change filenames in order to avoid eventual file path problems";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		Statement select = schemaEngine.getConnection().createStatement();
		PreparedStatement update = schemaEngine
				.getConnection()
				.prepareStatement(
						"update document_reference set attachment_filename = ? where id = ?");
		ResultSet rs = select
				.executeQuery(
				"select dr.id as docrefId, p.id as projectId, o.id as objectId, dr.attachment_filename as filename, dr.attachment_filetype as filetype from document_reference dr join document d on (d.id=dr.document_id) left join document_list dl on (dl.id=d.document_list_id) left join sub_project sp on (dl.sub_project_id=sp.id) left join project p on (sp.project_id=p.id) left join object_planner op on (op.id=d.object_planner_id) left join object o on (o.id=op.object_id) where dr.attachment_filename is not null");

		// loop through documentRefs
		while (rs.next()) {
			// get info
			int docrefId = rs.getInt("docrefId");
			// Project and object come from left joins and may be SQL NULL. getInt then returns 0,
			// so such a file lands under 0/0/ or projectId/0/.
			int projectId = rs.getInt("projectId");
			int objectId = rs.getInt("objectId");
			String filename = rs.getString("filename");
			String filetype = rs.getString("filetype");

			logger.info("executed query: docrefId=[" + docrefId
					+ "]; projectId=[" + projectId + "]; objectId=[" + objectId
					+ "]; filename=[" + filename + "]; filetype=[" + filetype
					+ "]");

			// create project/object-dir
			String prPath = Integer.valueOf(projectId).toString()
					+ File.separator + Integer.valueOf(objectId).toString()
					+ File.separator;

			// With projectId 7 and objectId 3, this is <repository>/7/3/. mkdirs also creates a
			// missing project directory.
			File dir = new File(fileFinder
					.getAbsoluteRepositoryFilepath(CDESFileRepository.DOCUMENTREFSREPOSITORY), prPath);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			// new path
			String nf = prPath + Integer.valueOf(docrefId).toString() + "-"
					+ System.currentTimeMillis() + (filetype != null ? "."+filetype : "");

			// move file
			try {
				// The new name is relative to the repository. docrefId 42 with filetype pdf gives
				// 7/3/42-<current millis>.pdf, with no extension when filetype is null. The
				// millisecond stamp separates names from earlier runs.
				File file = fileFinder
						.findFile(filename, CDESFileRepository.DOCUMENTREFSREPOSITORY);
				File nfile = fileFinder
						.buildFile(nf, CDESFileRepository.DOCUMENTREFSREPOSITORY);

				// renameTo returns false rather than throwing. After a failed move the row keeps its
				// old path.
				if (!file.renameTo(nfile)) {
					logger.error("Cannot rename file [" + file + "] to ["
							+ nfile + "].");
					continue;
				} else {
					logger
							.info("Sucessfully moved DocumentRef attachment file from ["
									+ filename + "] to [" + nf + "].");
				}
			} catch (FileHandleException e) {
				// Raised by the FileFinder lookups. The row is skipped and its attachment_filename
				// stays unchanged, as with a failed rename.
				logger.error("Document ref file [" + filename
						+ "] does not exist.", e);
				continue;
			}

			// update entry
			update.setString(1, nf);
			update.setInt(2, docrefId);
			// Reached only after a successful rename, so the database never points at a path whose
			// file was not moved.
			update.executeUpdate();

		}

	}

}
