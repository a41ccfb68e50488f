package at.cdes.db.dao;

import at.cdes.bo.data.message.FeedbackMessage;
import at.cdes.bo.data.message.InfoMessage;

import java.util.Date;
import java.util.List;

/**
 * Persistence methods for InfoMessage and Feedback.
 */
public interface
	MessageDAO 
{
	public InfoMessage
		getInfoMessage(Integer infomessageId);

	/**
	 * Return all info messages which
	 * should be display to the 
	 * users based on CDES.
	 */
	public List<InfoMessage>
		getAllInfoMessages();
	
	public InfoMessage 
		save(InfoMessage i);
	
	public InfoMessage
		update(InfoMessage i);

	public void
		delete(InfoMessage m);
	
	/**
	 * Both bounds are java.util.Date values.
	 */
	public List<InfoMessage>
		getAllInfoMessagesByDate(Date from, Date to);

	/**
	 * Get feedback by organisationPersonId.
     *
     * return can be null
	 */
	public FeedbackMessage
		getFeedbackByOrganisationPerson(Integer organisationPersonId);

	/**
	 * getFeedbackByOrganisationPerson can return null per its comment. Check that result before
	 * handing it to updateFeedback.
	 */
	public FeedbackMessage
		saveFeedback(FeedbackMessage f);
	
	public FeedbackMessage
		updateFeedback(FeedbackMessage f);

}
