package at.cdes.controller.actionhandler;

import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.MatrixEditMap;
import at.cdes.bo.data.NodeInstanceLine;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.RealmCodeNameComparator;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.bo.data.cycle.ReviewCycleCommentType;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.ReviewCycleNodeInstancePlottOrderListener;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.ProjectParticipationComparator;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.bo.data.workflow.WorkflowActionListener;
import at.cdes.bo.data.workflow.WorkflowActionPrecondition;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.NotificationDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.db.dao.ReviewCycleCommentTypeDAO;
import at.cdes.db.dao.ReviewCycleDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionTypeDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.db.dao.RoleDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.db.dao.WorkflowActionDAO;
import at.cdes.db.dao.WorkflowActionListenerDAO;
import at.cdes.db.dao.WorkflowActionPreconditionDAO;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.db.dao.WorkflowNodeTemplateDAO;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.oldGwtDto.WorkflowEntityStatusDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.service.LabelOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.NoIdException;
import at.cdes.util.OgnlComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

/**
 * Every DAO and the ReviewOperations and LabelOperations collaborators are used without null
 * checks, so each must be injected through its setter before a method that needs it is called.
 */
public class ReviewCycleOperationsImpl implements ReviewCycleOperations {
	

	/**
	 * Shared by all instances; it logs cell copies that lack a template cell and debug output
	 * while saving workflow templates.
	 */
	static Logger logger = Logger.getLogger("review cycle operation");

	private ReviewCyclePositionTypeDAO reviewCyclePositionTypeDAO;

	private RealmDAO realmDAO;

	private ReviewCycleDAO reviewCycleDAO;

	private ReviewCycleCellDAO reviewCycleCellDAO;

	private ReviewCycleNodeDAO reviewCycleNodeDAO;

	private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;

	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;

	private ProjectDAO projectDAO;

	private SubProjectDAO subProjectDAO;

	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

	private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ProjectParticipationDAO projectParticipationDAO;

	private ReviewCyclePositionDAO reviewCyclePositionDAO;

	private NetworkDAO networkDAO;

	private NotificationDAO notificationDAO;

	private ReviewCycleCommentTypeDAO reviewCycleCommentTypeDAO;

	private ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO;

	private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private DocumentVersionDAO documentVersionDAO;
	
	private PersonDAO personDAO;

	private LabelOperations labelOperations;

	/**
	 * When true and an instance's preDuration is above zero, updateReviewCycleInstanceDurations
	 * and calculateReviewCycleInstanceRemainingDurations add preDuration to both the duration and
	 * the minimum duration.
	 */
	private boolean reversePreduration;

	private WorkflowTemplateDAO workflowTemplateDAO;

	private WorkflowNodeTemplateDAO workflowNodeTemplateDAO;

	private WorkflowEntityStatusDAO workflowEntityStatusDAO;

	private WorkflowActionListenerDAO workflowActionListenerDAO;

	private WorkflowActionDAO workflowActionDAO;

	private WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO;

	private WorkflowActionPreconditionDAO workflowActionPreconditionDAO;

	private RoleDAO roleDAO;
	
	/**
	 * Used only by recursiveCalculateDurations, to evaluate a node's skipping rule against the
	 * project before its durations are counted.
	 */
	private ReviewOperations reviewOperations;
	
	
	
	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	@Override
	public ReviewCycleNode getReviewCycleNode(Integer id) {
		return reviewCycleNodeDAO.get(id);
	}

	@Override
	public List<ReviewCycleNode> getReviewCycleNodesByPositionType(
			Integer positionTypeId) {
		// Returns the template nodes that reference the position type with this id, as the node
		// DAO selects them.
		return reviewCycleNodeDAO.getByPositionType(positionTypeId);
	}

	@Override
	public List getPositionTypes() {
		return reviewCyclePositionTypeDAO.getAll();
	}

	@Override
	public ReviewCyclePositionType getReviewCyclePositionType(Integer id) {
		return reviewCyclePositionTypeDAO.get(id);
	}

	/**
	 * Saves the type first so the result options created afterwards can reference its id. The
	 * sample-control option is read off the incoming type before the save and attached again
	 * afterwards; when it is missing or its name is null or empty, the saved type ends up with no
	 * sample-control option. Options in updates are inserted as new rows only when their name is
	 * non-empty and they are not marked as sample-control options.
	 */
	@Override
	public ReviewCyclePositionType insertReviewCyclePositionType(
			ReviewCyclePositionType type, List updates) {
		// Captured before the save because the DAO returns the type object that is used from here
		// on.
		ReviewCycleResultOption sropt = type
				.getSampleControlReviewCyclePositionType();
		type = reviewCyclePositionTypeDAO.save(type);
		// A fresh map replaces whatever option map arrived with the type, so only the options
		// accepted from updates below end up attached to the new type.
		type.setReviewCycleResultOptions(new HashMap<Integer, ReviewCycleResultOption>());
		if (sropt != null && sropt.getName() != null
				&& sropt.getName().length() > 0) {
			// The option is linked to the saved type and flagged as the sample-control option
			// before its own save, so both references are written in one insert.
			sropt.setReviewCyclePositionType(type);
			sropt.setSampleControlReview(true);

			sropt = reviewCycleResultOptionDAO.save(sropt);
			type.setSampleControlReviewCyclePositionType(sropt);
		} else {
			type.setSampleControlReviewCyclePositionType(null);
		}

		for (int i = 0; i < updates.size(); i++) {
			ReviewCycleResultOption opt = (ReviewCycleResultOption) updates
					.get(i);
			if (opt.getName() != null && opt.getName().length() != 0
					&& !opt.isSampleControlReview()) {
				opt.setReviewCyclePositionType(type);
				// Clearing the id makes the save insert a new row even when the client sent an id,
				// for instance when an option list was copied from another type.
				opt.setId(null);
				opt = reviewCycleResultOptionDAO.save(opt);
				type.getReviewCycleResultOptions().put(opt.getId(), opt);
			}
		}
		return type;
	}

	/**
	 * Saves or updates the sample-control option depending on whether it has an id, applies the
	 * option changes in updates, deletes the options whose map keys are listed in deletedKeys, and
	 * finally merges the type. The type's option map must already exist, since new options are put
	 * into it without a null check.
	 */
	@Override
	public ReviewCyclePositionType updateReviewCyclePositionType(
			ReviewCyclePositionType type, List updates, List deletedKeys) {

		ReviewCycleResultOption sropt = type
				.getSampleControlReviewCyclePositionType();
		// A sample-control option with a null or empty name counts as removed: the type's
		// reference is cleared, while the option row itself stays until
		// deleteReviewCycleResultOption removes it.
		if (sropt != null && sropt.getName() != null
				&& sropt.getName().length() > 0) {
			sropt.setReviewCyclePositionType(type);
			sropt.setSampleControlReview(true);
			if (sropt.getId() == null) {
				sropt = reviewCycleResultOptionDAO.save(sropt);
			} else {
				sropt = reviewCycleResultOptionDAO.update(sropt);
			}
			type.setSampleControlReviewCyclePositionType(sropt);
		} else {
			type.setSampleControlReviewCyclePositionType(null);
		}

		for (int i = 0; i < updates.size(); i++) {
			ReviewCycleResultOption opt = (ReviewCycleResultOption) updates
					.get(i);
			// Every option in updates is linked to this type, including ones that are then
			// skipped.
			opt.setReviewCyclePositionType(type);

			// New options need a non-empty name; existing ones (non-null id) are updated whatever
			// their name, so a name can be cleared on an existing option but a nameless new one is
			// dropped.
			if (opt.getId() == null && opt.getName() != null
					&& opt.getName().length() > 0) {
				opt.setId(null);
				opt = reviewCycleResultOptionDAO.save(opt);
				type.getReviewCycleResultOptions().put(opt.getId(), opt);
			} else if (opt.getId() != null) {
				reviewCycleResultOptionDAO.update(opt);
			}
		}
		// Each deleted key is an option id used as a key of the type's option map; the option
		// found under it is deleted and then removed from the map so the merge below does not
		// write it back.
		for (int i = 0; i < deletedKeys.size(); i++) {
			reviewCycleResultOptionDAO.delete((ReviewCycleResultOption) type
					.getReviewCycleResultOptions().get(deletedKeys.get(i)));
			type.getReviewCycleResultOptions().remove(deletedKeys.get(i));
		}

		// merge returns the persistent copy of the type, which the caller receives instead of the
		// object it passed in.
		return reviewCyclePositionTypeDAO.merge(type);
	}

	/**
	 * Deletes in dependency order: the type's result options, the realm templates of the type, the
	 * sample-control option, and finally the type itself. The type must exist, since the loaded
	 * value is dereferenced right away.
	 */
	@Override
	public void deleteReviewCyclePositionType(Integer reviewCyclePositionTypeId) {
		ReviewCyclePositionType type = reviewCyclePositionTypeDAO
				.get(reviewCyclePositionTypeId);

		if (type.getReviewCycleResultOptions() != null
				&& type.getReviewCycleResultOptions().size() > 0) {
			Collection<ReviewCycleResultOption> values = type
					.getReviewCycleResultOptions().values();
			for (ReviewCycleResultOption opt : values) {
				reviewCycleResultOptionDAO.delete(opt);
			}
			// Clearing the map after the deletes keeps the later update from referring to the
			// removed options.
			type.getReviewCycleResultOptions().clear();
		}

		// getRealmTemplates asks the realm DAO for the realms of this type that are templates;
		// each is deleted through deleteProjectRealm.
		List<Realm> realms = this.getRealmTemplates(type.getId());
		if (!realms.isEmpty()) {
			for (Realm realm : realms) {
				this.deleteProjectRealm(realm);
			}
		}

		if (type.getSampleControlReviewCyclePositionType() != null) {
			ReviewCycleResultOption scrcp = type
					.getSampleControlReviewCyclePositionType();
			// The reference is cleared before the option is deleted so the type no longer points
			// at a removed row when it is updated below.
			type.setSampleControlReviewCyclePositionType(null);
			reviewCycleResultOptionDAO.delete(scrcp);
		}

		// The update writes the cleared option map and sample-control reference before the type
		// row itself is deleted.
		type = reviewCyclePositionTypeDAO.update(type);

		reviewCyclePositionTypeDAO.delete(type);
	}

	@Override
	public ReviewCycle getReviewCycle(Integer id) {
		return reviewCycleDAO.get(id);
	}

	/**
	 * Runs updateReviewCycle with no network changes and no version part, which creates any of the
	 * five special result options that are missing and updates the ones that exist. The loaded
	 * cycle object is returned, not the value updateReviewCycle hands back.
	 */
	@Override
	public ReviewCycle checkReviewCycle(Integer id)
	{
		ReviewCycle cycle = reviewCycleDAO.get(id);
		updateReviewCycle(cycle, null, null, null);
		return cycle;
	}
	
	
	/**
	 * Creates the five special result options every cycle carries, then applies the network
	 * changes and the optional version part and saves the cycle. The options have the fixed values
	 * -10, -9, -8, -11 and -13; all except the empty-node option (-8) finish the cell and carry a
	 * DocumentVersion status. inserts and deletes must not be null here, unlike in
	 * updateReviewCycle.
	 */
	@Override
	public ReviewCycle insertReviewCycle(ReviewCycle cycle,
			List<Integer> inserts, List<Integer> deletes,
			DocumentNumberVersionPart part) {
		ReviewCycleResultOption dvio = new ReviewCycleResultOption();
		dvio.setValue(-10);
		dvio.setName("Dokumentversion ungültig");
		dvio.setFinishCell(true);
		dvio.setDocumentVersionStatus(DocumentVersion.INVALIDATEDVERSION);

		// Each special option is saved on its own before it is attached, so the cycle refers to
		// persisted options when it is saved at the end.
		dvio = reviewCycleResultOptionDAO.save(dvio);
		cycle.setDocumentVersionInvalidationOption(dvio);

		ReviewCycleResultOption dio = new ReviewCycleResultOption();
		dio.setValue(-9);
		dio.setName("Dokument ungültig");
		dio.setFinishCell(true);
		dio.setDocumentVersionStatus(DocumentVersion.INVALIDATEDALL);
		dio = reviewCycleResultOptionDAO.save(dio);
		cycle.setDocumentInvalidationOption(dio);

		ReviewCycleResultOption eno = new ReviewCycleResultOption();
		eno.setValue(-8);
		eno.setName("Knoten leer");
		// The empty-node option does not finish the cell and is given no document version status.
		eno.setFinishCell(false);
		eno = reviewCycleResultOptionDAO.save(eno);
		cycle.setEmptyNodeOption(eno);


		ReviewCycleResultOption del = new ReviewCycleResultOption();
		del.setValue(-11);
		del.setName("Dokumentversion löschen");
		del.setFinishCell(true);
		del.setDocumentVersionStatus(DocumentVersion.DELETED);
		del = reviewCycleResultOptionDAO.save(del);
		cycle.setDocumentVersionDeletedOption(del);

		ReviewCycleResultOption abort = new ReviewCycleResultOption();
		abort.setValue(-13);
		abort.setName("Prüfung abbrechen");
		abort.setFinishCell(true);
		abort.setDocumentVersionStatus(DocumentVersion.ABORTED);
		abort = reviewCycleResultOptionDAO.save(abort);
		cycle.setDocumentVersionAbortedOption(abort);

		if (cycle.getNetworks() == null) {
			cycle.setNetworks(new HashMap<Integer, Network>());
		}
		// Inserted networks are loaded by id and keyed by their own id. Deletes run after inserts,
		// so an id listed in both ends up absent; for example inserts [3, 5] and deletes [5] leave
		// only network 3 attached.
		for (int i = 0; i < inserts.size(); i++) {
			Network n = networkDAO.get(inserts.get(i));
			cycle.getNetworks().put(n.getId(), n);
		}
		for (int i = 0; i < deletes.size(); i++) {
			cycle.getNetworks().remove(deletes.get(i));
		}
		// A supplied version part is saved first so the cycle row can reference it when the cycle
		// is saved.
		if (part != null) {
			cycle.setDocumentNumberVersionPart(reviewCycleDAO
					.saveDocumentNumberVersionPart(part));
		}
		return reviewCycleDAO.save(cycle);
	}

	/**
	 * For each of the five special result options, creates it with its fixed value, name, finish
	 * flag and status when the cycle lacks it, or updates the existing one otherwise. It then
	 * merges a supplied version part, applies network inserts and deletes when those lists are not
	 * null, and updates the cycle.
	 */
	@Override
	public ReviewCycle updateReviewCycle(ReviewCycle cycle,
			List<Integer> inserts, List<Integer> deletes,
			DocumentNumberVersionPart part) {
		// Cycles that were stored without one of these options get it here, which is how
		// checkReviewCycle fills in missing options on older cycles.
		if (cycle.getDocumentVersionInvalidationOption() == null) {
			ReviewCycleResultOption dvio = new ReviewCycleResultOption();
			dvio.setValue(-10);
			dvio.setName("Dokumentversion ungültig");
			dvio.setFinishCell(true);
			dvio.setDocumentVersionStatus(DocumentVersion.INVALIDATEDVERSION);

			dvio = reviewCycleResultOptionDAO.save(dvio);
			cycle.setDocumentVersionInvalidationOption(dvio);
		} else {
			reviewCycleResultOptionDAO.update(cycle
					.getDocumentVersionInvalidationOption());
		}
		if (cycle.getDocumentInvalidationOption() == null) {
			ReviewCycleResultOption dio = new ReviewCycleResultOption();
			dio.setValue(-9);
			dio.setName("Dokument ungültig");
			dio.setFinishCell(true);
			dio.setDocumentVersionStatus(DocumentVersion.INVALIDATEDALL);
			dio = reviewCycleResultOptionDAO.save(dio);
			cycle.setDocumentInvalidationOption(dio);
		} else {
			reviewCycleResultOptionDAO.update(cycle
					.getDocumentInvalidationOption());
		}
		if (cycle.getEmptyNodeOption() == null) {
			ReviewCycleResultOption eno = new ReviewCycleResultOption();
			eno.setValue(-8);
			eno.setName("Knoten leer");
			eno.setFinishCell(false);
			eno = reviewCycleResultOptionDAO.save(eno);
			cycle.setEmptyNodeOption(eno);
		} else {
			reviewCycleResultOptionDAO.update(cycle.getEmptyNodeOption());
		}
		if (cycle.getDocumentVersionDeletedOption() == null) {
			ReviewCycleResultOption del = new ReviewCycleResultOption();
			del.setValue(-11);
			del.setName("Dokumentversion löschen");
			del.setFinishCell(true);
			del.setDocumentVersionStatus(DocumentVersion.DELETED);
			del = reviewCycleResultOptionDAO.save(del);
			cycle.setDocumentVersionDeletedOption(del);
		} else {
			reviewCycleResultOptionDAO.update(cycle
					.getDocumentVersionDeletedOption());
		}
		if (cycle.getDocumentVersionAbortedOption() == null) {
			ReviewCycleResultOption abort = new ReviewCycleResultOption();
			abort.setValue(-13);
			abort.setName("Prüfung abbrechen");
			abort.setFinishCell(true);
			abort.setDocumentVersionStatus(DocumentVersion.ABORTED);
			abort = reviewCycleResultOptionDAO.save(abort);
			cycle.setDocumentVersionAbortedOption(abort);
		} else {
			reviewCycleResultOptionDAO.update(cycle
					.getDocumentVersionAbortedOption());
		}

		// Merging the part and then the cycle replaces the local cycle variable with the merged
		// copy, so the network changes below are applied to that copy and written by the final
		// update.
		if (part != null) {
			part = reviewCycleDAO.mergeDocumentNumberVersionPart(part);
			cycle.setDocumentNumberVersionPart(part);
			cycle = reviewCycleDAO.merge(cycle);
		}

		if (cycle.getNetworks() == null) {
			cycle.setNetworks(new HashMap<Integer, Network>());
		}
		// Null lists mean no change; checkReviewCycle passes null for both, so it leaves the
		// networks untouched.
		if (inserts != null) {
			for (int i = 0; i < inserts.size(); i++) {
				Network n = networkDAO.get(inserts.get(i));
				cycle.getNetworks().put(n.getId(), n);
			}
		}
		if (deletes != null) {
			for (int i = 0; i < deletes.size(); i++) {
				cycle.getNetworks().remove(deletes.get(i));
			}
		}
		return reviewCycleDAO.update(cycle);
	}

	@Override
	public ReviewCycleCell getReviewCycleCell(Integer id) {
		return reviewCycleCellDAO.get(id);
	}

	@Override
	public List getReviewCycleCells(Integer cycleId) {
		return reviewCycleCellDAO.getAll(cycleId);
	}

	/**
	 * Links the new cell to its cycle, saves its entry condition and the cell, then creates the
	 * regular nodes, the free nodes and the incoming connections and merges the cell. A node is
	 * accepted only with a non-null name and position; a connection only with a non-null rule and
	 * a source cell. All three lists must be non-null.
	 */
	@Override
	public ReviewCycleCell insertReviewCycleCell(ReviewCycleCell cell,
			Integer reviewCycleId, List inserts, List freeInserts,
			List connectionInserts) {
		ReviewCycle cycle = reviewCycleDAO.get(reviewCycleId);
		cell.setReviewCycle(cycle);

		if (cell.getReviewCycleEntryCondition() != null) {
			// The entry condition is saved before the cell so the cell row can reference it; the
			// cast expects the ReviewCycleEntryConditionImpl implementation.
			reviewCycleCellDAO.saveEntryCondition((ReviewCycleEntryConditionImpl) cell.getReviewCycleEntryCondition());
		}

		cell = reviewCycleCellDAO.save(cell);

		// Fresh maps are installed before each loop, so only the nodes and connections accepted
		// here are attached to the new cell.
		cell.setReviewCycleNodes(new HashMap<Integer, ReviewCycleNode>());
		for (int i = 0; i < inserts.size(); i++) {
			ReviewCycleNode node = (ReviewCycleNode) inserts.get(i);
			if (node.getName() != null && node.getPosition() != null) {
				node.setReviewCycleCell(cell);
				// The position type is reloaded by id so the node references the stored type
				// rather than whatever copy the client sent.
				node.setReviewCyclePositionType(reviewCyclePositionTypeDAO
						.get(node.getReviewCyclePositionType().getId()));
				node.setFree(false);
				node = reviewCycleNodeDAO.save(node);
				cell.getReviewCycleNodes().put(node.getId(), node);
			}
		}
		cell.setFreeReviewCycleNodes(new HashMap<Integer, ReviewCycleNode>());
		for (int i = 0; i < freeInserts.size(); i++) {
			ReviewCycleNode node = (ReviewCycleNode) freeInserts.get(i);
			if (node.getName() != null && node.getPosition() != null) {
				node.setReviewCycleCell(cell);
				node.setReviewCyclePositionType(reviewCyclePositionTypeDAO
						.get(node.getReviewCyclePositionType().getId()));
				node.setFree(true);
				node = reviewCycleNodeDAO.save(node);
				cell.getFreeReviewCycleNodes().put(node.getId(), node);
			}
		}
		// Connections created here are the cell's incoming ones: the new cell is always the
		// destination, and the source cell is reloaded by the id the client supplied.
		cell.setIncommingConnections(new HashMap<Integer, ReviewCycleCellConnection>());
		for (int i = 0; i < connectionInserts.size(); i++) {
			ReviewCycleCellConnection connection = (ReviewCycleCellConnection) connectionInserts
					.get(i);
			if (connection.getRule() != null
					&& connection.getSourceCell() != null) {

				connection.setDestinationCell(cell);
				connection.setSourceCell(reviewCycleCellDAO.get(connection
						.getSourceCell().getId()));
				reviewCycleCellConnectionDAO.save(connection);
				cell.getIncommingConnections().put(connection.getId(),
						connection);
			}

		}

		// merge returns the persistent cell that carries the node and connection maps filled
		// above, and that is what the caller receives.
		cell = reviewCycleCellDAO.merge(cell);

		return cell;
	}

	/**
	 * Merges the cell's own fields, then applies node, free-node and connection changes in turn
	 * and updates the cell. The cycle comes from the stored cell, so a cycle reference sent by the
	 * client is ignored. Each list holds either entities to save or update, or ids to delete; all
	 * must be non-null.
	 */
	@Override
	public ReviewCycleCell updateReviewCycleCell(ReviewCycleCell cell,
			List updates, List deletes, List freeInserts, List freeDeletes,
			List conncetionUpdates, List connectionDeletes) {
		ReviewCycleCell dbcell = reviewCycleCellDAO.get(cell.getId());

		cell.setReviewCycle(dbcell.getReviewCycle());
		// The entry condition is captured before the merge, merged separately and set back on the
		// merged cell, so the returned cell carries the merged condition; the cast expects
		// ReviewCycleEntryConditionImpl.
		ReviewCycleEntryCondition entryCondition = cell.getReviewCycleEntryCondition();
		cell = reviewCycleCellDAO.merge(cell);

		reviewCycleCellDAO.mergeEntryCondition((ReviewCycleEntryConditionImpl) entryCondition);
		cell.setReviewCycleEntryCondition(entryCondition);
		if (cell.getReviewCycleNodes() == null) {
			cell.setReviewCycleNodes(new HashMap<Integer, ReviewCycleNode>());
		}
		for (int i = 0; i < updates.size(); i++) {
			ReviewCycleNode node = (ReviewCycleNode) updates.get(i);
			node.setReviewCycleCell(cell);
			// Regular nodes need a non-null name and position; new ones are saved as non-free and
			// added to the map, while existing ones are updated in place and are expected to be in
			// the map already.
			if (node.getName() != null && node.getPosition() != null) {
				node
						.setReviewCyclePositionType(reviewCyclePositionTypeDAO
								.get(node.getReviewCyclePositionType().getId()));
				if (node.getId() == null) {
					node.setFree(false);
					node = reviewCycleNodeDAO.save(node);
					cell.getReviewCycleNodes().put(node.getId(), node);
				} else {
					node = reviewCycleNodeDAO.update(node);
				}
			}
		}
		// Delete lists hold node ids; each node is loaded, deleted and removed from the cell's map
		// so the final update does not write it back.
		for (int i = 0; i < deletes.size(); i++) {
			ReviewCycleNode node = reviewCycleNodeDAO.get((Integer) deletes
					.get(i));
			reviewCycleNodeDAO.delete(node);
			cell.getReviewCycleNodes().remove(node.getId());
		}
		if (cell.getFreeReviewCycleNodes() == null) {
			cell.setFreeReviewCycleNodes(new HashMap<Integer, ReviewCycleNode>());
		}
		for (int i = 0; i < freeInserts.size(); i++) {
			ReviewCycleNode node = (ReviewCycleNode) freeInserts.get(i);
			node.setReviewCycleCell(cell);
			// Free nodes are accepted on a non-empty name alone; their position is forced to 0, so
			// free nodes carry no ordering of their own.
			if (node.getName() != null && node.getName().length() > 0) {
				node
						.setReviewCyclePositionType(reviewCyclePositionTypeDAO
								.get(node.getReviewCyclePositionType().getId()));
				node.setPosition(0);
				if (node.getId() == null) {
					node.setFree(true);
					node = reviewCycleNodeDAO.save(node);
					cell.getFreeReviewCycleNodes().put(node.getId(), node);
				} else {
					node = reviewCycleNodeDAO.update(node);
				}
			}
		}

		for (int i = 0; i < freeDeletes.size(); i++) {
			ReviewCycleNode node = reviewCycleNodeDAO.get((Integer) freeDeletes
					.get(i));
			reviewCycleNodeDAO.delete(node);
			cell.getFreeReviewCycleNodes().remove(node.getId());

		}

		if (cell.getIncommingConnections() == null) {
			cell
					.setIncommingConnections(new HashMap<Integer, ReviewCycleCellConnection>());
		}
		for (int i = 0; i < conncetionUpdates.size(); i++) {
			ReviewCycleCellConnection connection = (ReviewCycleCellConnection) conncetionUpdates
					.get(i);
			// Connections are accepted only with a non-empty rule. The source cell is optional
			// here, unlike in insertReviewCycleCell, and is reloaded by id when present.
			if (connection.getRule() != null && connection.getRule().length() > 0) {

				connection.setDestinationCell(cell);
				if (connection.getSourceCell() != null)
					connection.setSourceCell(reviewCycleCellDAO.get(connection
							.getSourceCell().getId()));
				if (connection.getId() == null) {
					connection = reviewCycleCellConnectionDAO.save(connection);
					cell.getIncommingConnections().put(connection.getId(),
							connection);
				} else {
					connection = reviewCycleCellConnectionDAO
							.update(connection);
				}
			}

		}
		// Connection ids are loaded, deleted and dropped from the incoming map before the cell
		// update.
		for (int i = 0; i < connectionDeletes.size(); i++) {
			ReviewCycleCellConnection connection = reviewCycleCellConnectionDAO
					.get((Integer) connectionDeletes.get(i));
			reviewCycleCellConnectionDAO.delete(connection);

			cell.getIncommingConnections().remove(connection.getId());
		}

		return reviewCycleCellDAO.update(cell);
	}

	@Override
	public List getProjectRealms(Integer projectId) {
		// A null type id is passed, so the realm DAO returns the project's realms of every
		// position type.
		return realmDAO.getAllofProject(projectId, null);
	}

	@Override
	public List getProjectRealmsForType(Integer projectId, Integer typeId) {
		return realmDAO.getAllofProject(projectId, typeId);
	}

	@Override
	public List getValidProjectRealms(Integer projectId, Integer typeId) {
		// The validity rules are applied by the realm DAO; this only forwards project and type.
		return realmDAO.getAllValidOfProject(projectId, typeId);
	}

	@Override
	public Realm getRealm(Integer realmId) {
		return realmDAO.get(realmId);
	}

	/**
	 * Project realms need a project; without one a NoIdException is thrown instead of treating the
	 * realms as templates, which updateRealmTemplates does by passing a null project.
	 */
	@Override
	public void updateProjectRealms(Integer typeId, Integer projectId,
			List realms, List deletes) {
		if (projectId == null) {
			throw new NoIdException(NoIdException.PROJECT);
		}
		updateRealms(typeId, projectId, realms, deletes);
	}

	/**
	 * Shared by project realms and realm templates: a null projectId makes every realm a template
	 * of the type. Each realm gets the project and type, is saved when it has no id or updated
	 * otherwise, and then the realms whose ids are in deletes are loaded and deleted.
	 */
	private void updateRealms(Integer typeId, Integer projectId, List realms,
			List deletes) {
		ReviewCyclePositionType type = reviewCyclePositionTypeDAO.get(typeId);
		Project project = null;
		if (projectId != null) {
			project = projectDAO.get(projectId);
		}
		for (int i = 0; i < realms.size(); i++) {
			Realm realm = (Realm) realms.get(i);
			realm.setProject(project);
			realm.setReviewCyclePositionType(type);
			// Only new project realms with neither date set get a start date of now; templates and
			// realms that already carry a date keep their values.
			if (project != null && realm.getValidFromDate() == null && realm.getValidToDate() == null && realm.getId() == null) {
				realm.setValidFromDate(new Date(System.currentTimeMillis()));
			}
			// Realms with a null or empty name are neither saved nor updated, although their
			// project and type were already set on the object above.
			if (realm.getName() != null && realm.getName().length() > 0) {
				if (realm.getId() == null) {
					realm = realmDAO.save(realm);
				} else {
					realm = realmDAO.update(realm);
				}
			}
		}
		if(deletes != null && !deletes.isEmpty()){
			for (int i = 0; i < deletes.size(); i++) {
				Realm realm = realmDAO.get((Integer) deletes.get(i));
				realmDAO.delete(realm);
			}
		}
	}

	/**
	 * The DAO result is copied into a new list so sorting does not reorder the DAO's own
	 * collection; the OgnlComparator sorts by the name property using the given locale.
	 */
	@Override
	public List getReviewCycleInstances(Integer subProjectId, Locale locale) {
		List ret = new ArrayList();
		ret.addAll(reviewCycleInstanceDAO.getAll(subProjectId));
		Collections.sort(ret, new OgnlComparator("name", true, locale));
		return ret;
	}

	/**
	 * With the check flag set, each cell instance is marked by
	 * isProjectsAllowedFinalReviewCycleCell, and the instance's cell map is replaced by one that
	 * holds only the cells that pass. Without the flag the instance is returned as loaded, with
	 * every cell instance.
	 */
	@Override
	public ReviewCycleInstanceImpl getReviewCycleInstance(Integer id, boolean checkProjectsAllowedFinalReviewCycleCell) {
		if(checkProjectsAllowedFinalReviewCycleCell) {
			ReviewCycleInstanceImpl reviewCycleInstance = reviewCycleInstanceDAO.get(id);
			// Cells are visited in position order; the filtered map is keyed by cell instance id,
			// so that order is not kept in the result.
			List<ReviewCycleCellInstanceImpl> reviewCycleCellInstances = reviewCycleInstance.getReviewCycleCellInstancesSortedByPosition();
			Map<Integer, ReviewCycleCellInstanceImpl> validReviewCycleCellInstances = new HashMap<Integer, ReviewCycleCellInstanceImpl>();
			for (ReviewCycleCellInstanceImpl reviewCycleCellInstance : reviewCycleCellInstances) {
				reviewCycleCellInstance.setProjectsAllowedFinalReviewCycleCell(isProjectsAllowedFinalReviewCycleCell(reviewCycleCellInstance));
				if(reviewCycleCellInstance.isProjectsAllowedFinalReviewCycleCell()) {
					validReviewCycleCellInstances.put(reviewCycleCellInstance.getId(), reviewCycleCellInstance);	
				}
			}
			reviewCycleInstance.setReviewCycleCellInstances(validReviewCycleCellInstances);
			return reviewCycleInstance;
		} else {
			return reviewCycleInstanceDAO.get(id);
		}
	}

	/**
	 * Creates an instance of the template cycle in the subproject: the instance is saved with
	 * change flag 2, then each template cell gets a cell instance and each of its regular template
	 * nodes a node instance, all with zero durations. The instance must carry a cycle with an id;
	 * no positions are created.
	 */
	@Override
	public ReviewCycleInstanceImpl insertReviewCycleInstance(
			ReviewCycleInstanceImpl instance, Integer subProjectId) {
		ReviewCycle cycle = reviewCycleDAO.get(instance.getReviewCycle()
				.getId());
		SubProject subProject = subProjectDAO.get(subProjectId);
		instance.setReviewCycle(cycle);
		instance.setSubProject(subProject);
		instance.setChanged(2);
		// The instance is saved before its cell instances so each cell instance can reference the
		// saved row.
		ReviewCycleInstanceImpl ret = reviewCycleInstanceDAO.save(instance);
		Map<Integer, ReviewCycleCell> cells = cycle.getReviewCycleCells();
		if (cells != null) {
			Map<Integer, ReviewCycleCellInstanceImpl> cellInstances = new HashMap<Integer, ReviewCycleCellInstanceImpl>();
			for (ReviewCycleCell cell : cells.values()) {
				ReviewCycleCellInstanceImpl cellInstance = new ReviewCycleCellInstanceImpl();

				// preparing durations and startCell info
				cellInstance.setDuration(0);

				cellInstance.setReviewCycleCell(cell);
				cellInstance.setReviewCycleInstance(ret);

				// Cell instances start as non-start cells; the default start cell is recognised
				// through the template cell's entry condition in
				// updateReviewCycleInstanceDurations instead.
				cellInstance.setStartCell(false);

				cellInstance = reviewCycleCellInstanceDAO.save(cellInstance);
				cellInstances.put(cellInstance.getId(), cellInstance);
				
				// Only the template's regular node map is instantiated here; the free flag is
				// copied from each template node.
				Map<Integer, ReviewCycleNode> nodes = cell.getReviewCycleNodes();
				if (nodes != null) {
					Map<Integer, ReviewCycleNodeInstanceImpl> nodeInstances = new HashMap<Integer, ReviewCycleNodeInstanceImpl>();
					for (ReviewCycleNode node : nodes.values()) {
						ReviewCycleNodeInstanceImpl nodeInstance = new ReviewCycleNodeInstanceImpl();

						// preparing durations
						nodeInstance.setDuration(0);
						nodeInstance.setDurationMin(0);

						nodeInstance.setFree(node.isFree());
						nodeInstance.setReviewCycleCellInstance(cellInstance);
						nodeInstance.setReviewCycleNode(node);
						nodeInstance = reviewCycleNodeInstanceDAO.save(nodeInstance);
						nodeInstances.put(nodeInstance.getId(), nodeInstance);
						
					}
					// The node map is attached to the saved cell instance after the nodes have
					// been saved with a reference to it.
					cellInstance.setReviewCycleNodeInstances(nodeInstances);
				}
			}
			ret.setReviewCycleCellInstances(cellInstances);
			
		}
		return ret;
	}

	/**
	 * Copies an instance within its subproject under the name "Kopie_" plus the original name,
	 * with change flag 2. Cell instances are copied in position order; each cell, node instance
	 * and position copy is saved before its children so they can reference it, and node-instance
	 * listeners and notifications are recreated for each node copy.
	 */
	@Override
	public ReviewCycleInstanceImpl copyReviewCycleInstance(Integer reviewCycleInstanceImplId) {
		ReviewCycleInstanceImpl rci = reviewCycleInstanceDAO.get(reviewCycleInstanceImplId);

		ReviewCycleInstanceImpl cycleCopy = new ReviewCycleInstanceImpl(rci);
		// The copy constructor would otherwise carry the original's cell map; clearing it before
		// the save keeps the new instance from referencing the original cells.
		cycleCopy.setReviewCycleCellInstances(null);
		cycleCopy.setName("Kopie_" + cycleCopy.getName());
		cycleCopy.setChanged(2);
		cycleCopy = reviewCycleInstanceDAO.save(cycleCopy);

		cycleCopy.setReviewCycleCellInstances(new HashMap<Integer, ReviewCycleCellInstanceImpl>());
		if(rci.getReviewCycleCellInstances() != null) {
			Iterator<ReviewCycleCellInstanceImpl> it = rci.getReviewCycleCellInstancesSortedByPosition().iterator();
			while (it.hasNext()) {		
				ReviewCycleCellInstanceImpl cellInstance = it.next();
	
				ReviewCycleCellInstanceImpl cellCopy = new ReviewCycleCellInstanceImpl(cellInstance);
				cellCopy.setReviewCycleInstance(cycleCopy);
				// The same pattern repeats for each level: the child map is nulled before the save
				// so the copy is inserted without the original's children, then replaced by an
				// empty map that collects the copied children.
				cellCopy.setReviewCycleNodeInstances(null);
				cellCopy = reviewCycleCellInstanceDAO.save(cellCopy); // assign an id...
	
				cellCopy.setReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceImpl>());
				if(cellInstance.getReviewCycleNodeInstances() != null) {
					for (Iterator<ReviewCycleNodeInstanceImpl> it2 = cellInstance.getReviewCycleNodeInstances().values().iterator(); it2.hasNext(); ) {
						ReviewCycleNodeInstanceImpl nodeInstance = it2.next();
	
						ReviewCycleNodeInstanceImpl nodeCopy = new ReviewCycleNodeInstanceImpl(nodeInstance);
						nodeCopy.setReviewCycleCellInstance(cellCopy);
						nodeCopy.setReviewCyclePositions(null);
						nodeCopy = reviewCycleNodeInstanceDAO.save(nodeCopy);
						nodeCopy.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionImpl>());
	
						// ReviewCycleNodeInstanceListener kopieren und final speichern
						Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(nodeInstance.getId());
						// For regular nodes, new plot-order listener objects are built for the copy,
						// so the source node instance keeps its own. Notifications are copied by the
						// notification loop below.
						for (ReviewCycleNodeInstanceListener listener : nodeListeners) {
							if(listener instanceof ReviewCycleNodeInstancePlottOrderListener) {
								ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
								listenerCopy.setReviewCycleNodeInstance(nodeCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
								listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
							}
						}
	
						if(nodeInstance.getReviewCyclePositions() != null) {
							for (Iterator<ReviewCyclePositionImpl> it3 = nodeInstance.getReviewCyclePositions().values().iterator(); it3.hasNext(); ) {
								ReviewCyclePositionImpl pos = it3.next();
	
								// Positions are copied with the copy constructor and re-pointed at
								// the node copy, so participation and realm stay shared
								// references.
								ReviewCyclePositionImpl posCopy = new ReviewCyclePositionImpl(pos);
								posCopy.setReviewCycleNodeInstance(nodeCopy);
								posCopy = reviewCyclePositionDAO.save(posCopy);
								nodeCopy.getReviewCyclePositions().put(posCopy.getId(), posCopy);
							}
						}
	
						// Notifications are read from the notification DAO by the original
						// node-instance id and saved as new rows bound to the node copy and the
						// same template listener.
						List notifications = notificationDAO.getAll(nodeInstance.getId());
						if(notifications != null) {
							for (Iterator<ReviewCycleNodeInstanceNotification> it4 = notifications.iterator(); it4.hasNext(); ) {
								ReviewCycleNodeInstanceNotification not = it4.next();
	
								ReviewCycleNodeInstanceNotification notCopy = new ReviewCycleNodeInstanceNotification(not);
								
								notCopy.setReviewCycleNodeInstance(nodeCopy);
								notCopy.setReviewCycleNodeListener(not.getReviewCycleNodeListener());
	
								notCopy = (ReviewCycleNodeInstanceNotification)notificationDAO.save(notCopy);
							}
						}
	
						cellCopy.getReviewCycleNodeInstances().put(nodeCopy.getId(), nodeCopy);
						reviewCycleNodeInstanceDAO.merge(nodeCopy);
					}
	
					// The copied cell is added to the copy's map under its new id and merged after
					// its regular nodes; the free-node block below puts it again under the same
					// key.
					cycleCopy.getReviewCycleCellInstances().put(cellCopy.getId(), cellCopy);
					reviewCycleCellInstanceDAO.merge(cellCopy);
				}
				
				//free review cycle node instances
				if(cellInstance.getFreeReviewCycleNodeInstances() != null) {
					for (Iterator<ReviewCycleNodeInstanceImpl> it2 = cellInstance.getFreeReviewCycleNodeInstances().values().iterator(); it2.hasNext(); ) {
						ReviewCycleNodeInstanceImpl nodeInstance = it2.next();
						
						ReviewCycleNodeInstanceImpl nodeCopy = new ReviewCycleNodeInstanceImpl(nodeInstance);
						nodeCopy.setReviewCycleCellInstance(cellCopy);
						nodeCopy.setReviewCyclePositions(null);
						nodeCopy = reviewCycleNodeInstanceDAO.save(nodeCopy);
						nodeCopy.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionImpl>());
						
						// ReviewCycleNodeInstanceListener kopieren und final speichern
						Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(nodeInstance.getId());
						for (ReviewCycleNodeInstanceListener listener : nodeListeners) {			
							// Notification listeners get a new reference map holding the same
							// participations keyed by their ids, so the copy does not share the
							// original's map object.
							if(listener instanceof ReviewCycleNodeInstanceNotification) {
								ReviewCycleNodeInstanceNotification listenerCopy = new ReviewCycleNodeInstanceNotification();
								listenerCopy.setReviewCycleNodeInstance(nodeCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
								Collection<ProjectParticipation> refs = ((ReviewCycleNodeInstanceNotification)listener).getReference().values();
								HashMap<Integer, ProjectParticipation> copyRefs = new HashMap<Integer, ProjectParticipation>();
								for(ProjectParticipation ref : refs) {
									copyRefs.put(ref.getId(), ref);
								}
								listenerCopy.setReference(copyRefs);
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
							} else {
								// Any listener that is not a notification is treated as a
								// plot-order listener; its reference is shared, not copied.
								ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
								listenerCopy.setReviewCycleNodeInstance(nodeCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());								
								listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);						
							}
						}
						
						if(nodeInstance.getReviewCyclePositions() != null) {
							for (Iterator<ReviewCyclePositionImpl> it3 = nodeInstance.getReviewCyclePositions().values().iterator(); it3.hasNext(); ) {
								ReviewCyclePositionImpl pos = it3.next();
								
								ReviewCyclePositionImpl posCopy = new ReviewCyclePositionImpl(pos);
								posCopy.setReviewCycleNodeInstance(nodeCopy);
								posCopy = reviewCyclePositionDAO.save(posCopy);
								nodeCopy.getReviewCyclePositions().put(posCopy.getId(), posCopy);
							}
						}
						
						List notifications = notificationDAO.getAll(nodeInstance.getId());
						if(notifications != null) {
							for (Iterator<ReviewCycleNodeInstanceNotification> it4 = notifications.iterator(); it4.hasNext(); ) {
								ReviewCycleNodeInstanceNotification not = it4.next();
								
								ReviewCycleNodeInstanceNotification notCopy = new ReviewCycleNodeInstanceNotification(not);
								
								notCopy.setReviewCycleNodeInstance(nodeCopy);
								notCopy.setReviewCycleNodeListener(not.getReviewCycleNodeListener());
								
								notCopy = (ReviewCycleNodeInstanceNotification)notificationDAO.save(notCopy);
							}
						}
						
						cellCopy.getReviewCycleNodeInstances().put(nodeCopy.getId(), nodeCopy);
						reviewCycleNodeInstanceDAO.merge(nodeCopy);
					}
					
					cycleCopy.getReviewCycleCellInstances().put(cellCopy.getId(), cellCopy);
					reviewCycleCellInstanceDAO.merge(cellCopy);
				}

				// The instance copy is updated once per copied cell, so its cell map is written as
				// it grows.
				reviewCycleInstanceDAO.update(cycleCopy);
			}
		}

		return cycleCopy;
	}

	/**
	 * Reloads cycle and subproject, refreshes the change flag against the instance's release in
	 * the subproject's active released object list, recomputes the planned durations and updates
	 * the instance.
	 */
	@Override
	public ReviewCycleInstanceImpl updateReviewCycleInstance(
			ReviewCycleInstanceImpl instance, Integer subProjectId) {
		ReviewCycle cycle = reviewCycleDAO.get(instance.getReviewCycle()
				.getId());
		SubProject subProject = subProjectDAO.get(subProjectId);
		instance.setReviewCycle(cycle);
		instance.setSubProject(subProject);

		// Without an active released object list the change flag is left as it is.
		if(subProject.getActiveObjectList()!= null){
			ReviewCycleInstanceRelease releasedInstance = getReleased(subProject.getActiveObjectList().getId(), instance.getId());
			// A difference from the release sets the flag to 1; otherwise it is reset to 0 unless
			// it holds 2, which the insert and copy methods set and which is kept until a release.
			// With no release found, hasChangedSinceLastReleased returns false, so the flag falls
			// to 0 unless it is 2.
			if(hasChangedSinceLastReleased(instance, releasedInstance)){
				instance.setChanged(1);
			}
			else if(instance.getChanged() != 2) {			
				instance.setChanged(0);
			}
		}

		// Recomputing the durations already writes the instance; the update below writes it again
		// with the final change flag.
		updateReviewCycleInstanceDurations(instance);

		return reviewCycleInstanceDAO.update(instance);
	}

	/**
	 * Builds an unsaved cell instance with one unsaved node instance per regular template node;
	 * free template nodes are not included. Because the node instances have no ids yet, they are
	 * keyed by negative counters: three nodes get the keys -1, -2 and -3.
	 */
	public ReviewCycleCellInstanceImpl createReviewCycleCellInstance(
			ReviewCycleCell cell, ReviewCycleInstanceImpl icycle) {
		ReviewCycleCellInstanceImpl inst = new ReviewCycleCellInstanceImpl();

		inst.setReviewCycleInstance(icycle);
		inst.setReviewCycleCell(cell);

		inst.setReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceImpl>());
		Iterator it = cell.getReviewCycleNodes() != null ? cell
				.getReviewCycleNodes().values().iterator() : null;

		while (it != null && it.hasNext()) {
			ReviewCycleNode node = (ReviewCycleNode) it.next();
			ReviewCycleNodeInstanceImpl nodeInst = createReviewCycleNodeInstance(
					node, inst);
			// The key is taken from the map size before the put, so each new entry gets the next
			// lower negative number and no key collides.
			inst.getReviewCycleNodeInstances().put(-(inst.getReviewCycleNodeInstances().size() + 1), nodeInst);
		}

		return inst;
	}

	/**
	 * Creates an unsaved node instance linked to the template node and the cell instance;
	 * durations and positions are left unset.
	 */
	public ReviewCycleNodeInstanceImpl createReviewCycleNodeInstance(
			ReviewCycleNode node, ReviewCycleCellInstanceImpl icell) {
		ReviewCycleNodeInstanceImpl inst = new ReviewCycleNodeInstanceImpl();

		inst.setReviewCycleCellInstance(icell);
		inst.setReviewCycleNode(node);

		return inst;
	}

	@Override
	public List getReviewCycles() {
		return reviewCycleDAO.getAll();
	}

	public void setReviewCyclePositionTypeDAO(
			ReviewCyclePositionTypeDAO reviewCyclePositionTypeDAO) {
		this.reviewCyclePositionTypeDAO = reviewCyclePositionTypeDAO;
	}

	public void setRealmDAO(RealmDAO realmDAO) {
		this.realmDAO = realmDAO;
	}

	public void setReviewCycleCellDAO(ReviewCycleCellDAO reviewCycleCellDAO) {
		this.reviewCycleCellDAO = reviewCycleCellDAO;
	}

	public void setReviewCycleDAO(ReviewCycleDAO reviewCycleDAO) {
		this.reviewCycleDAO = reviewCycleDAO;
	}

	public void setReviewCycleNodeDAO(ReviewCycleNodeDAO reviewCycleNodeDAO) {
		this.reviewCycleNodeDAO = reviewCycleNodeDAO;
	}

	public ReviewCycleCellConnectionDAO getReviewCycleCellConnectionDAO() {
		return reviewCycleCellConnectionDAO;
	}

	public void setReviewCycleCellConnectionDAO(
			ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO) {
		this.reviewCycleCellConnectionDAO = reviewCycleCellConnectionDAO;
	}

	public void setReviewCycleResultOptionDAO(
			ReviewCycleResultOptionDAO reviewCycleResultOptionDAO) {
		this.reviewCycleResultOptionDAO = reviewCycleResultOptionDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setReviewCycleInstanceDAO(
			ReviewCycleInstanceDAO reviewCycleInstanceDAO) {
		this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
		this.subProjectDAO = subProjectDAO;
	}

	@Override
	public ReviewCycleCellInstanceImpl getReviewCycleCellInstance(Integer id) {
		return reviewCycleCellInstanceDAO.get(id);
	}

	/**
	 * Saves the cell instance, fills in its node instances through updateReviewCycleCellInstance,
	 * adds it to its instance's cell map and updates the instance so the new cell is attached
	 * there. The cell instance must reference its review cycle instance.
	 */
	@Override
	public ReviewCycleCellInstanceImpl insertReviewCycleCellInstance(
			ReviewCycleCellInstanceImpl instance, List nodes, List freeNodes) {
		
		instance = reviewCycleCellInstanceDAO.save(instance);

		// The update merges the saved cell and returns the persistent copy, which is the object
		// added to the parent map.
		instance = updateReviewCycleCellInstance(instance, nodes, freeNodes);

		if (instance.getReviewCycleInstance().getReviewCycleCellInstances() == null) {
			instance
					.getReviewCycleInstance()
					.setReviewCycleCellInstances(
							new HashMap<Integer, ReviewCycleCellInstanceImpl>());
		}
		instance.getReviewCycleInstance().getReviewCycleCellInstances().put(
				instance.getId(), instance);
		reviewCycleInstanceDAO.update((ReviewCycleInstanceImpl) instance
				.getReviewCycleInstance());

		return instance;
	}

	/**
	 * Merges the cell instance, saves or updates a node instance with its positions for each line
	 * in nodes (as regular) and freeNodes (as free), merges again, sets the change flag against
	 * the released copy in the active object list, updates the cell and recomputes the durations
	 * of the whole review cycle instance. Each list element must be a NodeInstanceLine.
	 */
	@Override
	public ReviewCycleCellInstanceImpl updateReviewCycleCellInstance(
			ReviewCycleCellInstanceImpl instance, List nodes, List freeNodes) {
		
		instance = reviewCycleCellInstanceDAO.merge(instance);

		if (instance.getReviewCycleNodeInstances() == null) {
			instance
					.setReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceImpl>());
		}
		for (int i = 0; i < nodes.size(); i++) {
			NodeInstanceLine line = (NodeInstanceLine) nodes.get(i);
			ReviewCycleNodeInstanceImpl nInstance = line
					.getReviewCycleNodeInstance();
			nInstance.setFree(false);
			// saveOrUpdateReviewCycleNodeInstance rebuilds the node's positions from the line and
			// may return a different object, so the returned one is put into the map under its id.
			nInstance = saveOrUpdateReviewCycleNodeInstance(nInstance, line);
			instance.getReviewCycleNodeInstances().put(nInstance.getId(),
					nInstance);
		}
		if (instance.getFreeReviewCycleNodeInstances() == null) {
			instance
					.setFreeReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceImpl>());
		}
		for (int i = 0; i < freeNodes.size(); i++) {
			NodeInstanceLine line = (NodeInstanceLine) freeNodes.get(i);
			ReviewCycleNodeInstanceImpl nInstance = line
					.getReviewCycleNodeInstance();
			nInstance.setFree(true);
			nInstance = saveOrUpdateReviewCycleNodeInstance(nInstance, line);
			instance.getFreeReviewCycleNodeInstances().put(nInstance.getId(),
					nInstance);
		}
		instance = reviewCycleCellInstanceDAO.merge(instance);

		//is this cell released?
		ReviewCycleCellInstanceRelease releasedInstance = null;
		// Looks for the released copy of this cell in the subproject's active released object
		// list. When one exists and differs, the flag becomes STATUS_CHANGED; otherwise the flag
		// becomes STATUS_UNCHANGED unless it is STATUS_NEW, which stays. So a new cell keeps
		// STATUS_NEW until a release, and a cell without a released copy is never marked changed
		// here.
		ReleasedObjectList relOList = instance.getReviewCycleInstance().getSubProject().getActiveObjectList();
		if(relOList != null) {
			releasedInstance = reviewCycleCellInstanceDAO.getReleasedCell(relOList, instance.getReviewCycleInstance(), instance.getReviewCycleCell());
		}

		//has changes?
		if(releasedInstance != null && hasChangedSinceLastReleased(instance, releasedInstance))
			instance.setChanged(ReviewCycleCellInstanceImpl.STATUS_CHANGED);
		else if(instance.getChanged() != ReviewCycleCellInstanceImpl.STATUS_NEW)
			instance.setChanged(ReviewCycleCellInstanceImpl.STATUS_UNCHANGED);

		instance = reviewCycleCellInstanceDAO.update(instance);

		// Durations are summed over the whole instance, so a change to this cell can change the
		// instance totals.
		updateReviewCycleInstanceDurations((ReviewCycleInstanceImpl)instance.getReviewCycleInstance());

		return instance;
	}

	/**
	 * Deletes all stored positions of the node instance, saves or merges the node instance, then
	 * rebuilds its positions from the line, so the line's selection fully replaces what was
	 * stored. Single-selection review types take one participation from the line; the other types
	 * take every selected cell of the matrix.
	 */
	private ReviewCycleNodeInstanceImpl saveOrUpdateReviewCycleNodeInstance(
			ReviewCycleNodeInstanceImpl nInstance, NodeInstanceLine line) {
		if (nInstance.getReviewCyclePositions() != null) {
			Iterator posIt = nInstance.getReviewCyclePositions().values()
					.iterator();
			while (posIt.hasNext()) {
				ReviewCyclePositionImpl pos = (ReviewCyclePositionImpl) posIt
						.next();
				reviewCyclePositionDAO.delete(pos);
			}
			// The map is cleared after the deletes so the removed positions are not merged back
			// below.
			nInstance.getReviewCyclePositions().clear();
		}

		// Ids below 1 come from client-side temporary keys; they are cleared so the node instance
		// is inserted with a real id.
		if (nInstance.getId() == null || nInstance.getId() < 1) {
			nInstance.setId(null);
			nInstance = reviewCycleNodeInstanceDAO.save(nInstance);
		} else {
			nInstance = reviewCycleNodeInstanceDAO.merge(nInstance);
		}

		// serial, serial graphic and single-column serial multi-realm nodes take one selected participation
		if (nInstance.getReviewCycleNode().getReviewType() == ReviewCycleNode.SERIALREVIEW
				|| nInstance.getReviewCycleNode().getReviewType() == ReviewCycleNode.SERIALGRAPHICREVIEW
				|| (nInstance.getReviewCycleNode().getReviewType() == ReviewCycleNode.SERIALMULTIREALMREVIEW && line
						.getMatrixEditMap().getX().size() == 1)) {
			// When nothing is selected, the node instance is left without positions.
			ProjectParticipation par = line.getSingleSelected();

			ProjectParticipation participation = null;
			if (par != null) {
				participation = projectParticipationDAO.get(par.getId());

				// The realms are those of the node's position type in the participation's project,
				// sorted by code and name. The first one in that order becomes the position's
				// realm; when the project has no such realm, the position is saved without a
				// realm.
				Collection<Realm> realms = getRealmsByType(nInstance
						.getReviewCycleNode().getReviewCyclePositionType()
						.getId(), participation.getProject().getId());
				if (realms != null && realms.size() != 0) {
					Iterator rIt = realms.iterator();
					if (rIt.hasNext()) {
						Realm realm = (Realm) rIt.next();
						ReviewCyclePositionImpl pos = new ReviewCyclePositionImpl();
						pos.setReviewCycleNodeInstance(nInstance);
						pos.setProjectParticipation(participation);
						pos.setRealm(realm);
						// The node instance is set a second time on the position; the value is the
						// same as two lines above.
						pos.setReviewCycleNodeInstance(nInstance);
						pos = reviewCyclePositionDAO.save(pos);
						if (nInstance.getReviewCyclePositions() == null) {
							nInstance
									.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionImpl>());
						}
						nInstance.getReviewCyclePositions().put(pos.getId(),
								pos);
					}
				} else {
					ReviewCyclePositionImpl pos = new ReviewCyclePositionImpl();
					pos.setReviewCycleNodeInstance(nInstance);
					pos.setProjectParticipation(participation);
					pos.setReviewCycleNodeInstance(nInstance);
					pos = reviewCyclePositionDAO.save(pos);
					if (nInstance.getReviewCyclePositions() == null) {
						nInstance
								.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionImpl>());
					}
					nInstance.getReviewCyclePositions().put(pos.getId(), pos);
				}
			}
		} else {
			// Each selected matrix item yields one position: its Y id selects the participation
			// and its X id the realm. For example, items (x=4, y=9) and (x=5, y=9) give two
			// positions for participation 9, one per realm 4 and 5.
			MatrixEditMap map = line.getMatrixEditMap();
			Collection selected = map.getSelected();
			if (selected != null) {
				Iterator sel = selected.iterator();
				while (sel.hasNext()) {
					MatrixEditItem item = (MatrixEditItem) sel.next();
					ReviewCyclePositionImpl pos = new ReviewCyclePositionImpl();
					pos.setReviewCycleNodeInstance(nInstance);
					ProjectParticipation participation = projectParticipationDAO
							.get(item.getYId());
					Realm realm = realmDAO.get(item.getXId());

					pos.setProjectParticipation(participation);
					pos.setRealm(realm);
					pos.setReviewCycleNodeInstance(nInstance);
					pos = reviewCyclePositionDAO.save(pos);
					if (nInstance.getReviewCyclePositions() == null) {
						nInstance
								.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionImpl>());
					}
					nInstance.getReviewCyclePositions().put(pos.getId(), pos);
				}
			}
		}
		// The final update writes the node instance with its rebuilt position map.
		nInstance = reviewCycleNodeInstanceDAO.update(nInstance);
		return nInstance;
	}

	/**
	 * Resets both totals to zero, then takes the first cell instance, in the order of the
	 * instance's cell map, whose template cell has an entry condition marked as default start
	 * cell, and sums durations from its first node along the default connections. If no cell
	 * qualifies, both totals stay at zero. The instance is updated in every case.
	 */
	@Override
	public void updateReviewCycleInstanceDurations(
			ReviewCycleInstanceImpl instance) {
		Iterator cellIt = instance.getReviewCycleCellInstances().values()
				.iterator();

		instance.setDurationMin(0);
		instance.setDuration(0);
		while (cellIt.hasNext()) {
			ReviewCycleCellInstance cellInstance = (ReviewCycleCellInstance) cellIt
					.next();

			// Cells with no entry condition or a non-default one are skipped; the loop ends at the
			// first default start cell, so any further ones are ignored.
			if (cellInstance.getReviewCycleCell().getReviewCycleEntryCondition() == null
					|| !cellInstance.getReviewCycleCell().getReviewCycleEntryCondition().isDefaultStartCell()) {
				continue;
			}

			Pair<Integer, Integer> durations = recursiveCalculateDurations(cellInstance.getFirstNodeInstance());

			// preDuration is added only when it is above zero and reversePreduration is set. For
			// example, a chain summing 5 and 3 with preDuration 2 gives a duration of 7 and a
			// minimum of 5; with the setting off it gives 5 and 3.
			int preDuration = cellInstance.getReviewCycleInstance().getPreDuration();
			if (preDuration > 0 && isReversePreduration()) {
				instance.setDuration(durations.getFirst()+preDuration);
				instance.setDurationMin(durations.getSecond()+preDuration);
			} else {
				instance.setDuration(durations.getFirst());
				instance.setDurationMin(durations.getSecond());
			}			
			break;
		}

		reviewCycleInstanceDAO.update(instance);

	}
	
	/**
	 * Sums the durations from the given node instance to the end of its cell and along the default
	 * connections that follow, adding the instance's preDuration the same way as
	 * updateReviewCycleInstanceDurations. The pair holds the duration first and the minimum
	 * duration second.
	 */
	@Override
	public Pair<Integer, Integer> calculateReviewCycleInstanceRemainingDurations(ReviewCycleNodeInstance node) {
		Pair<Integer, Integer> durations = recursiveCalculateDurations(node);

		int Duration = durations.getFirst();
		int DurationMin = durations.getSecond();

		// preDuration is unboxed here, so the instance must have a non-null value.
		Integer preDuration = node.getReviewCycleCellInstance().getReviewCycleInstance().getPreDuration();
		if (preDuration>0 && isReversePreduration()) {
			Duration+=preDuration;
			DurationMin+=preDuration;
		}

		return new Pair<Integer, Integer>(Duration, DurationMin);
	}


	/**
	 * Sums the durations of the node instances from the given one to the end of its cell, then
	 * follows the first default leaving connection of the template cell to the matching cell
	 * instance and adds its sums by recursion. The result pair is (duration, minimum duration).
	 */
	private Pair<Integer, Integer> recursiveCalculateDurations(
			ReviewCycleNodeInstance firstNodeInstance) {
		Integer total_duration = new Integer(0);
		Integer total_duration_min = new Integer(0);

		ReviewCycleCellInstance cellInstance = firstNodeInstance
				.getReviewCycleCellInstance();
		Iterator it = cellInstance
				.getReviewCycleCell().getLeavingConnections() != null ? cellInstance
				.getReviewCycleCell().getLeavingConnections().values().iterator()
				: null;

		ReviewCycleCellConnection connection = null;

		// The project is needed because skipping rules are checked against the project of the
		// instance's subproject.
		Project project = firstNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getSubProject().getProject();
		
		// getNextNodeInstance supplies the order of the walk; the loop ends when it returns null.
		for (ReviewCycleNodeInstance nodeInstance = firstNodeInstance; nodeInstance != null;  nodeInstance = cellInstance.getNextNodeInstance(nodeInstance)) {

			boolean skipNode = false;			
			ReviewCycleNode node = nodeInstance.getReviewCycleNode();
			// A node with a non-empty skipping rule is left out of the sums when ReviewOperations
			// reports the rule as satisfied for the project.
			if(node.getSkippingRule() != null && !node.getSkippingRule().isEmpty()){
				skipNode = reviewOperations.verifyReviewCycleNodeSkippingRuleForProject(node, project);
			}
			
			if(skipNode) continue;

			// A node counts when it has at least one position, or when it is an end node inside a
			// cell that is not an end cell. For example, nodes (4, 2) with positions and (3, 1)
			// without positions and not an end node add up to 4 and 2.
			if ((nodeInstance
					.getReviewCyclePositions() != null && !nodeInstance
					.getReviewCyclePositions().isEmpty()) || 
					(nodeInstance.getReviewCycleNode().isEndNode() && !nodeInstance.getReviewCycleNode().getReviewCycleCell().isEndCell())
					) {
				total_duration_min += nodeInstance
						.getDurationMin();
				total_duration += nodeInstance
						.getDuration();
				
			}
		}

		// The loop stops on the first default connection; if none is found, the variable still
		// holds the last connection examined, which is why the default flag is tested again below.
		while (it != null && it.hasNext()) {
			connection = (ReviewCycleCellConnection) it.next();
			if (connection.isDefaultConnection()) {
				break;
			}
		}

		if (connection != null && connection.isDefaultConnection()) {
			ReviewCycleCellInstance nextCellInstance;
			// A walk that starts on a released node instance stays within the release and reads
			// released cell instances; otherwise the unreleased cell instance of the same instance
			// and destination cell is used.
			if(firstNodeInstance instanceof ReviewCycleNodeInstanceRelease) {
				nextCellInstance = reviewCycleCellInstanceDAO.
					getReleased(cellInstance.getReviewCycleInstance().getId(), connection.getDestinationCell().getId());
			} else {
				nextCellInstance = reviewCycleCellInstanceDAO.
					getUnreleased(cellInstance.getReviewCycleInstance(), connection.getDestinationCell());
			}

			// A missing destination cell instance, or one without nodes, ends the walk at this
			// cell.
			if (nextCellInstance != null && nextCellInstance.getFirstNodeInstance() != null) {
				Pair<Integer, Integer> sub = recursiveCalculateDurations(nextCellInstance.getFirstNodeInstance());
				total_duration += sub.getFirst();
				total_duration_min += sub.getSecond();
			}

		}

		return new Pair<Integer, Integer>(total_duration, total_duration_min);
	}

	/**
	 * Builds unsaved release objects for every instance of the subproject, mirroring the cell,
	 * regular-node, free-node and position tree. Each release object takes the id of the object it
	 * was built from, so its maps are keyed like the unreleased tree; releaseReviewCycleInstance
	 * clears these ids before saving.
	 */
	@Override
	public List createReleasable(Integer subProjectId) {
		List instances = reviewCycleInstanceDAO.getAll(subProjectId);
		List result = new ArrayList();

		for (int i = 0; i < instances.size(); i++) {
			ReviewCycleInstance r = (ReviewCycleInstance) instances.get(i);
			ReviewCycleInstanceRelease rr = new ReviewCycleInstanceRelease(r);

			Iterator cells = r.getReviewCycleCellInstances() != null ? r
					.getReviewCycleCellInstances().values().iterator() : null;
			while (cells != null && cells.hasNext()) {
				ReviewCycleCellInstance c = (ReviewCycleCellInstance) cells
						.next();
				ReviewCycleCellInstanceRelease rc = new ReviewCycleCellInstanceRelease(c);
				// Both node maps are created empty on each release cell so the loops below can
				// fill them even when the source cell has none.
				rc.setReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceRelease>());
				rc.setFreeReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceRelease>());

				rc.setReviewCycleInstance(rr);
				// The id is set before the put so the instance's cell map is keyed by the
				// unreleased cell instance id.
				rc.setId(c.getId());
				rr.getReviewCycleCellInstances().put(rc.getId(), rc);

				Iterator nodes = c.getReviewCycleNodeInstances() != null ? c
						.getReviewCycleNodeInstances().values().iterator()
						: null;
				while (nodes != null && nodes.hasNext()) {
					ReviewCycleNodeInstanceImpl n = (ReviewCycleNodeInstanceImpl) nodes
							.next();
					ReviewCycleNodeInstanceRelease rn = new ReviewCycleNodeInstanceRelease(n);

					// Positions of the release node are rebuilt from scratch, each keyed by the id
					// of the position it copies.
					rn.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionReleaseImpl>());
					rn.setReviewCycleCellInstance(rc);
					rn.setId(n.getId());
					rc.getReviewCycleNodeInstances().put(rn.getId(), rn);

					Iterator positions = n.getReviewCyclePositions() != null ? n
							.getReviewCyclePositions().values().iterator()
							: null;
					while (positions != null && positions.hasNext()) {
						ReviewCyclePosition p = (ReviewCyclePosition) positions
								.next();
						ReviewCyclePositionReleaseImpl rp = new ReviewCyclePositionReleaseImpl(p);
						
						rp.setReviewCycleNodeInstance(rn);
						rp.setId(p.getId());
						rn.getReviewCyclePositions().put(rp.getId(), rp);
					}
					rn.setReviewCycleCellInstance(rc);
				}
				
				//free node instances
				nodes = c.getFreeReviewCycleNodeInstances() != null ? c
						.getFreeReviewCycleNodeInstances().values().iterator()
						: null;
				while (nodes != null && nodes.hasNext()) {
					ReviewCycleNodeInstanceImpl n = (ReviewCycleNodeInstanceImpl) nodes
							.next();
					ReviewCycleNodeInstanceRelease rn = new ReviewCycleNodeInstanceRelease(n);

					rn.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionReleaseImpl>());
					rn.setReviewCycleCellInstance(rc);
					rn.setId(n.getId());
					rc.getFreeReviewCycleNodeInstances().put(rn.getId(), rn);

					Iterator positions = n.getReviewCyclePositions() != null ? n
							.getReviewCyclePositions().values().iterator()
							: null;
					while (positions != null && positions.hasNext()) {
						ReviewCyclePosition p = (ReviewCyclePosition) positions
								.next();
						ReviewCyclePositionReleaseImpl rp = new ReviewCyclePositionReleaseImpl(p);
						
						rp.setReviewCycleNodeInstance(rn);
						rp.setId(p.getId());
						rn.getReviewCyclePositions().put(rp.getId(), rp);
					}
					rn.setReviewCycleCellInstance(rc);
				}
				rc.setReviewCycleInstance(rr);
			}
			result.add(rr);
		}

		return result;
	}

	
	/**
	 * Releases each element in turn into the given object list and returns the saved releases in
	 * the same order; each element must be a ReviewCycleInstanceRelease.
	 */
	@Override
	public List releaseReviewCycleInstances(List releases, ReleasedObjectList objectList) {
		List res = new ArrayList();

		for (int i = 0; i < releases.size(); i++) {
			res.add(releaseReviewCycleInstance((ReviewCycleInstanceRelease) releases.get(i),objectList));
		}

		return res;
	}
	
	@Override
	public ReviewCycleInstanceRelease updateReviewCycleInstanceRelease(ReviewCycleInstanceRelease rr) {
		return  reviewCycleInstanceDAO.update(rr);
	}
	
	/**
	 * Persists a release tree built by createReleasable under the given object list, clearing
	 * every id so each level is inserted as a new row, saving parents before children and
	 * re-linking the children to the saved parents. Afterwards the change flags of the unreleased
	 * instance and all its cell instances are reset.
	 */
	public ReviewCycleInstanceRelease releaseReviewCycleInstance(ReviewCycleInstanceRelease rr,ReleasedObjectList objectList) {
		rr.setId(null);
		rr.setObjectList(objectList);

		// The cell map is taken off before the save so the release instance is inserted without
		// children; the cells are saved below and put back into the fresh map under their new ids.
		Map cellMap = rr.getReviewCycleCellInstances();

		rr.setReviewCycleCellInstances(new HashMap<Integer, ReviewCycleCellInstanceRelease>());

		rr = reviewCycleInstanceDAO.save(rr);

		Iterator cells = cellMap != null ? cellMap.values().iterator() : null;
		while (cells != null && cells.hasNext()) {
			ReviewCycleCellInstanceRelease rc = (ReviewCycleCellInstanceRelease) cells.next();
			rc.setId(null);

			Map nodeMap = rc.getReviewCycleNodeInstances();
			rc.setReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceRelease>());

			rc.setReviewCycleInstance(rr);
			// The release cell keeps the change flag its unreleased cell instance has at this
			// moment, read fresh from the DAO, before that flag is reset further down.
			int rccchange = reviewCycleCellInstanceDAO.get(rc.getReviewCycleCellInstance().getId()).getChanged();
			rc.setChanged(rccchange);
			rc = reviewCycleCellInstanceDAO.save(rc);
			rr.getReviewCycleCellInstances().put(rc.getId(), rc);
			Iterator nodes = nodeMap != null ? nodeMap.values().iterator(): null;
			while (nodes != null && nodes.hasNext()) {
				ReviewCycleNodeInstanceRelease rn = (ReviewCycleNodeInstanceRelease) nodes.next();
				rn.setId(null);

				Map posMap = rn.getReviewCyclePositions();

				rn.setReviewCycleCellInstance(rc);
				// Regular release nodes are re-linked to their unreleased node instance loaded by
				// id, so the release points at the stored row rather than the detached object.
				ReviewCycleNodeInstanceImpl nImpl = reviewCycleNodeInstanceDAO.get(rn.getReviewCycleNodeInstance().getId());
				rn.setReviewCycleNodeInstance(nImpl);
				rn.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionReleaseImpl>());
				rn = reviewCycleNodeInstanceDAO.save(rn);
				rc.getReviewCycleNodeInstances().put(rn.getId(), rn);

				Iterator positions = posMap != null ? posMap.values() .iterator() : null;
				while (positions != null && positions.hasNext()) {
					ReviewCyclePositionReleaseImpl rp = (ReviewCyclePositionReleaseImpl) positions.next();

					rp.setReviewCycleNodeInstance(rn);
					rp.setId(null);
					rp = reviewCyclePositionDAO.save(rp);
					rn.getReviewCyclePositions().put(rp.getId(), rp);
				}
				rn.setReviewCycleCellInstance(rc);
			}
			
			//free node instances
			nodeMap = rc.getFreeReviewCycleNodeInstances();
			rc.setFreeReviewCycleNodeInstances(new HashMap<Integer, ReviewCycleNodeInstanceRelease>());
			
			nodes = nodeMap != null ? nodeMap.values().iterator(): null;
			while (nodes != null && nodes.hasNext()) {
				ReviewCycleNodeInstanceRelease rn = (ReviewCycleNodeInstanceRelease) nodes.next();
				rn.setId(null);

				Map posMap = rn.getReviewCyclePositions();

				rn.setReviewCycleCellInstance(rc);
				rn.setReviewCyclePositions(new HashMap<Integer, ReviewCyclePositionReleaseImpl>());
				rn = reviewCycleNodeInstanceDAO.save(rn);
				rc.getFreeReviewCycleNodeInstances().put(rn.getId(), rn);

				Iterator positions = posMap != null ? posMap.values() .iterator() : null;
				while (positions != null && positions.hasNext()) {
					ReviewCyclePositionReleaseImpl rp = (ReviewCyclePositionReleaseImpl) positions.next();

					rp.setReviewCycleNodeInstance(rn);
					rp.setId(null);
					rp = reviewCyclePositionDAO.save(rp);
					rn.getReviewCyclePositions().put(rp.getId(), rp);
				}
				rn.setReviewCycleCellInstance(rc);
			}
			rc.setReviewCycleInstance(rr);
		}

		
		// Änderungen der ReviewCycleInstance auf die verknüpfte ReviewCycleInstanceRelease übertragen...
		ReviewCycleInstanceImpl instance = getReviewCycleInstance(rr.getReviewCycleInstance().getId(), false);
		// Every cell instance of the unreleased instance is reset to STATUS_UNCHANGED, including
		// cells set to STATUS_NEW, because the release now holds their state.
		List<ReviewCycleCellInstanceImpl> cellInstances = new ArrayList<ReviewCycleCellInstanceImpl>(instance.getReviewCycleCellInstances().values() );
		if(cellInstances != null) {
			for (ReviewCycleCellInstanceImpl cellInstance: cellInstances) {
				cellInstance.setChanged(ReviewCycleCellInstanceImpl.STATUS_UNCHANGED);
				reviewCycleCellInstanceDAO.merge(cellInstance);
			}
		}
		// The release records the instance's change flag before that flag is reset to 0 below.
		rr.setChanged(instance.getChanged());
		rr = reviewCycleInstanceDAO.update(rr);
	
		instance.setChanged(0);
		reviewCycleInstanceDAO.update(instance);
		return rr;
	}
	
	/**
	 * Returns null without a query when either id is null, so callers can pass the id of an absent
	 * active object list.
	 */
	@Override
	public ReviewCycleInstanceRelease getReleased(Integer releasedObjectListId, Integer reviewCycleInstanceImplId){
		if(releasedObjectListId != null && reviewCycleInstanceImplId != null) {
			return reviewCycleInstanceDAO.getReleased(releasedObjectListId, reviewCycleInstanceImplId);
		}
		return null;
	}
	
	@Override
	public List<ReviewCycleInstanceRelease> getAllReleased(ReleasedObjectList objectList){
		// A null object list yields null rather than an empty list.
		if(objectList == null) {
			return null;
		}
		return reviewCycleInstanceDAO.getAllReleased(objectList);
	}

	public void setReviewCycleCellInstanceDAO(
			ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO) {
		this.reviewCycleCellInstanceDAO = reviewCycleCellInstanceDAO;
	}

	public void setReviewCycleNodeInstanceDAO(
			ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setProjectParticipationDAO(
			ProjectParticipationDAO projectParticipationDAO) {
		this.projectParticipationDAO = projectParticipationDAO;
	}

	public void setReviewCyclePositionDAO(
			ReviewCyclePositionDAO reviewCyclePositionDAO) {
		this.reviewCyclePositionDAO = reviewCyclePositionDAO;
	}

	/**
	 * Adds the node loaded by node2CommentId to the given node's cross-comment connections, keyed
	 * by its id, and updates the given node. The given node object itself is returned, not the DAO
	 * result.
	 */
	@Override
	public ReviewCycleNode insertReviewCycleNodeCrossCommentConnection(
			ReviewCycleNode reviewCycleNode, Integer node2CommentId) {
		ReviewCycleNode node2Comment = reviewCycleNodeDAO.get(node2CommentId);

		if (reviewCycleNode.getNodeCrossCommentConnections() == null) {
			reviewCycleNode.setNodeCrossCommentConnections(new HashMap<Integer, ReviewCycleNode>());
		}

		reviewCycleNode.getNodeCrossCommentConnections().put(
				node2Comment.getId(), node2Comment);

		reviewCycleNodeDAO.update(reviewCycleNode);
		
		return reviewCycleNode;
	}
	
	/**
	 * A node without a cross-comment map is returned unchanged without a database call; otherwise
	 * the id is removed and the node updated.
	 */
	@Override
	public ReviewCycleNode deleteReviewCycleNodeCrossCommentConnection(
			ReviewCycleNode reviewCycleNode, Integer node2CommentId) {
		if (reviewCycleNode.getNodeCrossCommentConnections() == null) {
			return reviewCycleNode;
		}
		
		reviewCycleNode.getNodeCrossCommentConnections().remove(node2CommentId);
		
		reviewCycleNodeDAO.update(reviewCycleNode);
		
		return reviewCycleNode;
	}

	@Override
	public ReviewCycleNodeInstanceListener insertAndUpdateReviewCycleNodeInstanceListener(ReviewCycleNodeInstanceListener listener) {
		return reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listener);
	}

	public void setNotificationDAO(NotificationDAO notificationDAO) {
		this.notificationDAO = notificationDAO;
	}

	/**
	 * Variant of getProjectParticipations that never includes invalidated participations.
	 */
	@Override
	public List getProjectParticipationsLegacy(Integer projectId,
			Integer roleTypeId, Locale locale, Integer subProjectId, boolean showMarkedForDeletion) {
		// When the project uses subproject restrictions and a subproject is given, participations
		// that exclude that subproject are dropped; in both branches the result is sorted with
		// ProjectParticipationComparator for the locale. The project is loaded before the
		// subproject check, so projectId must name an existing project.
		List ret = new ArrayList();
		List<ProjectParticipation> pps = projectParticipationDAO.getAll(
				projectId, roleTypeId,showMarkedForDeletion, false);

		if (projectDAO.get(projectId).isWithSubProjectRestrictions() && subProjectId != null) {
			for (ProjectParticipation pp : pps) {
				if (!pp.getExcludedSubProjects().containsKey(subProjectId)) {
					ret.add(pp);
				}
			}

			Collections.sort(ret, new ProjectParticipationComparator(
					locale, true));
			return ret;
		} else {
			Collections.sort(pps, new ProjectParticipationComparator(
					locale, true));
			return pps;
		}
	}
	
	@Override
	public List<ProjectParticipation> getProjectParticipations(
			Integer projectId, Integer roleTypeId, Locale locale,
			Integer subProjectId, boolean showMarkedForDeletion, boolean showInvalidated) {
		// Unlike the legacy variant, the invalidated filter is passed through, and the project is
		// loaded only when a subproject id is given.
		List<ProjectParticipation> ret = new ArrayList<ProjectParticipation>(
				projectParticipationDAO.getAll(projectId, roleTypeId,
						showMarkedForDeletion, showInvalidated));
		if (subProjectId != null && projectDAO.get(projectId).isWithSubProjectRestrictions()) {
			List<ProjectParticipation> validPPs = new ArrayList<ProjectParticipation>();
			for (ProjectParticipation pp : ret) {
				if (!pp.getExcludedSubProjects().containsKey(subProjectId)) {
					validPPs.add(pp);
				}
			}
			Collections.sort(validPPs, new ProjectParticipationComparator(
					locale, true));
			return validPPs;
		} else {
			Collections.sort(ret, new ProjectParticipationComparator(locale,
					true));
			return ret;
		}
	}

	/**
	 * Same filtering as getReviewCycleInstance, applied to the released instance: with the flag
	 * set, only cell instances allowed by isProjectsAllowedFinalReviewCycleCell remain in its map.
	 */
	@Override
	public ReviewCycleInstanceRelease getReleasedReviewCycleInstance(Integer reviewCycleInstanceId, boolean checkProjectsAllowedFinalReviewCycleCell) {
		if(checkProjectsAllowedFinalReviewCycleCell) {
			ReviewCycleInstanceRelease reviewCycleInstance = reviewCycleInstanceDAO.getReleased(reviewCycleInstanceId);
			List<ReviewCycleCellInstanceRelease> reviewCycleCellInstances = reviewCycleInstance.getReviewCycleCellInstancesSortedByPosition();
			Map<Integer, ReviewCycleCellInstanceRelease> validReviewCycleCellInstances = new HashMap<Integer, ReviewCycleCellInstanceRelease>();
			for (ReviewCycleCellInstanceRelease reviewCycleCellInstance : reviewCycleCellInstances) {
				reviewCycleCellInstance.setProjectsAllowedFinalReviewCycleCell(isProjectsAllowedFinalReviewCycleCell(reviewCycleCellInstance));
				if(reviewCycleCellInstance.isProjectsAllowedFinalReviewCycleCell()) {
					validReviewCycleCellInstances.put(reviewCycleCellInstance.getId(), reviewCycleCellInstance);	
				}
			}
			reviewCycleInstance.setReviewCycleCellInstances(validReviewCycleCellInstances);
			return reviewCycleInstance;
		} else {		
			return reviewCycleInstanceDAO.getReleased(reviewCycleInstanceId);
		}
	}

	/**
	 * The DAO's list is sorted in place with RealmCodeNameComparator;
	 * saveOrUpdateReviewCycleNodeInstance relies on this order when it takes the first realm.
	 */
	@Override
	public List getRealmsByType(Integer reviewCyclePositionTypeId, Integer projectId){
		List list = realmDAO.getAllofProject(projectId, reviewCyclePositionTypeId);
		Collections.sort(list,new RealmCodeNameComparator());
		return list;
	} 

	/**
	 * Returns the realms of the project and type as selected by the DAO for an object list
	 * released at the given date, sorted by code and name.
	 */
	@Override
	public List getRealmsForObjectList(Integer reviewCyclePositionTypeId, Integer projectId, Date released){
		List list =  realmDAO.getAllOfProjectForObjectList(projectId, reviewCyclePositionTypeId, released);
		Collections.sort(list,new RealmCodeNameComparator());
		return list;
	}


	private List<ReviewCycleInstanceRelease> getAllReviewCycleInstanceReleasesForUnreleased(Integer reviewCycleInstanceImplId){
		return reviewCycleInstanceDAO.getAllReleased(reviewCycleInstanceImplId);
	}

	/**
	 * Deletes every release made from this instance, each with its cell tree, and then the
	 * instance's own cell tree and the instance. The releases go first because they reference the
	 * unreleased instance.
	 */
	@Override
	public void deleteReviewCycleInstance(ReviewCycleInstanceImpl instance){
		List<ReviewCycleInstanceRelease> releases = getAllReviewCycleInstanceReleasesForUnreleased(instance.getId());
		for(ReviewCycleInstanceRelease released : releases){
			if(released.getReviewCycleCellInstances() != null){
				Iterator it = released.getReviewCycleCellInstances().values().iterator();
				while (it.hasNext()) {
					delete((ReviewCycleCellInstance)it.next());
				}
			}
			reviewCycleInstanceDAO.delete(released);
		}
		
		if(instance.getReviewCycleCellInstances() != null){
			Iterator it = instance.getReviewCycleCellInstances().values().iterator();
			while (it.hasNext()) {
				delete((ReviewCycleCellInstance)it.next());
			}
		}
		reviewCycleInstanceDAO.delete(instance);
	}

	/**
	 * Deletes the regular and free node instances, then the cell instance itself, choosing the DAO
	 * overload by the concrete class so both unreleased and released cells can be removed.
	 */
	public void delete(ReviewCycleCellInstance instance) {
		if(instance.getReviewCycleNodeInstances() != null) {
			Iterator it = instance.getReviewCycleNodeInstances().values().iterator();
			while (it.hasNext()) {
				delete((ReviewCycleNodeInstance) it.next());
			}
		}
		if(instance.getFreeReviewCycleNodeInstances() != null) {
			Iterator it = instance.getFreeReviewCycleNodeInstances().values().iterator();
			while (it.hasNext()) {
				delete((ReviewCycleNodeInstance) it.next());
			}
		}

		if(instance instanceof ReviewCycleCellInstanceImpl) {
			reviewCycleCellInstanceDAO.delete((ReviewCycleCellInstanceImpl)instance);
		}else {
			reviewCycleCellInstanceDAO.delete((ReviewCycleCellInstanceRelease)instance);
		}
	}

	/**
	 * Removes everything attached to a node instance before the node instance itself: its
	 * positions, its notifications and its remaining node-instance listeners. Notifications are
	 * deleted before the listener list is fetched.
	 */
	public void delete(ReviewCycleNodeInstance instance) {
		if(instance.getReviewCyclePositions() != null){
			Iterator it = instance.getReviewCyclePositions().values().iterator();
			while ((it).hasNext()) {
				delete((ReviewCyclePosition)it.next());
			}
		}

		List notifications = notificationDAO.getAll(instance.getId());
		if(notifications != null) {
			for (Iterator<ReviewCycleNodeInstanceNotification> it4 = notifications.iterator(); it4.hasNext(); ) {
				delete(it4.next());
			}
		}
		Collection<ReviewCycleNodeInstanceListener> nodeInstPlottOrderListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(instance.getId());
		for (ReviewCycleNodeInstanceListener listener : nodeInstPlottOrderListeners) {
			// Listeners that are not plot-order listeners are deleted as notifications.
			if(listener instanceof ReviewCycleNodeInstancePlottOrderListener) {
				reviewCycleNodeListenerDAO.delete((ReviewCycleNodeInstancePlottOrderListener) listener);
			} else {
				reviewCycleNodeListenerDAO.delete((ReviewCycleNodeInstanceNotification) listener);
			}
		}
		if(instance instanceof ReviewCycleNodeInstanceImpl) {
			reviewCycleNodeInstanceDAO.delete((ReviewCycleNodeInstanceImpl)instance);
		} else {
			reviewCycleNodeInstanceDAO.delete((ReviewCycleNodeInstanceRelease)instance);
		}
	}

/**
 * Dispatches on the concrete position class; anything that is not a ReviewCyclePositionImpl is
 * cast to the release class.
 */
public void delete(ReviewCyclePosition instance){
	if(instance instanceof ReviewCyclePositionImpl ){
		reviewCyclePositionDAO.delete((ReviewCyclePositionImpl)instance);
	}else{
		reviewCyclePositionDAO.delete((ReviewCyclePositionReleaseImpl)instance);
	}	
}

public void delete(ReviewCycleNodeInstanceNotification notification) {
	notificationDAO.delete(notification);
}


/**
 * Deletes the realm directly; isRealmDeleteable is the check to consult before calling this.
 */
@Override
public void deleteProjectRealm(Realm realm) {
	realmDAO.delete(realm);
}

@Override
public List getRealms(Integer projectId) {
	return realmDAO.getAllofProject(projectId, null);
}

public void setNetworkDAO(NetworkDAO networkDAO) {
	this.networkDAO = networkDAO;
}

public void setReviewCycleCommentTypeDAO(
		ReviewCycleCommentTypeDAO reviewCycleCommentTypeDAO) {
	this.reviewCycleCommentTypeDAO = reviewCycleCommentTypeDAO;
}

@Override
public List getReviewCycleCommentTypes() {
	return reviewCycleCommentTypeDAO.getAll();
}

/**
 * Saves the type, then inserts as new rows only the options from updates with a non-empty name,
 * clearing any id they carry. The fresh option map means only those options are attached to the
 * new type.
 */
@Override
public ReviewCycleCommentType insertReviewCycleCommentType(
		ReviewCycleCommentType type, List updates) {
	type = reviewCycleCommentTypeDAO.save(type);
	type
			.setReviewCycleCommentOptions(new HashMap<Integer, ReviewCycleCommentOption>());

	for (int i = 0; i < updates.size(); i++) {
		ReviewCycleCommentOption opt = (ReviewCycleCommentOption) updates
				.get(i);
		if (opt.getName() != null && opt.getName().length() != 0) {
			opt.setReviewCycleCommentType(type);
			opt.setId(null);
			opt = reviewCycleCommentOptionDAO.save(opt);
			type.getReviewCycleCommentOptions().put(opt.getId(), opt);
		}
	}
	return type;
}

/**
 * New options (no id) with a non-empty name are inserted, options with an id are updated whatever
 * their name, and the options under the deleted keys are deleted and removed from the map before
 * the type update. The type's option map must already exist.
 */
@Override
public ReviewCycleCommentType updateReviewCycleCommentType(
		ReviewCycleCommentType type, List updates, List deletedKeys) {

	for (int i = 0; i < updates.size(); i++) {
		ReviewCycleCommentOption opt = (ReviewCycleCommentOption) updates
				.get(i);
		opt.setReviewCycleCommentType(type);

		if (opt.getId() == null && opt.getName() != null
				&& opt.getName().length() > 0) {
			opt.setId(null);
			opt = reviewCycleCommentOptionDAO.save(opt);
			type.getReviewCycleCommentOptions().put(opt.getId(), opt);
		} else if (opt.getId() != null) {
			reviewCycleCommentOptionDAO.update(opt);
		}
	}
	for (int i = 0; i < deletedKeys.size(); i++) {
		reviewCycleCommentOptionDAO
				.delete((ReviewCycleCommentOption) type
						.getReviewCycleCommentOptions().get(
								deletedKeys.get(i)));
		type.getReviewCycleCommentOptions().remove(deletedKeys.get(i));
	}

	return reviewCycleCommentTypeDAO.update(type);
}

public void setReviewCycleCommentOptionDAO(
		ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO) {
	this.reviewCycleCommentOptionDAO = reviewCycleCommentOptionDAO;
}

@Override
public ReviewCycleCommentType getReviewCycleCommentType(Integer typeId) {
	return reviewCycleCommentTypeDAO.get(typeId);
}

@Override
public ReviewCycleNode updateReviewCycleNode(ReviewCycleNode reviewCycleNode) {
	return reviewCycleNodeDAO.update(reviewCycleNode);
}

@Override
public ReviewCycleNodeInstance getReviewCycleNodeInstance(Integer reviewCycleNodeInstanceId) {
	return reviewCycleNodeInstanceDAO.get(reviewCycleNodeInstanceId);
}

public void setReviewCycleNodeListenerDAO(
		ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO) {
	this.reviewCycleNodeListenerDAO = reviewCycleNodeListenerDAO;
}

/**
 * New listeners (id null or below 1) are saved only with a non-null name and position and then
 * added to the node's map; existing ones are updated. Each id in deletedKeys is removed from the
 * map and, when not null, loaded and deleted. The node is updated last so its listener map is
 * written.
 */
@Override
public ReviewCycleNode updateReviewCycleNodeListeners(
		ReviewCycleNode reviewCycleNode,
		List<ReviewCycleNodeListener> updates, List<Integer> deletedKeys) {
	if (reviewCycleNode.getListeners() == null) {
		reviewCycleNode
				.setListeners(new HashMap<Integer, ReviewCycleNodeListener>());
	}

	Iterator<ReviewCycleNodeListener> it = updates.iterator();
	while (it.hasNext()) {
		ReviewCycleNodeListener listener = it
				.next();
		listener.setReviewCycleNode(reviewCycleNode);
		// Ids below 1 are client-side placeholders and count as new.
		if (listener.getId() == null || listener.getId() < 1) {
			if (listener.getName() != null
					&& listener.getPosition() != null) {
				reviewCycleNodeListenerDAO.save(listener);
				reviewCycleNode.getListeners().put(listener.getId(),
						listener);
			}
		} else {
			reviewCycleNodeListenerDAO.update(listener);
		}
	}

	for (Integer id : deletedKeys) {
		reviewCycleNode.getListeners().remove(id);
		if(id != null) {
			reviewCycleNodeListenerDAO.delete((reviewCycleNodeListenerDAO
				.get(id)));
		}
	}
	return reviewCycleNodeDAO.update(reviewCycleNode);
}

/**
 * Moves a template listener to another node of the same cycle, re-pointing each of its
 * node-instance listeners to the unreleased node instance of the new node in the same review cycle
 * instance. Moving between different cycles raises an ActionException before anything is changed.
 */
@Override
public ReviewCycleNodeListener moveReviewCycleNodeListener(Integer reviewCycleNodeListenerId,
		Integer newReviewCycleNodeId, boolean isPreListener) {
	ReviewCycleNodeListener reviewCycleNodeListener = reviewCycleNodeListenerDAO.get(reviewCycleNodeListenerId);
	ReviewCycleNode newReviewCycleNode = reviewCycleNodeDAO.get(newReviewCycleNodeId);
	
	if (!reviewCycleNodeListener.getReviewCycleNode().getReviewCycleCell().getReviewCycle().getId().equals(newReviewCycleNode.getReviewCycleCell().getReviewCycle().getId())) {
		throw new ActionException("Cannot move a ReviewCycleNodeListener between two different ReviewCycles.");
	}
	
	Collection<ReviewCycleNodeInstanceListener> instances = reviewCycleNodeListenerDAO
			.getAllReviewCycleNodeListenerInstances(reviewCycleNodeListenerId);
	for(ReviewCycleNodeInstanceListener instance : instances) {
		ReviewCycleInstance reviewCycleInstance = instance.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance();
		// The target node instance is looked up per review cycle instance, so each existing
		// node-instance listener stays inside its own instance.
		ReviewCycleNodeInstanceImpl newNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, newReviewCycleNode);
		instance.setReviewCycleNodeInstance(newNodeInstance);
		reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(instance);
	}
	
	reviewCycleNodeListener.setPreListener(isPreListener);
	reviewCycleNodeListener.setReviewCycleNode(newReviewCycleNode);

	return reviewCycleNodeListenerDAO.update(reviewCycleNodeListener);
}

@Override
public List getRealmTemplates(Integer typeId) {
	return realmDAO.getTemplatesOfType(typeId);
}

/**
 * Uses the shared realm update with no project, so the realms become templates of the type and get
 * no automatic start date.
 */
@Override
public void updateRealmTemplates(Integer typeId, List updates,
		List deletedKeys) {
	updateRealms(typeId, null, updates, deletedKeys);
}

/**
 * Deletes the type's comment options first and clears the map, then deletes the type.
 */
@Override
public void deleteReviewCycleCommentType(Integer reviewCycleCommentTypeId) {
	ReviewCycleCommentType reviewCycleCommentType = reviewCycleCommentTypeDAO
			.get(reviewCycleCommentTypeId);

	if (reviewCycleCommentType.getReviewCycleCommentOptions() != null
			&& reviewCycleCommentType.getReviewCycleCommentOptions().size() != 0) {

		Collection<ReviewCycleCommentOption> values = reviewCycleCommentType
				.getReviewCycleCommentOptions().values();
		for (ReviewCycleCommentOption type : values) {
			reviewCycleCommentOptionDAO.delete(type);
		}
		reviewCycleCommentType.getReviewCycleCommentOptions().clear();
	}
	reviewCycleCommentTypeDAO.delete(reviewCycleCommentType);
}

@Override
public ReviewCycleResultOption getReviewCycleResultOption(Integer id) {
	return reviewCycleResultOptionDAO.get(id);
}

/**
 * Walks network, cycles, end cells, their regular nodes and each node's position type, collecting
 * the result options marked to evaluate cell connections. An option appears once for each end-cell
 * node whose position type carries it, so the list can hold the same option several times.
 */
@Override
public List<ReviewCycleResultOption> getReviewCycleResultOptionsOfNetwork(Integer networkId) {
	List<ReviewCycleResultOption> result = new ArrayList<ReviewCycleResultOption>();
	Network network = networkDAO.get(networkId);
	for (Iterator reviewCycles = network.getReviewCycles().values().iterator(); reviewCycles.hasNext();) {
		ReviewCycle reviewCycle = (ReviewCycle) reviewCycles.next();
		for (Iterator reviewCycleCells = reviewCycle.getReviewCycleCells().values().iterator(); reviewCycleCells.hasNext();) {
			ReviewCycleCell reviewCycleCell = (ReviewCycleCell) reviewCycleCells.next();
			if(reviewCycleCell.isEndCell()) {
				for (Iterator reviewCycleNodes = reviewCycleCell.getReviewCycleNodes().values().iterator(); reviewCycleNodes.hasNext();) {
					ReviewCycleNode reviewCycleNode = (ReviewCycleNode) reviewCycleNodes.next();
					for (Iterator reviewCycleResultOptions = reviewCycleNode.getReviewCyclePositionType().getReviewCycleResultOptions().values().iterator(); reviewCycleResultOptions.hasNext();) {
						ReviewCycleResultOption reviewCycleResultOption = (ReviewCycleResultOption) reviewCycleResultOptions.next();
						if(reviewCycleResultOption.isEvaluateCellConnections()) {
							result.add(reviewCycleResultOption);
						}
					}
				}
			}
		}
	}
	return result;
}

/**
 * A sample-control option is first detached from its position type, which is updated, so the type
 * no longer references the row being deleted.
 */
@Override
public void deleteReviewCycleResultOption(Integer reviewCycleResultOptionId) {
	ReviewCycleResultOption option = reviewCycleResultOptionDAO
			.get(reviewCycleResultOptionId);

	if (option.isSampleControlReview()) {
		ReviewCyclePositionType reviewCyclePositionType = reviewCyclePositionTypeDAO
				.get(option.getReviewCyclePositionType().getId());
		reviewCyclePositionType
				.setSampleControlReviewCyclePositionType(null);
		reviewCyclePositionTypeDAO.update(reviewCyclePositionType);
	}
	reviewCycleResultOptionDAO.delete(option);
}

/**
 * Deletes the cycle's instances with their releases, its labels through LabelOperations, its cells
 * with their nodes and connections, and removes the cycle from its networks' cycle maps before
 * deleting the cycle. The network maps are changed in memory only; no network is saved here.
 */
@Override
public void deleteReviewCycle(ReviewCycle reviewCycle) {
	Collection<ReviewCycleInstanceImpl> instances = reviewCycleInstanceDAO
			.getAll(reviewCycle);
	for (ReviewCycleInstanceImpl instance : instances) {
		this.deleteReviewCycleInstance(instance);
	}

	if (reviewCycle.getLabels() != null && !reviewCycle.getLabels().isEmpty()) {
		Collection<Label> labels = reviewCycle.getLabels().values();

		for (Label label : labels) {
			labelOperations.delete(label.getId());
		}

		reviewCycle.getLabels().clear();
	}

	if (reviewCycle.getReviewCycleCells() != null
			&& !reviewCycle.getReviewCycleCells().isEmpty()) {
		Collection<ReviewCycleCell> cells = reviewCycle.getReviewCycleCells()
				.values();
		for (ReviewCycleCell cell : cells) {
			this.delete(cell);
		}
	}

	if (reviewCycle.getNetworks() != null && !reviewCycle.getNetworks().isEmpty()) {
		Collection<Network> nets = reviewCycle.getNetworks().values();
		for (Network net : nets) {
			net.getReviewCycles().remove(reviewCycle.getId());
		}
	}

	reviewCycleDAO.delete(reviewCycle);
}

/**
 * Deletes the cell's regular and free nodes, then its incoming and leaving connections, clearing
 * each map after its loop, and finally the cell.
 */
public void delete(ReviewCycleCell cell) {
	if (cell.getReviewCycleNodes() != null
			&& !cell.getReviewCycleNodes().isEmpty()) {
		Collection<ReviewCycleNode> nodes = cell.getReviewCycleNodes().values();
		for (ReviewCycleNode node : nodes) {
			this.delete(node);
		}
		cell.getReviewCycleNodes().clear();
	}

	if (cell.getFreeReviewCycleNodes() != null
			&& !cell.getFreeReviewCycleNodes().isEmpty()) {
		Collection<ReviewCycleNode> nodes = cell.getFreeReviewCycleNodes().values();
		for (ReviewCycleNode node : nodes) {
			this.delete(node);
		}
		cell.getFreeReviewCycleNodes().clear();
	}
	
	if (cell.getIncommingConnections() != null
			&& !cell.getIncommingConnections().isEmpty()) {

		Collection<ReviewCycleCellConnection> list = cell
				.getIncommingConnections().values();
		for (ReviewCycleCellConnection item : list) {
			reviewCycleCellConnectionDAO.delete(item);
		}
		cell.getIncommingConnections().clear();
	}
	
	if (cell.getLeavingConnections() != null
			&& !cell.getLeavingConnections().isEmpty()) {

		Collection<ReviewCycleCellConnection> list = cell
				.getLeavingConnections().values();
		for (ReviewCycleCellConnection item : list) {
			reviewCycleCellConnectionDAO.delete(item);
		}
		cell.getLeavingConnections().clear();
	}	

	reviewCycleCellDAO.delete(cell);
}

/**
 * Cross-comment connections are only cleared, so the nodes they pointed to remain; listeners are
 * deleted before the node.
 */
public void delete(ReviewCycleNode node) {
	if (node.getNodeCrossCommentConnections() != null
			&& !node.getNodeCrossCommentConnections().isEmpty()) {
		node.getNodeCrossCommentConnections().clear();
	}

	if (node.getListeners() != null
			&& !node.getListeners().isEmpty()) {

		Collection<ReviewCycleNodeListener> list = node.getListeners().values();
		for (ReviewCycleNodeListener item : list) {
			reviewCycleNodeListenerDAO.delete(item);
		}

		node.getListeners().clear();
	}

	reviewCycleNodeDAO.delete(node);
}

public void setLabelOperations(LabelOperations labelOperations) {
	this.labelOperations = labelOperations;
}

@Override
public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListenerByInstance(
		Integer listenerId, Integer nodeInstanceId) {
	return reviewCycleNodeListenerDAO.getReviewCycleNodeInstanceListener(nodeInstanceId,listenerId);
}

@Override
public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener(
		Integer nodeInstanceListenerId) {
	return reviewCycleNodeListenerDAO.getReviewCycleNodeInstanceListener(nodeInstanceListenerId);
}

@Override
public ReviewCycleNodeListener getReviewCycleNodeListener(
		Integer nodeListenerId) {
	return reviewCycleNodeListenerDAO.get(nodeListenerId);
}

/**
 * A realm counts as deletable only when no unreleased position, no released position and no
 * position in a previous object-list release uses it.
 */
@Override
public boolean isRealmDeleteable(Realm realm) {
	return !reviewCyclePositionDAO.getHasUnReleased(realm)
			&& !reviewCyclePositionDAO.getHasReleased(realm)
			&& !reviewCyclePositionDAO.getOccursInPreviosObjectListRelease(realm);
}

@Override
public boolean isRealmWithNodePositions(Realm realm) {
	return reviewCyclePositionDAO.getHasUnReleased(realm);
}

@Override
public boolean isRealmWithReleasedNodePositions(Realm realm) {
	return reviewCyclePositionDAO.getHasReleased(realm);
}

@SuppressWarnings("unchecked")
@Override
public List<ReviewCyclePositionImpl> checkInvolvedReviewCycleNodes(
		Integer oldRoleId, ProjectParticipation pp) {
	// Returns the positions the position DAO finds for the given role id and participation.
	return reviewCyclePositionDAO.getPositionByRoleType(oldRoleId, pp);
}

@Override
public ReviewCyclePositionImpl getReviewCyclePosition(Integer Id) {
	return reviewCyclePositionDAO.get(Id);
}
@Override
public void deleteReviewCyclePosition(List<ReviewCyclePositionImpl> rcpl) {
	// Deletes each position in list order; an empty list does nothing.
	for(int i=0;i<rcpl.size();i++){
		reviewCyclePositionDAO.delete(rcpl.get(i));
	}
}

/**
 * Ends the realm's validity now, stores that, and then deletes every position that uses the realm.
 */
@Override
public void updateInvalidateProjectRealm(Realm realm) {
	realm.setValidToDate(new Date(System.currentTimeMillis()));
	realmDAO.update(realm);
	reviewCyclePositionDAO.deleteReviewCyclePositionsByRealm(realm);
}

@Override
public void deleteReviewCyclePositionsByRealm(Realm realm) {
	reviewCyclePositionDAO.deleteReviewCyclePositionsByRealm(realm);
}

/**
 * Compares the editable fields of an instance with its release: name, description, duration,
 * minimum duration and preDuration. No release means no change. The instance's name must be
 * non-null.
 */
private boolean hasChangedSinceLastReleased(ReviewCycleInstanceImpl instance, ReviewCycleInstanceRelease releasedInstance)
{
	if(releasedInstance == null) {
		return false;
	}

	if(!instance.getName().equals(releasedInstance.getName()))
		return true;
	if(instance.getDescription() != null && releasedInstance.getDescription() != null && !instance.getDescription().equals(releasedInstance.getDescription()))
		return true;
	// Durations are compared once both descriptions match, including when both are null. If
	// exactly one description is null, the method reports a change.
	if(instance.getDescription() == null ? releasedInstance.getDescription() == null : instance.getDescription().equals(releasedInstance.getDescription())) {

		// Equal durations, minimum durations and preDuration mean no change; for example 5, 3 and
		// 0 on both sides return false, while a preDuration of 1 against 0 returns true.
		if(instance.getDuration() == releasedInstance.getDuration() && instance.getDurationMin() == releasedInstance.getDurationMin() && instance.getPreDuration() == releasedInstance.getPreDuration()) {	
			return false;
		}
		return true;
	}
	return true;
}

/**
 * Compares a cell instance with its released copy node by node in position order: different node
 * counts, a difference in duration or minimum duration, a different number of positions, or a
 * position whose realm is missing from the release or held by another participation counts as a
 * change. Both sides empty counts as unchanged.
 */
private boolean hasChangedSinceLastReleased(ReviewCycleCellInstanceImpl instance, ReviewCycleCellInstanceRelease releasedInstance) {
	List<ReviewCycleNodeInstanceImpl> nodeInstances = instance.getReviewCycleNodeInstancesSortedByPosition();
	List<ReviewCycleNodeInstanceRelease> releasedNodeInstances = releasedInstance.getReviewCycleNodeInstancesSortedByPosition();

	// Exactly one side empty, or node counts that differ, fall through to the final true below.
	if((nodeInstances != null || releasedNodeInstances != null) && (nodeInstances.size() != 0 || releasedNodeInstances.size() != 0)) {

		if(nodeInstances != null && nodeInstances.size() != 0 && releasedNodeInstances != null && releasedNodeInstances.size() != 0 && nodeInstances.size() == releasedNodeInstances.size()) {
			for(int i=0; i<nodeInstances.size(); i++) {
				ReviewCycleNodeInstanceImpl nodeInstance = nodeInstances.get(i);
				ReviewCycleNodeInstanceRelease releasedNodeInstance = releasedNodeInstances.get(i);

				if(nodeInstance.getDuration() != releasedNodeInstance.getDuration() || nodeInstance.getDurationMin() != releasedNodeInstance.getDurationMin()) {
					return true;				
				}

				// Positions are copied into lists so they can be matched by index; their order
				// does not matter because each is matched by realm id.
				List<ReviewCyclePositionImpl> positions = new ArrayList<ReviewCyclePositionImpl>(nodeInstance.getReviewCyclePositions().values());
				List<ReviewCyclePositionReleaseImpl> releasedPositions = new ArrayList<ReviewCyclePositionReleaseImpl>(releasedNodeInstance.getReviewCyclePositions().values());
				if((positions != null || releasedPositions != null) && (positions.size() != 0 || releasedPositions.size() != 0)) {

					if(positions == null || positions.size() == 0 || releasedPositions == null || releasedPositions.size() == 0 || positions.size() != releasedPositions.size()) {
						return true;	

					}

					// Each current position needs a released position with the same realm id and
					// the same participation id. For example, current {realm 1: participation 7,
					// realm 2: participation 8} against released {realm 1: participation 7, realm
					// 2: participation 9} returns true at realm 2.
					for(int j=0; j < positions.size(); j++) {
						boolean positionDeleted = true;

						for(int k=0; k < releasedPositions.size(); k++) {
							if(releasedPositions.get(k).getRealm().getId().equals(positions.get(j).getRealm().getId())) {
								positionDeleted = false;

								if(!releasedPositions.get(k).getProjectParticipation().getId().equals(positions.get(j).getProjectParticipation().getId())) {
									return true;
								}
							}
						}

						if(positionDeleted) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return true;

	}
	return false;
}

@Override
public void updateReviewCycleCellInstanceRelease(ReviewCycleCellInstanceRelease release) {
	reviewCycleCellInstanceDAO.update(release);

}

/**
 * Gives an object planner its own copy of its review cycle instance in the same subproject, named
 * with the first free "~" suffix, then points the planner at the copy and updates it. Cells are
 * marked STATUS_NEW and the instance gets change flag 2; node instances, their listeners and their
 * positions are copied, regular and free alike.
 */
@Override
public void insertDetachedCopyOfReviewCycleInstance(ObjectPlannerImpl op) {
	int idx = 0;
	boolean unique = false;
	Collection<ReviewCycleInstance> allCycleInstances = reviewCycleInstanceDAO.getAll(op.getObject().getObjectList().getSubProject().getId());
	ReviewCycleInstance oldRci = op.getReviewCycleInstance();
	// The scan restarts after every match, so the order of the existing names does not matter:
	// with "Plan~0" and "Plan~1" present, idx passes 0 and 1 and the copy is named "Plan~2".
	while (!unique) {
		boolean foundSame = false;
		for (ReviewCycleInstance cycle : allCycleInstances) {
			if(cycle.getName() != null && cycle.getName().equals(oldRci.getName()+"~"+idx)){
				idx++;
				foundSame = true;
				break;
			}
		}
		if(!foundSame){
			unique=true;
		}

	}
	ReviewCycleInstanceImpl newRci = new ReviewCycleInstanceImpl();
	newRci.setName(oldRci.getName()+"~"+idx);
	newRci.setChanged(2);
	newRci.setDescription(oldRci.getDescription());
	newRci.setDuration(oldRci.getDuration());
	newRci.setDurationMin(oldRci.getDurationMin());
	newRci.setLabel(oldRci.getLabel());
	newRci.setPreDuration(oldRci.getPreDuration());
	newRci.setReviewCycle(oldRci.getReviewCycle());
	newRci.setSubProject(oldRci.getSubProject());
	newRci = reviewCycleInstanceDAO.save(newRci);


	// A source without a cell map yields a copy with no cells.
	if(oldRci.getReviewCycleCellInstances() != null){
		Collection<ReviewCycleCellInstanceImpl> oldCellInstances = oldRci.getReviewCycleCellInstances().values();
		for(ReviewCycleCellInstanceImpl oldCellInstance : oldCellInstances){
			ReviewCycleCellInstanceImpl newCellInstance = new ReviewCycleCellInstanceImpl();
			newCellInstance.setChanged(ReviewCycleCellInstanceImpl.STATUS_NEW);
			newCellInstance.setDuration(oldCellInstance.getDuration());
			newCellInstance.setReviewCycleCell(oldCellInstance.getReviewCycleCell());
			newCellInstance.setStartCell(oldCellInstance.isStartCell());
			newCellInstance.setReviewCycleInstance(newRci);
			newCellInstance = reviewCycleCellInstanceDAO.save(newCellInstance);


			if(oldCellInstance.getReviewCycleNodeInstances() != null){
				Collection<ReviewCycleNodeInstanceImpl> oldNodes = oldCellInstance
						.getReviewCycleNodeInstances().values();
				for(ReviewCycleNodeInstanceImpl oldNode : oldNodes){
					ReviewCycleNodeInstanceImpl newNode = new ReviewCycleNodeInstanceImpl();
					newNode.setDuration(oldNode.getDuration());
					newNode.setDurationMin(oldNode.getDurationMin());
					newNode.setFree(oldNode.isFree());
					newNode.setReviewCycleNode(oldNode.getReviewCycleNode());
					newNode.setReviewCycleCellInstance(newCellInstance);
					newNode = reviewCycleNodeInstanceDAO.save(newNode);

					// Notification listeners are recreated with a new reference map holding the
					// same participations; other listeners are recreated as plot-order listeners
					// sharing the original's reference.
					Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(oldNode.getId());
					for (ReviewCycleNodeInstanceListener listener : nodeListeners) {			
						if(listener instanceof ReviewCycleNodeInstanceNotification) {
							ReviewCycleNodeInstanceNotification listenerCopy = new ReviewCycleNodeInstanceNotification();
							listenerCopy.setReviewCycleNodeInstance(newNode);
							listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
							Collection<ProjectParticipation> refs = ((ReviewCycleNodeInstanceNotification)listener).getReference().values();
							HashMap<Integer, ProjectParticipation> copyRefs = new HashMap<Integer, ProjectParticipation>();
							for(ProjectParticipation ref : refs) {
								copyRefs.put(ref.getId(), ref);
							}
							listenerCopy.setReference(copyRefs);
							reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
						} else {
							ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
							listenerCopy.setReviewCycleNodeInstance(newNode);
							listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());								
							listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
							reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);						
						}
					}

					// New positions take the original's participation and realm and point at the
					// new node instance; they are saved directly without being added to the node
					// instance's map here.
					if(oldNode.getReviewCyclePositions() != null){
						Collection<ReviewCyclePositionImpl> oldPositions = oldNode
								.getReviewCyclePositions().values();
						for(ReviewCyclePositionImpl oldPosition : oldPositions){
							ReviewCyclePositionImpl newPosition = new ReviewCyclePositionImpl();
							newPosition.setProjectParticipation(oldPosition.getProjectParticipation());
							newPosition.setRealm(oldPosition.getRealm());
							newPosition.setReviewCycleNodeInstance(newNode);
							newPosition = reviewCyclePositionDAO.save(newPosition);
						}
					}
					// The node instance is merged once its listeners and positions have been
					// saved.
					newNode = reviewCycleNodeInstanceDAO.merge(newNode);	
				}
			}

			//free review cycle node instances
			if(oldCellInstance.getFreeReviewCycleNodeInstances() != null) {
				Collection<ReviewCycleNodeInstanceImpl> rcnis = oldCellInstance.getFreeReviewCycleNodeInstances().values();
				for(ReviewCycleNodeInstanceImpl rcniOriginal : rcnis) {
					ReviewCycleNodeInstanceImpl rcniCopy = new ReviewCycleNodeInstanceImpl();
					rcniCopy.setDuration(rcniOriginal.getDuration());
					rcniCopy.setDurationMin(rcniOriginal.getDurationMin());
					rcniCopy.setFree(rcniOriginal.isFree());
					rcniCopy.setReviewCycleNode(rcniOriginal.getReviewCycleNode());
					rcniCopy.setReviewCycleCellInstance(newCellInstance);
					rcniCopy = reviewCycleNodeInstanceDAO.save(rcniCopy);
					
					Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(rcniOriginal.getId());
					for (ReviewCycleNodeInstanceListener listener : nodeListeners) {			
						if(listener instanceof ReviewCycleNodeInstanceNotification) {
							ReviewCycleNodeInstanceNotification listenerCopy = new ReviewCycleNodeInstanceNotification();
							listenerCopy.setReviewCycleNodeInstance(rcniCopy);
							listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
							Collection<ProjectParticipation> refs = ((ReviewCycleNodeInstanceNotification)listener).getReference().values();
							HashMap<Integer, ProjectParticipation> copyRefs = new HashMap<Integer, ProjectParticipation>();
							for(ProjectParticipation ref : refs) {
								copyRefs.put(ref.getId(), ref);
							}
							
							listenerCopy.setReference(copyRefs);
							reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
						} else {
							ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
							listenerCopy.setReviewCycleNodeInstance(rcniCopy);
							listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());								
							listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
							reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);						
						}
					}
					
					if(rcniOriginal.getReviewCyclePositions() != null) {
						Collection<ReviewCyclePositionImpl> rcpis = rcniOriginal.getReviewCyclePositions().values();
						for(ReviewCyclePositionImpl rcpiOriginal : rcpis) {
							ReviewCyclePositionImpl rcpiCopy = new ReviewCyclePositionImpl();
							rcpiCopy.setProjectParticipation(rcpiOriginal.getProjectParticipation());
							rcpiCopy.setRealm(rcpiOriginal.getRealm());
							rcpiCopy.setReviewCycleNodeInstance(rcniCopy);
							rcpiCopy = reviewCyclePositionDAO.save(rcpiCopy);
						}
					}
					rcniCopy = reviewCycleNodeInstanceDAO.merge(rcniCopy);
				}
			}
			
			newCellInstance = reviewCycleCellInstanceDAO.merge(newCellInstance);
		}
	}	
	// The instance copy is updated before the planner is switched to it, and the planner update
	// writes the new reference.
	newRci = reviewCycleInstanceDAO.update(newRci);
	op.setReviewCycleInstance(newRci);
	op = objectPlannerDAO.update(op);
}

public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
	this.objectPlannerDAO = objectPlannerDAO;
}

/**
 * Copies each listed instance into the destination subproject with a numbered, translated copy
 * prefix, change flag 2 and cells marked STATUS_NEW. Node instances, listeners and positions are
 * copied, but a position is dropped when its participation excludes the destination subproject.
 * The prefix is translated into the locale of the given person.
 */
@Override
public void copyReviewCycleInstances(Integer destinationSubProjectId, List<Integer> reviewCycleInstanceIds, Integer personId) {
	SubProject subProject = subProjectDAO.get(destinationSubProjectId);
	Person person = personDAO.get(personId);
	
	// The person's stored user-locale string becomes the Locale, and the I18n for it translates
	// the prefix.
	Locale locale = new Locale(person.getPersonVariables(false).getUserLocale());
	I18n i18n = I18nFactory.getI18n(locale);
	
	
	for (Integer rcid : reviewCycleInstanceIds) {
		// The original is loaded unfiltered so all of its cells are copied.
		ReviewCycleInstanceImpl rciOriginal = getReviewCycleInstance(rcid, false);

		// The destination names are read again for each original, so copies made earlier in this
		// loop are seen and later copies pick a higher counter.
		List<ReviewCycleInstance> allCycleInstances = reviewCycleInstanceDAO.getAll(destinationSubProjectId);
		
		String prefix = i18n.tr("Kopie")+"_";
		
		int prefixcount = 1;
		
		String originalName = rciOriginal.getName();
		
		List<String> cycleNames = new ArrayList<String>();
		
		
		for(ReviewCycleInstance rci : allCycleInstances){	
			if(!rci.getName().equals(originalName)){
				cycleNames.add(rci.getName());
			}
		}

		// The counter is stepped until no existing name uses it. For example, with "Kopie_1Plan"
		// and "Kopie_2Plan" present, the counter ends at 3.
		while(cycleNames.contains(prefix+prefixcount+originalName)){
			prefixcount++;
		}

		// The final name is the translated prefix, underscore, counter and original name, for
		// example "Kopie_3Plan" when counters 1 and 2 are taken.
		prefix = prefix+prefixcount;
		
		ReviewCycleInstanceImpl rciCopy = new ReviewCycleInstanceImpl();
		rciCopy.setName(prefix + rciOriginal.getName());
		rciCopy.setChanged(2);
		rciCopy.setDescription(rciOriginal.getDescription());
		rciCopy.setDuration(rciOriginal.getDuration());
		rciCopy.setDurationMin(rciOriginal.getDurationMin());
		rciCopy.setLabel(rciOriginal.getLabel());
		rciCopy.setPreDuration(rciOriginal.getPreDuration());
		rciCopy.setReviewCycle(rciOriginal.getReviewCycle());
		rciCopy.setSubProject(subProject);
		rciCopy = reviewCycleInstanceDAO.save(rciCopy);
		
		if(rciOriginal.getReviewCycleCellInstances() != null) {
			Collection<ReviewCycleCellInstanceImpl> rccis = rciOriginal.getReviewCycleCellInstances().values();
			for(ReviewCycleCellInstanceImpl rcciOriginal : rccis) {
				ReviewCycleCellInstanceImpl rcciCopy = new ReviewCycleCellInstanceImpl();
				rcciCopy.setChanged(ReviewCycleCellInstanceImpl.STATUS_NEW);
				rcciCopy.setDuration(rcciOriginal.getDuration());
				rcciCopy.setReviewCycleCell(rcciOriginal.getReviewCycleCell());
				rcciCopy.setStartCell(rcciOriginal.isStartCell());
				rcciCopy.setReviewCycleInstance(rciCopy);
				rcciCopy = reviewCycleCellInstanceDAO.save(rcciCopy);
				
				if(rcciOriginal.getReviewCycleNodeInstances() != null) {
					Collection<ReviewCycleNodeInstanceImpl> rcnis = rcciOriginal.getReviewCycleNodeInstances().values();
					for(ReviewCycleNodeInstanceImpl rcniOriginal : rcnis) {
						ReviewCycleNodeInstanceImpl rcniCopy = new ReviewCycleNodeInstanceImpl();
						rcniCopy.setDuration(rcniOriginal.getDuration());
						rcniCopy.setDurationMin(rcniOriginal.getDurationMin());
						rcniCopy.setFree(rcniOriginal.isFree());
						rcniCopy.setReviewCycleNode(rcniOriginal.getReviewCycleNode());
						rcniCopy.setReviewCycleCellInstance(rcciCopy);
						rcniCopy = reviewCycleNodeInstanceDAO.save(rcniCopy);
						
						//ReviewCycleNodeInstanceListener copy
						Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(rcniOriginal.getId());
						for (ReviewCycleNodeInstanceListener listener : nodeListeners) {			
							if(listener instanceof ReviewCycleNodeInstanceNotification) {
								ReviewCycleNodeInstanceNotification listenerCopy = new ReviewCycleNodeInstanceNotification();
								listenerCopy.setReviewCycleNodeInstance(rcniCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
								Collection<ProjectParticipation> refs = ((ReviewCycleNodeInstanceNotification)listener).getReference().values();
								HashMap<Integer, ProjectParticipation> copyRefs = new HashMap<Integer, ProjectParticipation>();
								for(ProjectParticipation ref : refs) {
									copyRefs.put(ref.getId(), ref);
								}
								listenerCopy.setReference(copyRefs);
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
							} else {
								ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
								listenerCopy.setReviewCycleNodeInstance(rcniCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());								
								listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);						
							}
						}
						
						if(rcniOriginal.getReviewCyclePositions() != null) {
							Collection<ReviewCyclePositionImpl> rcpis = rcniOriginal.getReviewCyclePositions().values();
							for(ReviewCyclePositionImpl rcpiOriginal : rcpis) {
								
								//Projektteilnehmer nicht übernehmen, in diesem Probjekt nicht aktiv
								if(rcpiOriginal.getProjectParticipation() != null && rcpiOriginal.getProjectParticipation().getExcludedSubProjects().containsKey(destinationSubProjectId)) {
									continue;
								}
								ReviewCyclePositionImpl rcpiCopy = new ReviewCyclePositionImpl();
								rcpiCopy.setProjectParticipation(rcpiOriginal.getProjectParticipation());
								rcpiCopy.setRealm(rcpiOriginal.getRealm());
								rcpiCopy.setReviewCycleNodeInstance(rcniCopy);
								rcpiCopy = reviewCyclePositionDAO.save(rcpiCopy);
							}
						}
						// The node instance is updated once its listeners and positions have been
						// saved.
						rcniCopy = reviewCycleNodeInstanceDAO.update(rcniCopy);
					}
				}
				
				//copy free review cycle node instances
				if(rcciOriginal.getFreeReviewCycleNodeInstances() != null) {
					Collection<ReviewCycleNodeInstanceImpl> rcnis = rcciOriginal.getFreeReviewCycleNodeInstances().values();
					for(ReviewCycleNodeInstanceImpl rcniOriginal : rcnis) {
						ReviewCycleNodeInstanceImpl rcniCopy = new ReviewCycleNodeInstanceImpl();
						rcniCopy.setDuration(rcniOriginal.getDuration());
						rcniCopy.setDurationMin(rcniOriginal.getDurationMin());
						rcniCopy.setFree(rcniOriginal.isFree());
						rcniCopy.setReviewCycleNode(rcniOriginal.getReviewCycleNode());
						rcniCopy.setReviewCycleCellInstance(rcciCopy);
						rcniCopy = reviewCycleNodeInstanceDAO.save(rcniCopy);
						
						//ReviewCycleNodeInstanceListener copy
						Collection<ReviewCycleNodeInstanceListener> nodeListeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(rcniOriginal.getId());
						for (ReviewCycleNodeInstanceListener listener : nodeListeners) {			
							if(listener instanceof ReviewCycleNodeInstanceNotification) {
								ReviewCycleNodeInstanceNotification listenerCopy = new ReviewCycleNodeInstanceNotification();
								listenerCopy.setReviewCycleNodeInstance(rcniCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());
								Collection<ProjectParticipation> refs = ((ReviewCycleNodeInstanceNotification)listener).getReference().values();
								HashMap<Integer, ProjectParticipation> copyRefs = new HashMap<Integer, ProjectParticipation>();
								for(ProjectParticipation ref : refs) {
									copyRefs.put(ref.getId(), ref);
								}
								listenerCopy.setReference(copyRefs);
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);
							} else {
								ReviewCycleNodeInstancePlottOrderListener listenerCopy = new ReviewCycleNodeInstancePlottOrderListener();
								listenerCopy.setReviewCycleNodeInstance(rcniCopy);
								listenerCopy.setReviewCycleNodeListener(listener.getReviewCycleNodeListener());								
								listenerCopy.setReference(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference());
								reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(listenerCopy);						
							}
						}
						
						if(rcniOriginal.getReviewCyclePositions() != null) {
							Collection<ReviewCyclePositionImpl> rcpis = rcniOriginal.getReviewCyclePositions().values();
							for(ReviewCyclePositionImpl rcpiOriginal : rcpis) {
								
								//Projektteilnehmer nicht übernehmen, in diesem Probjekt nicht aktiv
								if(rcpiOriginal.getProjectParticipation() != null && rcpiOriginal.getProjectParticipation().getExcludedSubProjects().containsKey(destinationSubProjectId)) {
									continue;
								}
								ReviewCyclePositionImpl rcpiCopy = new ReviewCyclePositionImpl();
								rcpiCopy.setProjectParticipation(rcpiOriginal.getProjectParticipation());
								rcpiCopy.setRealm(rcpiOriginal.getRealm());
								rcpiCopy.setReviewCycleNodeInstance(rcniCopy);
								rcpiCopy = reviewCyclePositionDAO.save(rcpiCopy);
							}
						}
						rcniCopy = reviewCycleNodeInstanceDAO.update(rcniCopy);
					}
				}
				
				
				// The cell copy is updated after all of its node instances, and the instance copy
				// after all of its cells.
				rcciCopy = reviewCycleCellInstanceDAO.update(rcciCopy);
			}
		}		
		rciCopy = reviewCycleInstanceDAO.update(rciCopy);
	}
}

/**
 * Cells that are not end cells are always allowed. An end cell is allowed only when, for every
 * incoming connection from another cell, every result option that evaluates cell connections on
 * the position types of that source cell's nodes is the project's allowed result option. For
 * example, with allowed option 12, source options {12} allow the cell, while {12, 15} or a project
 * with no allowed option refuse it.
 */
private boolean isProjectsAllowedFinalReviewCycleCell(ReviewCycleCellInstance reviewCycleCellInstance) {
	Project project = reviewCycleCellInstance.getReviewCycleInstance().getSubProject().getProject();
	Integer projectsAllowedResultOptionId = project.getAllowedResultOption()!=null ? project.getAllowedResultOption().getId() : null;
	if (reviewCycleCellInstance.getReviewCycleCell().isEndCell()) {
		Collection<ReviewCycleCellConnection> incommingConnections = reviewCycleCellInstance.getReviewCycleCell().getIncommingConnections().values();
		for (ReviewCycleCellConnection reviewCycleCellConnection : incommingConnections) {
			// Self-connections are skipped, so an end cell's own options do not restrict it.
			if(reviewCycleCellConnection.getSourceCell().getId().equals(reviewCycleCellInstance.getReviewCycleCell().getId())) {
				continue;
			}
			List<ReviewCycleNode> reviewCycleNodes = reviewCycleCellConnection.getSourceCell().getReviewCycleNodesSortedByPosition();
			for (ReviewCycleNode reviewCycleNode : reviewCycleNodes) {
				Collection<ReviewCycleResultOption> reviewCycleResultOptions = reviewCycleNode.getReviewCyclePositionType().getReviewCycleResultOptions().values();
				for (ReviewCycleResultOption reviewCycleResultOption : reviewCycleResultOptions) {
					if(reviewCycleResultOption.isEvaluateCellConnections() && (projectsAllowedResultOptionId==null || !projectsAllowedResultOptionId.equals(reviewCycleResultOption.getId()))) {
						return false;
					}					
				}
			}
		}
	}
	return true;
}

/**
 * Unlike the filtering getters, every cell instance is returned; each is only flagged with the
 * result of isProjectsAllowedFinalReviewCycleCell.
 */
@Override
public List<ReviewCycleCellInstanceImpl> getReviewCycleCellInstances(Integer reviewCycleInstanceId) {
	List<ReviewCycleCellInstanceImpl> reviewCycleCellInstances = reviewCycleCellInstanceDAO.getAll(reviewCycleInstanceId);
	List<ReviewCycleCellInstanceImpl> validReviewCycleCellInstances = new ArrayList<ReviewCycleCellInstanceImpl>();
	for (ReviewCycleCellInstanceImpl reviewCycleCellInstance : reviewCycleCellInstances) {
		reviewCycleCellInstance.setProjectsAllowedFinalReviewCycleCell(true);
		if(!isProjectsAllowedFinalReviewCycleCell(reviewCycleCellInstance)) {
			reviewCycleCellInstance.setProjectsAllowedFinalReviewCycleCell(false);
		}
		validReviewCycleCellInstances.add(reviewCycleCellInstance);
	}
	return validReviewCycleCellInstances;
}

/**
 * Reports whether a participation is in use anywhere in the subproject's instances: released
 * positions in the active object list, unreleased positions in the edit object list, notification
 * references keyed by participation id, or plot-order items whose delivery address id equals the
 * participation id. Returns true at the first hit.
 */
@Override
public boolean isParticipationAssignedInReviewCycleInstance(Integer subProjectId, Integer projectParticipationId){
	SubProject sp = subProjectDAO.get(subProjectId);
	if(sp.getActiveObjectList() != null){
		List releasedPositions = reviewCyclePositionDAO.getReleasedByProjectParticipation(projectParticipationId, sp.getActiveObjectList().getId());
		if(releasedPositions != null && releasedPositions.size() > 0){
			return true;
		}
	}
	// The edit object list is dereferenced without a check, so the subproject must have one.
	List unreleasedPositions = reviewCyclePositionDAO.getUnreleasedByProjectParticipation(projectParticipationId, sp.getEditObjectList().getId());
	if(unreleasedPositions != null && unreleasedPositions.size() > 0){
		return true;
	}

	List<ReviewCycleNodeInstanceListener> listeners = reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListenersOfSubProject(subProjectId);
	for(ReviewCycleNodeInstanceListener listener : listeners){
		if(listener instanceof ReviewCycleNodeInstanceNotification) {
			if(((ReviewCycleNodeInstanceNotification)listener).getReference().containsKey(projectParticipationId)) {
				return true;
			}
		} else if (listener instanceof ReviewCycleNodeInstancePlottOrderListener) {
			if(((ReviewCycleNodeInstancePlottOrderListener)listener).getReference() != null && ((ReviewCycleNodeInstancePlottOrderListener)listener).getReference().getOrderItems() != null){
				Collection<PlottOrderItemTemplate> items =  ((ReviewCycleNodeInstancePlottOrderListener)listener).getReference().getOrderItems().values();
				for(PlottOrderItemTemplate item : items){
					if(item.getDeliveryAddressId() != null && item.getDeliveryAddressId().equals(projectParticipationId))
						return true;
				}
	
			}
		}
	}
	return false;
}



public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
	this.documentVersionDAO = documentVersionDAO;
}

@Override
public boolean hasPositionSignaturesOnLabel(Integer reviewCycleCellInstanceReleaseId) {
	return reviewCyclePositionDAO.hasPositionSignaturesOnLabel(reviewCycleCellInstanceReleaseId);
}
	
public void setPersonDAO(PersonDAO personDAO) {
	this.personDAO = personDAO;
}

public PersonDAO getPersonDAO() {
	return personDAO;
}

/**
 * Replaces the cycle's networks with exactly the listed ones; the cycle's network map must exist.
 * An empty list detaches every network.
 */
@Override
public void updateReviewCycleNetworks(Integer reviewCycleId, List<Integer> networkIds) {
	ReviewCycle cycle = reviewCycleDAO.get(reviewCycleId);
	cycle.getNetworks().clear();
	
	for(Integer networkId : networkIds){
		Network network = networkDAO.get(networkId);
		cycle.getNetworks().put(networkId, network);
	}
	
	reviewCycleDAO.update(cycle);
}

@Override
public ReviewCycleNodeInstanceRelease getLatestReviewCycleNodeInstanceRelease(
		Integer reviewCycleNodeInstanceImplId) {
	return reviewCycleNodeInstanceDAO.getLatestReleased(reviewCycleNodeInstanceImplId);
}

/**
 * Copies every unreleased instance of the source subproject into the destination with its cells,
 * regular and free node instances, positions and node-instance listeners, recording source-to-copy
 * id pairs for instances, cells, node instances and positions in the container. Names and change
 * flags are copied unchanged. insertCopyOfReleasedReviewCycleInstancesWithSubElements reads these
 * id pairs, so this must run first.
 */
@Override
public SubProjectCopyContainer insertCopyOfReviewCycleInstancesWithSubElements(
		Integer sourceSubProjectId, Integer destinationSubProjectId,
		SubProjectCopyContainer subProjectCopyContainer) {
	SubProject sourceSubProject = subProjectDAO.get(sourceSubProjectId);
	SubProject destinationSubProject = subProjectDAO.get(destinationSubProjectId);
	
	// 1. Start: Copy Review Cycle Instances
	List<ReviewCycleInstanceImpl> sourceRcis = new ArrayList<ReviewCycleInstanceImpl>(sourceSubProject.getReviewCycleInstances().values());
	for(ReviewCycleInstanceImpl sourceRci : sourceRcis) {
		ReviewCycleInstanceImpl destRci = new ReviewCycleInstanceImpl();
		destRci.setChanged(sourceRci.getChanged());
		destRci.setDescription(sourceRci.getDescription());
		destRci.setDuration(sourceRci.getDuration());
		destRci.setDurationMin(sourceRci.getDurationMin());
		destRci.setName(sourceRci.getName());
		destRci.setPreDuration(sourceRci.getPreDuration());
		destRci.setReviewCycle(sourceRci.getReviewCycle());
		destRci.setSubProject(destinationSubProject);
		destRci.setLabel(sourceRci.getLabel());
		destRci = reviewCycleInstanceDAO.save(destRci);

		// The container maps are keyed by source id and hold the destination id, letting later
		// steps find the copy of any source element.
		subProjectCopyContainer.getReviewCycleInstanceImplIds().put(sourceRci.getId(), destRci.getId());
		
		// 2. Start: Copy ReviewCycleCellInstances	
		List<ReviewCycleCellInstanceImpl> sourceCells = new ArrayList<ReviewCycleCellInstanceImpl>(sourceRci.getReviewCycleCellInstances().values());
		for(ReviewCycleCellInstanceImpl sourceCell : sourceCells) {
			ReviewCycleCellInstanceImpl destCell = new ReviewCycleCellInstanceImpl();
			destCell.setChanged(sourceCell.getChanged());
			destCell.setDuration(sourceCell.getDuration());
			destCell.setStartCell(sourceCell.isStartCell());
			destCell.setReviewCycleInstance(destRci);
			destCell.setReviewCycleCell(sourceCell.getReviewCycleCell());
			destCell = reviewCycleCellInstanceDAO.save(destCell);

			subProjectCopyContainer.getReviewCycleCellInstanceImplIds().put(sourceCell.getId(), destCell.getId());
			
			// A cell instance without a template cell is logged and still copied.
			if(destCell.getReviewCycleCell() == null) {
				logger.error("cell is null -> sourceCellInstanceId=" + sourceCell.getId());
			}
			// 3. Start: Copy ReviewCycleNodeInstances
			List<ReviewCycleNodeInstanceImpl> sourceNodeInstances = new ArrayList<ReviewCycleNodeInstanceImpl>(sourceCell.getReviewCycleNodeInstances().values());
			// Regular and free node instances are copied in one loop; the copied free flag keeps
			// them apart.
			sourceNodeInstances.addAll(sourceCell.getFreeReviewCycleNodeInstances().values());
			
			for(ReviewCycleNodeInstanceImpl sourceNode : sourceNodeInstances) {
				ReviewCycleNodeInstanceImpl destNode = new ReviewCycleNodeInstanceImpl();
				destNode.setDuration(sourceNode.getDuration());
				destNode.setDurationMin(sourceNode.getDurationMin());
				destNode.setFree(sourceNode.isFree());
				destNode.setReviewCycleCellInstance(destCell);
				destNode.setReviewCycleNode(sourceNode.getReviewCycleNode());
				destNode = reviewCycleNodeInstanceDAO.save(destNode);

				subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().put(sourceNode.getId(), destNode.getId());
				
				// 4. Start: Copy ReviewCyclePositions
				List<ReviewCyclePositionImpl> sourcePositions = new ArrayList<ReviewCyclePositionImpl>(sourceNode.getReviewCyclePositions().values());
				for(ReviewCyclePositionImpl sourcePosition : sourcePositions) {
					ReviewCyclePositionImpl destPosition = new ReviewCyclePositionImpl();
					destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
					destPosition.setRealm(sourcePosition.getRealm());
					destPosition.setReviewCycleNodeInstance(destNode);
					destPosition = reviewCyclePositionDAO.save(destPosition);

					subProjectCopyContainer.getReviewCycleNodePositionImplIds().put(sourcePosition.getId(), destPosition.getId());
				}
				
				// 4. Start: Copy ReviewCycleNodeInstanceListeners
				List<ReviewCycleNodeInstanceListener> sourceNodeInstanceListeners = new ArrayList<ReviewCycleNodeInstanceListener>(reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(sourceNode.getId()));
				for(ReviewCycleNodeInstanceListener sourceListener : sourceNodeInstanceListeners) {
					if (sourceListener instanceof ReviewCycleNodeInstanceNotification) {
						ReviewCycleNodeInstanceNotification destListener = new ReviewCycleNodeInstanceNotification();
						// The notification's reference is read as a map of participations, and the
						// copy gets a new map with the same participations keyed by id.
						List<ProjectParticipation> pps = new ArrayList<ProjectParticipation>(((Map<Integer, ProjectParticipation>)sourceListener.getReference()).values());
						HashMap<Integer, ProjectParticipation> ppMap = new HashMap<Integer, ProjectParticipation>();
						for (ProjectParticipation pp:pps) {
							ppMap.put(pp.getId(), pp);
						}
						destListener.setReference(ppMap);
						destListener.setReviewCycleNodeInstance(destNode);
						destListener.setReviewCycleNodeListener(sourceListener.getReviewCycleNodeListener());
						reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(destListener);
					} else { //ReviewCycleNodeInstancePlottOrderListener
						ReviewCycleNodeInstancePlottOrderListener destListener = new ReviewCycleNodeInstancePlottOrderListener();
						// Plot-order listener copies share the source's plot-order template
						// reference.
						destListener.setReference( (PlottOrderTemplate) sourceListener.getReference() );
						destListener.setReviewCycleNodeInstance(destNode);
						destListener.setReviewCycleNodeListener(sourceListener.getReviewCycleNodeListener());
						reviewCycleNodeListenerDAO.saveOrUpdateReviewCycleNodeInstanceListener(destListener);
					}
				}
			}
		}
	}
	
	return subProjectCopyContainer;
}

/**
 * Copies the releases of a source object list into the destination object list, linking each
 * copied release, release cell and release node to the unreleased copy recorded by
 * insertCopyOfReviewCycleInstancesWithSubElements. Digest values are copied as they are;
 * node-instance listeners are not copied for releases. Only instance-release and position-release
 * id pairs are recorded in the container.
 */
@Override
public SubProjectCopyContainer insertCopyOfReleasedReviewCycleInstancesWithSubElements(
		ReleasedObjectList sourceObjectListRelease,
		ReleasedObjectList destObjectListRelease,
		SubProjectCopyContainer subProjectCopyContainer) {
	List<ReviewCycleInstanceRelease> sourceRcis = reviewCycleInstanceDAO.getAllReleased(sourceObjectListRelease);
	for(ReviewCycleInstanceRelease sourceRci : sourceRcis) {
		ReviewCycleInstanceRelease destRci = new ReviewCycleInstanceRelease();
		destRci.setChanged(sourceRci.getChanged());
		destRci.setDescription(sourceRci.getDescription());
		destRci.setDuration(sourceRci.getDuration());
		destRci.setDurationMin(sourceRci.getDurationMin());
		destRci.setName(sourceRci.getName());
		destRci.setPreDuration(sourceRci.getPreDuration());
		destRci.setReviewCycle(sourceRci.getReviewCycle());
		destRci.setSubProject(destObjectListRelease.getSubProject());
		destRci.setObjectList(destObjectListRelease);
		destRci.setDigest(sourceRci.getDigest());
		destRci.setDigestCalculatorType(sourceRci.getDigestCalculatorType());
		// The container lookup expects the unreleased source instance to have been copied already;
		// its destination copy becomes this release's unreleased instance.
		ReviewCycleInstanceImpl unreleasedDestinationRCI = reviewCycleInstanceDAO.get(subProjectCopyContainer.getReviewCycleInstanceImplIds().get(sourceRci.getReviewCycleInstance().getId()));
		destRci.setReviewCycleInstance(unreleasedDestinationRCI);
		destRci.setLabel(sourceRci.getLabel());
		destRci = reviewCycleInstanceDAO.save(destRci);

		subProjectCopyContainer.getReviewCycleInstanceReleaseIds().put(sourceRci.getId(), destRci.getId());
		
		// 2. Start: Copy ReviewCycleCellInstanceReleases	
		List<ReviewCycleCellInstanceRelease> sourceCells = new ArrayList<ReviewCycleCellInstanceRelease>(sourceRci.getReviewCycleCellInstances().values());
		for(ReviewCycleCellInstanceRelease sourceCell : sourceCells) {
			ReviewCycleCellInstanceRelease destCell = new ReviewCycleCellInstanceRelease();
			destCell.setChanged(sourceCell.getChanged());
			destCell.setDuration(sourceCell.getDuration());
			destCell.setStartCell(sourceCell.isStartCell());
			destCell.setReviewCycleInstance(destRci);
			destCell.setReviewCycleCell(sourceCell.getReviewCycleCell());
			ReviewCycleCellInstanceImpl unreleasedDestinationCell = reviewCycleCellInstanceDAO.get(subProjectCopyContainer.getReviewCycleCellInstanceImplIds().get(sourceCell.getReviewCycleCellInstance().getId()));
			destCell.setReviewCycleCellInstance(unreleasedDestinationCell);			
			destCell = reviewCycleCellInstanceDAO.save(destCell);

			// 3. Start: Copy ReviewCycleNodeInstanceReleases
			List<ReviewCycleNodeInstanceRelease> sourceNodeInstances = new ArrayList<ReviewCycleNodeInstanceRelease>(sourceCell.getReviewCycleNodeInstances().values());
			// Regular and free release nodes are copied together; each keeps its free flag and is
			// linked to the unreleased copy of its own node instance.
			sourceNodeInstances.addAll(sourceCell.getFreeReviewCycleNodeInstances().values());
			
			for(ReviewCycleNodeInstanceRelease sourceNode : sourceNodeInstances) {
				ReviewCycleNodeInstanceRelease destNode = new ReviewCycleNodeInstanceRelease();
				destNode.setDuration(sourceNode.getDuration());
				destNode.setDurationMin(sourceNode.getDurationMin());
				destNode.setFree(sourceNode.isFree());
				destNode.setReviewCycleCellInstance(destCell);
				destNode.setReviewCycleNode(sourceNode.getReviewCycleNode());
				ReviewCycleNodeInstanceImpl unreleasedDestinationNode = reviewCycleNodeInstanceDAO.get(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().get(sourceNode.getReviewCycleNodeInstance().getId()));
				destNode.setReviewCycleNodeInstance(unreleasedDestinationNode);
				destNode = reviewCycleNodeInstanceDAO.save(destNode);

				// 4. Start: Copy ReviewCyclePositionReleases
				List<ReviewCyclePositionReleaseImpl> sourcePositions = new ArrayList<ReviewCyclePositionReleaseImpl>(sourceNode.getReviewCyclePositions().values());
				for(ReviewCyclePositionReleaseImpl sourcePosition : sourcePositions) {
					ReviewCyclePositionReleaseImpl destPosition = new ReviewCyclePositionReleaseImpl();
					destPosition.setProjectParticipation(sourcePosition.getProjectParticipation());
					destPosition.setRealm(sourcePosition.getRealm());
					destPosition.setReviewCycleNodeInstance(destNode);
					destPosition = reviewCyclePositionDAO.save(destPosition);

					subProjectCopyContainer.getReviewCycleNodePositionReleaseIds().put(sourcePosition.getId(), destPosition.getId());
				}
			}
		}
	}
	
	return subProjectCopyContainer;
}

@Override
public boolean isReviewCycleInstanceAssigned(Integer reviewCycleInstanceId) {
	// An instance counts as assigned when at least one unreleased object planner refers to it.
	return !objectPlannerDAO.getAllUnreleasedObjectPlannersForReviewCycleInstance(reviewCycleInstanceId).isEmpty();
}

@Override
public boolean isReviewCycleInstanceWithUploads(Integer reviewCycleInstanceId) {
	// An instance counts as having uploads when at least one document version refers to it.
	return !documentVersionDAO.getDocumentVersionsForReviewCycleInstance(reviewCycleInstanceId).isEmpty();
}

/**
 * Returns the subproject's instances, or with the flag only those with a cell whose template cell
 * is marked as as-built unchanged destination. An instance is added once per such cell, so an
 * instance with two such cells appears twice.
 */
@Override
public List<ReviewCycleInstanceImpl> getValidReviewCycleInstancesForAsbuiltSubproject(Integer subProjectId,
		boolean onlyAsBuiltReviewCycles) {
	SubProject subProject = subProjectDAO.get(subProjectId);
	List<ReviewCycleInstanceImpl> allRCIs = new ArrayList<ReviewCycleInstanceImpl>(subProject.getReviewCycleInstances().values());
	
	if(onlyAsBuiltReviewCycles) {
		List<ReviewCycleInstanceImpl> asBuiltRCIs = new ArrayList<ReviewCycleInstanceImpl>();
		for(ReviewCycleInstanceImpl rci : allRCIs) {
			for(ReviewCycleCellInstanceImpl rcc : (Collection<ReviewCycleCellInstanceImpl>) rci.getReviewCycleCellInstances().values()) {
				if(rcc.getReviewCycleCell().isAsBuiltUnchangedDestination()) {
					asBuiltRCIs.add(rci);
				}
			}
		}
		return asBuiltRCIs;
	}
	
	return allRCIs;
}

public boolean isReversePreduration() {
	return reversePreduration;
}

public void setReversePreduration(boolean reversePreduration) {
	this.reversePreduration = reversePreduration;
}

public void setWorkflowTemplateDAO(WorkflowTemplateDAO workflowTemplateDAO) {
	this.workflowTemplateDAO = workflowTemplateDAO;
}

public void setWorkflowNodeTemplateDAO(
		WorkflowNodeTemplateDAO workflowNodeTemplateDAO) {
	this.workflowNodeTemplateDAO = workflowNodeTemplateDAO;
}

public void setWorkflowEntityStatusDAO(
		WorkflowEntityStatusDAO workflowEntityStatusDAO) {
	this.workflowEntityStatusDAO = workflowEntityStatusDAO;
}

public void setWorkflowActionListenerDAO(
		WorkflowActionListenerDAO workflowActionListenerDAO) {
	this.workflowActionListenerDAO = workflowActionListenerDAO;
}

public void setWorkflowActionDAO(WorkflowActionDAO workflowActionDAO) {
	this.workflowActionDAO = workflowActionDAO;
}

public void setWorkflowNodePositionResultOptionDAO(
		WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO) {
	this.workflowNodePositionResultOptionDAO = workflowNodePositionResultOptionDAO;
}

public void setWorkflowActionPreconditionDAO(
		WorkflowActionPreconditionDAO workflowActionPreconditionDAO) {
	this.workflowActionPreconditionDAO = workflowActionPreconditionDAO;
}

public void setRoleDAO(RoleDAO roleDAO) {
	this.roleDAO = roleDAO;
}

/**
 * Converts every workflow template through CdesDTOHelper in the DAO's order.
 */
@Override
public List<WorkflowTemplateDTO> getAllWorkflowTemplateDTOs() {
	List<WorkflowTemplateDTO> list = new ArrayList<WorkflowTemplateDTO>();
	for(WorkflowTemplate template : workflowTemplateDAO.getAll()){
		list.add(CdesDTOHelper.getWorkflowTemplateDTO(template));
	}
	return list;
}

@Override
public WorkflowNodeTemplateDTO getWorkflowNodeTemplateDTO(Integer workflowNodeTemplateId) {
	WorkflowNodeTemplate workflowNodeTemplate = workflowNodeTemplateDAO.get(workflowNodeTemplateId);
	
	// The node template DTO is built together with a DTO of its parent workflow template.
	return CdesDTOHelper.getWorkflowNodeTemplateDTO(workflowNodeTemplate, CdesDTOHelper.getWorkflowTemplateDTO(workflowNodeTemplate.getWorkflowTemplate()));
}

@Override
public List<WorkflowNodeTemplateDTO> getAllWorkflowNodeTemplateDTOs(	Integer workflowTemplateId) {
	// The parent template DTO is built once and shared by every node DTO in the list.
	WorkflowTemplateDTO workflowTemplateDTO = CdesDTOHelper.getWorkflowTemplateDTO(workflowTemplateDAO.get(workflowTemplateId));
	List<WorkflowNodeTemplateDTO> list = new ArrayList<WorkflowNodeTemplateDTO>();
	for(WorkflowNodeTemplate template : workflowNodeTemplateDAO.getByWorkflowTemplate(workflowTemplateId)){
		list.add(CdesDTOHelper.getWorkflowNodeTemplateDTO(template, workflowTemplateDTO));
	}
	return list;
}

@Override
public List<WorkflowEntityStatusDTO> getAllWorkflowEntityStatusDTOs() {
	List<WorkflowEntityStatusDTO> list = new ArrayList<WorkflowEntityStatusDTO>();
	for(WorkflowEntityStatus status : workflowEntityStatusDAO.getAll()){
		list.add(CdesDTOHelper.getWorkflowEntitiyStatusDTO(status));
	}
	return list;
}

@Override
public List<WorkflowNodePositionResultOptionDTO> getWorkflowNodePositionResultOptionDTOs(Integer workflowNodeTemplateId) {
	// The node template DTO is built once and passed to each result option DTO.
	WorkflowNodeTemplateDTO workflowNodeTemplateDTO = getWorkflowNodeTemplateDTO(workflowNodeTemplateId);
	
	List<WorkflowNodePositionResultOptionDTO> list = new ArrayList<WorkflowNodePositionResultOptionDTO>();
	for(WorkflowNodePositionResultOption option : workflowNodePositionResultOptionDAO.getByWorkflowNodeTemplate(workflowNodeTemplateId)){
		list.add(CdesDTOHelper.getWorkflowNodePositionResultOptionDTO(option, workflowNodeTemplateDTO));
	}
	return list;
}

/**
 * Returns null for a null DTO. Otherwise loads the template by id or creates one when the id is
 * null, copies name and comment, adds the node templates named in the DTO by their ids, saves or
 * updates it, and then saves or updates each entity status from the list. Node templates already
 * attached are kept even when absent from the DTO; the statuses are stored on their own without a
 * link to the template here.
 */
@Override
public WorkflowTemplateDTO saveOrUpdateWorkflowTemplateDTO(WorkflowTemplateDTO workflowTemplateDTO, List<WorkflowEntityStatusDTO> entityStatusListDTO) {
	if(workflowTemplateDTO == null){
		return null;
	}
	WorkflowTemplate workflowTemplate = null; 
	if(workflowTemplateDTO.getId() == null){
		workflowTemplate = new WorkflowTemplate();
	}
	else {
		workflowTemplate = workflowTemplateDAO.get(workflowTemplateDTO.getId());
		if(logger.isDebugEnabled())
			logger.debug("Loading template id=["+workflowTemplate.getId()+"]");
	}
	workflowTemplate.setName(workflowTemplateDTO.getName());
	workflowTemplate.setComment(workflowTemplateDTO.getComment());
	
	if(workflowTemplateDTO.getWorkflowNodeTemplates() != null){
		if(workflowTemplate.getWorkflowNodeTemplates() == null){
			workflowTemplate.setWorkflowNodeTemplates(new HashMap<Integer, WorkflowNodeTemplate>());
		}
		for(WorkflowNodeTemplateDTO nodeTemplateDTO : workflowTemplateDTO.getWorkflowNodeTemplates().values()){
			// Each node template in the DTO must already exist, since it is loaded by id and its
			// id is used as the key.
			WorkflowNodeTemplate nodeTemplate = workflowNodeTemplateDAO.get(nodeTemplateDTO.getId());
			workflowTemplate.getWorkflowNodeTemplates().put(nodeTemplate.getId(), nodeTemplate);
		}
	}
			
	if(workflowTemplateDTO.getId() == null){
		workflowTemplate = workflowTemplateDAO.save(workflowTemplate);		
	}
	else{
		workflowTemplate = workflowTemplateDAO.update(workflowTemplate);
		if(logger.isDebugEnabled())
			logger.debug("Updating template id=["+workflowTemplate.getId()+"]");
	}
	
	if(entityStatusListDTO != null){
		for(WorkflowEntityStatusDTO statusDTO : entityStatusListDTO){
			WorkflowEntityStatus status = null;
			// A status DTO without an id creates a new status; one with an id loads and overwrites
			// the stored status.
			if(statusDTO.getId() == null){
				status = new WorkflowEntityStatus();
				logger.info("Hlloooo");
			}
			else{
				status = workflowEntityStatusDAO.get(statusDTO.getId());
			}
			logger.info(status != null ? status.getId() : "null");
			status.setName(statusDTO.getName());
			status.setDescription(statusDTO.getDescription());
			status.setInitialStatus(statusDTO.isInitialStatus());
			
			if(statusDTO.getId() == null){
				workflowEntityStatusDAO.save(status);
			}
			else{
				workflowEntityStatusDAO.update(status);
			}
		}
	}
	
	return CdesDTOHelper.getWorkflowTemplateDTO(workflowTemplate);
}

/**
 * Returns null for a null DTO. Otherwise loads or creates the node template, copies name, start
 * flag, position and multiple-positions flag, resolves the workflow template and the role type by
 * the ids in the DTO, and saves or updates it. The returned DTO reuses the caller's workflow
 * template DTO.
 */
@Override
public WorkflowNodeTemplateDTO saveOrUpdateWorkflowNodeTemplateDTO(	WorkflowNodeTemplateDTO workflowNodeTemplateDTO) {
	if(workflowNodeTemplateDTO == null){
		return null;
	}
	WorkflowNodeTemplate workflowNodeTemplate = null;
	if(workflowNodeTemplateDTO.getId() == null){
		workflowNodeTemplate = new WorkflowNodeTemplate();
	}
	else{
		workflowNodeTemplate = workflowNodeTemplateDAO.get(workflowNodeTemplateDTO.getId());
	}
	workflowNodeTemplate.setName(workflowNodeTemplateDTO.getName());
	workflowNodeTemplate.setStartNode(workflowNodeTemplateDTO.isStartNode());
	workflowNodeTemplate.setPosition(workflowNodeTemplateDTO.getPosition());
	workflowNodeTemplate.setWithMultiplePositions(workflowNodeTemplateDTO.isWithMultiplePositions());
	workflowNodeTemplate.setWorkflowTemplate(workflowTemplateDAO.get(workflowNodeTemplateDTO.getWorkflowTemplate().getId()));
	workflowNodeTemplate.setRoleType(roleDAO.getType(workflowNodeTemplateDTO.getRoleTypeId()));
	
	if(workflowNodeTemplateDTO.getId() == null){
		workflowNodeTemplate = workflowNodeTemplateDAO.save(workflowNodeTemplate);			
	}
	else{
		workflowNodeTemplate = workflowNodeTemplateDAO.update(workflowNodeTemplate);
	}
	
	return CdesDTOHelper.getWorkflowNodeTemplateDTO(workflowNodeTemplate, workflowNodeTemplateDTO.getWorkflowTemplate());
}

/**
 * Returns null for a null DTO. Otherwise loads or creates the result option, copies title and
 * description, resolves the node template by id, and saves or updates it; the returned DTO is
 * built from the same entity object with the caller's node template DTO.
 */
@Override
public WorkflowNodePositionResultOptionDTO saveOrUpdateWorkflowNodePositionResultOptionDTO(WorkflowNodePositionResultOptionDTO nodePositionResultOptionDTO) {
	if(nodePositionResultOptionDTO == null){
		return null;
	}
	WorkflowNodePositionResultOption nodePositionResultOption = null;
	if(nodePositionResultOptionDTO.getId() == null){
		nodePositionResultOption = new WorkflowNodePositionResultOption();
	}
	else {
		nodePositionResultOption = workflowNodePositionResultOptionDAO.get(nodePositionResultOptionDTO.getId());
	}
	
	nodePositionResultOption.setTitle(nodePositionResultOptionDTO.getTitle());
	nodePositionResultOption.setDescription(nodePositionResultOptionDTO.getDescription());
	nodePositionResultOption.setWorkflowNodeTemplate(workflowNodeTemplateDAO.get(nodePositionResultOptionDTO.getWorkflowNodeTemplate().getId()));
	
	if(nodePositionResultOptionDTO.getId() == null){
		workflowNodePositionResultOptionDAO.save(nodePositionResultOption);			
	}
	else{
		workflowNodePositionResultOptionDAO.update(nodePositionResultOption);
	}
	
	return CdesDTOHelper.getWorkflowNodePositionResultOptionDTO(nodePositionResultOption, nodePositionResultOptionDTO.getWorkflowNodeTemplate());
}

@Override
public void deleteWorkflowTemplate(Integer workflowTemplateId) {
	deleteWorkflowTemplate(workflowTemplateDAO.get(workflowTemplateId));
}

@Override
public void deleteWorkflowNodeTemplate(Integer workflowNodeTemplateId) {
	deleteWorkflowNodeTemplate(workflowNodeTemplateDAO.get(workflowNodeTemplateId));	
}

@Override
public void deleteWorkflowActionListener(Integer workflowActionListenerId) {
	deleteWorkflowActionListener(workflowActionListenerDAO.get(workflowActionListenerId));	
}

@Override
public void deleteWorkflowActionPrecondition(	Integer workflowActionPreconditionId) {
	deleteWorkflowActionPrecondition(workflowActionPreconditionDAO.get(workflowActionPreconditionId));
}

@Override
public void deleteWorkflowAction(Integer workflowActionId) {
	deleteWorkflowAction(workflowActionDAO.get(workflowActionId));
}

@Override
public void deleteWorkflowNodePositionResultOption(Integer nodePositionResultOptionId) {
	deleteWorkflowNodePositionResultOption(workflowNodePositionResultOptionDAO.get(nodePositionResultOptionId));
}

@Override
public void deleteWorkflowEntityStatus(Integer workflowEntityStatusId) {
	workflowEntityStatusDAO.delete(workflowEntityStatusDAO.get(workflowEntityStatusId));
}

/**
 * Deletion runs children first: each node template removes its action listeners, each listener its
 * preconditions and actions, and only then is the template itself deleted.
 */
private void deleteWorkflowTemplate(WorkflowTemplate workflowTemplate){
	for(WorkflowNodeTemplate workflowNodeTemplate : workflowTemplate.getWorkflowNodeTemplates().values()){
		deleteWorkflowNodeTemplate(workflowNodeTemplate);
	}
	workflowTemplateDAO.delete(workflowTemplate);
}

private void deleteWorkflowNodeTemplate(WorkflowNodeTemplate workflowNodeTemplate) {
	for(WorkflowActionListener listener : workflowNodeTemplate.getWorkflowActionListeners().values()){
		deleteWorkflowActionListener(listener);
	}
	workflowNodeTemplateDAO.delete(workflowNodeTemplate);
}

private void deleteWorkflowActionListener(WorkflowActionListener workflowActionListener) {
	// Preconditions are deleted before actions, and both before the listener that owns them.
	for(WorkflowActionPrecondition workflowActionPrecondition : workflowActionListener.getWorkflowActionPreconditions().values()){
		deleteWorkflowActionPrecondition(workflowActionPrecondition);
	}
	for(WorkflowAction workflowAction : workflowActionListener.getWorkflowActions().values()){
		deleteWorkflowAction(workflowAction);
	}
	workflowActionListenerDAO.delete(workflowActionListener);
}

private void deleteWorkflowActionPrecondition(WorkflowActionPrecondition workflowActionPrecondition) {
	workflowActionPreconditionDAO.delete(workflowActionPrecondition);
}

private void deleteWorkflowAction(WorkflowAction  workflowAction) {
	workflowActionDAO.delete(workflowAction);
}

private void deleteWorkflowNodePositionResultOption(WorkflowNodePositionResultOption nodePositionResultOption) {
	workflowNodePositionResultOptionDAO.delete(nodePositionResultOption);
}

/**
 * The returned list holds the distinct label ids (Integer values) of the subproject's instances,
 * in the order the instances are read; instances without a label add nothing.
 */
@Override
public List<Label> getAssignedLabelsForSubProject(Integer SubProjectId) {
	List ret = new ArrayList();
	List reviewCycleInstances = new ArrayList(reviewCycleInstanceDAO.getAll(SubProjectId));
	for (Iterator iterator = reviewCycleInstances.iterator(); iterator.hasNext();) {
		ReviewCycleInstance reviewCycleInstance = (ReviewCycleInstance) iterator.next();
		if(reviewCycleInstance.getLabel() != null){
			if(!ret.contains(reviewCycleInstance.getLabel().getId())){
				ret.add(reviewCycleInstance.getLabel().getId());
			}
		}
	}
	return ret;
}

}
