package at.cdes.api.dao;

import at.cdes.api.document.compositeDto.TemporaryDocumentVersion;

import java.util.UUID;

/**
 * Access to the temporary document versions, which are known by a UUID.
 */
public interface TemporaryDocumentDAO {

	public TemporaryDocumentVersion get(UUID id);
}
