/*
 * When a review cycle node action fires, creates a plot order from the template the node listener
 * references. The steps run in order: the template must exist and not be invalidated, the
 * listener's rule must hold for the document version's current node result, and the template must
 * name a plotter. The plotter id is then resolved to a project participation. The order service
 * generates the order for the planner's main participant, that plotter and the version.
 */
package at.cdes.bo.cycle.listener;

import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleActionListenerEvaluator;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeActionListenerType;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.service.ReviewCycleNodeActionListener;
import at.cdes.bo.service.ReviewCycleNodeActionListenerProperty;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.service.OrderOperations;
import at.cdes.service.ProjectOperations;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class NodePlottOrderListener implements ReviewCycleNodeActionListener,
        Serializable {
    static Logger logger = Logger.getLogger(NodePlottOrderListener.class);
    private static final long serialVersionUID = 1L;

    /**
     * Key under which the registry stores this listener, returned by getName.
     */
    private final String prettyName = "PlottOrderListener";
    private OrderOperations orderOperations;
    private ProjectOperations projectOperations;

    private ReviewCycleActionListenerEvaluator evaluator;
    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

    @Override
    public void listen(ReviewCycleNodeActionListenerProperty property) {
        ReviewCycleNodeInstanceListener listener = property.getListener();
        DocumentVersion version = property.getVersion();
        ReleasedObjectPlanner releasedObjectPlanner = property
                .getReleasedObjectPlanner();

        // The listener's reference must be a PlottOrderTemplate, since any other type fails the
        // cast.
        PlottOrderTemplate orderTemplate = (PlottOrderTemplate) listener
                .getReference();

        if (orderTemplate == null || orderTemplate.isInvalidated())
            return;

        if (!evaluate(version,
                listener.getReviewCycleNodeListener()))
            return;

        // A missing plotter is logged, and the order is skipped rather than created without one.
        if (orderTemplate.getPlotterId() == null) {
            logger.error("inconsistency (missing plotterId) for orderTemplate ["
                    + orderTemplate.getName() + "]");
            return;
        }

        ProjectParticipation plotter = projectOperations
                .getProjectParticipation(orderTemplate.getPlotterId());

        orderOperations.generatePlottOrderFromTemplate(orderTemplate,
                releasedObjectPlanner.getPlanner().getMainParticipant(),
                plotter, version);
    }

    /**
     * A null rule means no condition, so the order step proceeds. Otherwise the rule is checked
     * against the stored result for the version's current node, and an evaluation failure counts
     * as false, so no order is made.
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

    public String getName() {
        return prettyName;
    }

    public void setRuleEvaluator(ReviewCycleActionListenerEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setReviewCycleNodeResultDAO(
            ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
        this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
    }
    
    public void setOrderOperations(OrderOperations orderOperations) {
        this.orderOperations = orderOperations;
    }

    public void setProjectOperations(ProjectOperations projectOperations) {
        this.projectOperations = projectOperations;
    }

}
