/*
 * When a review cycle node action fires and the listener's rule holds, turns the notifications
 * stored for the version's current node instance into queued mail snippets and attachment mails.
 * For each notification, every receiver gets a snippet scheduled at that person's next send time.
 * Each project participation in the notification's reference map gets an attachment mail for the
 * version. A null rule passes, and an evaluation failure blocks all sending.
 */
package at.cdes.bo.cycle.listener;

import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleActionListenerEvaluator;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeActionListenerType;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.service.ReviewCycleNodeActionListener;
import at.cdes.bo.service.ReviewCycleNodeActionListenerProperty;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.NotificationDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.service.MailOperations;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class NotificationListener implements Serializable,
        ReviewCycleNodeActionListener {
    private static Logger log = Logger.getLogger(NotificationListener.class);

    private MailOperations mailOperations;
    
    private static String mimeSource = "documentVersionMimeSource";

    private static final long serialVersionUID = 1L;
    private final String prettyName = "NotificationListener";
    private NotificationDAO notificationDAO;
    private EMailDAO mailDAO;

    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
    private ReviewCycleActionListenerEvaluator evaluator;

    @Override
    public void listen(ReviewCycleNodeActionListenerProperty property) {
        ReviewCycleNodeInstanceListener listener = property.getListener();
        DocumentVersion version = property.getVersion();
        Object[] parameters = { version.getId() };

        if (!evaluate(version,
                listener.getReviewCycleNodeListener()))
            return;

        ReviewCycleNodeInstance nodeInstance = version
                .getActualReviewCycleNodeInstance();

        // If the node instance has no notifications, the call ends with nothing sent.
        List<ReviewCycleNodeInstanceNotification> nots = notificationDAO
                .getAll(nodeInstance.getId());

        if (nots == null || nots.size() == 0)
            return;

        Iterator it = nots.iterator();
        ReviewCycleNodeInstanceNotification not = null;
        NodeListenerEMailSnippet snippet = null;
        ReviewCycleNodeListener nodeListener = null;
        OrganisationPerson op = null;
        Iterator it2 = null;
        // A single timestamp is shared by all receivers, so every send time is computed from the
        // same instant.
        Calendar now = new GregorianCalendar();

        while (it.hasNext()) {
            not = (ReviewCycleNodeInstanceNotification) it.next();

            nodeListener = not.getReviewCycleNodeListener();

            Collection rec = not.getRecievers();
            // A notification without receivers is skipped entirely, including its attachment mails
            // further down.
            if (rec == null)
                continue;

            it2 = rec.iterator();

            while (it2.hasNext()) {
                // A fresh snippet is built for each receiver, since each one is persisted
                // separately.
                snippet = new NodeListenerEMailSnippet();
                op = (OrganisationPerson) it2.next();
                snippet.setOrganisationPersonId(op.getId());
                snippet.setSendTime(op.getNextEMailSendTime(now));
                snippet.setDocumentVersion(version);
                snippet.setNodeListener(nodeListener);

                // A null send time from the person means no snippet is stored for them, but the
                // attachment mails below are still created.
                if (snippet.getSendTime() != null)
                    mailDAO.insertSnippet(snippet);
            }

            // Each value of the reference map must be a ProjectParticipation, and each gets an
            // attachment mail regardless of the receivers' send times.
            Iterator it3 = not.getReference().values().iterator();
            while (it3.hasNext()) {
                ProjectParticipation pp = (ProjectParticipation) it3.next();
                mailOperations.createAttachmentMailForProjectParticipation(version, pp);
            }
        }
    }

    /**
     * Returns true for a null rule. Otherwise it evaluates the rule against the stored node result
     * for the version's current node, and an EvaluationException yields false.
     */
    private boolean evaluate(DocumentVersion version,
            ReviewCycleNodeActionListenerType type) {

        if (type.getRule() == null)
            return true;

        ReviewCycleNodeResult res = reviewCycleNodeResultDAO.get(version
                .getActualReviewCycleNode(), version);
        boolean ret = false;

        try {
            ret = evaluator.evaluateCondition(res, type.getRule());
        } catch (EvaluationException e) {
            return false;
        }
        return ret;
    }

    public void setNotificationDAO(NotificationDAO notificationDAO) {
        this.notificationDAO = notificationDAO;
    }

    public String getName() {
        return prettyName;
    }

    public void setMailDAO(EMailDAO mailDAO) {
        this.mailDAO = mailDAO;
    }
    
    public void setRuleEvaluator(ReviewCycleActionListenerEvaluator evaluator) {
        this.evaluator = evaluator;
    }
    
    public void setReviewCycleNodeResultDAO(
            ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
        this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
    }

    public void setMailOperations(MailOperations mailOperations) {
        this.mailOperations = mailOperations;
    }
}
