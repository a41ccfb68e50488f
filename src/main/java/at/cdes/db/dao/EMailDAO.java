package at.cdes.db.dao;

import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.mail.EMailSnippet;
import at.cdes.bo.data.mail.FutureEMail;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface 
	EMailDAO 
{
    public EMail
        get(Integer id);

    public EMail
        insert(EMail email);

    public EMail
        update(EMail email);


    public void
        delete(EMail email);

    /**
     * All emails that are unsent and have a dateToSend in the past.
     *
     * Will be sent as soon as a transport to the receiver is available.  
     */
    public List
        getNextToSend();
    
    /** Insert EMailSnippet into persistence layer.
	 * 	@param	
	 * 			Snippet to be stored
	 *	@return
	 *			Stored Snippet (With new ID)
	 *
	 */
		
	public EMailSnippet
		insertSnippet(EMailSnippet snippet);	
			
			
	/** Get Snippet by ID.
	 * 	@param	
	 *			EMailSnippet id
	 *	@return
	 * 			EMailSnippet with corresponding ID
	 */	
	public EMailSnippet
		getSnippet(Integer id);
			

	/** Stored a Snippet.
	 * 	@param	
	 * 			Snippet to be updated
	 * 	@return
	 * 			Updated Snippet
	 */	
		
	public EMailSnippet
        	updateSnippet(EMailSnippet snippet);



	/** Delete a Snippet.
	 * 	@param	
	 * 			Snippet to be deleted
 	 */	
		
		public void
			deleteSnippet(EMailSnippet snippet);
	
	
	/**
	 * The FutureEMail methods carry the type in their names.
	 */
	public FutureEMail
		insertFutureEMail(FutureEMail fmail);	
		

    public FutureEMail
        getFutureEMail(Integer emailid);	

    public FutureEMail
	    	updateFutureEMail(FutureEMail fmail);


	/**
	 * Returns a Collection, not a List, so callers cannot rely on index access.
	 */
	public Collection<TaskFutureEMail>
		getFutureMailsOfProjectParticipation(Integer id);

	public void
		deleteFutureEMail(FutureEMail fmail);
	
	public List
		getSnippetsToSend(Calendar cal);
		
	/**
	 * Both "to send" queries take the cut-off as a Calendar. getNextToSend takes none and, per its
	 * comment, compares with the past.
	 */
	public List<FutureEMail>
        getFutureMailsToSend(Calendar today);
	
	public Collection<TaskEMailSnippet>
		getSnippetsOfTask(Integer taskid);

	public Collection<TaskFutureEMail>
		getFutureMailsOfTask(Integer taskid);

	/**
	 * Nine positional parameters, four of them Date and two Integer. Swapping
	 * from/to or createdFrom/createdTo still compiles, so keep the order exact.
	 */
	public List
		getEmails(String receiverAddress,Integer status,Date from,
				Date to,Integer limit,Date createdFrom,Date createdTo,String sortColumn, boolean ascending);

    /**
     * Separate from deleteSnippet, which takes the general EMailSnippet type.
     */
    public void
        deleteTaskEmailSnippet( TaskEMailSnippet snippet );

    public List<EMail>
        getAllEmailsForOrganisationPerson(Integer personId);


    public List<StatusEMailSnippet>
        getStatusEmailSnippets(Integer id);

    public List<NodeListenerEMailSnippet>
        getNodeListenerEmailSnippets(Integer documentVersionId);

    public List<StatusEMailSnippet>
    	getAllStatusEmailSnippetsForSubProject(Integer subProjectId);

    public List<NodeListenerEMailSnippet>
    	getAllNodeListenerEmailSnippetsForSubProject(Integer subProjectId);
}
