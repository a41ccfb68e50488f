package at.cdes.db.dao;

import at.cdes.bo.data.mail.EMailAttachment;

import java.util.List;

/**
 * Persistence methods for the EMailAttachment bean.
 */
public interface
EMailAttachmentDAO
{
    public EMailAttachment
    get(Integer id);

    /**
     * New attachments go through insert, matching the naming of EMailDAO's insert.
     */
    public EMailAttachment
    insert(EMailAttachment att);

    public EMailAttachment
    update(EMailAttachment att);

    /**
     * getAllForEMail returns an empty list, per its comment, when an e-mail has no attachments.
     * Callers need no null check.
     */
    public void
    delete(EMailAttachment att);
    
    /**
     * Returns all EMailAttachments which are bound to an EMail.
     *  
     * @param emailId
     * @return List with all EMailAttachments. If there is no attachment a list with length 0 will be returned.
     */
    public List<EMailAttachment> 
    	getAllForEMail(Integer emailId);
}
