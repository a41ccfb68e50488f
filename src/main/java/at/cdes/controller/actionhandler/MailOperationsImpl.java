/*
 * Queues plain and attachment mails as EMail rows through the mail DAO, turns stored task and
 * status snippets into one digest mail per organisation person, and serves the sending side by
 * listing due mails, filling MimeMessages and recording each attempt. Due future mails become
 * TaskEMailSnippets in createSnippetsFromFutureEMails. collectSnippets then walks due snippets in
 * runs of one person and hands each run to makeSnippetEMail, which sorts them per project into
 * ProjectSnippets through its visitor callbacks and formats the text. Workflow activity snippets
 * and late-task lists are formatted into mails directly. Collaborators arrive through setters and
 * must be set before the first call.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.mail.EMailAttachment;
import at.cdes.bo.data.mail.EMailSnippet;
import at.cdes.bo.data.mail.EMailSnippetVisitor;
import at.cdes.bo.data.mail.FutureEMail;
import at.cdes.bo.data.mail.FutureEMailVisitor;
import at.cdes.bo.data.mail.MailModes;
import at.cdes.bo.data.mail.MailStatii;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.meta.PlanningNotificationDateMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.object.CDESObject;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.ReviewableTaskDone;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskVisitor;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippet;
import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippetComparator;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowActivitySortingHelper;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.mime.MimeSourceFactory;
import at.cdes.bo.service.JobInfo;
import at.cdes.controller.actionhandler.login.URLMapper;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.CertificateDAO;
import at.cdes.db.dao.EMailAttachmentDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.WorkflowActivityNotificationSnippetDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;
import at.cdes.service.MailOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.EMailAttachmentSizeException;
import at.cdes.util.DateHelper;
import at.cdes.util.ParameterHelper;
import at.cdes.util.TapestryI18nHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.activation.UnsupportedDataTypeException;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;
import org.clazzes.fancymail.mail.EMailException;
import org.clazzes.fancymail.mail.IEMail;
import org.clazzes.fancymail.mail.SimpleEMail;
import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;
import org.clazzes.util.datetime.ISO8601Format;
import org.clazzes.util.datetime.UtcTimestamp;
import org.hibernate.proxy.HibernateProxy;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.xnap.commons.i18n.I18n;

/**
 * Implementation of MailOperations
 * <p/>
 * Note: custom mailcap entries are added via the <code>MailcapCommandMap</code>.
 */
public class MailOperationsImpl implements MailOperations {
	/**
	 * Every queueing method ends in an insert here, and the future mails and snippets read by the
	 * digest methods are loaded and deleted through it as well.
	 */
	private EMailDAO mailDAO;
	/**
	 * Attachment rows refer to their mail; deleteMail removes them first and fillMimeMessage loads
	 * them to build a multipart body.
	 */
	private EMailAttachmentDAO mailAttachmentDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	/**
	 * Certificates link a job's person or organisation person to the organisation person who
	 * receives the job notification.
	 */
	private CertificateDAO certificateDAO;
	/**
	 * Address for the From and Sender headers when a mail carries no sender of its own, and the
	 * Reply-To of job notification mails.
	 */
	private String senderAdr;
	private String senderName;
	/**
	 * Used in the digest greeting, as the digest subject and in the oversize-attachment notice;
	 * the setter strips surrounding double quotes.
	 */
	private String applicationName;
	/**
	 * A non-empty value redirects every due mail to this address, but only while the bundle
	 * version ends in SNAPSHOT.
	 */
	private String debugMailDestination;
	private Bundle blueprintBundle;
	/**
	 * Gives the per-person platform address that is appended to digest, late-task and workflow
	 * mails.
	 */
	private URLMapper urlMapper;
	/**
	 * Resolves a mime source name to a source that opens attachment streams, used both when sizing
	 * an attachment and again when the message is built.
	 */
	private MimeSourceFactory mimeSourceFactory;
	protected ProjectParticipationDAO projectParticipationDAO;
	/**
	 * Supplies per-project working-day arithmetic for the late-task check and for reminder lines.
	 */
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO;
	private PlanningNotificationDAO planningNotificationDAO;
	private WorkflowEntityDAO workflowEntityDAO;
	/**
	 * Upper bound in bytes for an attachment stream; if never set it stays 0, so any attachment
	 * with a positive size is replaced by a notice mail.
	 */
	private int maxEmailAttachmentFilesize;
	/**
	 * CRLF line ends for digest bodies; the attachment mail bodies use bare newlines instead.
	 */
	private final static String LINE_BREAK = "\r\n";
	/**
	 * One nesting step of two spaces; digest entries repeat it for the node, object and plan
	 * levels.
	 */
	private static final String INDENT = "  ";
	private static Logger logger = Logger.getLogger(MailOperationsImpl.class);

	/**
	 * Registers handlers for text, multipart and rfc822 types in a new MailcapCommandMap and
	 * installs it as the default CommandMap, so DataHandler lookups for these types resolve to the
	 * listed handler classes. The default is JVM-wide, so it affects every javax.activation user
	 * in the process, and each new instance replaces the map again.
	 */
	public MailOperationsImpl() {
		logger.info("Add mailcap MIME entries to javax.mail (workaround for CDES-1679).");
		MailcapCommandMap mc = new MailcapCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
	}

	/**
	 * Splits the address string at ';' or ',' and inserts one queued mail per piece, each with the
	 * same display name, subject and body, the configured sender and the current time as creation
	 * time. Example: "a@x;b@y" yields two EMail rows in TOSEND status.
	 */
	@Override
	public void createSimpleMail(String to_mailadr, String to_mailname, String subject, CharSequence body) {
		String[] toAddresses = getSeparatedEmailAddresses(to_mailadr);
		for (int i = 0; i < toAddresses.length; i++) {
			EMail mail = new EMail();
			mail.setStatus(MailStatii.MAIL_STATUS_TOSEND);
			mail.setSender(buildSenderIA());
			mail.setToAdr(toAddresses[i]);
			mail.setToName(to_mailname);
			mail.setSubject(subject);
			mail.setBody(body.toString());
			mail.setCreated(Calendar.getInstance().getTime());
			mailDAO.insert(mail);
		}
	}

	/**
	 * Same as createSimpleMail, with the given reply-to address stored on every resulting mail.
	 */
	@Override
	public void createSimpleMailReply2(String to_mailadr, String to_mailname, String subject, CharSequence body, String reply_mailadr) {
		String[] toAddresses = getSeparatedEmailAddresses(to_mailadr);
		for (int i = 0; i < toAddresses.length; i++) {
			EMail mail = new EMail();
			mail.setStatus(MailStatii.MAIL_STATUS_TOSEND);
			mail.setSender(buildSenderIA());
			mail.setToAdr(toAddresses[i]);
			mail.setToName(to_mailname);
			mail.setSubject(subject);
			mail.setBody(body.toString());
			mail.setReplyToAdr(reply_mailadr);
			mail.setCreated(Calendar.getInstance().getTime());
			mailDAO.insert(mail);
		}
	}

	/**
	 * Addresses the person's stored e-mail string, split like createSimpleMail, uses the person's
	 * common name as display name and links each mail to the person so
	 * deleteOrganisationPersonReferences can find it later. A null replyTo leaves the Reply-To
	 * header unset when fillMimeMessage builds the message.
	 */
	@Override
	public void createSimpleMailReply(OrganisationPerson toOrgPerson, String subject, CharSequence body, String replyTo) {
		String[] toAddresses = getSeparatedEmailAddresses(toOrgPerson.getEmailAddress());
		for (int i = 0; i < toAddresses.length; i++) {
			EMail mail = new EMail();
			mail.setStatus(MailStatii.MAIL_STATUS_TOSEND);
			mail.setSender(buildSenderIA());
			mail.setToAdr(toAddresses[i]);
			mail.setToName(toOrgPerson.getPerson().getCommonName());
			mail.setSubject(subject);
			mail.setBody(body.toString());
			mail.setOrganisationPerson(toOrgPerson);
			mail.setReplyToAdr(replyTo);
			mail.setCreated(Calendar.getInstance().getTime());
			mailDAO.insert(mail);
		}
	}

	/**
	 * Inserts exactly one mail without splitting the address and returns what the DAO insert
	 * returns, which createAttachmentMail uses as the owner of its attachment row.
	 */
	@Override
	public EMail createSimpleMailSingleReceiver(String to_mailadr, String to_mailname, String subject, CharSequence body) {
		EMail mail = new EMail();
		mail.setStatus(MailStatii.MAIL_STATUS_TOSEND);
		mail.setSender(buildSenderIA());
		mail.setToAdr(to_mailadr);
		mail.setToName(to_mailname);
		mail.setSubject(subject);
		mail.setBody(body.toString());
		mail.setCreated(Calendar.getInstance().getTime());
		return mailDAO.insert(mail);
	}

	/**
	 * Stores a late-task future mail for the participation, with the task's end date as send time.
	 * When the project's holiday calculator counts zero working days between that end date and
	 * now, nothing is stored and false is returned. createSnippetsFromFutureEMails later turns the
	 * stored row into snippets for the participation's people.
	 */
	@Override
	public boolean createLateTaskFutureEmail(ProjectParticipation participation, Task task) {
		HolidayCalculator holicalc = holidayCalculatorFactory.getInstance(participation.getProject());
		int daysBetween = holicalc.getWorkingDaysBetween(task.getEndDate(), Calendar.getInstance());
		if (daysBetween == 0) {
			return false;
		}
		UtcTimestamp sendTime = new UtcTimestamp(task.getEndDate());
		TaskFutureEMail ts = new TaskFutureEMail();
		ts.setType(TaskEMailSnippet.TYPE_LATE_TASK);
		ts.setParticipationId(participation.getId());
		ts.setTask(task);
		ts.setSendTime(sendTime.toCalendar());
		mailDAO.insertFutureEMail(ts);
		return true;
	}

	public EMailDAO getMailDAO() {
		return mailDAO;
	}

	public void setMailDAO(EMailDAO md) {
		this.mailDAO = md;
	}

	@Override
	public void insertMail(EMail m) {
		this.mailDAO.insert(m);
	}

	@Override
	public void updateMail(EMail m) {
		this.mailDAO.update(m);
	}

	/**
	 * Attachment rows are deleted one by one before the mail itself, since each row references the
	 * mail through setEMail; with no attachments only the mail row is deleted.
	 */
	@Override
	public void deleteMail(EMail m) {
		List<EMailAttachment> attachments = mailAttachmentDAO.getAllForEMail(m.getId());
		for (EMailAttachment attachment : attachments) {
			mailAttachmentDAO.delete(attachment);
		}
		this.mailDAO.delete(m);
	}

	public String getSenderAdr() {
		return senderAdr;
	}

	public void setSenderAdr(String senderAdr) {
		this.senderAdr = senderAdr;
	}

	public String getSenderName() {
		return this.senderName;
	}

	/**
	 * Strips one leading and one trailing double quote, so a configured "Portal" with its quotes
	 * is stored as Portal, while inner quotes stay. A null argument throws NullPointerException.
	 */
	public void setSenderName(String senderName) {
		if (senderName.startsWith("\"")) {
			senderName = senderName.substring(1);
		}
		if (senderName.endsWith("\"")) {
			senderName = senderName.substring(0, senderName.length() - 1);
		}
		this.senderName = senderName;
	}

	/**
	 * Builds the From address from senderAdr and senderName. With a non-empty name the
	 * two-argument InternetAddress constructor is used, which does not parse the address, so only
	 * the no-name path can reject a malformed sender, and it does so with a RuntimeException.
	 */
	protected InternetAddress buildSenderIA() {
		InternetAddress sender;

		if (getSenderName() != null && getSenderName().length() > 0) {
			try {
				sender = new InternetAddress(getSenderAdr(), getSenderName());
			} catch (UnsupportedEncodingException e) {
				sender = null;
				throw new RuntimeException("Encoding problem, should be impossible.");
			}
		} else {
			try {
				sender = new InternetAddress(getSenderAdr());
			} catch (AddressException e) {
				throw new RuntimeException("Invalid sender email address", e);
			}
		}
		return sender;
	}

	/**
	 * Collects one project's snippets into per-category lists and renders them as one section of a
	 * digest. Adding runs by double dispatch: addSnippet calls the snippet's accept, the
	 * TaskEMailSnippet visit stores the snippet type in current_task_snippet_type and lets the
	 * task accept this visitor, and the visit for the concrete task kind picks the list from that
	 * stored type. That field is shared state between the two calls, so they must follow each
	 * other directly. format then sorts, deduplicates and prints every non-empty list.
	 */
	private class ProjectSnippets implements TaskVisitor, EMailSnippetVisitor, FutureEMailVisitor {
		Project project;
		/**
		 * Review tasks are split by snippet type into new, rescheduled and due-soon lists, each
		 * printed under its own heading.
		 */
		List<ReviewableTask> new_review_tasks;
		List<ReviewableTask> rescheduled_review_tasks;
		List<ReviewableTask> review_task_reminders;
		/**
		 * Late tasks of every kind share one list and are printed with their responsible
		 * participant instead of a deputy marker.
		 */
		List<Task> late_tasks_monitor;
		List<SelectCellConnectionTask> upload_tasks;
		List<SelectCellConnectionTask> cell_connection_reminders;
		List<ReviewCycleEntryTask> initial_upload_tasks;
		List<ReviewCycleEntryTask> rescheduled_initial_upload_tasks;
		List<ReviewCycleEntryTask> rcycle_entry_reminders;
		List<ReviewCyclePlottTask> plottOrder_tasks;
		List<OriginalDocumentTask> originalDocument_tasks;
		/**
		 * Document versions grouped by StatusEMailSnippet type; each list gets its own heading in
		 * format.
		 */
		List<DocumentVersion> released_dvs;
		List<DocumentVersion> release_denied_dvs;
		List<DocumentVersion> invalidated_dvs;
		List<DocumentVersion> invalidated_all_dvs;
		List<DocumentVersion> deleted_dvs;
		List<DocumentVersion> revised_dvs;
		List<DocumentVersion> provided_orgDvs;
		List<DocumentVersion> declined_orgDvs;
		List<DocumentVersion> tasks_invalidated_dvs;
		List<DocumentVersion> tasks_obsoleted_dvs;
		/**
		 * Type of the task snippet currently being dispatched; set right before task.accept so the
		 * task-kind visit can read it, and left at the last value afterwards.
		 */
		int current_task_snippet_type;
		/**
		 * Node listener snippets are kept whole because the listing needs the listener, its node
		 * and the snippet's own person id.
		 */
		List<NodeListenerEMailSnippet> nodeListenerSnippets;

		public ProjectSnippets(Project _project) {
			project = _project;
			new_review_tasks = new ArrayList<ReviewableTask>();
			rescheduled_review_tasks = new ArrayList<ReviewableTask>();
			review_task_reminders = new ArrayList<ReviewableTask>();
			late_tasks_monitor = new ArrayList<Task>();
			rcycle_entry_reminders = new ArrayList<ReviewCycleEntryTask>();

			upload_tasks = new ArrayList<SelectCellConnectionTask>();
			cell_connection_reminders = new ArrayList<SelectCellConnectionTask>();

			initial_upload_tasks = new ArrayList<ReviewCycleEntryTask>();
			rescheduled_initial_upload_tasks = new ArrayList<ReviewCycleEntryTask>();

			plottOrder_tasks = new ArrayList<ReviewCyclePlottTask>();
			originalDocument_tasks = new ArrayList<OriginalDocumentTask>();

			released_dvs = new ArrayList<DocumentVersion>();
			release_denied_dvs = new ArrayList<DocumentVersion>();
			deleted_dvs = new ArrayList<DocumentVersion>();
			invalidated_dvs = new ArrayList<DocumentVersion>();
			invalidated_all_dvs = new ArrayList<DocumentVersion>();
			tasks_invalidated_dvs = new ArrayList<DocumentVersion>();
			tasks_obsoleted_dvs = new ArrayList<DocumentVersion>();
			revised_dvs = new ArrayList<DocumentVersion>();
			provided_orgDvs = new ArrayList<DocumentVersion>();
			declined_orgDvs = new ArrayList<DocumentVersion>();
			current_task_snippet_type = 0;

			nodeListenerSnippets = new ArrayList<NodeListenerEMailSnippet>();
		}

		/**
		 * Records the snippet type first, then dispatches on the task's concrete kind; the
		 * kind-specific visit reads the type back.
		 */
		@Override
		public void visit(TaskEMailSnippet snippet) {
			Task task = snippet.getTask();
			current_task_snippet_type = snippet.getType();
			task.accept(this);
		}

		@Override
		public void visit(StatusEMailSnippet snippet) {
			// Routes the snippet's document version to the list for its status; an unknown status
			// is only logged, so it never reaches the mail.
			switch (snippet.getType()) {
				case StatusEMailSnippet.STATUS_RELEASED:
					released_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_TASKS_INVALIDATED:
					tasks_invalidated_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_TASKS_OBSOLETED:
					tasks_obsoleted_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_DOCUMENT_VERSION_INVALIDATED:
					invalidated_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_DOCUMENT_INVALIDATED:
					invalidated_all_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_DOCUMENT_VERSION_DELETED:
					deleted_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_DOCUMENT_RELEASE_DENIED:
					release_denied_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_DOCUMENT_VERSION_REVISED:
					revised_dvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_ORIGINAL_DOCUMENT_VERSION_PROVIDED:
					provided_orgDvs.add(snippet.getDocumentVersion());
					break;
				case StatusEMailSnippet.STATUS_ORIGINAL_DOCUMENT_VERSION_DECLINED:
					declined_orgDvs.add(snippet.getDocumentVersion());
					break;
				default:
					logger.warn(String.format("Unhandled StatusEMailSnippet type %d.", snippet.getType()));
					break;
			}
		}

		@Override
		public void visit(NodeListenerEMailSnippet snippet) {
			nodeListenerSnippets.add(snippet);
		}

		/**
		 * A type that a task kind does not handle is logged and the task is not listed.
		 */
		@Override
		public Task visit(ReviewableTask task) {
			// Review tasks accept all four snippet types; TYPE_LATE_TASK sends the task to the
			// shared late list rather than to one of the review lists.
			switch (current_task_snippet_type) {
				case TaskEMailSnippet.TYPE_LATE_TASK:
					late_tasks_monitor.add(task);
					break;
				case TaskEMailSnippet.TYPE_TASK_REMINDER:
					review_task_reminders.add(task);
					break;
				case TaskEMailSnippet.TYPE_NEW_TASK:
					new_review_tasks.add(task);
					break;
				case TaskEMailSnippet.TYPE_TASK_RESCHEDULED:
					rescheduled_review_tasks.add(task);
					break;
				default:
					logger.warn(String.format("Unhandled TaskEMailSnippet type [%d] for ReviewTask.", current_task_snippet_type));
			}
			return task;
		}

		@Override
		public Task visit(SelectCellConnectionTask task) {
			// Cell connection tasks have no rescheduled list, so a TYPE_TASK_RESCHEDULED snippet
			// for one is logged and not listed; a new task lands in upload_tasks.
			switch (current_task_snippet_type) {
				case TaskEMailSnippet.TYPE_LATE_TASK:
					late_tasks_monitor.add(task);
					break;
				case TaskEMailSnippet.TYPE_TASK_REMINDER:
					cell_connection_reminders.add(task);
					break;
				case TaskEMailSnippet.TYPE_NEW_TASK:
					upload_tasks.add(task);
					break;
				default:
					logger.warn(String
							.format("Unhandled TaskEMailSnippet type [%d] for SelecCellConnectionTask.", current_task_snippet_type));
			}
			return task;
		}

		/**
		 * Completed tasks are never listed; the visit only logs the task id.
		 */
		@Override
		public Task visit(ReviewableTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled ReviewableTaskDone " + task.getId());
			return task;
		}

		@Override
		public Task visit(SelectCellConnectionTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled SelectCellConnectionTaskDone " + task.getId());
			return task;
		}

		@Override
		public Task visit(ReviewCycleEntryTask task) {
			// Entry tasks use the same four types as review tasks but separate lists, because they
			// are printed per document rather than per document version.
			switch (current_task_snippet_type) {
				case TaskEMailSnippet.TYPE_LATE_TASK:
					late_tasks_monitor.add(task);
					break;
				case TaskEMailSnippet.TYPE_TASK_REMINDER:
					rcycle_entry_reminders.add(task);
					break;
				case TaskEMailSnippet.TYPE_NEW_TASK:
					initial_upload_tasks.add(task);
					break;
				case TaskEMailSnippet.TYPE_TASK_RESCHEDULED:
					rescheduled_initial_upload_tasks.add(task);
					break;
				default:
					logger.warn(String.format("Unhandled TaskEMailSnippet type [%d] for ReviewCycleEntryTask.",
							current_task_snippet_type));
			}
			return task;
		}

		@Override
		public Task visit(ReviewCycleEntryTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled ReviewCycleEntryTaskDone " + task.getId());
			return task;
		}

		@Override
		public Object visit(ReviewCyclePlottTask task) {
			// Plot tasks are listed only for TYPE_NEW_TASK; every other type is logged.
			switch (current_task_snippet_type) {
				case TaskEMailSnippet.TYPE_NEW_TASK:
					plottOrder_tasks.add(task);
					break;
				default:
					logger.warn(String.format("Unhandled TaskEMailSnippet type [%d] for ReviewCyclePlottTask.", current_task_snippet_type));
			}
			return task;
		}

		@Override
		public Object visit(ReviewCyclePlottTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled ReviewCyclePlottTaskDone " + task.getId());
			return task;
		}

		@Override
		public Object visit(OriginalDocumentTask task) {
			// Original-document requests are listed only for TYPE_NEW_TASK; every other type is
			// logged.
			switch (current_task_snippet_type) {
				case TaskEMailSnippet.TYPE_NEW_TASK:
					originalDocument_tasks.add(task);
					break;
				default:
					logger.warn(String.format("Unhandled TaskEMailSnippet type [%d] for ReviewCyclePlottTask.", current_task_snippet_type));
			}
			return task;
		}

		@Override
		public Object visit(OriginalDocumentTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled OriginalDocumentTaskDone " + task.getId());
			return task;
		}

		/**
		 * Plot order acceptance tasks are logged whatever the snippet type and never listed.
		 */
		@Override
		public Object visit(PlotOrderAcceptanceTask task) {
			logger.warn("makeSnippetEMail: Unhandled PlotOrderAcceptanceTask " + task.getId());
			return task;
		}

		@Override
		public Object visit(PlotOrderAcceptanceTaskDone task) {
			logger.warn("makeSnippetEMail: Unhandled PlotOrderAcceptanceTaskDone " + task.getId());
			return task;
		}

		/**
		 * Dispatches a future mail exactly like a TaskEMailSnippet: type first, then the task's
		 * own accept.
		 */
		@Override
		public void visit(TaskFutureEMail taskFutureEMail) {
			Task task = taskFutureEMail.getTask();
			current_task_snippet_type = taskFutureEMail.getType();
			task.accept(this);
		}

		/**
		 * Entry point per snippet; makeSnippetEMail calls it once for each snippet of this
		 * project.
		 */
		public void addSnippet(EMailSnippet snippet) {
			snippet.accept(this);
		}

		/**
		 * Prints document-version tasks in comparator order, with a node header of cell and node
		 * name at one indent whenever the version's current review cycle node changes, and an
		 * object header at two indents whenever the object changes or a new node started. Each
		 * plan line has three indents, then either the working days left for reminders or the end
		 * date, then the deputy marker. A task comparing equal to the previous one is skipped, so
		 * tasks that tie on every compared key print once.
		 */
		private void appendDocumentVersionTasks(StringBuffer sb, List<? extends DocumentVersionTask> tasks,
				Comparator documentVersionTaskComparator, I18n i18n, boolean isReminder, Integer organisationPersonId) {
			// Sorting mutates the list in place, which is the list held by this ProjectSnippets.
			Collections.sort(tasks, documentVersionTaskComparator);
			DocumentVersionTask last = null;
			Integer lastNodeId = null;
			Integer lastObjectPlannerId = null;
			Integer lastObjectId = null;
			for (DocumentVersionTask task : tasks) {
				// Only adjacent entries are compared, which is enough because the list was just
				// sorted with the same comparator.
				if (last != null && documentVersionTaskComparator.compare(task, last) == 0) {
					continue;
				}

				DocumentVersion documentVersion = task.getDocumentVersion();
				Document document = documentVersion.getDocument();
				document.getObjectPlanner();
				CDESObject obj = document.getObjectPlanner().getObject();
				ReviewCycleNode node = documentVersion.getActualReviewCycleNode();
				if (lastNodeId == null || !lastNodeId.equals(node.getId())) {
					lastNodeId = node.getId();
					sb.append(INDENT);
					sb.append(TapestryI18nHelper.getLocaleString(node.getReviewCycleCell().getName(), i18n.getResources().getLocale()
							.getLanguage()));
					sb.append(" - ");
					sb.append(TapestryI18nHelper.getLocaleString(node.getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(":");
					sb.append(LINE_BREAK);
					// Resetting forces the object header to repeat under each new node even when
					// the object is unchanged.
					lastObjectId = null;
				}
				if (lastObjectId == null || !lastObjectId.equals(obj.getId())) {
					lastObjectId = obj.getId();
					sb.append(INDENT);
					sb.append(INDENT);
					sb.append(i18n.tr("Objekt") + " " + obj.getCode() + ":");
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(" " + i18n.tr("Plan") + " " + documentVersion.getName() + " "
						+ TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));

				// Reminder lines count working days from now to the task's end date with the
				// project's holiday calculator: 1 gives "in 1 Werktag", 3 gives "in 3 Werktagen".
				// Non-reminder lines show the end date as an ISO 8601 date, or nothing when it is
				// null.
				if (isReminder) {
					sb.append(INDENT);
					ProjectParticipation participation = projectParticipationDAO.get(task.getProjectParticipationId());
					HolidayCalculator holidayCalc = getHolidayCalculatorFactory().getInstance(participation.getProject());
					int daysToDeadline = holidayCalc.getWorkingDaysBetween(new UtcTimestamp().toCalendar(), task.getEndDate());
					String suffix = daysToDeadline == 1 ? " Werktag" : " Werktagen";
					sb.append("in " + daysToDeadline + suffix);
				} else if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
				}
				// The participation is loaded again for the deputy check; the marker is appended
				// when the recipient is not the main participant of the task's participation, i.e.
				// the recipient is another participant of it.
				ProjectParticipation tasksProjectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
				if (!tasksProjectParticipation.getMainParticipant().getOrganisationPerson().getId().equals(organisationPersonId)) {
					sb.append(i18n.tr(" [stellvertretend]"));
				}
				sb.append(LINE_BREAK);
				last = task;
			}
		}

		/**
		 * Prints document tasks, which have no document version and hence no node: object headers
		 * at one indent and plan lines at two, using the document name. Reminder days, end date,
		 * deputy marker and skipping of comparator-equal neighbours work as in
		 * appendDocumentVersionTasks.
		 */
		private void appendDocumentTasks(StringBuffer sb, List<? extends DocumentTask> tasks, Comparator documentTaskComparator, I18n i18n,
				boolean isReminder, Integer organisationPersonId) {
			Collections.sort(tasks, documentTaskComparator);
			DocumentTask last = null;
			Integer lastObjectId = null;
			for (DocumentTask task : tasks) {
				if (last != null && documentTaskComparator.compare(task, last) == 0) {
					continue;
				}

				Document document = task.getDocument();
				CDESObject obj = document.getObjectPlanner().getObject();
				if (lastObjectId == null || !lastObjectId.equals(obj.getId())) {
					lastObjectId = obj.getId();
					sb.append(INDENT);
					sb.append(i18n.tr("Objekt") + " " + obj.getCode() + ":");
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(" Plan " + document.getName() + " "
						+ TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));

				if (isReminder) {
					sb.append(INDENT);
					ProjectParticipation participation = projectParticipationDAO.get(task.getProjectParticipationId());
					HolidayCalculator holidayCalc = getHolidayCalculatorFactory().getInstance(participation.getProject());
					int daysToDeadline = holidayCalc.getWorkingDaysBetween(new UtcTimestamp().toCalendar(), task.getEndDate());
					String suffix = daysToDeadline == 1 ? " Werktag" : " Werktagen";
					sb.append("in " + daysToDeadline + suffix);
				} else if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
				}
				ProjectParticipation tasksProjectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
				if (!tasksProjectParticipation.getMainParticipant().getOrganisationPerson().getId().equals(organisationPersonId)) {
					sb.append(i18n.tr(" [stellvertretend]"));
				}
				sb.append(LINE_BREAK);
				last = task;
			}
		}

		/**
		 * Prints document versions without tasks. versionOnly suppresses node and object headers
		 * and the end date, leaving bare plan lines; otherwise withNodeInfo adds node headers.
		 * Example: released_dvs use (false, false) and get object headers and dates only, while
		 * provided_orgDvs use (true, true) and get plain plan lines, because versionOnly wins over
		 * withNodeInfo. The date shown is the document's end date, not a task's.
		 */
		private void appendDocumentVersions(StringBuffer sb, List<DocumentVersion> documentVersions,
				Comparator documentVersionComparator, I18n i18n, boolean versionOnly, boolean withNodeInfo) {
			Collections.sort(documentVersions, documentVersionComparator);
			DocumentVersion last = null;
			Integer lastNodeId = null;
			Integer lastObjectId = null;
			for (DocumentVersion documentVersion : documentVersions) {
				if (last != null && documentVersionComparator.compare(documentVersion, last) == 0) {
					continue;
				}

				Document document = documentVersion.getDocument();
				CDESObject obj = document.getObjectPlanner().getObject();
				ReviewCycleNode node = documentVersion.getActualReviewCycleNode();
				if (!versionOnly && withNodeInfo) {
					if (lastNodeId == null || !lastNodeId.equals(node.getId())) {
						lastNodeId = node.getId();
						sb.append(INDENT);
						sb.append(TapestryI18nHelper.getLocaleString(node.getReviewCycleCell().getName(), i18n.getResources().getLocale()
								.getLanguage()));
						sb.append(" - ");
						sb.append(TapestryI18nHelper.getLocaleString(node.getName(), i18n.getResources().getLocale().getLanguage()));
						sb.append(":");
						sb.append(LINE_BREAK);
						// A new node restarts object grouping, as in the task listing.
						lastObjectId = null;
					}
				}
				if (!versionOnly) {
					if (lastObjectId == null || !lastObjectId.equals(obj.getId())) {
						lastObjectId = obj.getId();
						sb.append(INDENT);
						sb.append(INDENT);
						sb.append(i18n.tr("Objekt") + " " + obj.getCode() + ":");
						sb.append(LINE_BREAK);
					}
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(" " + i18n.tr("Plan") + " " + documentVersion.getName() + " "
						+ TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));

				if (!versionOnly) {
					if (document.getEndDate() != null) {
						sb.append(INDENT);
						sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(document.getEndDate().getTime()).toString(ISO8601Format.DATE_FORMAT));
					}
				}
				sb.append(LINE_BREAK);
				last = documentVersion;
			}
		}

		/**
		 * Prints node listener snippets under a header of cell, node and listener name; an object
		 * header follows whenever the object changes or a header was just printed. Dates come from
		 * the document's end date, and the deputy marker compares the snippet's own person id with
		 * the recipient.
		 */
		private void appendNodeListenerSnippets(StringBuffer sb, List<NodeListenerEMailSnippet> snippets, Comparator nodeListenerSnippetComparator,
				I18n i18n, Integer organisationPersonId) {
			Collections.sort(snippets, nodeListenerSnippetComparator);
			NodeListenerEMailSnippet last = null;
			Integer lastNodeId = null;
			Integer lastListenerId = null;
			Integer lastObjectId = null;
			for (NodeListenerEMailSnippet snippet : snippets) {
				if (last != null && nodeListenerSnippetComparator.compare(snippet, last) == 0) {
					continue;
				}

				DocumentVersion documentVersion = snippet.getDocumentVersion();
				Document document = documentVersion.getDocument();
				CDESObject obj = document.getObjectPlanner().getObject();
				ReviewCycleNodeListener listener = snippet.getNodeListener();
				ReviewCycleNode node = listener.getReviewCycleNode();
				// A header is due when either the node or the listener changes, so two listeners
				// on one node give two headers even for the same plans.
				if (lastNodeId == null || !lastNodeId.equals(node.getId()) || (lastListenerId == null || !lastListenerId.equals(listener.getId()))) {
					lastNodeId = node.getId();
					lastListenerId = listener.getId();
					sb.append(INDENT);
					sb.append(TapestryI18nHelper.getLocaleString(node.getReviewCycleCell().getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(" - ");
					sb.append(TapestryI18nHelper.getLocaleString(node.getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(" - ");
					sb.append(TapestryI18nHelper.getLocaleString(listener.getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(":");
					sb.append(LINE_BREAK);
					lastObjectId = null;
				}
				if (lastObjectId == null || !lastObjectId.equals(obj.getId())) {
					lastObjectId = obj.getId();
					sb.append(INDENT);
					sb.append(INDENT);
					sb.append(i18n.tr("Objekt") + " " + obj.getCode() + ":");
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(" " + i18n.tr("Plan") + " " + documentVersion.getName() + " "
						+ TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));

				if (document.getEndDate() != null) {
					sb.append(INDENT);
					sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(document.getEndDate().getTime()).toString(ISO8601Format.DATE_FORMAT));
				}
				if (!snippet.getOrganisationPersonId().equals(organisationPersonId)) {
					sb.append(i18n.tr(" [stellvertretend]"));
				}
				sb.append(LINE_BREAK);
				last = snippet;
			}
		}

		/**
		 * Prints late tasks in end-date order, each as a block of plan, location (task name or
		 * current node), end date and responsible main participant with organisation and name.
		 * Unlike the other listings, duplicates are found by task id anywhere in the list, so two
		 * different tasks with equal end dates are both kept. Kinds other than review, entry and
		 * cell connection tasks are logged and skipped.
		 */
		private void appendLateTaskMonitors(StringBuffer sb, List<Task> tasks, Comparator taskComparator, I18n i18n) {
			Collections.sort(tasks, taskComparator);
			List<Integer> processedTasks = new ArrayList<Integer>();
			for (Task task : tasks) {
				if (processedTasks.contains(task.getId())) {
					continue;
				}
				processedTasks.add(task.getId());

				DocumentVersion documentVersion = null;
				Document document = null;
				ProjectParticipant responsibleParticipant = null;
				// Each task kind yields its document, an optional version and the participation's
				// main participant; entry tasks carry only a document, so their version stays
				// null.
				if (task instanceof ReviewableTask) {
					documentVersion = ((ReviewableTask) task).getDocumentVersion();
					document = documentVersion.getDocument();
					ProjectParticipation participation = projectParticipationDAO.get(((ReviewableTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else if (task instanceof ReviewCycleEntryTask) {
					document = ((ReviewCycleEntryTask) task).getDocument();
					documentVersion = null;
					ProjectParticipation participation = projectParticipationDAO.get(((ReviewCycleEntryTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else if (task instanceof SelectCellConnectionTask) {
					documentVersion = ((SelectCellConnectionTask) task).getDocumentVersion();
					document = documentVersion.getDocument();
					ProjectParticipation participation = projectParticipationDAO.get(((SelectCellConnectionTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else {
					logger.debug("Unable to determine Type of task with id [" + task.getId() + "].");
					continue;
				}
				document.getObjectPlanner().getObject();
				ReviewCycleNode node = null;
				if (documentVersion != null) {
					node = documentVersion.getActualReviewCycleNode();
				}

				sb.append(LINE_BREAK);

				sb.append(INDENT);
				if (documentVersion == null) {
					sb.append(" " + i18n.tr("Plan") + ": " + document.getName());
				} else {
					sb.append(" " + i18n.tr("Plan") + ": " + documentVersion.getName());
				}
				sb.append(" " + TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));
				sb.append(INDENT);
				sb.append(LINE_BREAK);
				// ReviewCycleEntryTask is a DocumentTask, since format passes entry task lists to
				// appendDocumentTasks, so tasks with a null version take this branch and node is
				// read only for kinds that set a version.
				if (task instanceof DocumentTask) {
					sb.append(i18n.tr("Aufenthalt") + ": " + task.getName());
				} else {
					sb.append(i18n.tr("Aufenthalt") + ": "
							+ TapestryI18nHelper.getLocaleString(node.getReviewCycleCell().getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(" - ");
					sb.append(TapestryI18nHelper.getLocaleString(node.getName(), i18n.getResources().getLocale().getLanguage()));
				}
				sb.append(LINE_BREAK);
				if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append("Termin: " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(i18n.tr("verantwortlich") + ": " + responsibleParticipant.getOrganisationPerson().getOrganisation().getName() + " ("
						+ responsibleParticipant.getOrganisationPerson().getPerson().getCommonName() + ")");
				sb.append(LINE_BREAK);
			}
		}

		/**
		 * Prints one line per plot order with its job number, item count, optional end date and
		 * deputy marker. Tasks are sorted by job number and neighbours with the same number are
		 * skipped, so several tasks of one order print once. Example: tasks for jobs 7, 7 and 9
		 * give two lines.
		 */
		private void appendPlottOrderTasks(StringBuffer sb, List<ReviewCyclePlottTask> tasks, Comparator plottOrderComparator, I18n i18n,
				Integer organisationPersonId) {
			Collections.sort(tasks, plottOrderComparator);
			Task last = null;
			long jobNumber = 0;
			int plottItems = 0;
			for (ReviewCyclePlottTask task : tasks) {
				if (last != null && plottOrderComparator.compare(task, last) == 0) {
					continue;
				}

				jobNumber = task.getOrder().getJobNumber();
				plottItems = task.getOrder().getOrderItems().size();

				sb.append(INDENT);
				sb.append(" " + i18n.tr("Auftragsnummer") + ": " + jobNumber);
				sb.append(" " + i18n.tr("Anzahl Positionen") + ": " + plottItems);
				if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
				}
				ProjectParticipation tasksProjectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
				if (!tasksProjectParticipation.getMainParticipant().getOrganisationPerson().getId().equals(organisationPersonId)) {
					sb.append(i18n.tr(" [stellvertretend]"));
				}
				sb.append(LINE_BREAK);
				last = task;
			}
		}

		/**
		 * Prints requested originals grouped by object at one indent, with plan lines at two
		 * carrying the task's end date; neighbours tying on object code and document number print
		 * once. No deputy marker is added here.
		 */
		private void appendOriginalDocumentVersions(StringBuffer sb, List<OriginalDocumentTask> tasks, Comparator originalDocumentVersionComparator,
				I18n i18n) {
			Collections.sort(tasks, originalDocumentVersionComparator);
			DocumentVersionTask last = null;
			Integer lastObjectId = null;
			for (OriginalDocumentTask task : tasks) {
				if (last != null && originalDocumentVersionComparator.compare(task, last) == 0) {
					continue;
				}

				DocumentVersion documentVersion = task.getDocumentVersion();
				Document document = documentVersion.getDocument();
				CDESObject obj = document.getObjectPlanner().getObject();
				if (lastObjectId == null || !lastObjectId.equals(obj.getId())) {
					lastObjectId = obj.getId();
					sb.append(INDENT);
					sb.append(i18n.tr("Objekt") + " " + obj.getCode() + ":");
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(" " + i18n.tr("Plan") + " " + documentVersion.getName() + " "
						+ TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));

				if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append(i18n.tr("zum Termin") + ": " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
				}
				sb.append(LINE_BREAK);
				last = task;
			}
		}

		/**
		 * Appends this project's section to sb and returns true, or returns false without touching
		 * sb when every list is empty. i is the section number, locale orders the comparators and
		 * i18n localises the headings. Sections follow a fixed order: the three reminder kinds,
		 * new and rescheduled tasks, status changes, listener notices, late tasks, revisions, plot
		 * orders, requested originals, then provided and declined originals.
		 */
		public boolean format(int i, StringBuffer sb, Locale locale, I18n i18n, Integer organisationPersonId) {
			if (new_review_tasks.size() <= 0 && rescheduled_review_tasks.size() <= 0 && rescheduled_initial_upload_tasks.size() <= 0
					&& initial_upload_tasks.size() <= 0 && upload_tasks.size() <= 0 && tasks_invalidated_dvs.size() <= 0 && released_dvs.size() <= 0
					&& release_denied_dvs.size() <= 0 && deleted_dvs.size() <= 0 && invalidated_dvs.size() <= 0 && invalidated_all_dvs.size() <= 0
					&& tasks_obsoleted_dvs.size() <= 0 && nodeListenerSnippets.size() <= 0 && plottOrder_tasks.size() <= 0
					&& originalDocument_tasks.size() <= 0 && revised_dvs.size() <= 0 && late_tasks_monitor.size() <= 0
					&& review_task_reminders.size() <= 0 && rcycle_entry_reminders.size() <= 0 && cell_connection_reminders.size() <= 0
					&& provided_orgDvs.size() <= 0 && declined_orgDvs.size() <= 0) {
				return false;
			}

			// Comparators are built per call from property path expressions; a syntax error is
			// logged and rethrown as an ActionException, which stops this person's digest.
			POJOComparatorFactory pf = new POJOComparatorFactory(locale);
			Comparator taskComparator;
			Comparator documentVersionTaskComparator;
			Comparator nodeListenerSnippetComparator;
			Comparator documentTaskComparator;
			Comparator documentVersionComparator;
			Comparator plottOrderComparator;
			Comparator originalDocumentVersionComparator;
			try {
				// Late tasks are ordered by end date alone.
				taskComparator = pf.getComparator(Task.class, "endDate" , true);
				documentVersionTaskComparator = pf.getComparator(DocumentVersionTask.class, "documentVersion.{actualReviewCycleNode.{reviewCycleCell.position|position}|document.{objectPlanner.object.code|number}}", true);
				nodeListenerSnippetComparator = pf.getComparator(NodeListenerEMailSnippet.class, "{nodeListener.{reviewCycleNode.{reviewCycleCell.position|position}|id}|documentVersion.document.{objectPlanner.object.code|number}}", true);
				documentTaskComparator = pf.getComparator(DocumentTask.class, "document.{objectPlanner.object.code|number}", true);
				documentVersionComparator = pf.getComparator(DocumentVersion.class, "{actualReviewCycleNode.{reviewCycleCell.position|position}|document.{objectPlanner.object.code|number}}", true);
				plottOrderComparator = pf.getComparator(ReviewCyclePlottTask.class, "order.jobNumber", true);
				originalDocumentVersionComparator = pf.getComparator(OriginalDocumentTask.class, "documentVersion.document.{objectPlanner.object.code|number}", true);
			} catch (InvalidExpressionSyntaxException e) {
				logger.error("invalid ReviewableTask comparator expression.", e);
				throw new ActionException("invalid ReviewableTask comparator expression.", e);
			}

			// With i = 3, code P1, name Bridge and network North the untranslated header reads "3)
			// Projekt P1 - Bridge [North]:"; i counts sections in the caller's iteration order.
			sb.append(String.format("%d) " + i18n.tr("Projekt") + " %s - %s [%s]:", i, project.getCode(), project.getName(), project.getNetwork().getName()));
			// Every section opens with a line break, its heading and a blank line, so sections
			// stay apart from the header line and from each other.
			if (review_task_reminders.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die folgenden Prüfaufgaben sind in Kürze zu erledigen:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersionTasks(sb, review_task_reminders, documentVersionTaskComparator, i18n, true, organisationPersonId);
			}
			if (rcycle_entry_reminders.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die folgenden Pläne sind in Kürze auf die Plattform zu laden:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentTasks(sb, rcycle_entry_reminders, documentTaskComparator, i18n, true, organisationPersonId);
			}
			if (cell_connection_reminders.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die folgenden Pläne sind in Kürze erneut auf die Plattform zu laden:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersionTasks(sb, cell_connection_reminders, documentVersionTaskComparator, i18n, true, organisationPersonId);
			}
			if (new_review_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne sind zur Planprüfung eingegangen:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersionTasks(sb, new_review_tasks, documentVersionTaskComparator, i18n, false, organisationPersonId);
			}
			if (rescheduled_review_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die Termine Ihrer Prüfaufgaben für folgende Pläne wurden geändert:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersionTasks(sb, rescheduled_review_tasks, documentVersionTaskComparator, i18n, false, organisationPersonId);
			}
			if (initial_upload_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die Termine folgender Planlieferkatalogeinträge wurden freigegeben."));
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die entsprechenden Aufgaben wurden für Sie generiert:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentTasks(sb, initial_upload_tasks, documentTaskComparator, i18n, false, organisationPersonId);
			}
			if (rescheduled_initial_upload_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die Termine folgender Planlieferkatalogeinträge wurden geändert:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentTasks(sb, rescheduled_initial_upload_tasks, documentTaskComparator, i18n, false, organisationPersonId);
			}
			if (upload_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne sind fertig geprüft und warten auf Ihre Einarbeitungen:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersionTasks(sb, upload_tasks, documentVersionTaskComparator, i18n, false, organisationPersonId);
			}
			// Status lists with node information print node headers; released and release-denied
			// versions print object headers only.
			if (tasks_invalidated_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne wurden für ungültig erklärt:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, tasks_invalidated_dvs, documentVersionComparator, i18n, false, true);
			}
			if (released_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne wurden freigegeben:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, released_dvs, documentVersionComparator, i18n, false, false);
			}
			if (release_denied_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Die Freigabe folgender Pläne wurden abgelehnt:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, release_denied_dvs, documentVersionComparator, i18n, false, false);
			}
			if (invalidated_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne wurden für ungültig erklärt und gehen zu einem späteren Zeitpunkt erneut in den Prülauf:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, invalidated_dvs, documentVersionComparator, i18n, false, true);
			}
			if (invalidated_all_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne entfallen ersatzlos:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, invalidated_all_dvs, documentVersionComparator, i18n, false, true);
			}
			if (deleted_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne wurden gelöscht und gehen erneut in den Prülauf:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, deleted_dvs, documentVersionComparator, i18n, false, true);
			}
			if (tasks_obsoleted_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Ihre Prüfaufgaben für folgende Pläne sind obsolet, weil Sie aus der Prüfmatrix ausgetragen wurden:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, tasks_obsoleted_dvs, documentVersionComparator, i18n, false, true);
			}
			if (nodeListenerSnippets.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Für folgende Pläne wurde die Benachrichtigung über das Eintreten eines Ereignisses konfiguriert:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendNodeListenerSnippets(sb, nodeListenerSnippets, nodeListenerSnippetComparator, i18n, organisationPersonId);
			}
			// Late tasks use their own block layout and carry no deputy marker.
			if (late_tasks_monitor.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende von Ihnen überwachte Aufgaben sind verspätet:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendLateTaskMonitors(sb, late_tasks_monitor, taskComparator, i18n);
			}
			if (revised_dvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Pläne wurden ungültig erklärt, da eine Revision freigegeben wurde:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, revised_dvs, documentVersionComparator, i18n, false, true);
			}
			if (plottOrder_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Folgende Plotaufträge sind eingegangen:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendPlottOrderTasks(sb, plottOrder_tasks, plottOrderComparator, i18n, organisationPersonId);
			}
			if (originalDocument_tasks.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Zu folgenden Plänen wurde ein Original angefordert:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendOriginalDocumentVersions(sb, originalDocument_tasks, originalDocumentVersionComparator, i18n);
			}
			// Provided and declined originals print bare plan lines, as versionOnly is true.
			if (provided_orgDvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Zu folgenden Plänen wurde ein Original bereitgestellt:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, provided_orgDvs, documentVersionComparator, i18n, true, true);
			}
			if (declined_orgDvs.size() > 0) {
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Zu folgenden Plänen wurde die Bereitstellung des Originals abgelehnt:"));
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
				appendDocumentVersions(sb, declined_orgDvs, documentVersionComparator, i18n, true, true);
			}
			// The trailing break separates this section from the next project's.
			sb.append(LINE_BREAK);
			return true;
		}
	}

	/**
	 * Builds and queues one digest for a person: loads the person, takes the language from the
	 * user locale setting, groups snippets by project id into ProjectSnippets and formats each
	 * project. Projects are numbered in HashMap iteration order, which need not be id order. When
	 * no project section is printed, including for a null snippet list, nothing is queued;
	 * otherwise the link, footer and a mail with applicationName as subject and no reply-to
	 * follow.
	 */
	private void makeSnippetEMail(List<EMailSnippet> emailSnippets, Integer organisationPersonId) {
		OrganisationPerson organisationPerson = organisationPersonDAO.get(organisationPersonId);
		// The one-argument Locale constructor treats the stored setting as a language code.
		Locale locale = new Locale(organisationPerson.getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		Map<Integer, ProjectSnippets> ps = new HashMap<Integer, ProjectSnippets>();
		if (emailSnippets != null) {
			for (EMailSnippet snippet : emailSnippets) {
				Project prj = snippet.getProject();
				if (!ps.containsKey(prj.getId())) {
					ps.put(prj.getId(), new ProjectSnippets(prj));
				}
				ps.get(prj.getId()).addSnippet(snippet);
				// Deletion happens per snippet while sorting, before any text is formatted, so the
				// snippet is gone even if formatting later throws.
				mailDAO.deleteSnippet(snippet);
			}
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		boolean is_empty = true;
		// The greeting is built even for empty digests; it is simply dropped when is_empty stays
		// true.
		sb.append(String.format(locale, i18n.tr("Automatisch generiertes e-mail durch %s."), applicationName));
		sb.append(LINE_BREAK);
		sb.append(LINE_BREAK);
		for (ProjectSnippets p : ps.values()) {
			i++;
			if (p.format(i, sb, locale, i18n, organisationPersonId)) {
				is_empty = false;
			}
		}

		if (!is_empty) {
			// The URL mapper supplies the platform address for this person.
			String applicationUrl = urlMapper.getURL(organisationPerson);
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append(String.format(locale, i18n.tr("Sie erreichen die Planprüfplattform unter dem link %s"), applicationUrl));
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append("_________________________________________");
			sb.append(LINE_BREAK);
			sb.append(i18n.tr("generiert durch Planprüfplattform c.des"));
			sb.append(LINE_BREAK);
			// The buffer is handed over as CharSequence; createSimpleMailReply converts it to a
			// String for each split address of the person.
			createSimpleMailReply(organisationPerson, applicationName, sb, null);
		}
	}

	public void setHolidayCalculatorFactory(HolidayCalculatorFactory holidayCalculatorFactory) {
		this.holidayCalculatorFactory = holidayCalculatorFactory;
	}

	public HolidayCalculatorFactory getHolidayCalculatorFactory() {
		return holidayCalculatorFactory;
	}

	/**
	 * Turns due future mails into per-person TaskEMailSnippets. Rows of non-active participations
	 * are deleted and skipped; the rest go to the main participant only or to every participant,
	 * grouped by organisation person id in ascending order. People with send mode NEVER or marked
	 * inactive get no snippet. Every fetched future mail is deleted at the end, including those
	 * whose recipients were skipped.
	 */
	@Override
	public void createSnippetsFromFutureEMails(Calendar now) {
		List<FutureEMail> futureMails = mailDAO.getFutureMailsToSend(now);
		Map<Integer, List<FutureEMail>> futuresByOPId = new TreeMap<Integer, List<FutureEMail>>();
		for (FutureEMail femail : futureMails) {
			ProjectParticipation participation = projectParticipationDAO.get(femail.getParticipationId());
			if (participation.getStatus() != ProjectParticipation.STATUS_ACTIVE) {
				mailDAO.deleteFutureEMail(femail);
				continue;
			}
			Collection<ProjectParticipant> projectParticipants = new ArrayList<ProjectParticipant>();
			// One future mail can end up in several persons' lists, once per participant.
			if (femail.isMainParticipantOnly()) {
				projectParticipants.add(participation.getMainParticipant());
			} else {
				projectParticipants.addAll(participation.getProjectParticipants().values());
			}
			for (ProjectParticipant p : projectParticipants) {
				Integer orgPId = p.getOrganisationPerson().getId();
				if (!futuresByOPId.containsKey(orgPId)) {
					futuresByOPId.put(orgPId, new LinkedList<FutureEMail>());
				}
				futuresByOPId.get(orgPId).add(femail);
			}
		}
		for (Integer opId : futuresByOPId.keySet()) {
			OrganisationPerson op = organisationPersonDAO.get(opId);
			if (op.getEmailSendMode().equals(MailModes.NEVER) || op.isInActive()) {
				continue;
			} else {
				List<FutureEMail> fms = futuresByOPId.get(opId);
				for (FutureEMail fm : fms) {
					Calendar sendTime = fm.getSendTime(); //op.getEmailSendTime() applies only for MailModes.BRIEF
					// For BRIEF mode with a chosen time, the minutes value is added to midnight of
					// the current day in the JVM default time zone when the stored send time
					// already lies before now. Example with 420 minutes and now = 09:00: midnight
					// plus 420 minutes is 07:00 today, still before now, so one day is added and
					// the snippet is due at 07:00 tomorrow. When the stored time is not before
					// now, the minutes are added to the calendar returned by getSendTime itself.
					if (null != op.getEmailSendTime() && MailModes.BRIEF.equals(op.getEmailSendMode())) {
						if (sendTime.before(now)) {
							sendTime = new java.util.GregorianCalendar();
							sendTime.set(GregorianCalendar.HOUR_OF_DAY, 0);//Reset to 0:00
							sendTime.set(GregorianCalendar.MINUTE, 0);
							sendTime.set(GregorianCalendar.SECOND, 0);
						}
						sendTime.add(GregorianCalendar.MINUTE, op.getEmailSendTime());//Add users choice of sendingtime
						if (sendTime.before(now)) {
							sendTime.add(GregorianCalendar.DAY_OF_MONTH, 1);
						}
					}
					// The cast requires every due future mail to be a TaskFutureEMail; another
					// subtype would throw ClassCastException here.
					TaskEMailSnippet ts = new TaskEMailSnippet();
					ts.setOrganisationPersonId(opId);
					ts.setSendTime(sendTime);
					ts.setTask(((TaskFutureEMail) fm).getTask());
					ts.setType(((TaskFutureEMail) fm).getType());
					mailDAO.insertSnippet(ts);
				}
			}
		}
		for (FutureEMail fm : futureMails) {
			mailDAO.deleteFutureEMail(fm);
		}
	}

	/**
	 * Walks due snippets and flushes a batch to makeSnippetEMail whenever the organisation person
	 * id changes and once more after the last snippet, with null as end marker. The walk relies on
	 * the DAO returning each person's snippets consecutively; a person appearing in two separate
	 * runs receives two mails. Example: persons A, A, B yield one call with A's two snippets and
	 * one with B's single snippet.
	 */
	@Override
	public void collectSnippets(Calendar now) {
		List snippets = mailDAO.getSnippetsToSend(now);
		Iterator it = snippets.iterator();
		Integer organisationPersonId = null;
		List<EMailSnippet> emailSnippets = null;
		EMailSnippet snippet;
		do {
			snippet = it.hasNext() ? (EMailSnippet) it.next() : null;
			if ((organisationPersonId != null) && (snippet == null || !snippet.getOrganisationPersonId().equals(organisationPersonId))) {
				makeSnippetEMail(emailSnippets, organisationPersonId);
				emailSnippets = null;
				// A thread interrupt is honoured only between persons and only while snippets
				// remain, so a started digest always completes and the final batch is flushed
				// before the loop ends.
				if (null != snippet && Thread.currentThread().isInterrupted()) {
					logger.warn("collectSnippets: Stopping prematurely due to a stop request.");
					return;
				}
			}
			if (snippet != null) {
				// A new batch starts with its first snippet, which also fixes the person id that
				// later snippets are compared against.
				if (emailSnippets == null) {
					emailSnippets = new ArrayList<EMailSnippet>();
					organisationPersonId = snippet.getOrganisationPersonId();
				}
				emailSnippets.add(snippet);
			}
		} while (snippet != null);
	}

	public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	/**
	 * Used for the participation lookups in late-task listings, reminder lines, deputy checks and
	 * future mail fan-out.
	 */
	public void setProjectParticipationDAO(ProjectParticipationDAO ppDAO) {
		this.projectParticipationDAO = ppDAO;
	}

	/**
	 * Strips one surrounding pair of double quotes, like setSenderName; null input throws
	 * NullPointerException.
	 */
	public void setApplicationName(String applicationName) {
		if (applicationName.startsWith("\"")) {
			applicationName = applicationName.substring(1);
		}
		if (applicationName.endsWith("\"")) {
			applicationName = applicationName.substring(0, applicationName.length() - 1);
		}
		this.applicationName = applicationName;
	}

	/**
	 * Queues separate mails per receiver, each split across the receiver's stored addresses, all
	 * sharing subject, text and reply-to.
	 */
	@Override
	public void createBroadcastMail(String subject, String message, List<OrganisationPerson> receivers, String replyTo) {
		for (OrganisationPerson receiver : receivers) {
			createSimpleMailReply(receiver, subject, message, replyTo);
		}
	}

	/**
	 * Returns the DAO's next mails to send. When a debug destination is set and the bundle version
	 * ends in SNAPSHOT, every SimpleEMail and EMail gets that address as To, and as CC and BCC
	 * where those are present; other IEMail types pass unchanged. The destination is parsed before
	 * the loop, so an invalid value throws RuntimeException and no mail is returned.
	 */
	public Collection<? extends IEMail> getMailsToSend() throws EMailException {
		Collection<? extends IEMail> mails = mailDAO.getNextToSend();

		/*
		 * On SNAPSHOT builds with a configured debug destination, all
		 * emails are redirected to that single destination.
		 */
		if (debugMailDestination != null && debugMailDestination.length() > 0) {
			// blueprintBundle has to be set whenever debugMailDestination is non-empty, since the
			// version is read only in that case.
			Version version = blueprintBundle.getVersion();
			if (version.toString().endsWith("SNAPSHOT")) {
				Vector<InternetAddress> to;
				try {
					to = new Vector<InternetAddress>();
					to.add(new InternetAddress(debugMailDestination));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				for (IEMail mail : mails) {
					if (mail instanceof SimpleEMail) {
						SimpleEMail simpleEmail = (SimpleEMail) mail;
						logger.info("Sending SimpleEMail to " + debugMailDestination + "] because of debug setting.");
						simpleEmail.setRecipientsTo(to);
						if (simpleEmail.getRecipientsCc() != null) {
							simpleEmail.setRecipientsCc(to);
						}
						if (simpleEmail.getRecipientsBcc() != null) {
							simpleEmail.setRecipientsBcc(to);
						}
					} else if (mail instanceof EMail) {
						EMail defaultMail = (EMail) mail;
						logger.info("Sending EMail [" + defaultMail.getId() + "] to " + debugMailDestination + "] because of debug setting.");
						defaultMail.setToAdr(debugMailDestination);
						if (defaultMail.getToCCAdr() != null) {
							defaultMail.setToCCAdr(debugMailDestination);
						}
						if (defaultMail.getToBCCAdr() != null) {
							defaultMail.setToBCCAdr(debugMailDestination);
						}
					}
				}
			}
		}
		return mails;
	}

	/**
	 * Records the outcome of one send on an EMail; other IEMail types are ignored.
	 */
	public void reportMailTransmissionAttempt(final IEMail mail) {
		if (mail instanceof EMail) {
			EMail email = (EMail) mail;
			if (email.isSent()) {
				// Success sets the sent status and a send time. Failure sets the send-error status, with
				// the send time cleared and the error count raised by one.
				email.setStatus(MailStatii.MAIL_STATUS_SENT);
				email.setLastErrorText("2xx OK EMail Sent");
				email.setSentAt(new Date());
			} else {
				email.setStatus(MailStatii.MAIL_STATUS_SENDERROR);
				email.setSentAt(null);
				email.setErrorCount(email.getErrorCount() + 1);
			}
			// A mail without an id gets a new row; otherwise its row is updated.
			if (email.getId() == null) {
				mailDAO.insert(email);
			} else {
				mailDAO.update(email);
			}
		}
	}

	/**
	 * Copies an EMail into mm: UTF-8 subject, Sender and From falling back to the configured
	 * sender, optional Reply-To, a To address with a UTF-8 encoded display name when one is set,
	 * and CC and BCC strings, which addRecipients parses as comma-separated lists. With stored
	 * attachments the content becomes a multipart of the text body followed by one part per
	 * attachment opened from its mime source; otherwise a plain UTF-8 text body. Any other IEMail
	 * type is rejected with EMailException.
	 */
	public void fillMimeMessage(final MimeMessage mm, final IEMail withEMail) throws EMailException, MessagingException {
		if (!(withEMail instanceof EMail)) {
			throw new EMailException("Unsupported IEmail type [" + withEMail.getClass() + "].");
		}
		final EMail email = (EMail) withEMail;
		
		// Holds the latest attachment stream opened below; the finally block closes it only if the
		// method leaves before the stream is handed to the email.
		IMimeInputStream mimeStream = null;
		try {
			mm.setSubject(email.getSubject(), "UTF-8");
			InternetAddress sender = email.getSender();
			if (sender == null) {
				sender = buildSenderIA();
			}
			mm.setSender(sender);
			mm.setFrom(sender);

			String replyToAdr = email.getReplyToAdr();
			if (replyToAdr != null) {
				Address[] replyToArr = new Address[] { new InternetAddress(replyToAdr) };
				mm.setReplyTo(replyToArr);
			}

			String toName = email.getToName();
			InternetAddress rcpt = null;
			if (toName != null && toName.length() > 0) {
				try {
					rcpt = new InternetAddress(email.getToAdr(), toName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new EMailException("Encoding problem, should be impossible.");
				}
			} else {
				// Without a display name the address is parsed here, and a malformed one throws
				// AddressException, a MessagingException passed to the caller.
				rcpt = new InternetAddress(email.getToAdr());
			}
			mm.addRecipient(Message.RecipientType.TO, rcpt);
			if (email.getToCCAdr() != null) {
				mm.addRecipients(Message.RecipientType.CC, email.getToCCAdr());
			}
			if (email.getToBCCAdr() != null) {
				mm.addRecipients(Message.RecipientType.BCC, email.getToBCCAdr());
			}

			List<EMailAttachment> attachments = mailAttachmentDAO.getAllForEMail(email.getId());
			if (attachments != null && attachments.size() > 0) {
				try {
					MimeMultipart mimeMultipart = new MimeMultipart();
					MimeBodyPart bodyPart = new MimeBodyPart();
					bodyPart.setText(email.getBody());
					mimeMultipart.addBodyPart(bodyPart);
					for (EMailAttachment attachment : attachments) {
						MimeBodyPart attachmentPart = new MimeBodyPart();
						// Each attachment is rebuilt at send time from its stored mime source name
						// and parameter string, the same pair createAttachmentMail saved.
						VisitlessMimeSource mimeSource = mimeSourceFactory.getMimeSource(attachment.getMimeSource());
						Object[] parameters = ParameterHelper.parseParametersString(attachment.getParameters());
						mimeStream = mimeSource.getMimeStream(parameters);
						DataSource dataSource = DataSourceHelper.toDataSource(mimeStream);
						attachmentPart.setDataHandler(new DataHandler(dataSource));
						attachmentPart.setDescription(mimeStream.getPrettyName(), "UTF8");
						attachmentPart.setFileName(mimeStream.getPrettyName());
						mimeMultipart.addBodyPart(attachmentPart);
					}
					mm.setContent(mimeMultipart);
				} catch (PreviewException e) {
					logger.warn("Error constructing email attachment(email.id=" + email.getId() + ").", e);
					throw new EMailException("Error constructing email attachment", e);
				} catch (UnsupportedDataTypeException e) {
					logger.error("UnsupportedDataTypeException constructing email attachment(email.id=" + email.getId() + ").", e);
					throw new EMailException("UnsupportedDataTypeException constructing email attachment", e);
				}
			} else {
				mm.setText(email.getBody(), "UTF-8");
			}
			// Hand the stream over to the email so it is not closed here
			email.setMimeInputStream(mimeStream);
			mimeStream = null;
		} finally {
			try {
				if (mimeStream != null) {
					mimeStream.close();
				}
			} catch (Throwable e) {
				logger.warn("Error closing MIME input stream upon mail retrieval error", e);
			}
		}
	}

	public void setMailAttachmentDAO(EMailAttachmentDAO mailAttachmentDao) {
		this.mailAttachmentDAO = mailAttachmentDao;
	}

	/**
	 * Queues the document version as an attachment mail to the participation's attachment address,
	 * if one is set. The body lists network, project, subproject, object, object sheet and plan
	 * number in the main participant's language, with bare newlines. The address string is split
	 * at ';' and ',' and empty pieces are skipped, e.g. "a@x;;b@y" gives mails to a@x and b@y
	 * only.
	 */
	@Override
	public void createAttachmentMailForProjectParticipation(DocumentVersion documentVersion, ProjectParticipation pp) {
		String toAdr = pp.getAttachmentEmailAddress();
		if (toAdr == null || toAdr.length() <= 0) {
			return;
		}
		// The version id is the only parameter; createAttachmentMail reads it back as an Integer
		// and stores the array with the attachment.
		Object[] parameters = new Object[] { documentVersion.getId() };
		String toName = pp.getMainParticipant().getOrganisationPerson().getPerson().getCommonName();
		Locale locale = new Locale(pp.getMainParticipant().getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		logger.info("creating attachment mail for ProjectParticipationID [" + pp.getId() + "]");

		StringBuffer sb = new StringBuffer();
		ObjectPlanner objectPlanner = documentVersion.getDocument().getObjectPlanner();
		CDESObject object = objectPlanner.getObject();
		SubProject subProject = object.getObjectList().getSubProject();
		Project project = subProject.getProject();

		sb.append(i18n.tr("Netzwerk") + " " + project.getNetwork().getName() + "\n");
		sb.append(i18n.tr("Projekt") + " " + project.getCode() + "/" + project.getName() + "\n");
		sb.append(i18n.tr("Subprojekt") + " " + subProject.getCode() + "/" + subProject.getName() + "\n");
		sb.append(i18n.tr("Objekt") + " " + object.getCode() + "/" + object.getName() + "\n");
		sb.append(i18n.tr("Objektblatt") + " " + objectPlanner.getCode() + "/" + objectPlanner.getArea() + "\n");
		sb.append(i18n.tr("Plannummer") + " " + documentVersion.getName() + "\n");

		if (toAdr.contains(";")) {
			toAdr = toAdr.replaceAll(";", ",");
		}
		String[] toAddresses = toAdr.split(",");
		for (int i = 0; i < toAddresses.length; i++) {
			if (toAddresses[i].length() > 0) {
				createAttachmentMail(toAddresses[i], toName, i18n.tr("Planzustellung c.des"), sb, "documentVersionPdfMimeSource", parameters, pp);
			}
		}
	}

	/**
	 * Opens the attachment stream once to measure its size and then closes it; the content is
	 * opened again when fillMimeMessage builds the message. If the size exceeds
	 * maxEmailAttachmentFilesize, each active participant of pp gets a plain notice mail in their
	 * own language and no attachment mail is queued. Otherwise one mail is queued with an
	 * EMailAttachment row holding the mime source name and the serialised parameters.
	 */
	private void createAttachmentMail(final String to_mailadr, final String to_mailname, final String subject, final CharSequence body,
			final String mimeSourceName, final Object[] parameters, final ProjectParticipation pp) {

		IMimeInputStream mimeStream = null;
		long attachmentFilesize = 0;
		VisitlessMimeSource mimeSource = mimeSourceFactory.getMimeSource(mimeSourceName);

		try {
			mimeStream = mimeSource.getMimeStream(parameters);
			attachmentFilesize = mimeStream.getStreamSize();

			// parameters[0] must be an Integer; anything else throws ClassCastException, which
			// lands in the general catch below.
			Integer documentVersionId = (Integer) parameters[0];

			logger.info("creating attachment mail for [" + to_mailname + "] with address [" + to_mailadr + "], documentVersionId ["
					+ documentVersionId + ": attachmentFilesize=[" + attachmentFilesize + "]");

			// Example: with a limit of 10000000 bytes a 12000000-byte stream triggers the notice
			// path, while a stream of exactly 10000000 bytes passes.
			if (attachmentFilesize > maxEmailAttachmentFilesize) {
				throw new EMailAttachmentSizeException();
			}

		} catch (Exception e) {
			// Only the size failure returns early; any other exception is logged and the method
			// goes on to queue the attachment mail.
			if (e instanceof EMailAttachmentSizeException) {
				logger.error("Error in creating attachment email - maximum filesize exceeded (filesize=[" + attachmentFilesize + "])", e);

				Collection<ProjectParticipant> participants = pp.getProjectParticipants().values();

				for (ProjectParticipant part : participants) {
					if (part.getOrganisationPerson().isInActive()) {
						continue;
					}
					Locale locale = new Locale(part.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
					I18n i18n = I18nFactory.getI18n(locale);
					StringBuilder sb = new StringBuilder();
					Formatter formatter = new Formatter(sb, locale);
					// %1$s receives the byte limit and %2$s the application name.
					formatter.format(
							i18n.tr("Im Zuge eines automatischen Benachrichtigungsereignisses durch die Planpr\u00fcfplattform c.des ist das gew\u00fcnschte Versenden des folgenden Planes als Dateianhang fehlgeschlagen, da die maximale Dateigr\u00f6\u00dfe von %1$s bytes \u00fcberschritten wurde. Bitte laden Sie den Plan manuell \u00fcber die %2$s-Plattform herunter.\n\n"),
							maxEmailAttachmentFilesize, applicationName);

					createSimpleMailSingleReceiver(part.getOrganisationPerson().getEmailAddress(), part.getOrganisationPerson().getPerson()
							.getCommonName(), subject, "*** " + i18n.tr("Automatische Planzustellung durch Planprüfplattform c.des") + " ***\n\n"
							+ sb.toString() + body + "\n_________________________________________\n"
							+ i18n.tr("generiert durch Planprüfplattform c.des"));
				}
				return;
			}
			logger.error("Error in testing attachment file size", e);
		} finally {
			if (mimeStream != null) {
				try {
					mimeStream.close();
				} catch (Throwable e) {
					logger.warn("Error closing attachment stream", e);
				}
			}
		}
		// The mail text language comes from the project's country code, taken as a language code
		// by the one-argument Locale constructor, not from the recipient's own setting.
		Locale locale = new Locale(pp.getProject().getLocalisation().getCountry().getCode2());
		I18n i18n = I18nFactory.getI18n(locale);

		EMail email = createSimpleMailSingleReceiver(to_mailadr, to_mailname, subject,
				"*** " + i18n.tr("Automatische Planzustellung durch Planprüfplattform c.des") + " ***\n\n" + body
						+ "\n_________________________________________\n" + i18n.tr("generiert durch Planprüfplattform c.des"));

		EMailAttachment attachment = new EMailAttachment();
		attachment.setEMail(email);
		attachment.setMimeSource(mimeSourceName);
		try {
			// Parameters are stored as a string that fillMimeMessage parses back with
			// ParameterHelper before opening the source.
			attachment.setParameters(ParameterHelper.constructParametersString(parameters));
		} catch (UnsupportedDataTypeException e) {
			throw new RuntimeException("Invalid parameters", e);
		}

		mailAttachmentDAO.insert(attachment);
	}

	/**
	 * Mails the owner of a certificate of the (organisation) person who queued the job. A missing
	 * job, certificate id, certificate or organisation person is logged, and nothing is sent.
	 */
	@Override
	public void createJobNotificationMail(JobInfo job, String subject, String body) {
		if (job == null) {
			logger.error("Can't send E-Mail, job is null.");
			return;
		}
		// Certificates are looked up by organisation person id if the job has one, else by person
		// id, else none; the first certificate found decides the recipient.
		List certs = job.getOrganisationPersonId() != null ? certificateDAO.getCertificates(job.getOrganisationPersonId())
				: job.getPersonId() != null ? certificateDAO.getCertificatesByPerson(job.getPersonId()) : Collections.EMPTY_LIST;
		Integer certId = certs.isEmpty() ? null : ((CDESCertificate) certs.get(0)).getId();
		if (job == null) {
			logger.error("Can't send E-Mail, certId is null.");
			return;
		}
		if (certId == null) {
			logger.error("Can't send E-Mail, No Certificate found for job [" + job.getMethodName() + ", certId=null.");
			return;
		}
		// The certificate is loaded again by id to reach its organisation person.
		CDESCertificate cert = certificateDAO.get(certId);
		if (cert == null) {
			logger.error("Can't send E-Mail, No Certificate found for job [" + job.getMethodName() + ", certId=[" + certId + "].");
			return;
		}
		OrganisationPerson op = cert.getOrganisationPerson();
		if (op == null) {
			logger.error("Can't send E-Mail, No OrganisationPerson found for job [" + job.getMethodName() + "], certId=[" + certId + "].");
			return;
		}
		// The configured sender address doubles as Reply-To.
		createSimpleMailReply(op, subject, body, senderAdr);
	}

	public void setCertificateDAO(CertificateDAO certificateDAO) {
		this.certificateDAO = certificateDAO;
	}

	/**
	 * The filters, limit and sort settings are handed to the DAO unchanged.
	 */
	@Override
	public List getEmails(String receiverAddress, Integer status, Date from, Date to, Integer limit, Date createdFrom, Date createdTo,
			String sortColumn, boolean ascending) {
		return mailDAO.getEmails(receiverAddress, status, from, to, limit, createdFrom, createdTo, sortColumn, ascending);
	}

	@Override
	public EMail getEmail(Integer id) {
		return mailDAO.get(id);
	}

	public void setMimeSourceFactory(MimeSourceFactory mimeSourceFactory) {
		this.mimeSourceFactory = mimeSourceFactory;
	}

	public void setUrlMapper(URLMapper urlMapper) {
		this.urlMapper = urlMapper;
	}

	/**
	 * Keeps each mail row and only clears its person link, with one update per mail.
	 */
	@Override
	public void deleteOrganisationPersonReferences(Integer orgPersonId) {
		List<EMail> mails = mailDAO.getAllEmailsForOrganisationPerson(orgPersonId);
		for (EMail mail : mails) {
			mail.setOrganisationPerson(null);
			mailDAO.update(mail);
		}
	}

	/**
	 * Deletes every future mail the DAO returns for the participation, one by one.
	 */
	@Override
	public void deleteAllLateTaskFutureEmailsForParticipationId(Integer participationId) {
		Collection<TaskFutureEMail> futureMailsOfProjectParticipation = mailDAO.getFutureMailsOfProjectParticipation(participationId);
		for (FutureEMail f : futureMailsOfProjectParticipation) {
			mailDAO.deleteFutureEMail(f);
		}
	}

	/**
	 * Sends each recipient one mail listing every late task of the project with plan, location,
	 * end date and responsible main participant. Each recipient is reloaded through the DAO before
	 * its locale and URL are read. Task kinds other than review, entry and cell connection tasks
	 * are logged and left out, and the subject is a fixed literal rather than applicationName.
	 */
	@Override
	public void createLateTaskEmails(List<OrganisationPerson> recipients, List<Task> allLateTasksOfProject, Project project) {
		for (OrganisationPerson organisationPerson : recipients) {
			organisationPerson = organisationPersonDAO.get(organisationPerson.getId());
			Locale locale = new Locale(organisationPerson.getPerson().getPersonVariables(false).getUserLocale());
			I18n i18n = I18nFactory.getI18n(locale);
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(locale, i18n.tr("Automatisch generiertes e-mail durch %s."), applicationName));
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append(i18n.tr("Folgende von Ihnen überwachte Aufgaben sind verspätet:"));
			sb.append(LINE_BREAK);
			sb.append("Projekt: " + project.getCode() + " - " + project.getName() + " [" + project.getNetwork().getName() + "]");
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);

			for (Task task : allLateTasksOfProject) {
				DocumentVersion documentVersion = null;
				Document document = null;
				ProjectParticipant responsibleParticipant = null;
				if (task instanceof ReviewableTask) {
					documentVersion = ((ReviewableTask) task).getDocumentVersion();
					document = documentVersion.getDocument();
					ProjectParticipation participation = projectParticipationDAO.get(((ReviewableTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else if (task instanceof ReviewCycleEntryTask) {
					document = ((ReviewCycleEntryTask) task).getDocument();
					ProjectParticipation participation = projectParticipationDAO.get(((ReviewCycleEntryTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else if (task instanceof SelectCellConnectionTask) {
					documentVersion = ((SelectCellConnectionTask) task).getDocumentVersion();
					document = documentVersion.getDocument();
					ProjectParticipation participation = projectParticipationDAO.get(((SelectCellConnectionTask) task).getProjectParticipationId());
					responsibleParticipant = participation.getMainParticipant();
				} else {
					logger.debug("Unable to determine Type of task with id [" + task.getId() + "].");
					continue;
				}
				document.getObjectPlanner().getObject();
				ReviewCycleNode node = null;
				if (documentVersion != null) {
					node = documentVersion.getActualReviewCycleNode();
				}

				sb.append(INDENT);
				sb.append(INDENT);
				if (documentVersion == null) {
					sb.append(" " + i18n.tr("Plan") + ": " + document.getName());
				} else {
					sb.append(" " + i18n.tr("Plan") + ": " + documentVersion.getName());
				}

				sb.append(" " + TapestryI18nHelper.getLocaleString(document.getContent(), i18n.getResources().getLocale().getLanguage()));
				sb.append(LINE_BREAK);
				// As in appendLateTaskMonitors, entry tasks are DocumentTasks and so never reach
				// the node branch with a null version.
				if (task instanceof DocumentTask) {
					sb.append(i18n.tr("Aufenthalt") + ": " + task.getName());
					sb.append(LINE_BREAK);
				} else {
					sb.append(i18n.tr("Aufenthalt") + ": "
							+ TapestryI18nHelper.getLocaleString(node.getReviewCycleCell().getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(" - ");
					sb.append(TapestryI18nHelper.getLocaleString(node.getName(), i18n.getResources().getLocale().getLanguage()));
					sb.append(LINE_BREAK);
				}
				if (task.getEndDate() != null) {
					sb.append(INDENT);
					sb.append("Termin: " + new UtcTimestamp(task.getEndDate()).toString(ISO8601Format.DATE_FORMAT));
					sb.append(LINE_BREAK);
				}
				sb.append(INDENT);
				sb.append(INDENT);
				sb.append(i18n.tr("verantwortlich") + ": " + responsibleParticipant.getOrganisationPerson().getOrganisation().getName() + " ("
						+ responsibleParticipant.getOrganisationPerson().getPerson().getCommonName() + ")");
				sb.append(LINE_BREAK);
				sb.append(LINE_BREAK);
			}

			String applicationUrl = urlMapper.getURL(organisationPerson);
			sb.append(LINE_BREAK);
			sb.append(String.format(locale, i18n.tr("Sie erreichen die Planprüfplattform unter dem link %s"), applicationUrl));
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append("_________________________________________");
			sb.append(LINE_BREAK);
			sb.append(i18n.tr("generiert durch Planprüfplattform c.des"));
			sb.append(LINE_BREAK);
			createSimpleMailReply(organisationPerson, "c.des concurrent design", sb.toString(), null);
		}
	}

	/**
	 * Turns ';' into ',' and splits; String.split drops trailing empty pieces but keeps leading
	 * and inner ones, and spaces are not trimmed. Example: "a@x; b@y;" gives "a@x" and " b@y". A
	 * null argument throws NullPointerException.
	 */
	private String[] getSeparatedEmailAddresses(String addressString) {
		if (addressString.contains(";")) {
			addressString = addressString.replaceAll(";", ",");
		}
		return addressString.split(",");
	}

	public void setMaxEmailAttachmentFilesize(int size) {
		this.maxEmailAttachmentFilesize = size;
	}

	/**
	 * Builds one mail per organisation person from all due workflow activity snippets. Each
	 * person's snippets are grouped by planning notification, then by notification order, each
	 * order's snippets are sorted, and each workflow activity is printed at most once per person;
	 * every snippet is deleted as it is handled. Position results print node, an optional phase
	 * line, reviewer, result and date; history entries print node, event and date, and
	 * administrative ones are deleted without text.
	 */
	@Override
	public void createWorkflowActivityNotificationSnippets() {
		// A local formatter per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<WorkflowActivityNotificationSnippet> snippets = workflowActivityNotificationSnippetDAO.getAllBeforeNow();
		Map<Integer, List<WorkflowActivityNotificationSnippet>> snippetsByOrgPerson = new HashMap<Integer, List<WorkflowActivityNotificationSnippet>>();
		for (WorkflowActivityNotificationSnippet snippet : snippets) {
			if (snippetsByOrgPerson.get(snippet.getOrganisationPerson().getId()) == null) {
				snippetsByOrgPerson.put(snippet.getOrganisationPerson().getId(), new ArrayList<WorkflowActivityNotificationSnippet>());
			}
			snippetsByOrgPerson.get(snippet.getOrganisationPerson().getId()).add(snippet);
		}
		for (List<WorkflowActivityNotificationSnippet> usersSnippets : snippetsByOrgPerson.values()) {
			List<Integer> processedWorkflowActivityIds = new ArrayList<Integer>();
			// All snippets in the list share the grouping person, so the first one supplies it.
			OrganisationPerson orgPerson = usersSnippets.get(0).getOrganisationPerson();
			Locale locale = new Locale(orgPerson.getPerson().getPersonVariables(false).getUserLocale());
			Map<Integer, List<WorkflowActivityNotificationSnippet>> activitiesByPlanningNotification = WorkflowActivitySortingHelper
					.sortByPlanningNotification(usersSnippets);
			I18n i18n = I18nFactory.getI18n(locale);
			StringBuffer sb = new StringBuffer();
			sb.append(String.format(locale, i18n.tr("Automatisch generiertes e-mail durch %s."), applicationName));
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append(i18n.tr("Im Auflagenmanagement wurden folgende Aktivitäten durchgeführt:"));
			sb.append(LINE_BREAK);
			for (Integer planningNotificationId : activitiesByPlanningNotification.keySet()) {
				PlanningNotification pn = planningNotificationDAO.get(planningNotificationId);
				String networkName = pn.getNetwork().getName();
				// Project names are joined with a trailing space each, e.g. projects A and B give
				// "A B ".
				String projectsName = "";
				Iterator<Project> projectsIt = pn.getAssociatedProjects().values().iterator();
				while (projectsIt.hasNext()) {
					Project project = projectsIt.next();
					projectsName += project.getName() + " ";
				}
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Projekt") + " [" + i18n.tr("Netzwerk") + "]: " + projectsName + " [" + networkName + "]");
				sb.append(LINE_BREAK);
				sb.append(i18n.tr("Bescheid") + ": " + pn.getTitle());
				sb.append(LINE_BREAK);
				Map<Integer, List<WorkflowActivityNotificationSnippet>> activitiesByPlanningNotificationOrder = WorkflowActivitySortingHelper
						.sortByPlanningNotificationOrder(activitiesByPlanningNotification.get(planningNotificationId));
				for (Integer planningNotificationOrderId : activitiesByPlanningNotificationOrder.keySet()) {
					List<WorkflowActivityNotificationSnippet> mailSnippets = activitiesByPlanningNotificationOrder.get(planningNotificationOrderId);
					Collections.sort(mailSnippets, new WorkflowActivityNotificationSnippetComparator());
					PlanningNotificationOrder pno = workflowEntityDAO.getPlanningNotificationOrder(planningNotificationOrderId);
					sb.append(i18n.tr("Vorgabe") + ": " + i18n.tr("Lfd. Nummer") + " " + pno.getSerialNumber() + ", " + pno.getText());
					sb.append(LINE_BREAK);
					for (WorkflowActivityNotificationSnippet snip : mailSnippets) {
						WorkflowActivity activity = snip.getWorkflowActivity();
						if (!processedWorkflowActivityIds.contains(activity.getId())) {
							// A Hibernate proxy is replaced by the object its writeReplace returns
							// before the subtype checks below, which a proxy of the base type
							// would not pass.
							if (activity instanceof HibernateProxy) {
								HibernateProxy proxy = (HibernateProxy) activity;
								activity = (WorkflowActivity) proxy.writeReplace();
							}
							if (activity instanceof WorkflowActivityPositionResult) {
								WorkflowActivityPositionResult result = (WorkflowActivityPositionResult) activity;
								String phase = null;
								// The phase comes from the first meta information: its text, or
								// its date formatted by DateHelper; other kinds give no phase
								// line.
								if (result.getFirstMetaInformation() != null) {
									PlanningNotificationMetaInformation metaInfo = result.getFirstMetaInformation();
									if (metaInfo instanceof PlanningNotificationTextMetaInformation) {
										phase = ((PlanningNotificationTextMetaInformation) metaInfo).getValue();
									} else if (metaInfo instanceof PlanningNotificationDateMetaInformation) {
										phase = DateHelper.formatDefaultDate(((PlanningNotificationDateMetaInformation) metaInfo).getValue().getTime());
									}
								}
								sb.append(i18n.tr("Knoten") + ": " + result.getWorkflowNodeName() + " (" + i18n.tr("initiiert für") + " "
										+ result.getTokenInitiator() + ")" + LINE_BREAK);
								if (phase != null && phase.length() > 0) {
									sb.append(i18n.tr("Baulos") + ": " + phase + LINE_BREAK);
								}
								sb.append(i18n.tr("Prüfer") + ": " + result.getReviewer() + LINE_BREAK);
								sb.append(i18n.tr("Ergebnis") + ": " + result.getResult() + LINE_BREAK);
								sb.append(i18n.tr("Datum") + ": " + dtf.format(result.getIssued()) + LINE_BREAK);
								sb.append(LINE_BREAK);
							} else if (activity instanceof WorkflowActivityHistoryEntry) {
								WorkflowActivityHistoryEntry entry = (WorkflowActivityHistoryEntry) activity;
								// Administrative entries are deleted unprinted and are not marked
								// processed.
								if (entry.isAdministrative()) {
									workflowActivityNotificationSnippetDAO.delete(snip.getId());
									continue;
								}
								sb.append(i18n.tr("Knoten") + ": " + entry.getWorkflowNodeName() + LINE_BREAK);
								sb.append(i18n.tr("Ereignis") + ": " + entry.getDescription() + LINE_BREAK);
								sb.append(i18n.tr("Datum") + ": " + dtf.format(entry.getIssued()) + LINE_BREAK);
								sb.append(LINE_BREAK);
							}
							// Marking the id means later snippets of the same activity, also under
							// other orders or notifications, are only deleted.
							processedWorkflowActivityIds.add(activity.getId());
							workflowActivityNotificationSnippetDAO.delete(snip.getId());
						} else {
							workflowActivityNotificationSnippetDAO.delete(snip.getId());
						}
					}
					sb.append("__________________________________________________________________________________");
					sb.append(LINE_BREAK);
				}
			}
			String applicationUrl = urlMapper.getURL(orgPerson);
			// The UI page fragment is appended to the person's URL so the link opens the planning
			// notification task list.
			applicationUrl += "/cdes-ui/#page=planningNotificationTaskList";
			sb.append(LINE_BREAK);
			sb.append(String.format(locale, i18n.tr("Sie erreichen die Planprüfplattform unter dem link %s"), applicationUrl));
			sb.append(LINE_BREAK);
			sb.append(LINE_BREAK);
			sb.append(i18n.tr("generiert durch Planprüfplattform c.des"));
			sb.append(LINE_BREAK);

			// Queued for every person with snippets, even when every entry was administrative and
			// nothing was printed under the headings.
			createSimpleMailReply(orgPerson, "c.des concurrent design", sb.toString(), null);
		}
	}

	public void setWorkflowActivityNotificationSnippetDAO(WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO) {
		this.workflowActivityNotificationSnippetDAO = workflowActivityNotificationSnippetDAO;
	}

	public void setPlanningNotificationDAO(PlanningNotificationDAO planningNotificationDAO) {
		this.planningNotificationDAO = planningNotificationDAO;
	}

	public void setWorkflowEntityDAO(WorkflowEntityDAO workflowEntitiyDAO) {
		this.workflowEntityDAO = workflowEntitiyDAO;
	}

	/**
	 * An empty or null value turns off redirection in getMailsToSend.
	 */
	public void setDebugMailDestination(String debugMailDestination) {
		this.debugMailDestination = debugMailDestination;
	}

	public void setBlueprintBundle(Bundle blueprintBundle) {
		this.blueprintBundle = blueprintBundle;
	}
}
