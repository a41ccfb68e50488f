/*
 * Creates, stores and queries outgoing emails: simple and reply mails, document attachment mails,
 * broadcast, job notification and late-task mails, and snippets collected up to a Calendar time.
 * Through the three fancymail interfaces it extends, implementers also act as email factory,
 * report consumer and EMail-to-MimeMessage resolver.
 */
package at.cdes.service;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.service.JobInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.clazzes.fancymail.mail.IEMail2MimeMessageResolver;
import org.clazzes.fancymail.sending.IEMailFactory;
import org.clazzes.fancymail.sending.IEMailReportConsumer;

public interface MailOperations extends IEMailFactory, IEMailReportConsumer, IEMail2MimeMessageResolver
{

	void createSimpleMail( String receiverMail, String receiverName, String subject, CharSequence body );

	/**
	 * Addresses the reply through an OrganisationPerson, whereas createSimpleMailReply2 takes the
	 * address and receiver name as plain Strings.
	 */
	void createSimpleMailReply( OrganisationPerson op, String subject, CharSequence body,
			String replyTo );
	
	void createSimpleMailReply2(String mailTo, String receiverName, String subject, CharSequence content, String replyTo);
	
	void insertMail( EMail email );
    void updateMail( EMail email );
    void deleteMail( EMail email );
	
	/**Creates an attachment mail for a document of a organisationParticipation * */
	public abstract void createAttachmentMailForProjectParticipation(
			DocumentVersion docVer, ProjectParticipation projectParticipation);
	
	/**
	 * This method and createSnippetsFromFutureEMails both take their upper time bound as a
	 * Calendar, not a Date.
	 */
	void collectSnippets( Calendar upTo );

	public void createBroadcastMail(String subject, String body,
			List<OrganisationPerson> receivers, String replyTo);

	public void createJobNotificationMail(JobInfo jobInfo, String subject,
			String body);
	
	/**
	 * ascending is a primitive boolean, so it must always be given.
	 */
	public List getEmails(String receiverAddress, Integer status,
			Date startFrom, Date startTo, Integer limit,
			Date createdFrom, Date createdTo, String sortColumn,
			boolean ascending);

	public EMail getEmail(Integer emailId);

	// set senderPerson and receiverPerson to null for all mails where referenced by p
	public void deleteOrganisationPersonReferences(Integer organisationPersonId);

	/**
	 * Returns a boolean, unlike the void late-task methods around it; public abstract is implicit
	 * for interface methods.
	 */
	public abstract boolean createLateTaskFutureEmail(ProjectParticipation participation, Task task);

	public abstract void deleteAllLateTaskFutureEmailsForParticipationId(Integer participationId);

	/**creates and persists the EMail-Entities for the sum of recipients and tasks
	 * */
	public abstract void createLateTaskEmails(List<OrganisationPerson> recipients, List<Task> tasks, Project project);
	
	void createSnippetsFromFutureEMails( Calendar upTo );
	
	/**
	 * Unlike createSimpleMail, returns the created EMail to the caller.
	 */
	public EMail createSimpleMailSingleReceiver(String receiverMail, String receiverName, String subject, CharSequence body);

	public void createWorkflowActivityNotificationSnippets();
}
