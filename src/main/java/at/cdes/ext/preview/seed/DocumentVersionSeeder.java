package at.cdes.ext.preview.seed;

import at.cdes.bo.data.document.DocumentVersion;

/**
 * Seeder for document versions.
 */
public interface DocumentVersionSeeder {
    /**
     * Queue the specified document version and seed all required mime sources for it.
     * 
     * @param dv
     */
    void queueDocumentVersion(DocumentVersion dv);

    /**
     * The interceptor checks this before queueing, so an inactive seeder is never handed a
     * version.
     */
    public boolean isActive();
}
